/*
 * Names the columns of the classes table and turns the cursor's current row into a Classes object
 * for DBHelper's class lookups.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Classes;

public class ClassesTable {
	
	public static final int MAX_ROW_NUM = 100;
	
	public final static String TABLE_NAME = "classes";
	
	public final static String _ID = "_id";
	
	public final static String CLASS_ID = "cId";
	
	public final static String CLASS_NAME = "cName";
	
	public final static String CREATE_TIME = "createTime";
	
	public final static String EDIT_TIME = "editTime";
	
	/**
	 * Lists all five columns; parseCursor reads every one except _ID.
	 */
	public final static String TABLE_COLUMNS[] = new String[] {_ID,CLASS_ID,CLASS_NAME,CREATE_TIME,EDIT_TIME};
	
	public static Classes parseCursor(Cursor c, Classes classes) {
		// A null or empty cursor yields null instead of an object, with an error logged.
		if (c == null || c.getCount() == 0) {
			Log.e(Application.TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 将游标移动到第一条记录上
		if (-1 == c.getPosition())
			c.moveToFirst();
		// A new Classes is created on each call, so list entries built row by row never share an
		// object.
		classes = new Classes();
		
		classes.setCid(c.getInt(c.getColumnIndex(CLASS_ID)));
		classes.setCname(c.getString(c.getColumnIndex(CLASS_NAME)));
		classes.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
		classes.setEditTime(c.getString(c.getColumnIndex(EDIT_TIME)));
		
		return classes;
	}

}
