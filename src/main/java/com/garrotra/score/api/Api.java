/*
 * Lists the server operations the app uses, all declared to throw WSError on failure. Most write
 * operations return the server's reply as a String; WrongAdapter, for example, treats "ok" from
 * delWrongSet as success. Queries return pojo lists or maps. Methods that take a File upload an
 * image with the other fields, and paged lists take start and size.
 */
package com.garrotra.score.api;

import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.School;
import com.garrotra.score.pojo.Score;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Versions;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.pojo.Wrongset;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public interface Api {
	public Userinfo getUserinfoByLogin(String phone, String password)
			throws WSError;

	/**
	 * Takes school, grade and class as separate ids, next to the Userinfo and an optional image
	 * file.
	 */
	public Userinfo updateUser(Userinfo userinfo,File imgFile,int schoolId,int gradeId,int classId) throws WSError;

	public String updatePass(int userId, String oldPass, String newPass)
			throws WSError;

	public String saveScore(int userId, int gradeId, int subjectId,
			double score, int type) throws WSError;

	public String delFriend(int userId, int fid) throws WSError;

	public String agreeFriend(int userId, int friendId, String userName, int msgId)
			throws WSError;

	public ArrayList<OperationMessage> getOMList(int uid) throws WSError;

	public ArrayList<Userinfo> findUserList(String loginName, int areaId,
			int schoolId, int gradeId, int classId, int start, int size) throws WSError;

	public String addMessage(OperationMessage om, int msgId) throws WSError;

	public String updateMessage(int mid) throws WSError;

	public ArrayList<Userinfo> getMyFriendList(int userId, int start, int size)
			throws WSError;

	public ArrayList<Wrongbook> wrongBookList(int userId) throws WSError;

	/**
	 * start and size select one page of the records in a wrong book.
	 */
	public ArrayList<Wrongset> wrongSetList(int bookId, int start, int size)
			throws WSError;

	public String updateWrongBook(int bookId, String bookName, File imgFile)
			throws WSError;

	public String delWrongBook(int bookId) throws WSError;

	public String addWrongSet(Wrongset wrongset, File imgFileBook)throws WSError;

	public String editWrongSet(int wrongId, String wTitle, String wContent,
			File imgFile) throws WSError;

	/**
	 * The returned String is the server's status; callers compare it with "ok".
	 */
	public String delWrongSet(int wrongId) throws WSError;

	/**
	 * The results come back grouped under String keys in a map of Score lists.
	 */
	public HashMap<String, ArrayList<Score>> getScoreMap(int userId,
			int gradeId, int subjectId, String startTime, String endTime)
			throws WSError;

	public String submitPk(int userId, String userName, int pkScore, int pkId,
			int typeId) throws WSError;

	public String acceptPk(int sendId, int acceptId, int examNum, int msgId,
			int gradeId, int subjectId, String loginUserName) throws WSError;

	public HashMap<String, ArrayList<?>> getPkExams(int pkId) throws WSError;

	public ArrayList<School> getSchoolByArea(int area_id) throws WSError;

	public Userinfo userRegister(Userinfo userinfo,File imgFile,int schoolId,int gradeId,int classId) throws WSError;
	
	public String updatePkMsg(int msgId,int userId) throws WSError;
	
	/**
	 * Unlike the other write operations, this returns an Integer instead of a status String.
	 */
	public Integer addWrongBook(int userId, String bookName, File imgFile) throws WSError;
	
	public Versions getVersionInfo(String versionId) throws WSError;

}
