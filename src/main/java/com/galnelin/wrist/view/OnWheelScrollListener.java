package com.galnelin.wrist.view;

/**
 * Each event has one overload per wheel view type; implement all four methods.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 */
	void onScrollingStarted(BWheelView wheel);
	void onScrollingStarted(TWheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 */
	void onScrollingFinished(BWheelView wheel);
	void onScrollingFinished(TWheelView wheel);

}
