/*
 * Stand-in for the SponsorPay SDK's SPDrawableLayout: a RelativeLayout holding an ImageView,
 * with the members the countdown view calls.
 */
package com.sponsorpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SPDrawableLayout extends RelativeLayout {

	private final ImageView imageView;

	public SPDrawableLayout(Context context) {
		super(context);
		imageView = new ImageView(context);
		addView(imageView);
	}

	public int getPixelsFromDip(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	public void setDrawableToImageView(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}
}
