/*
 * Names the columns of the city table and turns the cursor's current row into a City object for
 * DBHelper's city lookups.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.City;

public class CityTable {
	
	public static final int MAX_ROW_NUM = 100;
	
	public final static String TABLE_NAME = "city";
	
	public final static String _ID = "_id";
	
	public final static String C_ID = "id";
	
	public final static String CITY_ID = "cityID";
	
	public final static String CITY_NAME = "city";
	
	public final static String FATHER_ID = "fatherID";
	
	/**
	 * Lists all five columns; parseCursor reads every one except _ID.
	 */
	public final static String TABLE_COLUMNS[] = new String[] {_ID,C_ID,CITY_ID,CITY_NAME,FATHER_ID};
	
	public static City parseCursor(Cursor c, City city) {
		if (c == null || c.getCount() == 0) {
			Log.e(Application.TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 将游标移动到第一条记录上
		if (-1 == c.getPosition())
			c.moveToFirst();
		// A new City is created on each call, so list entries built row by row never share an
		// object.
		city = new City();
		
		city.setId(c.getInt(c.getColumnIndex(C_ID)));
		city.setCityId(c.getInt(c.getColumnIndex(CITY_ID)));
		city.setCity(c.getString(c.getColumnIndex(CITY_NAME)));
		// DBHelper selects cities by this fatherID column using a province id, and by cityID for a
		// single city.
		city.setFatherId(c.getInt(c.getColumnIndex(FATHER_ID)));
		
		return city;
	}

}
