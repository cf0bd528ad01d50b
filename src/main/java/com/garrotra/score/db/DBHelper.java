/*
 * Gives the app a single shared handle on the bundled SQLite database and reads provinces, cities,
 * areas, schools, grades, classes, subjects, exams, answers and resources from it. Each query
 * method runs a raw SQL statement, walks the cursor from the first row, and lets the matching
 * table class's parseCursor build one object per row. It closes the cursor before returning. List
 * queries return null rather than an empty list when nothing matches, and single lookups return
 * the first matching row. closeDB drops the singleton, so the next getInstance opens a fresh
 * connection.
 */
package com.garrotra.score.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.pojo.Answer;
import com.garrotra.score.pojo.Area;
import com.garrotra.score.pojo.City;
import com.garrotra.score.pojo.Classes;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Grade;
import com.garrotra.score.pojo.Province;
import com.garrotra.score.pojo.Resources;
import com.garrotra.score.pojo.School;
import com.garrotra.score.pojo.Subject;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

public class DBHelper {
	
    /**
     * Context from the first getInstance call, used by clearDB to open the bundled raw database
     * resource.
     */
    protected final Context mCtx;
    
    private GlobalData globalData;
	
	/**
	 * Stays null when GlobalData reports the database check failed; the transaction helpers then
	 * do nothing.
	 */
	protected SQLiteDatabase mDb;
	
	private static DBHelper instance = null;
	
	private DBHelper(Context context) {
		mCtx = context;
		
		// 检查数据库后再打开
		globalData = Application.getInstance().getGlobalData();
		if (globalData.checkDataBase()) {
        	// Opens the database file at the path in Preferences, creating it if absent.
        	mDb = SQLiteDatabase.openOrCreateDatabase(Preferences.DB_FULL_PATH, null);
        }
		
    }
	
	public static synchronized DBHelper getInstance(Context context) {
		// Synchronized so concurrent first calls build only one helper; later calls ignore their
		// context argument.
		return (instance == null) ? (instance = new DBHelper(context)) : instance;
	}
	
	/**
	 * Transaction calls must run as begin, optionally set, then end; ending without setTrans rolls
	 * back the work done since beginTrans.
	 */
	public void beginTrans() {
		if (mDb != null) {
			mDb.beginTransaction();
		}
	}
	
	public void setTrans() {
		if (mDb != null) {
			mDb.setTransactionSuccessful();
		}
	}
	
	public void endTrans() {
		if (mDb != null) {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Deletes the database file if present, then copies the bundled raw resource back into place
	 * through GlobalData.
	 */
	public void clearDB() {
		File filedb = new File(Preferences.DB_FULL_PATH);
		if (filedb.exists()) {
			filedb.delete();
		}
		globalData.copyDB(mCtx.getResources().openRawResource(R.raw.db));
	}
	
	public void closeDB() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			// Resetting the singleton here means the next getInstance runs the constructor again
			// and reopens the file; a closed or never opened database leaves the singleton in
			// place.
			instance = null;
		}
	}
	
	/**
	 * 获取所有的省份
	 */
	public ArrayList<Province> getProvince() {
		Cursor mCursor = mDb.rawQuery(
				"select * from province", null);
		ArrayList<Province> proviceList = null;
		if (mCursor != null) {
			// Rows are read with do-while, so the first row is parsed before moveToNext is tried
			// and the loop stops after the last row.
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				proviceList = new ArrayList<Province>();
				Province province = null;
				do {
					province = ProvinceTable.parseCursor(mCursor, province);
					// Each element is a distinct Province because parseCursor creates a new object
					// per call.
					proviceList.add(province);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return proviceList;
	}
	
	public Province getProByPId(int pId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from province where provinceId=" + pId, null);
		Province province = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				province = ProvinceTable.parseCursor(mCursor, province);
			}
			mCursor.close();
		}
		return province;
	}
	
	public ArrayList<City> getCityByPId(int pId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + CityTable.TABLE_NAME + " where "
						+ CityTable.FATHER_ID + "=" + pId, null);
		ArrayList<City> cityList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				cityList = new ArrayList<City>();
				City city = null;
				do {
					city = CityTable.parseCursor(mCursor, city);
					cityList.add(city);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return cityList;
	}
	
