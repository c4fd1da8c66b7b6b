/*
 * Serves a WheelView from a fixed String array: the count is the array length, item i is element
 * i, and the maximum length is the longest string's length.
 */
package com.zenvenor.imperius.datewheelview;

/**
 * Wheel items taken from a string array.
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

	@Override
	public int getMaximumLength() {
		// Starts at 0, so an empty array reports 0.
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
