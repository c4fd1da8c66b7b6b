/*
 * Supplies a wheel's items: their count, the text at an index, and a maximum length.
 */
package com.zenvenor.imperius.datewheelview;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