	public City getCityByCId(int cId) {
		
		Cursor mCursor = mDb.rawQuery(
				"select * from " + CityTable.TABLE_NAME + " where "
						+ CityTable.CITY_ID + "=" + cId, null);
		City city = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				city = CityTable.parseCursor(mCursor, city);
			}
			mCursor.close();
		}
		return city;
	}
	
	public ArrayList<Area> getAreaByCId(int cId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + AreaTable.TABLE_NAME + " where "
						+ AreaTable.FATHER_ID + "=" + cId, null);
		ArrayList<Area> areaList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				areaList = new ArrayList<Area>();
				Area area = null;
				do {
					area = AreaTable.parseCursor(mCursor, area);
					areaList.add(area);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return areaList;
	}
	
	public Area getAreaByAId(int aId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + AreaTable.TABLE_NAME + " where "
						+ AreaTable.AREA_ID + "=" + aId, null);
		Area area = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				area = AreaTable.parseCursor(mCursor, area);
			}
			mCursor.close();
		}
		return area;
	}
	
	public ArrayList<School> getSchool() {
		Cursor mCursor = mDb.rawQuery(
				"select * from school", null);
		ArrayList<School> schoolList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				schoolList = new ArrayList<School>();
				School school = null;
				do {
					school = SchoolTable.parseCursor(mCursor, school);
					schoolList.add(school);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return schoolList;
	}
	
	/**
	 * 获取所有的年级
	 * @param fromId 年级过滤，大于0时只取该年级id及之后的年级
	 */
	public ArrayList<Grade> getGrade(int fromId) {
		String sql = "select * from grade";
		// A fromId of 3 gives "select * from grade where gId>=3"; zero or a negative value returns
		// every grade.
		if (fromId > 0) {
			sql += " where gId>=" + fromId;
		}
		Cursor mCursor = mDb.rawQuery(sql, null);
		ArrayList<Grade> gradeList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				gradeList = new ArrayList<Grade>();
				Grade grade = null;
				do {
					grade = GradeTable.parseCursor(mCursor, grade);
					gradeList.add(grade);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return gradeList;
	}
	
	public Grade getGradeByGid(int gId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from grade where gId=" + gId, null);
		Grade grade = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				grade = GradeTable.parseCursor(mCursor, grade);
			}
			mCursor.close();
		}
		return grade;
	}
	
	public Grade getGradeByName(String gName) {
		// The name is passed as a bound argument; String.valueOf turns a null name into the text
		// "null", so it matches only a grade literally named that.
		Cursor mCursor = mDb.rawQuery(
				"select * from grade where gName=?",
				new String[] { String.valueOf(gName) });
		Grade grade = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				grade = GradeTable.parseCursor(mCursor, grade);
			}
			mCursor.close();
		}
		return grade;
	}
	
	public ArrayList<Classes> getClasses() {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + ClassesTable.TABLE_NAME, null);
		ArrayList<Classes> classList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				classList = new ArrayList<Classes>();
				Classes classes = null;
				do {
					classes = ClassesTable.parseCursor(mCursor, classes);
					classList.add(classes);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return classList;
	}
	
	public Classes getClassByCid(int cId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + ClassesTable.TABLE_NAME + " where "
						+ ClassesTable.CLASS_ID + "=" + cId, null);
		Classes classes = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				classes = ClassesTable.parseCursor(mCursor, classes);
			}
			mCursor.close();
		}
		return classes;
	}
	
	/**
	 * 获取所有的科目
	 */
	public ArrayList<Subject> getSubject() {
		Cursor mCursor = mDb.rawQuery(
				"select * from subject", null);
		ArrayList<Subject> subjectList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				subjectList = new ArrayList<Subject>();
				Subject subject = null;
				do {
					subject = SubjectTable.parseCursor(mCursor, subject);
					subjectList.add(subject);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return subjectList;
	}
	
	public Subject getSubjectBySid(int sId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from subject where sId=" + sId, null);
		Subject subject = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				subject = SubjectTable.parseCursor(mCursor, subject);
			}
			mCursor.close();
		}
		return subject;
	}
	
	public Subject getSubjectByName(String sName) {
		// Same binding as getGradeByName: the name is a query argument, not part of the SQL text.
		Cursor mCursor = mDb.rawQuery(
				"select * from subject where sName=?",
				new String[] { String.valueOf(sName) });
		Subject subject = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				subject = SubjectTable.parseCursor(mCursor, subject);
			}
			mCursor.close();
		}
		return subject;
	}
	
	public Exam getExamByEid(int eId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + ExamTable.TABLE_NAME + " where "
						+ ExamTable.EXAM_ID + "=" + eId, null);
		Exam exam = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				exam = ExamTable.parseCursor(mCursor, exam);
			}
			mCursor.close();
		}
		return exam;
	}
	
	/**
	 * 获取相应科目相应年级中id大于fromId的可显示试题
	 * 
	 * @param gradeId 年级id
	 * @param subjectId 科目id
	 * @param examNum 题目个数
	 * @param fromId 开始id
	 */
	public ArrayList<Exam> getExamById(int gradeId, int subjectId, int examNum, int fromId) {
		// Takes exams after fromId that have isShow equal to 0, capped by "limit 0,n"; for grade
		// 2, subject 5, examNum 10 and fromId 100 the filter is eGradeId=2 and eSubjectId=5 and
		// eId>100 and isShow=0, returning at most 10 rows.
		Cursor mCursor = mDb.rawQuery(
				"select * from " + ExamTable.TABLE_NAME + " where "
						+ ExamTable.EXAM_GRADE_ID + "=" + gradeId
						+ " and " + ExamTable.EXAM_SUBJECT_ID + "=" + subjectId
						+ " and " + ExamTable.EXAM_ID + ">" + fromId
						+ " and " + ExamTable.IS_SHOW + "=" + 0 + " limit 0," + examNum, null);
		
		ArrayList<Exam> examList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				examList = new ArrayList<Exam>();
				Exam exam = null;
				do {
					exam = ExamTable.parseCursor(mCursor, exam);
					examList.add(exam);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return examList;
	}
	
	/**
	 * 获取相应的科目相应年级的10道随机试题
	 * 
	 * @param gradeId 年级id
	 * @param subjectId 科目id
	 */
	public ArrayList<Exam> getExamByRandom(int gradeId, int subjectId) {
		// Applies no isShow filter and orders by RANDOM(), so each call can return a different set
		// of at most 10 exams.
		Cursor mCursor = mDb.rawQuery(
				"SELECT * FROM " + ExamTable.TABLE_NAME + " where "
						+ ExamTable.EXAM_GRADE_ID + "=" + gradeId + " and "
						+ ExamTable.EXAM_SUBJECT_ID + "=" + subjectId
						+ " ORDER BY RANDOM() limit 10", null);
		
		ArrayList<Exam> examList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				examList = new ArrayList<Exam>();
				Exam exam = null;
				do {
					exam = ExamTable.parseCursor(mCursor, exam);
					examList.add(exam);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return examList;
	}
	
	public ArrayList<Answer> getAnswerByExamId(int examId) {
		Cursor mCursor = mDb.rawQuery(
				"select * from " + AnswerTable.TABLE_NAME + " where "
						+ AnswerTable.EXAM_ID + "=" + examId, null);
		ArrayList<Answer> answerList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				answerList = new ArrayList<Answer>();
				Answer answer = null;
				do {
					answer = AnswerTable.parseCursor(mCursor, answer);
					answerList.add(answer);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return answerList;
	}
	
	public ArrayList<Resources> getResourcesById(int fatherId, int ResourceType, int MIMEType) {
		// All three filters must match; the method returns null when no resource row satisfies
		// them.
		Cursor mCursor = mDb.rawQuery(
				"select * from resources where fatherId=" + fatherId
						+ " and ResourceType=" + ResourceType
						+ " and MIMEType=" + MIMEType, null);
		ArrayList<Resources> resourcesList = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
				resourcesList = new ArrayList<Resources>();
				Resources resources = null;
				do {
					resources = ResourcesTable.parseCursor(mCursor, resources);
					resourcesList.add(resources);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return resourcesList;
	}

}
