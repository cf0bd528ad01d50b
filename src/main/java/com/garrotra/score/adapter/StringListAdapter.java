/*
 * Shows each string of the list in a dialog_list_row, reusing any row the ListView passes back.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotra.score.R;

/**
 * 对话框中的字符串列表
 */
public class StringListAdapter extends ArrayListAdapter<String> {

	public StringListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated only when no recycled row is given; the text is reset on every call.
			row = mContext.getLayoutInflater().inflate(R.layout.dialog_list_row, null);
		}
		((TextView) row.findViewById(R.id.value_TextView)).setText(mList.get(position));
		return row;
	}
}
