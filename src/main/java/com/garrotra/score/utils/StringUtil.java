/*
 * Static helpers for text work: re-decoding charsets, filtering and escaping characters, padding
 * and masking, converting between hex and bytes, parsing keywords and maps, formatting and parsing
 * dates, building URLs, validating input with regular expressions, and making random strings and
 * colors. Methods do not need to be called in any order. The only shared mutable state is the
 * static encoding used by encode, and setEncoding replaces it for every later caller. Several
 * helpers build on isEmpty and isNotEmpty, and parseKeyWords reuses getMySQLEscapeText. Many
 * methods return null for null or empty input, while maskString, hexToByte, getFileSuffix and
 * firstCharUPP dereference their argument directly.
 */
package com.garrotra.score.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

/** Char and String Related Utility functions */
public class StringUtil {

	/**
	 * Lowercase digits sit at indexes 0-15 and uppercase at 16-31, so indexOf(c) & 0xf gives the
	 * nibble for either case; for example 'B' is at 27, and 27 & 0xf is 11.
	 */
	private static final String HEXINDEX = "0123456789abcdef0123456789ABCDEF";
	/**
	 * getUrlText drops these characters entirely instead of replacing them.
	 */
	private static final String DONT_WANTED_INDEX = ",.&#+@?*()=!<>\\|~`";

	/**
	 * Static and shared by all callers, so one setEncoding call changes what encode does across
	 * the whole process.
	 */
	static String encoding = "iso8859-1";

	/*
	 * Set the encoding for this application default is iso8859-1
	 */

	public static void setEncoding(String e) {
		encoding = e;
	}

	public static String encode(String s) {
		String value;
		try {
			// Takes the bytes in the platform default charset and re-reads them in the configured
			// charset. An unknown charset name lands in the catch and returns s unchanged, and so
			// does a null s, which therefore comes back null.
			value = new String(s.getBytes(), encoding);
		} catch (Exception e) {
			value = s;
		}

		return value;
	}

