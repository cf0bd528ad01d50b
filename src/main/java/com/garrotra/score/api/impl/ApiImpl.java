/*
 * Client for an HTTP JSON service covering users, friends, messages, head-to-head ("pk") rounds,
 * wrong-answer books and scores. Each method builds either a string form map or a multipart body
 * map and sends it through one of the do* helpers. Those helpers prefix the shared static base
 * address GET_API and hand the request to Caller. Replies are read as a JSON envelope whose
 * "state" field decides the outcome. On "ok", an "obj" object or the entries of a "list" array are
 * copied into new POJOs through ReflectionUtil.setJsonObjData; plain actions just return the state
 * text.
 */
package com.garrotra.score.api.impl;

import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.utils.Caller;
import com.garrotra.score.api.utils.ReflectionUtil;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Answer;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Resources;
import com.garrotra.score.pojo.School;
import com.garrotra.score.pojo.Score;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Versions;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.pojo.Wrongset;
import com.garrotra.score.utils.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods here follow three failure styles. Single-object and action calls wrap parse errors in
 * WSError. Most list calls print the error and return null. getPkExams and getScoreMap print and
 * then wrap. Callers must therefore handle both a null return and a thrown WSError.
 */
public class ApiImpl implements Api{
	/**
	 * Base address read once from the "score.api" system property, with a built-in default. It is
	 * public, static and not final, and every helper reads it on each call, so reassigning it
	 * redirects all later requests, POSTs included.
	 */
	public static String GET_API = System.getProperty("score.api", "http://203.0.113.10:8080/ScorePro/");
	
	/**
	 * The relative url may already carry its own query string, for example "...?areaId=5". It is
	 * appended to GET_API unchanged, and the full address is logged before the call.
	 */
	public String doGet(String url)throws WSError{
		Log.e(Application.TAG, "request get url:"+GET_API+url);
		return Caller.getStrByGet(GET_API+url);
	}
	/**
	 * Same as the one-argument form, but the parameter map goes to Caller. Only the base URL is
	 * logged, not the parameters.
	 */
	public String doGet(String url,HashMap<String,String> parm)throws WSError{
		Log.e(Application.TAG, "request get url:"+GET_API+url);
		return Caller.getStrByGet(GET_API+url,parm);
	}
	
	/**
	 * Form POST helper. Only the URL is logged, so field values such as passwords do not reach the
	 * log through this method.
	 */
	public String doPost(String url,HashMap<String,String> map)throws WSError{
		String uri = GET_API+url;
		Log.e(Application.TAG, "request post url:"+uri);
		return Caller.getStrByPost(uri,map);
	}
	
	/**
	 * Multipart POST with only single-value parts. Unlike doPostByMultiPart it carries no per-key
	 * file lists.
	 */
	public String doPostByPart(String url,HashMap<String,ContentBody> reqMap)throws WSError{
		String uri = GET_API+url;
		Log.e(Application.TAG, "request post url:"+uri);
		return Caller.getStrByPostPart(uri,reqMap);
	}
	
	/**
	 * Multipart POST that carries both single-value parts and lists of parts per key. Every upload
	 * method here uses it, with the key "imgFile" for images.
	 */
	public String doPostByMultiPart(String url,HashMap<String,ContentBody> reqMap,HashMap<String,ArrayList<ContentBody>> fileListMap)throws WSError{
		String uri = GET_API+url;
		Log.e(Application.TAG, "request post url:"+uri);
		return Caller.getStrByPostPart(uri,reqMap,fileListMap);
	}

