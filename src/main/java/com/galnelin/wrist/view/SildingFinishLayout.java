package com.galnelin.wrist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that closes its screen when swiped right: a horizontal drag from the left third of the
 * touch view, longer than a third of the width, tells the OnSildingFinishListener.
 */
public class SildingFinishLayout extends FrameLayout implements View.OnTouchListener {

	private final int touchSlop;
	private OnSildingFinishListener listener;
	private float downX;
	private float downY;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		this.listener = listener;
	}

	/** The view whose touches are watched for the swipe. */
	public void setTouchView(View view) {
		if (view != null) {
			view.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getRawX() - downX;
				float dy = Math.abs(event.getRawY() - downY);
				if (downX < getWidth() / 3f && dx > Math.max(touchSlop, getWidth() / 3f) && dy < dx && listener != null) {
					listener.onSildingFinish();
					return true;
				}
				break;
		}
		return v instanceof android.widget.ScrollView || v instanceof android.webkit.WebView ? v.onTouchEvent(event) : true;
	}

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
