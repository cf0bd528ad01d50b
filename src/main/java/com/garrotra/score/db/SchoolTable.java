/*
 * Holds the table and column names for the school table, and parseCursor, which turns one cursor
 * row into a School. Values are looked up by column name, so the setter order below need not
 * follow TABLE_COLUMNS; the query only has to include each name. The column names sId and sName
 * are also used by SubjectTable, and only TABLE_NAME tells the two apart.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.School;

/**
 * 
 * <p>
 * Title 学校实体类的表
 * </p>
 * <p>
 * Description 学校实体类的对应的sql语句
 * </p>
 */
public class SchoolTable {

	/**
	 * 表默认的id
	 */
	public static final String _ID = "_id";

	/**
	 * 表默认的名称
	 */
	public static final String TABLE_NAME = "school";

	/**
	 * 默认的最大行数
	 */
	public static final int MAX_ROW_NUM = 100;

	/**
	 * 学校的id
	 */
	public static final String SCHOOL_ID = "sId";

	/**
	 * 学校的地区编号
	 */
	public static final String SCHOOL_AREA_ID = "sAreaId";

	/**
	 * 学校的名称
	 */
	public static final String SCHOOL_NAME = "sName";

	/**
	 * 学校的地址
	 */
	public static final String SCHOOL_ADDRESS = "sAddress";

	/**
	 * 学校的电话
	 */
	public static final String SCHOOL_TEL = "sTel";

	/**
	 * 默认的创建时间
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * 默认的编辑时间
	 */
	public static final String EDIT_TIME = "editTime";

	/**
	* 默认的表的字段
	*/
	public static final String[] TABLE_COLUMNS = { _ID, SCHOOL_ID,
			SCHOOL_AREA_ID, SCHOOL_NAME, SCHOOL_ADDRESS, SCHOOL_TEL,
			CREATE_TIME, EDIT_TIME };

	/**
	 * 将Cursor转换为School
	 * 
	 * @param cursor
	 * @param school
	 * @return
	 */
	public static School parseCursor(Cursor cursor, School school) {
		school = null;
		// A null or empty cursor takes the else branch: an error is logged and null is returned.
		if (cursor != null && cursor.getCount() != 0) {
			// A fresh cursor sits at -1, before the first row, and reading there would fail, so it
			// is moved first. A cursor already on a row is parsed in place.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			school = new School();
			school.setSid(cursor.getInt(cursor.getColumnIndex(SCHOOL_ID)));
			school.setSareaId(cursor.getInt(cursor
					.getColumnIndex(SCHOOL_AREA_ID)));
			school.setSname(cursor.getString(cursor
					.getColumnIndex(SCHOOL_NAME)));
			// sTel is set before sAddress, the reverse of TABLE_COLUMNS. This does no harm because
			// each value is found by name.
			school.setStel(cursor.getString(cursor.getColumnIndex(SCHOOL_TEL)));
			school.setSaddress(cursor.getString(cursor
					.getColumnIndex(SCHOOL_ADDRESS)));
			school.setCreateTime(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			school.setEditTime(cursor.getString(cursor
					.getColumnIndex(EDIT_TIME)));
		} else {
			Log.e(Application.TAG,
					"Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return school;
	}
}
