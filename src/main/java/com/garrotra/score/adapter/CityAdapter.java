/*
 * Supplies City names to a wheel picker, shortening long names so they fit the wheel.
 */
package com.garrotra.score.adapter;

import android.app.Activity;

import com.garrotra.score.pojo.City;

public class CityAdapter extends AreaListAdapter<City> {

	private int MAX_NUMBER = 6;

	public CityAdapter(Activity context) {
		super(context);
	}

	@Override
	public String getItem(int position) {
		City city = mList.get(position);
		String s = null;
		if (null != city) {
			s = city.getCity();
			// A 9-character name becomes its first 6 characters plus "...", 9 characters in all.
			if (s.length() > MAX_NUMBER) {
				s = s.substring(0, MAX_NUMBER) + "...";
			}
		}
		return s;
	}
}
