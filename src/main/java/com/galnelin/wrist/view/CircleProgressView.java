/*
 * Draws a full background ring and over it an arc from the top, clockwise, whose length is
 * progress as a share of max.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnelin.wrist.R;

/**
 * A ring whose arc shows progress out of max (full at or past max).
 */
public class CircleProgressView extends View {

	private float progress;
	private int max;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(float progress, int max) {
		this.progress = progress;
		this.max = max;
		invalidate();
	}

	/** The arc's sweep in degrees. */
	public float getSweepAngle() {
		// Progress 2500 of max 10000 gives 0.25, so 90°; negative shares clamp to 0 and shares
		// past 1 to 360, and a max of 0 or less draws no arc instead of dividing by it.
		return max <= 0 ? 0 : 360f * Math.min(Math.max(progress / max, 0), 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// Half the stroke is inset on each side so the thick stroke stays inside the view; the
		// ring fits the smaller side, in the top-left square.
		RectF oval = new RectF(inset, inset, size - inset, size - inset);
		paint.setColor(getResources().getColor(R.color.viewNightEmptyDataStatisticsColo));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.runCircleProgress));
		canvas.drawArc(oval, -90, getSweepAngle(), false, paint);
	}
}
