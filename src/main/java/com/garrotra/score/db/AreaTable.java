/*
 * Names the columns of the area table and turns the cursor's current row into an Area object for
 * DBHelper's area lookups.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Area;

public class AreaTable {
	
	public static final int MAX_ROW_NUM = 100;
	
	public final static String TABLE_NAME = "area";
	
	public final static String _ID = "_id";
	
	public final static String A_ID = "id";
	
	public final static String AREA_ID = "areaID";
	
	public final static String AREA_NAME = "area";
	
	public final static String FATHER_ID = "fatherId";
	
	/**
	 * Lists all five columns; parseCursor reads every one except _ID.
	 */
	public final static String TABLE_COLUMNS[] = new String[] {_ID,A_ID,AREA_ID,AREA_NAME,FATHER_ID};
	
	public static Area parseCursor(Cursor c, Area area) {
		if (c == null || c.getCount() == 0) {
			Log.e(Application.TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 将游标移动到第一条记录上
		if (-1 == c.getPosition())
			c.moveToFirst();
		// A new Area is created on each call, so list entries built row by row never share an
		// object.
		area = new Area();
		
		area.setId(c.getInt(c.getColumnIndex(A_ID)));
		area.setAreaId(c.getInt(c.getColumnIndex(AREA_ID)));
		area.setArea(c.getString(c.getColumnIndex(AREA_NAME)));
		// DBHelper selects areas by this fatherId column using a city id, and by areaID for a
		// single area.
		area.setFatherId(c.getInt(c.getColumnIndex(FATHER_ID)));
		
		return area;
	}
	
}
