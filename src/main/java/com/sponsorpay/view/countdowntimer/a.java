package com.sponsorpay.view.countdowntimer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Arc outline with no fill, always drawn across its full bounds.
 */
public final class a extends Drawable {
	private Paint paint;
	private float sweepAngle;

	/**
	 * This drawable draws a started (or not) arc, starting from -90 (top dead
	 * center) and sweepping counterclockwise. Note: Drawing cleaning and
	 * measured bounds are not needed. The drawable will allways occupy the
	 * whole available space.
	 */
	public a() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Rounds to a 2-pixel stroke.
		paint.setStrokeWidth(Math.round(1.5f));
		paint.setStyle(Style.STROKE);
	}

	@Override
	public final void draw(Canvas canvas) {
		// Starts at the top (-90 degrees); the negated sweep draws counterclockwise.
		canvas.drawArc(new RectF(getBounds()), -90, -sweepAngle, false, paint);
	}

	@Override
	public final void setAlpha(int alpha) {}

	@Override
	public final void setColorFilter(ColorFilter cf) {}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public final void a(float sweepAngle) {
		if (this.sweepAngle >= 0.0f) {
			this.sweepAngle = sweepAngle;
			invalidateSelf();
		}
	}
}
