/*
 * Shows three rows of an adapter's items, the middle one selected and followed by the optional
 * label, and changes the selection as the finger drags vertically. Each move is measured from the
 * ACTION_DOWN point, so the item is set from downItem plus the whole rows moved rather than added
 * up step by step. Scroll listeners hear when a touch starts and when it ends. setCurrentItem
 * wraps or clamps only while the adapter has items, so the adapter should be set before the index
 * is relied on.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the current item and its neighbours, dragged up and down one item at a time.
 */
public class BWheelView extends View {

	/**
	 * The height is split into this many rows; itemHeight depends on it and onDraw's loop draws
	 * three.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private boolean cyclic;
	private float downY;
	private int downItem;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BWheelView(Context context) {
		this(context, null);
	}

	public BWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to an item, wrapped when cyclic and clamped to the adapter's range otherwise. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			// With 12 items, index -1 becomes ((-1 % 12) + 12) % 12 = 11 when cyclic and 0
			// otherwise; with no items the index is kept as given.
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingFinished(this);
		}
	}

	private int itemHeight() {
		// At least 1, so the drag never divides by zero before layout gives the view a height.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downItem = currentItem;
				// A scrolling parent (the alarm screen's) leaves the drag to the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				notifyScrollingStarted();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging up makes downY minus y positive and moves to later items: with rows 100
				// px high, 160 px up rounds to 2 items past downItem.
				setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The lift sets the final item the same way before listeners hear that scrolling
				// finished.
				setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight()));
				notifyScrollingFinished();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int h = itemHeight();
		for (int i = -1; i <= 1; i++) {
			int count = adapter.getItemsCount();
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			// A non-cyclic wheel's rows past either end are skipped when the adapter returns null
			// for them, which leaves those rows blank.
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text = text + " " + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i+1 of three, centred across the width; adding a third of the text size lowers
			// the baseline so the glyphs sit near the row's middle.
			canvas.drawText(text, getWidth() / 2f, h * (i + 1) + h / 2f + paint.getTextSize() / 3, paint);
		}
	}
}
