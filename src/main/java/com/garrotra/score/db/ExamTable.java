/*
 * Names the columns of the exam table and turns the cursor's current row into an Exam object, used
 * by DBHelper for single exams, filtered pages and random draws.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Exam;

public class ExamTable {
	
	public static final int MAX_ROW_NUM = 100;
	
	public final static String TABLE_NAME = "exam";
	
	public final static String _ID = "_id";
	
	public final static String EXAM_ID = "eId";
	
	public final static String EXAM_GRADE_ID = "eGradeId";
	
	public final static String EXAM_SUBJECT_ID = "eSubjectId";
	
	public final static String EXAM_MODEL_ID = "eModelId";
	
	public final static String EXAM_AUTHOR_ID = "eAuthorId";
	
	public final static String DIFFICULT_ID = "difficultId";
	
	public final static String EXAM_NAME = "eName";
	
	public final static String SOLVE_CONTENT = "solveContent";
	
	/**
	 * DBHelper's getExamById keeps only rows whose value in this column is 0.
	 */
	public final static String IS_SHOW = "isShow";
	
	public final static String DATA_SOURCE = "dataSource";
	
	public final static String CREATE_TIME = "createTime";
	
	public final static String EDIT_TIME = "editTime";
	
	/**
	 * Lists all thirteen columns; parseCursor reads every one except _ID.
	 */
	public final static String[] TABLE_COLUMNS = new String[] {_ID,EXAM_ID,EXAM_GRADE_ID,EXAM_SUBJECT_ID,
		EXAM_MODEL_ID,EXAM_AUTHOR_ID,DIFFICULT_ID,EXAM_NAME,SOLVE_CONTENT,IS_SHOW,DATA_SOURCE,CREATE_TIME,EDIT_TIME};
	
	public static Exam parseCursor(Cursor c, Exam exam) {
		// A null or empty cursor yields null with an error logged, so DBHelper never reaches here
		// with one because it checks moveToFirst first.
		if (c == null || c.getCount() == 0) {
			Log.e(Application.TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 将游标移动到第一条记录上
		if (-1 == c.getPosition())
			c.moveToFirst();
		// A new Exam is created on each call, so the objects in an exam list are independent.
		exam = new Exam();
		
		// Ten values are read as ints, including isShow and dataSource, and the name, solution
		// text and two timestamps are read as strings.
		exam.setEid(c.getInt(c.getColumnIndex(EXAM_ID)));
		exam.setEgradeId(c.getInt(c.getColumnIndex(EXAM_GRADE_ID)));
		exam.setEsubjectId(c.getInt(c.getColumnIndex(EXAM_SUBJECT_ID)));
		exam.setEmodelId(c.getInt(c.getColumnIndex(EXAM_MODEL_ID)));
		exam.setEauthorId(c.getInt(c.getColumnIndex(EXAM_AUTHOR_ID)));
		exam.setDifficultId(c.getInt(c.getColumnIndex(DIFFICULT_ID)));
		exam.setEname(c.getString(c.getColumnIndex(EXAM_NAME)));
		exam.setSolveContent(c.getString(c.getColumnIndex(SOLVE_CONTENT)));
		exam.setIsShow(c.getInt(c.getColumnIndex(IS_SHOW)));
		exam.setDataSource(c.getInt(c.getColumnIndex(DATA_SOURCE)));
		exam.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
		exam.setEditTime(c.getString(c.getColumnIndex(EDIT_TIME)));
		
		return exam;
	}

}
