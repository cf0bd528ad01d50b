/*
 * Supplies Grade names to a wheel picker, shortening long names so they fit the wheel.
 */
package com.garrotra.score.adapter;

import android.app.Activity;

import com.garrotra.score.pojo.Grade;

public class GradeAdapter extends AreaListAdapter<Grade> {

	private int MAX_NUMBER = 6;

	public GradeAdapter(Activity context) {
		super(context);
	}

	@Override
	public String getItem(int position) {
		Grade g = mList.get(position);
		String s = null;
		if (null != g) {
			s = g.getGname();
			// A 9-character name becomes its first 6 characters plus "...", 9 characters in all.
			if (s.length() > MAX_NUMBER) {
				s = s.substring(0, MAX_NUMBER) + "...";
			}
		}
		return s;
	}
}
