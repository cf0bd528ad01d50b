/*
 * Shared base for the picker adapters: holds the Activity and the item list, and derives both
 * counts from that list.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class AreaListAdapter<T> implements WheelAdapter {

	protected Activity mContext;
	protected ArrayList<T> mList;
	protected ListView mListView;

	public AreaListAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getItemsCount() {
		// Before any setList call the list is null and the count is 0.
		return mList != null ? mList.size() : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setList(T[] list) {
		ArrayList<T> tempList = new ArrayList<T>(list.length);
		for (T t : list) {
			tempList.add(t);
		}
		setList(tempList);
	}

	@Override
	public int getMaximumLength() {
		// Returns the item count, the same value as getItemsCount, not a text width.
		return mList != null ? mList.size() : 0;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
	}

}
