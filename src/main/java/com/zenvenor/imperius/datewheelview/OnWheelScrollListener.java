/*
 * Declares two WheelView callbacks, one for scroll start, one for scroll finish.
 */
package com.zenvenor.imperius.datewheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
