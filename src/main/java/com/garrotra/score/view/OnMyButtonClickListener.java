/*
 * Declares a single callback method that receives an int tag.
 */
package com.garrotra.score.view;

public interface OnMyButtonClickListener {
	public void onMyButtonClick(int tag);
}
