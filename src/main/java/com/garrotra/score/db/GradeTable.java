/*
 * Holds the table name and column names for the grade table, and turns one cursor row into a
 * Grade. parseCursor reads each value by column name, so the cursor must come from a query that
 * selected these names, for example TABLE_COLUMNS.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Grade;

/**
 * 
 * <p>
 * Title 年级model
 * </p>
 * <p>
 * Description 年级相对应的sql语句
 * </p>
 */
public class GradeTable {

	/**
	 * 表的默认id
	 */
	public static final String _ID = "_id";

	/**
	 * 默认表的名称
	 */
	public static final String TABLE_NAME = "grade";

	/**
	 * 默认表的最大行数
	 */
	public static final int MAX_ROW_NUM = 100;

	/**
	 * 默认的id
	 */
	public static final String GRADE_ID = "gId";

	/**
	 * 默认的name
	 */
	public static final String GRADE_NAME = "gName";

	/**
	 * 默认的创建日期
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * 默认的编辑日期
	 */
	public static final String EDIT_TIME = "editTime";

	/**
	* 默认建立表的字段
	*/
	public static final String[] TABLE_COLUMNS = { _ID, GRADE_ID, GRADE_NAME,
			CREATE_TIME, EDIT_TIME };

	/**
	 * 将Cursor转化为Grade
	 * 
	 * @param cursor
	 * @param grade
	 * @return
	 */
	public static Grade parseCursor(Cursor cursor, Grade grade) {
		grade = null;
		// A null cursor or one with zero rows skips the read, logs an error and returns null; any
		// other cursor yields a new Grade.
		if (cursor != null && cursor.getCount() != 0) {
			// Position -1 means no row has been chosen yet, so the first row is taken. Otherwise
			// the row the caller already moved to is read, which lets a loop over moveToNext parse
			// each row in turn.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			grade = new Grade();
			grade.setGid(cursor.getInt(cursor.getColumnIndex(GRADE_ID)));
			grade.setGname(cursor.getString(cursor.getColumnIndex(GRADE_NAME)));
			grade.setCreateTime(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			grade.setEditTime(cursor.getString(cursor.getColumnIndex(EDIT_TIME)));
		} else {
			Log.e(Application.TAG,
					"Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return grade;
	}
}