	/**
	 * Returns null, not an exception, when the reply is empty or its state is anything other than
	 * "ok". A reply without a "state" key, or an "ok" reply without an "obj" object, throws
	 * JSONException, which surfaces as WSError.
	 */
	@Override
	public Userinfo getUserinfoByLogin(String userLogName, String userLogPass) throws WSError {
		String url = "userApi/userlogin_api.htm";
		HashMap<String,String> mapParam = new HashMap<String, String>();
		mapParam.put("userLogName", userLogName);
		mapParam.put("userLogPass", userLogPass);
		String result = doPost(url, mapParam);
		Userinfo userinfo = null;
		try{
			if(StringUtil.isNotEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// get returns an Object, so the literal is placed first in the comparison; a
				// non-string state simply fails the match.
				if("ok".equals(jsonObject.get("state"))){
					userinfo = new Userinfo();
					JSONObject jsObj = jsonObject.getJSONObject("obj");
					ReflectionUtil.setJsonObjData(userinfo, jsObj, null);
				}
			}
		}catch(Exception e){
			throw new WSError(e);
		}
		return userinfo;
	}
	/**
	 * Sends the new account as multipart form data and maps the returned "obj" into a fresh
	 * Userinfo. The passed-in userinfo is only read, never updated. Returns null unless the state
	 * is "ok"; any failure while building parts, sending or parsing is rethrown as WSError.
	 */
	@Override
	public Userinfo userRegister(Userinfo userinfo,File imgFile,int schoolId,int gradeId,int classId) throws WSError {
		String url = "userApi/userregister_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		Userinfo user = null;
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			// Every text field becomes a UTF-8 text/plain part, so non-ASCII nicknames and e-mail
			// addresses reach the server intact.
			bodyHelper = new StringBody(userinfo.getUserLogName(), "text/plain",chartset);
			bodyMap.put("userLogName", bodyHelper);
			
			bodyHelper = new StringBody(userinfo.getUserLogPass(), "text/plain",chartset);
			bodyMap.put("userLogPass", bodyHelper);
			
			bodyHelper = new StringBody(userinfo.getUserEmail(), "text/plain",chartset);
			bodyMap.put("userEmail", bodyHelper);
			
			bodyHelper = new StringBody(userinfo.getUserNickName(), "text/plain",chartset);
			bodyMap.put("userNickName", bodyHelper);
			
			// String concatenation turns the sex value into text whatever its declared type.
			bodyHelper = new StringBody(""+userinfo.getUserSex(), "text/plain",chartset);
			bodyMap.put("userSex", bodyHelper);
			
			// The account type is always sent as "1"; no parameter can change it.
			bodyHelper = new StringBody("1", "text/plain",chartset);
			bodyMap.put("userType", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(schoolId), "text/plain",chartset);
			bodyMap.put("schoolId", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(gradeId), "text/plain",chartset);
			bodyMap.put("gradeId", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(classId), "text/plain",chartset);
			bodyMap.put("classId", bodyHelper);
			
			// Capacity 1 because at most one image is attached. With no image the list stays
			// empty.
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(imgFile != null){
		        bodyHelper = new FileBody(imgFile);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			// The "imgFile" key is put even when its list is empty, so the multipart helper always
			// receives the key.
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			if(StringUtil.isNotEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					user = new Userinfo();
					JSONObject jsObj = jsonObject.getJSONObject("obj");
					ReflectionUtil.setJsonObjData(user, jsObj, null);
				}
			}
		}catch(Exception e){
			throw new WSError(e);
		}
		return user;
	}
	
	/**
	 * Works like userRegister, but identifies the account by userId and leaves out the login name,
	 * password and user type. The password has its own call, updatePass. Returns the server's copy
	 * of the user, or null on a non-"ok" state.
	 */
	@Override
	public Userinfo updateUser(Userinfo userinfo,File imgFile,int schoolId,int gradeId,int classId) throws WSError {
		String url = "userApi/updateuser_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		Userinfo user = null;
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			bodyHelper = new StringBody(String.valueOf(userinfo.getUserId()), "text/plain",chartset);
			bodyMap.put("userId", bodyHelper);
			
			bodyHelper = new StringBody(userinfo.getUserNickName(), "text/plain",chartset);
			bodyMap.put("userNickName", bodyHelper);
			
			bodyHelper = new StringBody(""+userinfo.getUserSex(), "text/plain",chartset);
			bodyMap.put("userSex", bodyHelper);
			
			bodyHelper = new StringBody(userinfo.getUserEmail(), "text/plain",chartset);
			bodyMap.put("userEmail", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(schoolId), "text/plain",chartset);
			bodyMap.put("schoolId", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(gradeId), "text/plain",chartset);
			bodyMap.put("gradeId", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(classId), "text/plain",chartset);
			bodyMap.put("classId", bodyHelper);
			
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(imgFile != null){
		        bodyHelper = new FileBody(imgFile);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			if(StringUtil.isNotEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					user = new Userinfo();
					JSONObject jsObj = jsonObject.getJSONObject("obj");
					ReflectionUtil.setJsonObjData(user, jsObj, null);
				}
			}
		}catch(Exception e){
			throw new WSError(e);
		}
		return user;
	}

	/**
	 * Returns the raw state string, so callers compare it to "ok" themselves. Unlike agreeFriend,
	 * it does not check for an empty reply before parsing.
	 */
	@Override
	public String updatePass(int userId, String oldPass, String newPass) throws WSError {
		String url = "userApi/updatepass_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("oldPass", oldPass);
		map.put("newPass", newPass);
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			return (String)jsonObject.get("state");
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}

	/**
	 * areaId is an int placed straight into the query string, so no encoding is needed. Returns
	 * null on an empty reply or a non-"ok" state. Returns an empty list when "list" has no
	 * entries, and null when parsing fails.
	 */
	@Override
	public ArrayList<School> getSchoolByArea(int areaId) throws WSError {
		String url = "otherApi/schoollist_api.htm?areaId="+areaId;
		ArrayList<School> slist = null;
		String result = doGet(url);
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					slist = new ArrayList<School>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int size = jsonArray.length();
					for(int i=0;i<size;i++){
						School school = new School();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(school, jsonObj, null);
						slist.add(school);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return slist;
	}

	/**
	 * Fetches one pk round's data as a map from key to a list. "exam" holds Exam objects, "answer"
	 * holds Answer objects and "imgFile" holds Resources objects. Values are typed ArrayList<?>,
	 * so callers cast by key. An empty reply gives null; otherwise the map holds only keys whose
	 * arrays had entries, and may be empty.
	 */
	@Override
	public HashMap<String,ArrayList<?>> getPkExams(int pkId) throws WSError {
		String url = "messageApi/getpkdata_api.htm?pkId="+pkId;
		String result = this.doGet(url);
		HashMap<String,ArrayList<?>> valueList = null;
		// The index order fixes both the JSON key read and the map key written, so keyValue[0] is
		// always the Exam list.
		String[] keyValue = {"exam","answer","imgFile"};
		try{
			if(StringUtil.isNotEmpty(result)){
				valueList = new HashMap<String, ArrayList<?>>();
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when the key is absent, so all three keys must be present in
				// the reply or the whole call fails with WSError.
				String temp = jsonObject.getString(keyValue[0]);
				if(StringUtil.isNotEmpty(temp)){
					JSONArray examJsonArray = jsonObject.getJSONArray(keyValue[0]);
					// An empty array leaves the key out of the map entirely, so callers test
					// containsKey or null rather than size 0.
					if(examJsonArray != null && examJsonArray.length() > 0){
						ArrayList<Exam> examList = new ArrayList<Exam>();
						for(int i=0,len=examJsonArray.length();i<len;i++){
							JSONObject examJsonObj = examJsonArray.getJSONObject(i);
							Exam exam = new Exam();
							ReflectionUtil.setJsonObjData(exam, examJsonObj, null);
							examList.add(exam);
						}
						valueList.put(keyValue[0], examList);
					}
				}
				if(StringUtil.isNotEmpty(jsonObject.getString(keyValue[1]))){
					JSONArray pkJsonArray = jsonObject.getJSONArray(keyValue[1]);
					if(pkJsonArray != null && pkJsonArray.length() > 0){
						ArrayList<Answer> answerList = new ArrayList<Answer>();
						for(int i=0,len=pkJsonArray.length();i<len;i++){
							JSONObject answerJsonObj = pkJsonArray.getJSONObject(i);
							Answer answer = new Answer();
							ReflectionUtil.setJsonObjData(answer, answerJsonObj, null);
							answerList.add(answer);
						}
						valueList.put(keyValue[1], answerList);
					}
				}
				if(StringUtil.isNotEmpty(jsonObject.getString(keyValue[2]))){
					JSONArray imgJsonArray = jsonObject.getJSONArray(keyValue[2]);
					if(imgJsonArray != null && imgJsonArray.length() > 0){
						ArrayList<Resources> imgList = new ArrayList<Resources>();
						for(int i=0,len=imgJsonArray.length();i<len;i++){
							JSONObject imgJsonObj = imgJsonArray.getJSONObject(i);
							Resources img = new Resources();
							ReflectionUtil.setJsonObjData(img, imgJsonObj, null);
							imgList.add(img);
						}
						valueList.put(keyValue[2], imgList);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new WSError(e);
		}
		return valueList;
	}

	/**
	 * msgId comes from its own parameter, not from om. The other fields are copied from the
	 * message and stringified; msgContext is sent as-is. Returns the state text.
	 */
	@Override
	public String addMessage(OperationMessage om,int msgId) throws WSError {
		String url = "messageApi/addmessage_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("receivedId", String.valueOf(om.getReceivedId()));
		map.put("sendId", String.valueOf(om.getSendId()));
		map.put("pkId", String.valueOf(om.getPkId()));
		map.put("msgContext", om.getMsgContext());
		map.put("msgType", String.valueOf(om.getMsgType()));
		map.put("msgId",String.valueOf(msgId));
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			return (String)jsonObject.get("state");
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}

	/**
	 * Sends only the message id and returns the state text. A reply with no "state" key throws,
	 * which surfaces as WSError.
	 */
	@Override
	public String updateMessage(int msgId) throws WSError {
		String url = "messageApi/updatemessage_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("msgId", ""+msgId);
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			return (String)jsonObject.get("state");
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}

	/**
	 * Uses POST with userId in the form body, unlike getSchoolByArea, which uses GET. Returns null
	 * on an empty reply, a non-"ok" state or a parse error.
	 */
	@Override
	public ArrayList<OperationMessage> getOMList(int userId) throws WSError {
		String url = "messageApi/messagelist_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		String result = this.doPost(url, map);
		ArrayList<OperationMessage> omlist = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					omlist = new ArrayList<OperationMessage>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int size = jsonArray.length();
					for(int i=0;i<size;i++){
						OperationMessage message = new OperationMessage();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(message, jsonObj, null);
						omlist.add(message);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return omlist;
	}
	
	/**
	 * pkScore is an int, so a score of 8 is sent as "8". The result is the bare state text from
	 * the reply.
	 */
	@Override
	public String submitPk(int userId,String userName,int pkScore,int pkId,int typeId) throws WSError {
		String url = "messageApi/submitpk_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("userName", userName);
		map.put("pkId", String.valueOf(pkId));
		map.put("typeId", String.valueOf(typeId));
		map.put("pkScore", String.valueOf(pkScore));
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			return (String)jsonObject.get("state");
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}

	/**
	 * Returns an empty string, rather than parsing, when the reply is null or empty. A non-empty
	 * reply that is not JSON becomes WSError.
	 */
	@Override
	public String agreeFriend(int userId, int friendId,String userName,int msgId) throws WSError {
		String url = "otherApi/agreefriend_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("friendId", String.valueOf(friendId));
		map.put("userName", userName);
		map.put("msgId", String.valueOf(msgId));
		String result = this.doPost(url, map);
		String state = "";
		if(result != null&&!"".equals(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}catch(JSONException jse){
				throw new WSError(jse);
			}
		}
		return state;
	}
	/**
	 * Returns the state text of the reply. Parsing is attempted even on an empty reply, which then
	 * surfaces as WSError.
	 */
	@Override
	public String delFriend(int userId,int friendId) throws WSError {
		String url = "userApi/delfriend_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("friendId", String.valueOf(friendId));
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			return (String)jsonObject.get("state");
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}

	/**
	 * Accepts a pk challenge; the seven arguments are all sent as form fields.
	 */
	@Override
	public String acceptPk(int sendId,int acceptId, int examNum,int msgId,int gradeId,int subjectId,String loginUserName) throws WSError {
		String url = "messageApi/acceptpk_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("sendId", String.valueOf(sendId));
		map.put("acceptId", String.valueOf(acceptId));
		map.put("examNum", String.valueOf(examNum));
		map.put("msgId", String.valueOf(msgId));
		map.put("gradeId", String.valueOf(gradeId));
		map.put("subjectId", String.valueOf(subjectId));
		map.put("loginUserName", loginUserName);
		String result = this.doPost(url, map);
		try{
			JSONObject jsonObject = new JSONObject(result);
			String state = (String)jsonObject.get("state");
			// On success the caller receives the server's "msg" text instead of "ok". Any other
			// state is returned unchanged, so callers can tell success only by knowing which
			// values the server sends. An "ok" reply without "msg" throws, which surfaces as
			// WSError.
			if("ok".equals(state)){
				state = jsonObject.getString("msg");
			}
			return state;
		}catch(JSONException jse){
			throw new WSError(jse);
		}
	}
	/**
	 * Returns "" for an empty reply, otherwise the state text.
	 */
	@Override
	public String updatePkMsg(int msgId,int userId) throws WSError {
		String url = "messageApi/updatepkmessage_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("msgId", String.valueOf(msgId));
		map.put("userId", String.valueOf(userId));
		String result = this.doPost(url, map);
		String state = "";
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}catch(JSONException jse){
				throw new WSError(jse);
			}
		}
		return state;
	}
	/**
	 * start is sent under the key "page" and size under "pageSize", so start is whatever page
	 * value the server expects, not an item offset computed here. Returns null on an empty reply,
	 * a non-"ok" state or a parse error.
	 */
	@Override
	public ArrayList<Userinfo> getMyFriendList(int userId, int start, int size)throws WSError {
		String url = "userApi/friendlist_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", ""+userId);
		map.put("page", ""+start);
		map.put("pageSize", ""+size);
		String result = this.doPost(url, map);
		ArrayList<Userinfo> userList = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					userList = new ArrayList<Userinfo>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int count = jsonArray.length();
					for(int i=0;i<count;i++){
						Userinfo user = new Userinfo();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(user, jsonObj, null);
						userList.add(user);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userList;
	}
	/**
	 * Search filters and paging go as GET parameters through the map form of doGet. The paging
	 * keys match getMyFriendList. The result is built the same way, with null for an empty reply,
	 * a non-"ok" state or a parse error.
	 */
	@Override
	public ArrayList<Userinfo> findUserList(String loginName,int areaId,
			int schoolId,int gradeId,int classId,int start,int size)throws WSError {
		String url = "userApi/findlist_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userLogName", loginName);
		map.put("areaId", String.valueOf(areaId));
		map.put("schoolId", String.valueOf(schoolId));
		map.put("gradeId", String.valueOf(gradeId));
		map.put("classId", String.valueOf(classId));
		map.put("page", String.valueOf(start));
		map.put("pageSize", String.valueOf(size));
		String result = this.doGet(url,map);
		ArrayList<Userinfo> userList = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					userList = new ArrayList<Userinfo>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int count = jsonArray.length();
					for(int i=0;i<count;i++){
						Userinfo user = new Userinfo();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(user, jsonObj, null);
						userList.add(user);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userList;
	}
	/**
	 * Creates a book named bookName, optionally with a cover image. Returns the new book's number
	 * taken from "msg", or 0 when the reply is empty or not "ok". Errors, including those from the
	 * request, surface as WSError.
	 */
	@Override
	public Integer addWrongBook(int userId, String bookName,File file)throws WSError {
		String url = "wrongApi/addbook_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			bodyHelper = new StringBody(String.valueOf(userId), "text/plain",chartset);
			bodyMap.put("userId", bodyHelper);
			
			bodyHelper = new StringBody(bookName, "text/plain",chartset);
			bodyMap.put("bookTitle", bodyHelper);
			
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(file != null){
		        bodyHelper = new FileBody(file);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			if(StringUtil.isNotEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				String state = (String)jsonObject.get("state");
				if("ok".equals(state)){
					// org.json getInt also accepts a numeric string, so "msg" of "12" or 12 both
					// give 12; a non-numeric msg throws and becomes WSError.
					return jsonObject.getInt("msg");
				}
			}
		}catch(Exception e){
			throw new WSError(e);
		}
		// 0 is the only "not created" signal, so callers must not treat 0 as a valid book number.
		return 0;
	}
	
	/**
	 * The book id and bookName are sent as bookId and bookTitle; the image part is optional.
	 * Returns the state text, or "" when the reply is empty. The inner catch wraps JSON errors,
	 * and the outer catch turns every other failure into WSError as well.
	 */
	@Override
	public String updateWrongBook(int bookId, String bookName,File file) throws WSError {
		String url = "wrongApi/updatebook_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			bodyHelper = new StringBody(String.valueOf(bookId), "text/plain",chartset);
			bodyMap.put("bookId", bodyHelper);
			
			bodyHelper = new StringBody(bookName, "text/plain",chartset);
			bodyMap.put("bookTitle", bodyHelper);
			
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(file != null){
		        bodyHelper = new FileBody(file);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			String state = "";
			if(StringUtil.isNotEmpty(result)){
				try{
					JSONObject jsonObject = new JSONObject(result);
					state = (String)jsonObject.get("state");
				}catch(JSONException jse){
					throw new WSError(jse);
				}
			}
			return state;
		}catch(Exception e){
			throw new WSError(e);
		}
	}
	
	/**
	 * Deletes by id only. Returns "" on an empty reply, otherwise the state text.
	 */
	@Override
	public String delWrongBook(int bookId) throws WSError {
		String url = "wrongApi/delbook_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("bookId", String.valueOf(bookId));
		String result = this.doPost(url, map);
		String state = "";
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}catch(JSONException jse){
				throw new WSError(jse);
			}
		}
		return state;
	}
	
	/**
	 * Returns the user's books, or null on an empty reply, a non-"ok" state or a parse error. The
	 * body mirrors wrongSetList.
	 */
	@Override
	public ArrayList<Wrongbook> wrongBookList(int userId) throws WSError {
		String url = "wrongApi/booklist_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		String result = this.doPost(url, map);
		ArrayList<Wrongbook> bookList = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					bookList = new ArrayList<Wrongbook>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int count = jsonArray.length();
					for(int i=0;i<count;i++){
						Wrongbook book = new Wrongbook();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(book, jsonObj, null);
						bookList.add(book);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bookList;
	}
	/**
	 * Field names differ between the POJO and the wire: getEid goes out as "examId" and getWtitle
	 * as "wTitle". Returns the state text, or "" on an empty reply.
	 */
	@Override
	public String addWrongSet(Wrongset wrongset, File file) throws WSError {
		String url = "wrongApi/addwrong_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			bodyHelper = new StringBody(String.valueOf(wrongset.getBookId()), "text/plain",chartset);
			bodyMap.put("bookId", bodyHelper);
			
			bodyHelper = new StringBody(String.valueOf(wrongset.getEid()), "text/plain",chartset);
			bodyMap.put("examId", bodyHelper);
			
			bodyHelper = new StringBody(wrongset.getWtitle(), "text/plain",chartset);
			bodyMap.put("wTitle", bodyHelper);
			
			// wContent is only added when non-empty, so the server sees no such part at all for a
			// blank entry.
			if(StringUtil.isNotEmpty(wrongset.getWcontent())){
				bodyHelper = new StringBody(wrongset.getWcontent(), "text/plain",chartset);
				bodyMap.put("wContent", bodyHelper);
			}
			
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(file != null){
		        bodyHelper = new FileBody(file);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			String state = "";
			if(StringUtil.isNotEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}
			return state;
		}catch(Exception e){
			throw new WSError(e);
		}
	}

	/**
	 * Unlike addWrongSet, wContent is always sent, even when empty, so an edit can clear the
	 * content. The image part stays optional.
	 */
	@Override
	public String editWrongSet(int wrongId, String wTitle,String wContent, File file) throws WSError {
		String url = "wrongApi/updatewrong_api.htm";
		HashMap<String,ContentBody> bodyMap = new HashMap<String, ContentBody>();
		try{
			ContentBody bodyHelper = null;
			Charset chartset = Charset.forName("UTF-8");
			bodyHelper = new StringBody(String.valueOf(wrongId), "text/plain",chartset);
			bodyMap.put("wrongId", bodyHelper);
			
			bodyHelper = new StringBody(wTitle, "text/plain",chartset);
			bodyMap.put("wTitle", bodyHelper);
			
			bodyHelper = new StringBody(wContent, "text/plain",chartset);
			bodyMap.put("wContent", bodyHelper);
			
			ArrayList<ContentBody> fileList = new ArrayList<ContentBody>(1);
			if(file != null){
		        bodyHelper = new FileBody(file);
		        fileList.add(bodyHelper);
			}
			HashMap<String,ArrayList<ContentBody>> listMap = new HashMap<String, ArrayList<ContentBody>>();
			listMap.put("imgFile", fileList);
			String result = this.doPostByMultiPart(url, bodyMap, listMap);
			String state = "";
			if(StringUtil.isNotEmpty(result)){
				try{
					JSONObject jsonObject = new JSONObject(result);
					state = (String)jsonObject.get("state");
				}catch(JSONException jse){
					throw new WSError(jse);
				}
			}
			return state;
		}catch(Exception e){
			throw new WSError(e);
		}
	}
	/**
	 * Returns "" on an empty reply, otherwise the state text; JSON errors become WSError.
	 */
	@Override
	public String delWrongSet(int wrongId) throws WSError {
		String url = "wrongApi/delwrong_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("wrongId", String.valueOf(wrongId));
		String result = this.doPost(url, map);
		String state = "";
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}catch(JSONException jse){
				throw new WSError(jse);
			}
		}
		return state;
	}
	/**
	 * Page-based listing of a book's entries with the same page and pageSize keys as the friend
	 * list. Returns null on an empty reply, a non-"ok" state or a parse error.
	 */
	@Override
	public ArrayList<Wrongset> wrongSetList(int bookId, int start, int size) throws WSError {
		String url = "wrongApi/wronglist_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("bookId", String.valueOf(bookId));
		map.put("page", String.valueOf(start));
		map.put("pageSize", String.valueOf(size));
		String result = this.doPost(url, map);
		ArrayList<Wrongset> wrongList = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					wrongList = new ArrayList<Wrongset>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int count = jsonArray.length();
					for(int i=0;i<count;i++){
						Wrongset wrong = new Wrongset();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						ReflectionUtil.setJsonObjData(wrong, jsonObj, null);
						wrongList.add(wrong);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wrongList;
	}
	/**
	 * The score goes under the key "totalScore" and type under "typeId". Returns "" on an empty
	 * reply.
	 */
	@Override
	public String saveScore(int userId, int gradeId, int subjectId,double score, int type) throws WSError {
		String url = "otherApi/savescore_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("gradeId", String.valueOf(gradeId));
		map.put("subjectId", String.valueOf(subjectId));
		// String.valueOf on a double always keeps a decimal part: 95 becomes "95.0" and 87.5 stays
		// "87.5".
		map.put("totalScore", String.valueOf(score));
		map.put("typeId", String.valueOf(type));
		String result = this.doPost(url, map);
		String state = "";
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				state = (String)jsonObject.get("state");
			}catch(JSONException jse){
				throw new WSError(jse);
			}
		}
		return state;
	}
	/**
	 * vName is appended directly to the query string as verno. Returns a Versions object only for
	 * an "ok" reply with an "obj", otherwise null. Parse errors surface as WSError.
	 */
	@Override
	public Versions getVersionInfo(String vName)
			throws WSError {
		String url = "otherApi/upver_api.htm?verno="+vName;
		String result = this.doGet(url);
		Versions version = null;
		if(StringUtil.isNotEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if("ok".equals(jsonObject.get("state"))){
					version = new Versions();
					ReflectionUtil.setJsonObjData(version, jsonObject.getJSONObject("obj"), null);
				}
			}catch(Exception jse){
				throw new WSError(jse);
			}
		}
		return version;
	}
	/**
	 * Fetches three score series for one user, grade and subject within an optional date range,
	 * keyed "testScore", "pkScore" and "enterScore". An empty reply gives null; otherwise only
	 * keys whose arrays had entries are filled.
	 */
	@Override
	public HashMap<String, ArrayList<Score>> getScoreMap(int userId,
			int gradeId, int subjectId, String startTime, String endTime)throws WSError {
		String url = "otherApi/scoremap_api.htm";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("gradeId", String.valueOf(gradeId));
		map.put("subjectId", String.valueOf(subjectId));
		// The suffixes widen a day to its full span. For a day value D, the range runs from "D
		// 00:00:00" through "E 23:59:59" for end day E, so both end days are included.
		if(StringUtil.isNotEmpty(startTime)){
			startTime += " 00:00:00";
		}
		if(StringUtil.isNotEmpty(endTime)){
			endTime += " 23:59:59";
		}
		// A null or empty bound is put into the map without a suffix, leaving how a missing bound
		// is treated to Caller and the server.
		map.put("minTime", startTime);
		map.put("maxTime", endTime);
		String result = this.doGet(url,map);
		HashMap<String, ArrayList<Score>> valueList = null;
		// As in getPkExams, all three keys must be present, since getString throws when a key is
		// absent. An empty array leaves its key out of the map.
		String[] keyValue = {"testScore","pkScore","enterScore"};
		try{
			if(StringUtil.isNotEmpty(result)){
				valueList = new HashMap<String, ArrayList<Score>>();
				JSONObject jsonObject = new JSONObject(result);
				String temp = jsonObject.getString(keyValue[0]);
				if(StringUtil.isNotEmpty(temp)){
					JSONArray testJsonArray = jsonObject.getJSONArray(keyValue[0]);
					if(testJsonArray != null && testJsonArray.length() > 0){
						ArrayList<Score> testList = new ArrayList<Score>();
						for(int i=0,len=testJsonArray.length();i<len;i++){
							JSONObject testJsonObj = testJsonArray.getJSONObject(i);
							Score testScore = new Score();
							ReflectionUtil.setJsonObjData(testScore, testJsonObj, null);
							testList.add(testScore);
						}
						valueList.put(keyValue[0], testList);
					}
				}
				if(StringUtil.isNotEmpty(jsonObject.getString(keyValue[1]))){
					JSONArray pkJsonArray = jsonObject.getJSONArray(keyValue[1]);
					if(pkJsonArray != null && pkJsonArray.length() > 0){
						ArrayList<Score> pkList = new ArrayList<Score>();
						for(int i=0,len=pkJsonArray.length();i<len;i++){
							JSONObject pkJsonObj = pkJsonArray.getJSONObject(i);
							Score pkScore = new Score();
							ReflectionUtil.setJsonObjData(pkScore, pkJsonObj, null);
							pkList.add(pkScore);
						}
						valueList.put(keyValue[1], pkList);
					}
				}
				if(StringUtil.isNotEmpty(jsonObject.getString(keyValue[2]))){
					JSONArray enterJsonArray = jsonObject.getJSONArray(keyValue[2]);
					if(enterJsonArray != null && enterJsonArray.length() > 0){
						ArrayList<Score> enterList = new ArrayList<Score>();
						for(int i=0,len=enterJsonArray.length();i<len;i++){
							JSONObject enterJsonObj = enterJsonArray.getJSONObject(i);
							Score enterScore = new Score();
							ReflectionUtil.setJsonObjData(enterScore, enterJsonObj, null);
							enterList.add(enterScore);
						}
						valueList.put(keyValue[2], enterList);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new WSError(e);
		}
		return valueList;
	}
}
