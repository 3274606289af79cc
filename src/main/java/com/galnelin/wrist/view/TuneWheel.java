/*
 * Holds the value as a whole count of ticks, and ticks divided by step is the value in units, so a
 * drag moves in steps of 1/step. initViewParam must come first: until then maxTicks is 0 and every
 * drag clamps to 0.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler picker: dragging left raises the value by one tick (1/step of a unit) for each
 * TICK_DP moved; the value stays within 0 and max.
 */
public class TuneWheel extends View {

	private static final float TICK_DP = 8;

	private int ticks;
	private int maxTicks;
	private int step = 10;
	private float downX;
	private int downTicks;
	private OnValueChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** value and max in units; step ticks to a unit. */
	public void initViewParam(int value, int max, int step) {
		this.step = step;
		this.maxTicks = max * step;
		// Value 60, max 200 and step 10 give maxTicks 2000 and ticks 600, which read back as 60.0.
		this.ticks = Math.max(0, Math.min(value * step, maxTicks));
		invalidate();
	}

	public float getValue() {
		return ticks / (float) step;
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	private float tickPx() {
		return TICK_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downTicks = ticks;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Measured from the down point: at density 2 a tick is 16 px, so 40 px to the left
				// rounds to 3 ticks, which is +0.3 with step 10. The listener hears only real
				// changes.
				int t = Math.max(0, Math.min(downTicks + Math.round((downX - event.getX()) / tickPx()), maxTicks));
				if (t != ticks) {
					ticks = t;
					invalidate();
					if (listener != null) {
						listener.onValueChange(getValue());
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float mid = getWidth() / 2f, px = tickPx();
		paint.setColor(Color.DKGRAY);
		// One tick past each edge lets the ruler reach the sides; ticks below 0 or past max are
		// left out, whole units get half-height lines and the rest quarter-height ones.
		for (int i = -(int) (mid / px) - 1; i <= (int) (mid / px) + 1; i++) {
			int t = ticks + i;
			if (t < 0 || t > maxTicks) {
				continue;
			}
			float len = t % step == 0 ? getHeight() / 2f : getHeight() / 4f;
			canvas.drawLine(mid + i * px, 0, mid + i * px, len, paint);
		}
		paint.setColor(Color.RED);
		canvas.drawLine(mid, 0, mid, getHeight(), paint);
	}

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}
}
