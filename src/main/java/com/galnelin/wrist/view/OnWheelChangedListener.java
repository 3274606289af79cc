package com.galnelin.wrist.view;

/**
 * Implementers must provide both overloads, one for each wheel view type.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 */
	void onChanged(BWheelView wheel, int oldValue, int newValue);
	void onChanged(TWheelView wheel, int oldValue, int newValue);
}
