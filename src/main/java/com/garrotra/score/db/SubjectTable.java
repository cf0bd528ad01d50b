/*
 * Holds the table and column names for the subject table, and a parser that turns the cursor's
 * current row into a new Subject. It follows the same steps as the other table classes: a null or
 * empty cursor gives null, an unmoved cursor is moved to the first row, and every value is read by
 * column name.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Subject;

/**
 * 
 * <p>
 * Title 科目实体类的表
 * </p>
 * <p>
 * Description 科目实体类对应的sql阐述方法
 * </p>
 */
public class SubjectTable {

	/**
	 * 默认的id
	 */
	public static final String _ID = "_id";

	/**
	 * 表的默认名称
	 */
	public static final String TABLE_NAME = "subject";

	/**
	 * 表默认最大的行数
	 */
	public static final int MAX_ROW_NUM = 100;

	/**
	 * 科目的id
	 */
	public static final String SUBJECT_ID = "sId";

	/**
	 * 科目的名称
	 */
	public static final String SUBJECT_NAME = "sName";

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
	public static final String[] TABLE_COLUMNS = { _ID, SUBJECT_ID,
			SUBJECT_NAME, CREATE_TIME, EDIT_TIME };

	/**
	 * 将cursor转化为科目实体类
	 * 
	 * @param cursor
	 * @param subject
	 * @return
	 */
	public static Subject parseCursor(Cursor cursor, Subject subject) {
		subject = null;
		if (cursor != null && cursor.getCount() != 0) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			subject = new Subject();
			// sId is read as an int and sName as a string. These names match SchoolTable's, so the
			// cursor must come from the subject table to give a meaningful Subject.
			subject.setSid(cursor.getInt(cursor.getColumnIndex(SUBJECT_ID)));
			subject.setSname(cursor.getString(cursor
					.getColumnIndex(SUBJECT_NAME)));
			subject.setCreateTime(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			subject.setEditTime(cursor.getString(cursor
					.getColumnIndex(EDIT_TIME)));

		} else {
			Log.e(Application.TAG,
					"Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return subject;
	}
}
