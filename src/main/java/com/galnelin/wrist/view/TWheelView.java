/*
 * Keeps its scroll listeners in its own list and overrides both notify methods to read that list.
 * The touch handling inherited from BWheelView therefore reaches listeners added here, while the
 * base class's list stays empty.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel picker under its second name: it tells its listeners through their TWheelView calls.
 */
public class TWheelView extends BWheelView {

	private final java.util.List<OnWheelScrollListener> listeners = new java.util.ArrayList<OnWheelScrollListener>();

	public TWheelView(Context context) {
		super(context);
	}

	public TWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener l : listeners) {
			l.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener l : listeners) {
			l.onScrollingFinished(this);
		}
	}
}
