/*
 * Names the columns of the province table and builds a Province from the cursor's current row.
 * parseCursor looks up every column by its name, so the cursor must come from a query that
 * selected these names, such as TABLE_COLUMNS. It returns null for a null or empty cursor.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Province;

/**
 * 
 * <p>
 * Title 省份实体类表
 * </p>
 * <p>
 * Description Province实体类对应的sql的类
 * </p>
 */
public class ProvinceTable {

	/**
	 * 表的默认ID
	 */
	public static final String _ID = "_id";

	/**
	 * 默认表的名称
	 */
	public static final String TABLE_NAME = "province";

	/**
	 * 表默认最大的行数
	 */
	public static final int MAX_ROW_NUM = 100;

	/**
	 * 默认的Pid
	 */
	public static final String P_ID = "pId";

	/**
	 * 默认的省的id
	 */
	public static final String PROVINCE_ID = "provinceId";

	/**
	 * 默认的省的名字
	 */
	public static final String PROVINCE_NAME = "pName";

	/**
	 * 默认的创建日期
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * 默认的修改日期
	 */
	public static final String EDIT_TIME = "editTime";

	/**
	* 默认的表的字段
	*/
	public static final String[] TABLE_COLUMNS = { _ID, P_ID, PROVINCE_ID,
			PROVINCE_NAME, CREATE_TIME, EDIT_TIME };

	/**
	 * 将cursor转化为Province
	 * 
	 * @param cursor
	 * @param province
	 * @return
	 */
	public static Province parseCursor(Cursor cursor, Province province) {
		province = null;
		if (cursor != null && cursor.getCount() != 0) {
			// A cursor still before the first row (-1) is moved to row 0; a cursor already placed
			// on a row is read where it stands.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			province = new Province();
			// pId and provinceId are two separate integer columns, and each is copied to its own
			// field.
			province.setPid(cursor.getInt(cursor.getColumnIndex(P_ID)));
			province.setProvinceId(cursor.getInt(cursor
					.getColumnIndex(PROVINCE_ID)));
			province.setPname(cursor.getString(cursor
					.getColumnIndex(PROVINCE_NAME)));
			// The time columns are read as plain strings; no date format is checked here.
			province.setCreateTime(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			province.setEditTime(cursor.getString(cursor
					.getColumnIndex(EDIT_TIME)));

		} else {
			Log.e(Application.TAG,
					"Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return province;
	}
}
