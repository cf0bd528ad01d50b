/*
 * Contract for wheel pickers: item text by index, item count, maximum length.
 */
package com.garrotra.score.adapter;

public interface WheelAdapter {

	public String getItem(int index);

	public int getItemsCount();

	public int getMaximumLength();
}
