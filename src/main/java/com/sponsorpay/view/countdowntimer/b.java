package com.sponsorpay.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sponsorpay.view.SPDrawableLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class b extends SPDrawableLayout {

	private TextView a;
	private a c;
	private Long b;
	private float d;

	@SuppressWarnings("deprecation")
	public b(Context context, Long totalMillis) {
		super(context);

		this.b = totalMillis;
		d = 360f / this.b;

		this.a = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.a.setLayoutParams(layoutParams);
		this.a.setGravity(Gravity.CENTER);
		this.a.setText(b(this.b));
		this.a.setTextColor(Color.WHITE);
		this.a.setContentDescription("countdownTextView");

		// Set width and height of the backDrawable in density pixels
		final int size = getPixelsFromDip(30);

		GradientDrawable backDrawable = new GradientDrawable();
		backDrawable.setColor(Color.BLACK);
		backDrawable.setShape(GradientDrawable.OVAL);
		backDrawable.setAlpha(128);
		backDrawable.setSize(size, size);
		backDrawable.setUseLevel(false);

		this.c = new a();
		this.c.a(360);

		LayerDrawable countdownDrawable = new LayerDrawable(
				new Drawable[] { this.c, backDrawable });

		this.setDrawableToImageView(countdownDrawable);

		addView(this.a);
		this.setContentDescription("countdownView");
	}

	public final void a(long millisUntilFinished) {
		long ellapasedTime = this.b - millisUntilFinished;
		if (ellapasedTime >= 0) {
			this.a.setText(b(ellapasedTime));
			float sweep = ellapasedTime * d;
			this.c.a(sweep);
		}
	}

	private static String b(long millis) {
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

		if (seconds > 59) {
			Long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
					% TimeUnit.HOURS.toMinutes(1);
			seconds = seconds % TimeUnit.MINUTES.toSeconds(1);

			return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
		}

		return Long.valueOf(seconds).toString();
	}
}
