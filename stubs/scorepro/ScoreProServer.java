// A stand-in for the app's server ("ScorePro"), used by tests and manual runs: it answers every call
// of api/impl/ApiImpl.java on 127.0.0.1 under /ScorePro/. Questions, answers, question pictures,
// schools and the area tree are read from the app's bundled DB (system property scorepro.db); what
// users create lives in an in-memory SQLite DB while it runs; uploads go to a temp folder.
package scorepro;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreProServer extends NanoHTTPD {

	private static final String SCHEMA = "create table users(userId integer primary key, userLogName text unique, userLogPass text,"
			+ " userEmail text, userNickName text, userSex int, userHeadPic text default '', userScore int default 0, provinceId int default 0,"
			+ " cityId int default 0, areaId int default 0, schoolId int default 0, schoolName text default '', gradeId int default 0, classId int default 0);"
			+ "create table friends(userId int, friendId int, primary key(userId, friendId));"
			+ "create table messages(msgId integer primary key, receivedId int, sendId int, pkId int, msgContext text, isRead int default 0,"
			+ " msgType int, createTime text, editTime text);"
			+ "create table pk(pkId integer primary key, loginUserId int, otherSideId int, gradeId int, subjectId int, createTime text,"
			+ " sendName text, sendScore int, acceptName text, acceptScore int, done int default 0);"
			+ "create table pkexam(pkId int, eid int, n int);"
			+ "create table scores(scoreId integer primary key, userId int, gradeId int, subjectId int, totalScore real, typeId int,"
			+ " createTime text, pkId int default 0);"
			+ "create table books(bookId integer primary key, userId int, bookTitle text, bookSrc text default '', createTime text);"
			+ "create table wrongs(wid integer primary key, bookId int, eid int, wtitle text, wcontent text, wsrc text default '',"
			+ " subjectId int, gradeId int, createTime text)";
	private static final String NOW = "datetime('now','localtime')";
	private static final String USER = "userId, userLogName, userEmail, userNickName, userSex, userHeadPic, userScore, provinceId,"
			+ " cityId, areaId, schoolId, schoolName, gradeId, classId";

	private static ScoreProServer last;

	private final Connection db;
	private final File uploadDir;
	private final JSONArray versions = new JSONArray();
	private Map<String, String> params;
	private int uploads;

	private ScoreProServer(int port) throws Exception {
		super("127.0.0.1", port);
		String path = System.getProperty("scorepro.db", "src/main/res/raw/db");
		if (!new File(path).isFile()) {
			throw new FileNotFoundException("no question DB at " + path + " (system property scorepro.db)");
		}
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		exec("attach database ? as q", path);
		for (String sql : SCHEMA.split(";")) {
			exec(sql);
		}
		uploadDir = Files.createTempDirectory("scorepro-upload").toFile();
		// every question picture the DB names under upload/ gets a plain placeholder file
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x4a90d9));
		g.fillRect(0, 0, 48, 48);
		JSONArray srcs = rows("select ResourceSrc s from q.resources union select ResourceThumbSrc from q.resources");
		for (int i = 0; i < srcs.length(); i++) {
			String s = srcs.getJSONObject(i).optString("s");
			if (s.contains("upload/")) {
				File f = new File(uploadDir, s.substring(s.indexOf("upload/") + 7));
				f.getParentFile().mkdirs();
				ImageIO.write(img, "png", f);
			}
		}
	}

	/** Starts a fresh server (empty users, version list "1.0") on port, 0 for a free one. */
	public static ScoreProServer startOn(int port) throws Exception {
		ScoreProServer server = new ScoreProServer(port);
		server.start(SOCKET_READ_TIMEOUT, true);
		last = server;
		addVersion("1.0", "");
		return server;
	}

	public int getPort() {
		return getListeningPort();
	}

	/** The address the app's setting points at: http://127.0.0.1:port/ScorePro/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getListeningPort() + "/ScorePro/";
	}

	/** Adds a version to the server started last; upver answers the newest one it holds. */
	public static void addVersion(String verNo, String verUrl) throws Exception {
		JSONArray v = last.versions;
		v.put(new JSONObject().put("verId", v.length() + 1).put("verNo", verNo).put("verUrl", verUrl).put("verContent", "新版本 " + verNo));
	}

	public static void main(String[] args) throws Exception {
		ScoreProServer server = startOn(Integer.getInteger("scorepro.port", 8080));
		System.out.println("ScorePro stand-in at " + server.getBaseUrl() + ", uploads in " + server.uploadDir);
		Thread.currentThread().join();
	}

	@Override
	public void stop() {
		super.stop();
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.startsWith("/ScorePro/upload/")) {
				File f = new File(uploadDir, uri.substring(17));
				if (!f.isFile() || !f.getCanonicalPath().startsWith(uploadDir.getCanonicalPath())) {
					return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
				}
				byte[] data = Files.readAllBytes(f.toPath());
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(f.getName()), new ByteArrayInputStream(data), data.length);
			}
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST) {
				// multipart text parts without a Content-Type of their own (curl -F) are UTF-8 too
				String type = session.getHeaders().get("content-type");
				if (type != null && !type.contains("charset")) {
					session.getHeaders().put("content-type", type + "; charset=UTF-8");
				}
				session.parseBody(files);
			}
			params = new HashMap<String, String>(session.getParms());
			// NanoHTTPD keeps every multipart part with a Content-Type (the app's text parts too) as a file
			for (Map.Entry<String, String> f : files.entrySet()) {
				if (!f.getKey().equals("imgFile")) {
					// an empty part has no file: its path is ""
					params.put(f.getKey(), f.getValue().isEmpty() ? "" : new String(Files.readAllBytes(new File(f.getValue()).toPath()), "UTF-8"));
				}
			}
			return json(api(uri.replaceFirst("^/ScorePro/", ""), files));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return json(state("error").put("msg", e.toString()));
			} catch (Exception e2) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e2.toString());
			}
		}
	}

	private JSONObject api(String api, Map<String, String> files) throws Exception {
		String pic;
		JSONObject o;
		switch (api) {
		// ---- users ----
		case "userApi/userlogin_api.htm":
			return own(row("select " + USER + ", userLogPass from users where userLogName=? and userLogPass=?", s("userLogName"), s("userLogPass")));
		case "userApi/userregister_api.htm":
			if (row("select userId from users where userLogName=?", s("userLogName")) != null) {
				return state("error").put("msg", "account exists");
			}
			pic = upload(files);
			exec("insert into users(userLogName, userLogPass, userEmail, userNickName, userSex, userHeadPic) values(?,?,?,?,?,?)",
					s("userLogName"), s("userLogPass"), s("userEmail"), s("userNickName"), n("userSex"), pic == null ? "" : pic);
			return own(user(setSchool(lastId())));
		case "userApi/updateuser_api.htm":
			pic = upload(files);
			exec("update users set userNickName=?, userSex=?, userEmail=?, userHeadPic=coalesce(?, userHeadPic) where userId=?",
					s("userNickName"), n("userSex"), s("userEmail"), pic, n("userId"));
			return own(user(setSchool(n("userId"))));
		case "userApi/updatepass_api.htm":
			return done(exec("update users set userLogPass=? where userId=? and userLogPass=?", s("newPass"), n("userId"), s("oldPass")));
		case "userApi/findlist_api.htm":
			if (s("userLogName").length() > 0) {
				return list(rows("select " + USER + " from users where userLogName=? limit ? offset ?", s("userLogName"), limit(), n("page")));
			}
			return list(rows("select " + USER + " from users where areaId=? and (?=0 or schoolId=?) and (?=0 or gradeId=?) and (?=0 or classId=?)"
					+ " order by userId limit ? offset ?", n("areaId"), n("schoolId"), n("schoolId"), n("gradeId"), n("gradeId"),
					n("classId"), n("classId"), limit(), n("page")));
		case "userApi/friendlist_api.htm":
			return list(rows("select " + USER + " from users where userId in (select friendId from friends where userId=?)"
					+ " order by userId limit ? offset ?", n("userId"), limit(), n("page")));
		case "userApi/delfriend_api.htm":
			return done(exec("delete from friends where (userId=? and friendId=?) or (userId=? and friendId=?)",
					n("userId"), n("friendId"), n("friendId"), n("userId")));
		// ---- other ----
		case "otherApi/schoollist_api.htm":
			return list(rows("select sId sid, sAreaId sareaId, sName sname, sAddress saddress, sTel stel, createTime, editTime"
					+ " from q.school where sAreaId=? order by sId", n("areaId")));
		case "otherApi/agreefriend_api.htm":
			exec("insert or ignore into friends values(?,?)", n("userId"), n("friendId"));
			exec("insert or ignore into friends values(?,?)", n("friendId"), n("userId"));
			markRead();
			message(n("friendId"), n("userId"), 0, "[" + s("userName") + "] 同意了您的好友添加", 1);
			return state("ok");
		case "otherApi/savescore_api.htm":
			exec("insert into scores(userId, gradeId, subjectId, totalScore, typeId, createTime) values(?,?,?,?,?," + NOW + ")",
					n("userId"), n("gradeId"), n("subjectId"), Double.parseDouble(s("totalScore")), n("typeId"));
			return state("ok");
		case "otherApi/scoremap_api.htm":
			o = state("ok");
			String[] keys = { "enterScore", "testScore", "pkScore" };
			String min = s("minTime").replace("null", ""), max = s("maxTime").replace("null", "");
			for (int type = 0; type < keys.length; type++) {
				o.put(keys[type], rows("select scoreId, userId, gradeId, subjectId, totalScore, typeId, createTime from scores"
						+ " where userId=? and typeId=? and (?=0 or gradeId=?) and (?=0 or subjectId=?) and (?='' or createTime>=?)"
						+ " and (?='' or createTime<=?) order by createTime, scoreId", n("userId"), type, n("gradeId"), n("gradeId"),
						n("subjectId"), n("subjectId"), min, min, max, max));
			}
			return o;
		case "otherApi/upver_api.htm":
			o = versions.getJSONObject(0);
			for (int i = 1; i < versions.length(); i++) {
				if (newer(versions.getJSONObject(i).getString("verNo"), o.getString("verNo"))) {
					o = versions.getJSONObject(i);
				}
			}
			return state("ok").put("obj", o);
		// ---- messages and PK ----
		case "messageApi/addmessage_api.htm":
			if (n("msgType") == 0 && row("select 1 from friends where userId=? and friendId=?", n("sendId"), n("receivedId")) != null) {
				return state("back");
			}
			markRead();
			message(n("receivedId"), n("sendId"), n("pkId"), s("msgContext"), n("msgType"));
			return state("ok");
		case "messageApi/messagelist_api.htm":
			return list(rows("select m.msgId, m.receivedId, m.sendId, m.pkId, m.msgContext, m.isRead, m.msgType, m.createTime, m.editTime,"
					+ " coalesce(u.userHeadPic, '') sendUserPic from messages m left join users u on u.userId=m.sendId"
					+ " where m.receivedId=? and m.isRead=0 order by m.msgId desc", n("userId")));
		case "messageApi/updatemessage_api.htm":
			return done(markRead());
		case "messageApi/updatepkmessage_api.htm":
			return done(exec("update messages set isRead=1, editTime=" + NOW + " where msgId=? and receivedId=?", n("msgId"), n("userId")));
		case "messageApi/acceptpk_api.htm":
			// at most 10 questions: the PK screen has ten question buttons
			JSONArray exams = rows("select eId from q.exam where eGradeId=? and eSubjectId=? order by random() limit ?",
					n("gradeId"), n("subjectId"), Math.min(n("examNum"), 10));
			if (exams.length() == 0) {
				return state("error").put("msg", "no questions");
			}
			exec("insert into pk(loginUserId, otherSideId, gradeId, subjectId, createTime) values(?,?,?,?," + NOW + ")",
					n("sendId"), n("acceptId"), n("gradeId"), n("subjectId"));
			int pkId = lastId();
			for (int i = 0; i < exams.length(); i++) {
				exec("insert into pkexam values(?,?,?)", pkId, exams.getJSONObject(i).getInt("eId"), i);
			}
			markRead();
			message(n("sendId"), n("acceptId"), pkId, "[" + s("loginUserName") + "] 接受了您的PK邀请，开始PK吧！", 3);
			return state("ok").put("msg", String.valueOf(pkId));
		case "messageApi/getpkdata_api.htm":
			JSONArray exam = rows("select e.eId eid, e.eGradeId egradeId, e.eSubjectId esubjectId, e.eModelId emodelId,"
					+ " e.eAuthorId eauthorId, e.difficultId, e.eName ename, e.solveContent, e.isShow, e.dataSource, e.createTime,"
					+ " e.editTime from pkexam x join q.exam e on e.eId=x.eid where x.pkId=? order by x.n", n("pkId"));
			JSONArray img = rows("select r.ResourceId resourceId, r.fatherId, r.ResourceThumbSrc resourceThumbSrc, r.ResourceSrc resourceSrc,"
					+ " r.ResourceType resourceType, r.MIMEType mimetype, r.createTime, r.editTime from pkexam x join q.resources r"
					+ " on r.fatherId=x.eid where x.pkId=? and r.ResourceType=0 and r.MIMEType=0 order by x.n, r.rowid", n("pkId"));
			for (int i = 0; i < img.length(); i++) {
				img.getJSONObject(i).put("resourceSrc", url(img.getJSONObject(i).optString("resourceSrc")));
				img.getJSONObject(i).put("resourceThumbSrc", url(img.getJSONObject(i).optString("resourceThumbSrc")));
			}
			return state(exam.length() > 0 ? "ok" : "error").put("exam", exam).put("imgFile", img)
					.put("answer", rows("select a.aId aid, a.eId eid, a.aResult aresult, a.isRight, a.createTime, a.editTime"
							+ " from pkexam x join q.answer a on a.eId=x.eid where x.pkId=? order by x.n, a.rowid", n("pkId")));
		case "messageApi/submitpk_api.htm":
			return submitPk();
		// ---- wrong books and questions ----
		case "wrongApi/addbook_api.htm":
			pic = upload(files);
			exec("insert into books(userId, bookTitle, bookSrc, createTime) values(?,?,?," + NOW + ")",
					n("userId"), s("bookTitle"), pic == null ? "" : pic);
			return state("ok").put("msg", lastId());
		case "wrongApi/updatebook_api.htm":
			pic = upload(files);
			return done(exec("update books set bookTitle=coalesce(nullif(?, ''), bookTitle), bookSrc=coalesce(?, bookSrc) where bookId=?",
					s("bookTitle"), pic, n("bookId")));
		case "wrongApi/delbook_api.htm":
			if (row("select 1 from wrongs where bookId=?", n("bookId")) != null) {
				return state("back");
			}
			return done(exec("delete from books where bookId=?", n("bookId")));
		case "wrongApi/booklist_api.htm":
			return list(rows("select b.bookId, b.bookTitle, b.bookSrc, (select count(*) from wrongs w where w.bookId=b.bookId) hasSet,"
					+ " b.createTime from books b where b.userId=? order by b.bookId", n("userId")));
		case "wrongApi/addwrong_api.htm":
			if (row("select 1 from books where bookId=?", n("bookId")) == null) {
				return state("error").put("msg", "no such book");
			}
			pic = upload(files);
			exec("insert into wrongs(bookId, eid, wtitle, wcontent, wsrc, subjectId, gradeId, createTime) values(?,?,?,?,?,"
					+ " coalesce((select eSubjectId from q.exam where eId=?), 0), coalesce((select eGradeId from q.exam where eId=?), 0), " + NOW + ")",
					n("bookId"), n("examId"), s("wTitle"), s("wContent"), pic == null ? "" : pic, n("examId"), n("examId"));
			return state("ok");
		case "wrongApi/updatewrong_api.htm":
			// the app sends the picture again on each edit, so no file means the picture was removed
			pic = upload(files);
			return done(exec("update wrongs set wtitle=?, wcontent=?, wsrc=? where wid=?",
					s("wTitle"), s("wContent"), pic == null ? "" : pic, n("wrongId")));
		case "wrongApi/delwrong_api.htm":
			return done(exec("delete from wrongs where wid=?", n("wrongId")));
		case "wrongApi/wronglist_api.htm":
			return list(rows("select wid, bookId, eid, wtitle, wcontent, wsrc, subjectId, gradeId, createTime from wrongs"
					+ " where bookId=? order by wid limit ? offset ?", n("bookId"), limit(), n("page")));
		default:
			return state("error").put("msg", "no such api: " + api);
		}
	}

	/** Keeps the player's score (a PK score too); once both have sent, each gets a type 4 result message. */
	private JSONObject submitPk() throws Exception {
		int userId = n("userId"), pkId = n("pkId");
		JSONObject pk = row("select * from pk where pkId=? and ? in (loginUserId, otherSideId)", pkId, userId);
		if (pk == null) {
			return state("error").put("msg", "not in this PK");
		}
		String side = userId == pk.getInt("loginUserId") ? "send" : "accept";
		exec("update pk set " + side + "Name=?, " + side + "Score=? where pkId=?", s("userName"), n("pkScore"), pkId);
		exec("delete from scores where pkId=? and userId=?", pkId, userId);
		exec("insert into scores(userId, gradeId, subjectId, totalScore, typeId, createTime, pkId) values(?,?,?,?,?," + NOW + ",?)",
				userId, pk.getInt("gradeId"), pk.getInt("subjectId"), n("pkScore"), n("typeId"), pkId);
		pk = row("select * from pk where pkId=?", pkId);
		if (pk.has("sendScore") && pk.has("acceptScore") && pk.getInt("done") == 0) {
			exec("update pk set done=1 where pkId=?", pkId);
			String a = pk.getString("sendName") + ":" + pk.getInt("sendScore");
			String b = pk.getString("acceptName") + ":" + pk.getInt("acceptScore");
			// "sender:score&receiver:score", the first pair being the message's sender
			message(pk.getInt("loginUserId"), pk.getInt("otherSideId"), pkId, b + "&" + a, 4);
			message(pk.getInt("otherSideId"), pk.getInt("loginUserId"), pkId, a + "&" + b, 4);
		}
		return state("ok");
	}

	/** School, its district, city and province as the user's. */
	private int setSchool(int userId) throws Exception {
		JSONObject s = row("select s.sName schoolName, a.areaID areaId, c.cityID cityId, c.fatherID provinceId from q.school s"
				+ " left join q.area a on a.areaID=s.sAreaId left join q.city c on c.cityID=a.fatherId where s.sId=?", n("schoolId"));
		if (s == null) {
			s = new JSONObject();
		}
		exec("update users set schoolId=?, gradeId=?, classId=?, schoolName=?, areaId=?, cityId=?, provinceId=? where userId=?",
				n("schoolId"), n("gradeId"), n("classId"), s.optString("schoolName"), s.optInt("areaId"), s.optInt("cityId"),
				s.optInt("provinceId"), userId);
		return userId;
	}

	/** The user's own record, with password. */
	private JSONObject user(int userId) throws Exception {
		return row("select " + USER + ", userLogPass from users where userId=?", userId);
	}

	private static JSONObject own(JSONObject user) throws Exception {
		return user == null ? state("error") : state("ok").put("obj", user);
	}

	/** Marks the message msgId read; gives the count of rows changed. */
	private int markRead() throws Exception {
		return exec("update messages set isRead=1, editTime=" + NOW + " where msgId=?", n("msgId"));
	}

	private void message(int receivedId, int sendId, int pkId, String text, int type) throws Exception {
		exec("insert into messages(receivedId, sendId, pkId, msgContext, msgType, createTime, editTime) values(?,?,?,?,?," + NOW + "," + NOW + ")",
				receivedId, sendId, pkId, text, type);
	}

	/** Keeps the uploaded imgFile and gives its URL, or null when none came. */
	private String upload(Map<String, String> files) throws Exception {
		String tmp = files.get("imgFile");
		if (tmp == null) {
			return null;
		}
		String orig = s("imgFile");
		String ext = orig.matches(".*\\.[A-Za-z0-9]{1,5}") ? orig.substring(orig.lastIndexOf('.')) : ".png";
		String name = System.currentTimeMillis() + "_" + (++uploads) + ext;
		Files.copy(new File(tmp).toPath(), new File(uploadDir, name).toPath());
		return getBaseUrl() + "upload/" + name;
	}

	/** A picture path from the DB as a URL of this server. */
	private String url(String src) {
		return src.contains("upload/") ? getBaseUrl() + src.substring(src.indexOf("upload/")) : src;
	}

	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private String s(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	private int n(String key) {
		String v = s(key);
		return v.isEmpty() || "null".equals(v) ? 0 : (int) Double.parseDouble(v);
	}

	/** pageSize as a LIMIT: 0 means all. */
	private int limit() {
		return n("pageSize") > 0 ? n("pageSize") : -1;
	}

	private static JSONObject state(String state) throws Exception {
		return new JSONObject().put("state", state);
	}

	private static JSONObject list(JSONArray list) throws Exception {
		return state("ok").put("list", list);
	}

	private static JSONObject done(int count) throws Exception {
		return state(count > 0 ? "ok" : "error");
	}

	private static Response json(JSONObject o) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", o.toString());
	}

	private int exec(String sql, Object... args) throws Exception {
		try (PreparedStatement st = prepare(sql, args)) {
			return st.executeUpdate();
		}
	}

	private int lastId() throws Exception {
		return rows("select last_insert_rowid() id").getJSONObject(0).getInt("id");
	}

	private JSONObject row(String sql, Object... args) throws Exception {
		JSONArray list = rows(sql, args);
		return list.length() > 0 ? list.getJSONObject(0) : null;
	}

	/** Rows as JSON objects keyed by column label; NULL columns are left out. */
	private JSONArray rows(String sql, Object... args) throws Exception {
		JSONArray list = new JSONArray();
		try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JSONObject o = new JSONObject();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					o.put(md.getColumnLabel(c), rs.getObject(c));
				}
				list.put(o);
			}
		}
		return list;
	}

	private PreparedStatement prepare(String sql, Object... args) throws Exception {
		PreparedStatement st = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
		return st;
	}
}
