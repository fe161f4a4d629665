/*
 * Countdown badge drawn as a translucent black circle over a white arc, with a centered number.
 * The constructor turns the total duration into degrees per millisecond. Each call to a(remaining)
 * converts the remaining time into elapsed time and updates both the label and the arc sweep.
 */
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

	private TextView textView;
	private a arcDrawable;
	private Long totalMillis;
	private float degreesPerMilli;

	@SuppressWarnings("deprecation")
	public b(Context context, Long totalMillis) {
		super(context);

		this.totalMillis = totalMillis;
		// For example, a total of 30000 ms gives 0.012 degrees per millisecond.
		degreesPerMilli = 360f / this.totalMillis;

		this.textView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.textView.setLayoutParams(layoutParams);
		this.textView.setGravity(Gravity.CENTER);
		// Shows the full duration until the first tick arrives.
		this.textView.setText(formatTime(this.totalMillis));
		this.textView.setTextColor(Color.WHITE);
		this.textView.setContentDescription("countdownTextView");

		// Set width and height of the backDrawable in density pixels
		final int size = getPixelsFromDip(30);

		GradientDrawable backDrawable = new GradientDrawable();
		backDrawable.setColor(Color.BLACK);
		backDrawable.setShape(GradientDrawable.OVAL);
		backDrawable.setAlpha(128);
		backDrawable.setSize(size, size);
		backDrawable.setUseLevel(false);

		this.arcDrawable = new a();
		// Starts with a full 360-degree arc.
		this.arcDrawable.a(360);

		// LayerDrawable draws its layers in array order, so the half-transparent background is
		// painted over the arc.
		LayerDrawable countdownDrawable = new LayerDrawable(
				new Drawable[] { this.arcDrawable, backDrawable });

		this.setDrawableToImageView(countdownDrawable);

		addView(this.textView);
		this.setContentDescription("countdownView");
	}

	/**
	 * For example, with a 30000 ms total and 12000 ms remaining, elapsed is 18000: the label reads
	 * "18" and the sweep is 216 degrees. A remaining value larger than the total is ignored.
	 */
	public final void a(long millisUntilFinished) {
		long elapsedTime = this.totalMillis - millisUntilFinished;
		if (elapsedTime >= 0) {
			this.textView.setText(formatTime(elapsedTime));
			float sweep = elapsedTime * degreesPerMilli;
			this.arcDrawable.a(sweep);
		}
	}

	/**
	 * Values under 60 seconds print as a bare number; larger ones print as minutes:seconds with
	 * hours dropped, so 75000 ms becomes "1:15" and 3700000 ms becomes "1:40".
	 */
	private static String formatTime(long millis) {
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