	public static String convert2utf8(String str) {
		if (!isEmpty(str)) {

			try {
				// Each char of the ISO-8859-1 view maps back to exactly one byte, and those bytes
				// are then decoded as UTF-8; for example the two chars "Ã©" become bytes C3 A9 and
				// then "é".
				byte[] b = str.getBytes("iso-8859-1");
				str = new String(b, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public static String convertFromUTF8(String str, String encoding) {
		if (!isEmpty(str)) {

			try {
				// This is the opposite direction: encode as UTF-8, then decode with the given
				// charset. An unknown charset name prints the trace and returns str unchanged.
				byte[] b = str.getBytes("utf-8");
				str = new String(b, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/** Utility method to escape unicode characters. */
	static String escapeUnicodeString(String str, boolean escapeAscii) {
		if (str == null)
			return null;
		StringBuffer ostr = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!escapeAscii && ch >= 0x20 && ch <= 0x7e)
				ostr.append(ch);
			else {
				ostr.append("\\u");
				String hex = Integer.toHexString(str.charAt(i) & 0xFFFF);
				// pad to four hex digits
				for (int k = hex.length(); k < 4; k++)
					ostr.append('0');
				ostr.append(hex.toUpperCase(Locale.ENGLISH));
			}
		}
		return (ostr.toString());
	}

	/*
	 * Removes any non a-z or digit from givne string Used to remove any nasty
	 * char like < or =
	 */
	public static String stripNonAlphanumeric(String s) {
		if (s != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Character.isLetterOrDigit accepts any Unicode letter or digit, so accented
				// letters such as é are kept.
				if (Character.isLetterOrDigit(c)) {
					buffer.append(c);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}

	}

	public static String stripNonDigit(String s) {
		if (s != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Character.isDigit also accepts non-ASCII decimal digits, for example
				// Arabic-Indic ones.
				if (Character.isDigit(c)) {
					buffer.append(c);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}

	}

	/*
	 * generates random alphaNumeric (a-z and 0-9 sequenece of length specifed
	 */

	public static String generateRandomString(int length) {
		char[] init = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
				'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
				'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9' };

		// A negative length throws NegativeArraySizeException, and zero gives an empty string.
		char[] buffer = new char[length];

		for (int i = 0; i < length; i++) {
			// Math.random() lies in [0,1), so the index runs from 0 to 35 and each of the 36
			// characters has the same chance.
			buffer[i] = init[(int) (Math.random() * init.length)];
		}
		return new String(buffer);

	}

	/*
	 * generates random alphaNumeric (a-z and 0-9 sequenece from lengthLow
	 * toLengthHigh
	 */
	public static String generateRandomString(int lengthLow, int lengthHigh) {
		Random r = new Random();
		// Both bounds are inclusive, so 4 and 6 give length 4, 5 or 6. If lengthHigh is below
		// lengthLow, the argument to nextInt is zero or negative and it throws
		// IllegalArgumentException.
		int length = lengthLow + r.nextInt(lengthHigh - lengthLow + 1);
		return generateRandomString(length);

	}

	public static boolean isEmpty(String string) {
		// A whitespace-only string counts as non-empty here.
		return string == null || "".equals(string);
	}

	public static boolean isNotEmpty(String string) {
		// Unlike isEmpty, this also treats the literal text "null" as empty, so the two methods
		// are not exact opposites.
		return string != null && (!"".equals(string))
				&& (!"null".equals(string));
	}

	public static String set(String property, String value) {
		// property is ignored; an empty value maps to null and any other value is returned as is.
		if (!isEmpty(value)) {
			return value;
		} else {
			return null;
		}
	}

	public static String set(String value) {
		if (isEmpty(value)) {
			return null;
		} else {
			return value;
		}
	}

	/**
	 * <p>
	 * Removes all null elements from the array; blank strings are kept only
	 * if allowBlanks is true.
	 * </p>
	 * 
	 * @param values
	 * @param allowBlanks
	 * @return
	 */
	public static String[] clearNulls(String[] values, boolean allowBlanks) {
		Vector<String> buffer = new Vector<String>();
		// values itself must not be null. With allowBlanks false, the trim drops whitespace-only
		// entries as well, but the kept entries stay untrimmed.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null
					&& (allowBlanks || (!"".equals(values[i].trim())))) {
				buffer.add(values[i]);
			}
		}
		String[] newValues = new String[buffer.size()];
		newValues = buffer.toArray(newValues);

		return newValues;
	}

	/**
	 * <p>
	 * masks the pCardNumber String by replacing all but the last
	 * pTrailingVisibleLength Characters.
	 * </p>
	 * 
	 * 
	 * @param pCardNumber
	 * @return
	 */
	public static String maskString(String pCardNumber, char pMaskCharacter,
			int pTrailingVisibleLength) {
		StringBuffer buffer = new StringBuffer();
		int len = pCardNumber.length();
		int i;
		// mask With provided MaskCharacter
		for (i = 0; i < (len - pTrailingVisibleLength); i++) {
			buffer.append(pMaskCharacter);
		}
		// append the last part of the passed String
		int initial = len - pTrailingVisibleLength;
		// Clamping stops a visible length larger than the string from producing a negative start,
		// so the whole string is copied.
		if (initial < 0)
			initial = 0;
		for (i = initial; i < len; i++) {
			buffer.append(pCardNumber.charAt(i));
		}

		return buffer.toString();
	}

	/**
	 * <p>
	 * translates the byte to a hex representation.
	 * </p>
	 * 
	 * @param pBytes
	 * @return
	 */
	public static String toHex(byte[] pBytes) {
		StringBuffer sb = null;
		int h;
		if (pBytes != null) {
			sb = new StringBuffer();
			for (int i = 0; i < pBytes.length; i++) {
				// Masking to 0..255 stops negative bytes from sign-extending. Values below 16 get
				// a leading zero, so every byte is two uppercase digits; -1 becomes "FF" and 10
				// becomes "0A".
				h = pBytes[i] & 0xff;
				if (h < 16) {
					sb.append("0");
				}
				sb.append(Integer.toString(h, 16).toUpperCase());
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * transfers a hex String to a byte[]
	 * </p>
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] hexToByte(String s) {
		// Input is read in pairs, and an odd trailing char is ignored, so "ABC" yields one byte.
		int l = s.length() / 2;
		byte[] data = new byte[l];
		int j = 0;
		for (int i = 0; i < l; i++) {
			char c = s.charAt(j++);
			int n = HEXINDEX.indexOf(c);
			// If a character of a pair is not a hex digit, the whole result is null.
			if (n == -1) {
				return null;
			}
			// Stores the high nibble; & 0xf folds the uppercase indexes 16-31 back to 0-15.
			data[i] = (byte) ((n & 0xf) << 4);
			c = s.charAt(j++);
			n = HEXINDEX.indexOf(c);
			if (n == -1) {
				return null;
			}
			// Adds the low nibble. For "ff" the high part is (byte)0xF0, which is -16, and adding
			// 15 gives -1, which is 0xFF, so the signed sum still has the right bits.
			data[i] += (byte) (n & 0xf);
		}
		return data;
	}

	/** Left pad any string to be length l */
	public static final String pad(String s, char c, int l) {
		// Prepends c once per loop until the length reaches l. A string already l or longer comes
		// back unchanged and is never cut.
		for (int i = s.length(); i < l; i++) {
			s = c + s;
		}
		return s;
	}

	/**
	 * left pad a string to a particular length, e.g.
	 * 
	 * <pre>
	 * lpad(sb, &quot;hello&quot;, 8, '*') =&gt; ***hello
	 * </pre>
	 * 
	 * @param s
	 * @param l
	 * @param c
	 * @return
	 */
	public static StringBuffer lpad(StringBuffer sb, String s, int l, char c) {

		int ln = 0;
		if ((s != null) && (!s.equals(""))) {
			ln = s.length();
		}

		// The fill count is clamped to zero. A longer input then has only its first l chars
		// appended, so "hello" with l 3 appends "hel". A null or empty s appends l fill chars and
		// nothing else.
		int st = l - ln;
		if (st < 0) {
			st = 0;
		}

		for (int i = 0; i < st; i++) {
			sb.append(c);
		}

		for (int i = st; i < l; i++) {
			sb.append(s.charAt(i - st));
		}
		return sb;
	}

	/**
	 * right pad a string to a particular length, e.g.
	 * 
	 * <pre>
	 * rpad(sb, &quot;hello&quot;, 8, '*') =&gt; hello***
	 * </pre>
	 * 
	 * @param s
	 * @param l
	 * @param c
	 * @return
	 */
	public static StringBuffer rpad(StringBuffer sb, String s, int l, char c) {

		int ln = 0;
		if (s != null) {
			ln = s.length();
		}

		// Longer input is cut to l chars and the rest is filled with c, so "hi" with l 4 and '*'
		// gives "hi**". A null s gives l fill chars.
		if (ln > l) {
			ln = l;
		}

		for (int i = 0; i < ln; i++) {
			sb.append(s.charAt(i));
		}

		for (int i = ln; i < l; i++) {
			sb.append(c);
		}
		return sb;
	}

	/*
	 * Returns the given string such that it can be used in URL
	 */

	public static String getUrlText(String s) {
		if (!isEmpty(s)) {
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Drops every character listed in DONT_WANTED_INDEX and turns spaces and
				// underscores into hyphens, so "Tom & Jerry_2!" becomes "Tom--Jerry-2". Null or
				// empty input is returned unchanged.
				int n = StringUtil.DONT_WANTED_INDEX.indexOf(c);
				if (n < 0) {
					// space and _ are converted to -
					if (c == ' ' || c == '_') {
						c = '-';
					}
					data.append(c);
				}
			}

			s = data.toString();
		}

		return s;
	}

	/** Utility method to escape any string. This is to be used in ORacle */
	public static String getOracleEscapeText(String pText) {
		if (pText != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < pText.length(); i++) {
				char c = pText.charAt(i);
				// Doubles each single quote, the usual SQL literal convention, so O'Neil becomes
				// O''Neil.
				if (c == '\'') {
					buffer.append(c).append(c);
				} else {
					buffer.append(c);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}

	}

	/**
	 * Returns the given string after working around the apostrophe issue in
	 * MySQL
	 */

	public static String getMySQLEscapeText(String pText) {
		if (pText != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < pText.length(); i++) {
				char c = pText.charAt(i);
				// Backslashes are prefixed too, so a\'b becomes a\\\'b.
				if (c == '\'' || c == '\\') {
					buffer.append('\\').append(c);
				} else {
					buffer.append(c);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}

	}

	/** This takes given string and returns a list of keywords */
	public static List<String> parseKeyWords(String keyWords) {
		String s = keyWords;
		List<String> words = new ArrayList<String>();
		if (!isEmpty(s)) {
			// Splits on single spaces only, so repeated spaces leave empty pieces that isEmpty
			// skips, and tabs are not treated as separators.
			String[] ss = s.split(" ");
			for (int i = 0; i < ss.length; i++) {
				if (!isEmpty(ss[i])) {
					String temp = getMySQLEscapeText(ss[i]);
					// Each word is escaped and wrapped in % wildcards, so it's becomes %it\'s%.
					temp = "%" + temp + "%";
					words.add(temp);
				}
			}
		}
		return words;
	}

	/**
	 * 
	 * <pre>
	 * 
	 * 
	 *  @param fileName
	 *            Contain suffix.
	 *  @return Like: .sql
	 *            
	 * </pre>
	 */
	public static String getFileSuffix(final String fileName) {
		int length = fileName.length();
		// The suffix starts at the last dot, so "a.b.sql" gives ".sql"; a name with no dot gives
		// null.
		int begin = fileName.lastIndexOf(".");
		if (begin != -1) {
			return fileName.substring(begin, length).trim();
		}
		return null;
	}

	public static String escapeCommaForString(String s) {
		String result = "";
		String temp[];
		if (isNotEmpty(s)) {
			// Removes every comma by splitting and rejoining the pieces. Empty, null or "null"
			// input returns "" rather than null.
			temp = s.split(",");
			for (String t : temp) {
				result += t;
			}

			return result;
		} else
			return result;

	}

	public static String arrayToString(String stringArray[], String separator) {
		String str = null;
		// A null array gives null and an empty array gives "". Null elements are appended as the
		// text "null".
		if (stringArray != null && stringArray.length >= 0) {
			str = "";
			for (int i = 0; i < stringArray.length; i++) {
				str += stringArray[i];
				if (i < stringArray.length - 1) {
					str += separator;
				}
			}
		}
		return str;
	}

	public static String cutString(String description, int length) {
		String d = description;
		if (isEmpty(d) == true) {
			d = null;

		} else if (d.length() > length) {
			// Moves the cut forward to the next space so no word is split; "hello world foo" with
			// 3 stops at 5 and gives "hello...". If no space follows, the text is returned whole,
			// and empty input returns null.
			while (length < d.length() && d.charAt(length) != ' ') {
				length++;
			}

			if (length < d.length()) {
				d = d.substring(0, length) + "...";
			}
		}

		return d;
	}

	public static String getSimpleClassName(Class<?> className) {
		String fullName = className.getName();
		String packageName = className.getPackage().getName();

		// Removes the package prefix plus its dot; a nested class keeps its outer name, as in
		// Outer$Inner.
		String name = fullName.substring(packageName.length() + 1);

		return name;
	}

	public static HashMap<String, String> converStringToMap(String s) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (isNotEmpty(s)) {
			// Splits text shaped like "a=1, b=2" on ", " or "=", so the pieces alternate key and
			// value. An odd number of pieces, as in "a=1, b", makes parts[i + 1] run past the end
			// and throw.
			String[] parts = s.split(", |=");
			for (int i = 0; i < parts.length; i = i + 2) {
				map.put(parts[i], parts[i + 1]);
			}

		}

		return map;

	}

	public static String isNull(Object obj) {
		if (obj == null) {
			return null;
		} else {
			return obj.toString();
		}

	}

	public static String getFileNameByDateTime(String format) {
		// 时间 - 毫秒数
		Date date = new Date(System.currentTimeMillis());
		// 时间格式化对象
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssZ");
		// 将当前时间格式化为：年月日时分秒
		return dateFormat.format(date) + format;
	}

	// 当前时间转化为字符串
	public static String dateToString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = df.format(new java.util.Date());
		return time;
	}

	/**
	 * 字符串的首字母大写
	 * */
	public static String firstCharUPP(String str) {
		// An empty string throws from charAt(0); only the first char is changed.
		char c = str.charAt(0);
		c = Character.toUpperCase(c);
		return c + str.substring(1, str.length());
	}

	/**
	 * 字符串的首字母小写
	 * */
	public static String firstCharLower(String str) {
		char c = str.charAt(0);
		c = Character.toLowerCase(c);
		return c + str.substring(1, str.length());
	}

	public static Date strToDate(String str, String dateFormat) {
		if (isNotEmpty(str)) {
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			try {
				// The parser is lenient by default, so out-of-range fields roll over, and text
				// after a match is ignored. A ParseException is printed and the method falls
				// through to null.
				return df.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 字符串转日期
	 * 
	 * */
	public static Date strToDateFormat(String str) {
		return strToDate(str, "yyyy-MM-dd");
	}

	/**
	 * 日期转字符串
	 * */
	public static String dateToStringFormat(Date date) {
		String s = null;
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			s = sdf.format(date);
		}
		return s;
	}

	/**
	 * 获取全url写法
	 * */
	public static String getFullEncodedUrl(String originUrl,
			HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return originUrl;
		}
		String url;
		// Each pair is appended as name=value& and the final & is cut off afterwards. Null values
		// are written as the text "null", and the order follows HashMap iteration, not insertion.
		originUrl += "?";
		Iterator<?> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String paramName = entry.getKey().toString();
			String paramValue = null;
			try {
				paramValue = entry.getValue() == null ? null : entry.getValue()
						.toString();
				paramValue = paramValue == null ? null : URLEncoder.encode(
						paramValue, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			originUrl += paramName + "=" + paramValue + "&";
		}

		url = originUrl.substring(0, originUrl.lastIndexOf("&"));
		// URLEncoder turns spaces into + for form encoding, and this turns them into %20. A
		// literal + in a value was already encoded as %2B, so it is not affected.
		url = url.replaceAll("\\+", "%20");
		return url;
	}

	/**
	 * 將字符串轉換成日期，并將字符串格式化为 yyyy-MM-dd 的字符串
	 * 
	 * */
	public static String formatToDateString(String str) {

		if (isNotEmpty(str)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing and then formatting normalizes the text: single-digit month and day come
				// back zero-padded, and anything after the date is dropped.
				return sdf.format(sdf.parse(str));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	/**
	 * 获取当前时间
	 * 
	 * @param format
	 *            时间格式 如："yyyy-MM-dd HH:mm:ss"
	 * @return 时间字符串
	 */
	public static String getNowTime(String format) {
		SimpleDateFormat sdft = new SimpleDateFormat(format);
		return sdft.format(new Date());
	}

	/**
	 * 把流写成一个字符串
	 */
	public static String getStrByReadInputStream(InputStream in) {

		StringBuilder sb = null;
		BufferedReader r = null;
		try {
			sb = new StringBuilder();
			// readLine strips line terminators, so lines are joined with no separator. Any
			// exception is printed and the text read so far is returned, and finally closes in.
			r = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1000);
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb == null ? null : sb.toString();
	}

	/**
	 * 邮箱验证
	 * */
	public static boolean isEmail(String email) {
		boolean b = false;
		if (!isEmpty(email)) {
			// The whole lowercased address must match: word parts joined by -, + or ., then @,
			// then a domain with at least one dot-separated suffix.
			Pattern emailer = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			String s = email.toLowerCase();

			// Addresses ending in .con or .cm skip the regex, so b stays false.
			if (s.endsWith(".con") || s.endsWith(".cm")) {

			} else {
				b = emailer.matcher(s).matches();

			}

		}

		return b;

	}

	/**
	 * 手机号验证
	 * */
	public static boolean isTel(String tel) {
		boolean b = false;
		if (isEmpty(tel)) {
			b = false;
		} else {

			// Exactly 11 digits: 1, then 3, 4, 5 or 8, then nine more. matches() needs the whole
			// string, so spaces or a leading + fail.
			Pattern p = Pattern.compile("1[3458][0-9]{9}");
			b = p.matcher(tel).matches();

		}

		return b;

	}

	/**
	 * 密码验证
	 * */
	@SuppressLint("ParserError")
	public static boolean isPwd(String pwd) {
		boolean b = false;
		if (!isEmpty(pwd)) {
			int len = pwd.length();
			// The length must be 6 to 18 inclusive, and only ASCII letters and digits are allowed,
			// so any symbol or space rejects.
			if (len < 6 || len > 18) {
				b = false;
			} else {

				Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
				b = p.matcher(pwd).matches();
			}

		}

		return b;

	}

	/**
	 * 将url转换成本地保存的filename
	 * */

	public static String convertUrlToFileName(String url) {
		String filename = null;
		if (isEmpty(url)) {

		} else {
			// Takes the text after the last slash. With no slash, lastIndexOf is -1 and the whole
			// url is returned; a trailing slash gives "", and query strings stay attached.
			filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		}

		return filename;
	}

	public static int getRandomColor() {
		Random random = new Random();

		int r;
		int g;
		int b;
		// nextInt(256) gives 0..255 for each channel, and Color.rgb sets alpha to 255, so the
		// color is always opaque.
		r = random.nextInt(256);
		g = random.nextInt(256);
		b = random.nextInt(256);
		return Color.rgb(r, g, b);
	}

	/** 当前时间按给定格式转化为字符串 */
	public static String dateToString(String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		String time = df.format(new java.util.Date());
		return time;
	}

	/**
	 * 判断时间是否有效
	 */
	public static boolean judgmentTime(String time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(new Date());
			// Adds end-of-day to a date-only input, so a date is valid through the last second of
			// that day.
			c2.setTime(df.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			System.err.println("格式不正确");
			return false;
		}
		int result = c1.compareTo(c2);
		// Returns true while now is at or before that deadline. A null time becomes "null
		// 23:59:59", fails to parse, and returns false.
		return result <= 0;
	}

}
