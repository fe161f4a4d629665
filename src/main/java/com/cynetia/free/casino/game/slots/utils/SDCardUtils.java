/*
 * Reports the free bytes on internal and external storage, the latter only when it is mounted.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

	/** 内部储存剩余空间 **/
	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	/** SD卡剩余空间, 未挂载时 -1 **/
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// The block count is widened to long before multiplying: 1,000,000 blocks of 4096 bytes
		// make 4,096,000,000, which is beyond int range.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
