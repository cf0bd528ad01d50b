-- 成绩通 bundled database (res/raw/db), the tables that db/*Table.java and db/DBHelper.java read.
-- Build: rm -f src/main/res/raw/db && sqlite3 src/main/res/raw/db < src/main/db.sql
BEGIN;

CREATE TABLE province (_id INTEGER PRIMARY KEY, pId INTEGER, provinceId INTEGER, pName TEXT,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE city (_id INTEGER PRIMARY KEY, id INTEGER, cityID INTEGER, city TEXT, fatherID INTEGER);
CREATE TABLE area (_id INTEGER PRIMARY KEY, id INTEGER, areaID INTEGER, area TEXT, fatherId INTEGER);
CREATE TABLE school (_id INTEGER PRIMARY KEY, sId INTEGER, sAreaId INTEGER, sName TEXT, sAddress TEXT, sTel TEXT,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE grade (_id INTEGER PRIMARY KEY, gId INTEGER, gName TEXT,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE classes (_id INTEGER PRIMARY KEY, cId INTEGER, cName TEXT,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE subject (_id INTEGER PRIMARY KEY, sId INTEGER, sName TEXT,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE exam (_id INTEGER PRIMARY KEY, eId INTEGER, eGradeId INTEGER, eSubjectId INTEGER, eModelId INTEGER,
	eAuthorId INTEGER, difficultId INTEGER, eName TEXT, solveContent TEXT, isShow INTEGER, dataSource INTEGER,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE answer (_id INTEGER PRIMARY KEY, aId INTEGER, eId INTEGER, aResult TEXT, isRight INTEGER,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE TABLE resources (_id INTEGER PRIMARY KEY, ResourceId INTEGER, fatherId INTEGER, ResourceThumbSrc TEXT,
	ResourceSrc TEXT, ResourceType INTEGER, MIMEType INTEGER,
	createTime TEXT DEFAULT '2013-09-01 08:00:00', editTime TEXT DEFAULT '2013-09-01 08:00:00');
CREATE INDEX answer_eId ON answer (eId);

-- 省 -> 市 -> 区县 (national area codes)
INSERT INTO province (pId, provinceId, pName) VALUES (1, 110000, '北京市'), (2, 440000, '广东省'), (3, 510000, '四川省');
INSERT INTO city (id, cityID, city, fatherID) VALUES (1, 110100, '北京市', 110000),
	(2, 440100, '广州市', 440000), (3, 440300, '深圳市', 440000), (4, 510100, '成都市', 510000), (5, 510700, '绵阳市', 510000);
INSERT INTO area (id, areaID, area, fatherId) VALUES (1, 110101, '东城区', 110100), (2, 110102, '西城区', 110100),
	(3, 110108, '海淀区', 110100), (4, 440104, '越秀区', 440100), (5, 440106, '天河区', 440100),
	(6, 440304, '福田区', 440300), (7, 440305, '南山区', 440300), (8, 510104, '锦江区', 510100),
	(9, 510107, '武侯区', 510100), (10, 510121, '金堂县', 510100), (11, 510703, '涪城区', 510700),
	(12, 510722, '三台县', 510700), (13, 510727, '平武县', 510700);

-- two schools in every area, sId = _id
INSERT INTO school (sAreaId, sName, sAddress, sTel)
	SELECT a.areaID, a.area || t.column2, c.city || a.area || t.column3 || a.id || '号',
		CASE c.cityID WHEN 110100 THEN '010' WHEN 440100 THEN '020' WHEN 440300 THEN '0755' WHEN 510100 THEN '028'
		ELSE '0816' END || '-' || (6000000 + a.areaID % 1000 * 100 + t.column1)
	FROM area a JOIN city c ON c.cityID = a.fatherId, (VALUES (1, '实验小学', '学府路'), (2, '第一小学', '育才街')) t
	ORDER BY a._id, t.column1;
UPDATE school SET sId = _id;

-- gId 4 is 三年级: ChooseActivity allows English (sId 3) from gId 4 on
INSERT INTO grade (gId, gName) VALUES (1, '学前班'), (2, '一年级'), (3, '二年级'), (4, '三年级'), (5, '四年级'),
	(6, '五年级'), (7, '六年级');
INSERT INTO classes (cId, cName) WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 8)
	SELECT i, i || '班' FROM n;
INSERT INTO subject (sId, sName) VALUES (1, '语文'), (2, '数学'), (3, '英语');

-- 15 questions per grade and subject, eId = gId*1000 + sId*100 + i; a0 is the right answer, a1..a3 wrong ones
CREATE TEMP TABLE q AS WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 15),
m AS (SELECT gId g, i,
		CASE WHEN gId <= 3 THEN (i * 7 + gId) % (gId * 8) + gId * 4 + 1 WHEN gId <= 5 THEN i % 8 + 2
		ELSE (i % 8 + 2) * ((i * 7 + gId) % (gId * 5) + 2) END x,
		CASE WHEN gId <= 3 THEN (i * 3 + gId) % (gId * 4) + 1 WHEN gId = 4 THEN (i * 5) % 8 + 2
		WHEN gId = 5 THEN (i * 7) % 90 + 10 ELSE i % 8 + 2 END y,
		CASE WHEN gId > 5 THEN '÷' WHEN gId > 3 THEN '×' WHEN i % 2 THEN '+' ELSE '-' END op
	FROM grade, n),
r AS (SELECT *, CASE op WHEN '+' THEN x + y WHEN '-' THEN x - y WHEN '×' THEN x * y ELSE x / y END r FROM m),
w AS (SELECT 1 s, key k, value ->> 0 x, value ->> 1 y FROM json_each('[["大","小"],["多","少"],["上","下"],
	["高","低"],["长","短"],["快","慢"],["黑","白"],["开","关"],["前","后"],["左","右"],["冷","热"],["远","近"],
	["早","晚"],["胖","瘦"],["来","去"],["买","卖"],["真","假"],["新","旧"],["轻","重"],["东","西"],["高兴","难过"],
	["干净","肮脏"],["安全","危险"],["勇敢","胆怯"],["光明","黑暗"],["简单","复杂"],["成功","失败"],["美丽","丑陋"],
	["节约","浪费"],["温暖","寒冷"]]')
	UNION ALL SELECT 3, key, value ->> 0, value ->> 1 FROM json_each('[["apple","苹果"],["banana","香蕉"],
	["book","书"],["bag","书包"],["pen","钢笔"],["ruler","尺子"],["cat","猫"],["dog","狗"],["bird","鸟"],["fish","鱼"],
	["duck","鸭子"],["tiger","老虎"],["red","红色"],["green","绿色"],["blue","蓝色"],["sun","太阳"],["moon","月亮"],
	["tree","树"],["flower","花"],["water","水"],["milk","牛奶"],["egg","鸡蛋"],["rice","米饭"],["bread","面包"],
	["desk","课桌"],["chair","椅子"],["door","门"],["window","窗户"],["teacher","老师"],["school","学校"]]'))
SELECT g * 1000 + 200 + i eId, g, 2 s, i, '计算：' || x || op || y || '=？' name,
		x || op || y || '=' || r || '，所以答案是' || r || '。' solve,
		r a0, r + 1 a1, CASE WHEN r > 1 THEN r - 1 ELSE r + 3 END a2, r + 10 a3 FROM r
UNION ALL SELECT gId * 1000 + t.s * 100 + i, gId, t.s, i,
		CASE WHEN t.s = 1 THEN '“' || t.x || '”的反义词是哪一个？' WHEN i % 2 THEN '“' || t.y || '”用英语怎么说？'
		ELSE '单词 ' || t.x || ' 的中文意思是什么？' END,
		CASE WHEN t.s = 1 THEN '“' || t.x || '”和“' || t.y || '”意思相反。' ELSE t.x || ' 的意思是“' || t.y || '”。' END,
		CASE WHEN t.s = 3 AND i % 2 THEN t.x ELSE t.y END, CASE WHEN t.s = 3 AND i % 2 THEN d1.x ELSE d1.y END,
		CASE WHEN t.s = 3 AND i % 2 THEN d2.x ELSE d2.y END, CASE WHEN t.s = 3 AND i % 2 THEN d3.x ELSE d3.y END
	FROM grade, n, w t JOIN w d1 ON d1.s = t.s AND d1.k = (t.k + 1) % 30 JOIN w d2 ON d2.s = t.s AND d2.k = (t.k + 2) % 30
		JOIN w d3 ON d3.s = t.s AND d3.k = (t.k + 3) % 30
	WHERE t.k = (i + gId * 4) % 30;

INSERT INTO exam (eId, eGradeId, eSubjectId, eModelId, eAuthorId, difficultId, eName, solveContent, isShow, dataSource)
	SELECT eId, g, s, 1, 1, 1 + (i - 1) / 5, name, solve, 0, 0 FROM q ORDER BY eId;
-- four answers per question, aId = eId*10 + 1..4; the right one sits at place (i + g + s) % 4
INSERT INTO answer (aId, eId, aResult, isRight)
	SELECT eId * 10 + k + 1, eId, CASE (k - (i + g + s) % 4 + 4) % 4 WHEN 0 THEN a0 WHEN 1 THEN a1 WHEN 2 THEN a2 ELSE a3 END,
		k = (i + g + s) % 4
	FROM q, (SELECT column1 k FROM (VALUES (0), (1), (2), (3))) ORDER BY eId, k;

-- question pictures (ResourceType 0, MIMEType 0), served by the stand-in server
INSERT INTO resources (ResourceId, fatherId, ResourceThumbSrc, ResourceSrc, ResourceType, MIMEType)
	SELECT column1, column2, 'http://127.0.0.1:8080/ScorePro/upload/exam/' || column1 || '.png',
		'http://127.0.0.1:8080/ScorePro/upload/exam/' || column1 || '.png', 0, 0
	FROM (VALUES (1, 2201), (2, 4201), (3, 4201));
UPDATE exam SET eName = '看图计算：' || substr(eName, 4) WHERE eId IN (SELECT fatherId FROM resources);

COMMIT;
