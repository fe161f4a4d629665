/*
 * Hosts the Unity player screen and bridges Android events into the game. It keeps the screen on,
 * records notification taps in analytics, passes a bonusId deep-link parameter to the Unity object
 * DataMgr, and sends activity results to one handler registered from outside. The running instance
 * is held in a static field from onCreate to onDestroy so that static registration calls can reach
 * it. A handler registered while no instance exists is dropped.
 */
package com.cynetia.free.casino.game.slots.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.cynetia.free.casino.game.slots.utils.GoogleAnalyticsUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class  CynetiaMainActivity extends UnityPlayerActivity  {

    /**
     * Set in onCreate and cleared in onDestroy. registerOnActivityResultCBFunc writes through it,
     * so registration only takes effect while an instance is alive.
     */
    protected static CynetiaMainActivity mainActivity = null;
    /// 外部传入的结果事件处理
    protected ActivityResultEvent resultEvent;


    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainActivity = this;

        try {
            // Only the intent that created the activity is checked here; a notification tap that
            // reaches an existing instance goes through onNewIntent, which records nothing. Any
            // failure, including one from analytics, is swallowed.
            if(getIntent().hasExtra("notifiType")){
                // 通知
                String notifi = getIntent().getExtras().get("notifiType").toString();
                Log.e("--CynetiaMainActivity--", "notifi: " + notifi);
                GoogleAnalyticsUtils.getEventTrack("notifi_click_" + notifi, "CLICK", "NOTIFICATION", 1L);

            }
        } catch (Exception e){
        }

    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after onNewIntent, read the deep
        // link of the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    protected void onResume() {
        super.onResume();

        Intent dl = this.getIntent();
        String action = dl.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = dl.getData();
            if (uri != null) {
                String param = uri.getQueryParameter("bonusId");
                // "".endsWith(param) is true only for an empty param, so this branch runs for any
                // non-empty bonusId.
                if (param != null && !"".endsWith(param)) {
                    // 是否来自Facebook
                    UnityPlayer.UnitySendMessage("DataMgr", "FacebookBonus_CallBack", param);
                    // Swapping in an empty intent makes later resumes skip this branch, so each
                    // bonus link reaches Unity once.
                    setIntent(new Intent());
                }

            }
        }
    }

    public void onDestroy()
    {
        super.onDestroy();

        mainActivity = null;
    }

    /// 接口数据对象
    public interface ActivityResultEvent
    {
        public boolean ActivityResultEvent(int requestCode, int resultCode, Intent data);
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The registered handler gets the result first. If it returns true, the base class never
        // sees the result; false, an exception or no handler at all falls through to the
        // UnityPlayerActivity implementation.
        boolean result = false;
        if(null != resultEvent){

            try {
                result = resultEvent.ActivityResultEvent(requestCode, resultCode, data);
            }
            catch (Exception e) {
            }
        }

        if( false== result){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /// 外部函数调用接口
    /// 注册onActivityResult回调函数
    public static void registerOnActivityResultCBFunc(ActivityResultEvent eventData){
        // Only one handler is held, so a later call replaces the earlier one.
        if (null != mainActivity) {
            mainActivity.resultEvent = eventData;
        }

        return;
    }

}
