/*
 * Callback a WheelView calls with its value moving from oldValue to newValue.
 */
package com.zenvenor.imperius.datewheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
