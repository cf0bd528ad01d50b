/*
 * Names the columns of the answer table and turns the cursor's current row into an Answer object;
 * DBHelper calls it once per row while walking a query result.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Answer;

public class AnswerTable {
	
	public static final int MAX_ROW_NUM = 100;
	
	public final static String TABLE_NAME = "answer";
	
	public final static String _ID = "_id";
	
	public final static String ANSWER_ID = "aId";
	
	public final static String EXAM_ID = "eId";
	
	public final static String ANSWER_RESULT = "aResult";
	
	public final static String IS_RIGHT = "isRight";
	
	public final static String CREATE_TIME = "createTime";
	
	public final static String EDIT_TIME = "editTime";
	
	/**
	 * Lists all seven columns; parseCursor reads every one except _ID.
	 */
	public final static String TABLE_COLUMNS[] = new String[] {_ID,ANSWER_ID,EXAM_ID,ANSWER_RESULT,IS_RIGHT,CREATE_TIME,EDIT_TIME};
	
	public static Answer parseCursor(Cursor c, Answer answer) {
		// A null or empty cursor yields null instead of an object, with an error logged.
		if (c == null || c.getCount() == 0) {
			Log.e(Application.TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 将游标移动到第一条记录上
		if (-1 == c.getPosition())
			c.moveToFirst();
		// Always builds a new Answer rather than filling the one passed in, so each call returns a
		// distinct object for whatever row the cursor is on.
		answer = new Answer();
		
		answer.setAid(c.getInt(c.getColumnIndex(ANSWER_ID)));
		answer.setEid(c.getInt(c.getColumnIndex(EXAM_ID)));
		answer.setAresult(c.getString(c.getColumnIndex(ANSWER_RESULT)));
		// The isRight value is read as an int column.
		answer.setIsRight(c.getInt(c.getColumnIndex(IS_RIGHT)));
		answer.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
		answer.setEditTime(c.getString(c.getColumnIndex(EDIT_TIME)));
		
		return answer;
	}

}
