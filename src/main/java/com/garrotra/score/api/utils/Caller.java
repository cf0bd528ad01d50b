/*
 * Static HTTP helpers that send GET, form POST and multipart POST requests through one shared
 * Apache HttpClient and return the body as a String or an InputStream. set() must run before any
 * request, because the client and the optional RequestCache are kept in static fields. GET results
 * are looked up in the cache by the full URL and stored there after a 200 reply. A GET that does
 * not return 200 throws WSError, while the POST helpers return null in that case. getObjByString
 * feeds a returned stream to a SAX handler, and downloadFile saves a URL to a directory and reuses
 * the file once it exists.
 */
package com.garrotra.score.api.utils;

import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Caller {
	/**
	 * A null cache turns off both the lookups and the stores made by the GET helpers.
	 */
	private static RequestCache requestCache = null;
	private static org.apache.http.client.HttpClient httpClient = null;

	/**
	 * Returns null when there is no cache or the URL is not in it; only hits are logged.
	 */
	private static String getDataByCache(String url) {
		String data = null;
		if (requestCache != null) {
			data = requestCache.getStrData(url);
			if (data != null) {
				Log.d(Application.TAG, "Caller.doGet [cached] " + url);
			}
		}
		return data;
	}

	private static InputStream getStreamDataByCache(String url) {
		InputStream data = null;
		if (requestCache != null) {
			data = requestCache.getStreamData(url);
		}
		return data;
	}

	/**
	 * Sends the map as a UTF-8 form body. A status other than 200 returns null, and any failure is
	 * wrapped in WSError; the returned stream is the open response content.
	 */
	public static InputStream getInputStreamByPost(String url,
			HashMap<String, String> mapParms) throws WSError {

		InputStream result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field; a HashMap gives no fixed field order.
			Iterator<?> iter = mapParms.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> m = (Map.Entry<String, String>) iter
						.next();
				postParameters
						.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(postParameters, "UTF-8");

			httppost.setEntity(entity);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = response.getEntity().getContent();
				Log.e(Application.TAG, "post result:" + result);
			}
		} catch (ClientProtocolException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		} catch (Exception e) {
			throw new WSError(e);
		}
		return result;
	}

	/**
	 * Builds the multipart body part by part, one part per map key; the null and WSError rules
	 * match the form version.
	 */
	public static InputStream getInputStreamByPostPart(String url,
			HashMap<String, ContentBody> mapParms) throws WSError {

		InputStream result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity mpEntity = new MultipartEntity();
			Iterator<?> iter = mapParms.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ContentBody> m = (Map.Entry<String, ContentBody>) iter
						.next();

				mpEntity.addPart(m.getKey(), m.getValue());
			}
			httppost.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = response.getEntity().getContent();
				Log.e(Application.TAG, "post result:" + result);
			}
		} catch (ClientProtocolException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		} catch (Exception e) {
			throw new WSError(e);
		}
		return result;
	}

	/**
	 * The cache is checked first. On a miss the request is sent, and any status other than 200
	 * throws WSError rather than returning null.
	 */
	public static InputStream getInputStreamByGet(String url) throws WSError {
		InputStream data = getStreamDataByCache(url);
		if (data == null) {
			HttpGet httpGet;
			try {
				URI encodedUri = new URI(url);
				httpGet = new HttpGet(encodedUri);
			} catch (URISyntaxException e) {
				// Only spaces are rewritten to '+'; any other character that is not allowed in a
				// URI still fails when HttpGet parses the string.
				String encodedUrl = url.replace(' ', '+');
				httpGet = new HttpGet(encodedUrl);
				e.printStackTrace();
			}
			try {
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
				} catch (UnknownHostException e) {
					throw new WSError(e);
				} catch (SocketException e) {
					throw new WSError(e);
				}
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					throw new WSError();
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					data = httpEntity.getContent();
					if (requestCache != null) {
						requestCache.putStream(url, data);
					}
				}
			} catch (ClientProtocolException e) {
				throw new WSError(e);
			} catch (IOException e) {
				throw new WSError(e);
			}
			Log.d(Application.TAG, "Caller.doGet " + url);
		}

		return data;
	}

	/**
	 * Reads the whole 200 response into a UTF-8 String; other statuses return null.
	 */
	public static String getStrByPost(String url, HashMap<String, String> mapParms)
			throws WSError {

		String result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			Iterator<?> iter = mapParms.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> m = (Map.Entry<String, String>) iter
						.next();
				postParameters
						.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(postParameters, "UTF-8");

			httppost.setEntity(entity);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e(Application.TAG, "post result:" + result);
			}
		} catch (ClientProtocolException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		} catch (Exception e) {
			throw new WSError(e);
		}
		return result;
	}

	public static String getStrByPostPart(String url,
			HashMap<String, ContentBody> mapParms) throws WSError {

		String result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity mpEntity = new MultipartEntity();
			Iterator<?> iter = mapParms.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ContentBody> m = (Map.Entry<String, ContentBody>) iter
						.next();
				mpEntity.addPart(m.getKey(), m.getValue());
			}
			httppost.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e(Application.TAG, "post result:" + result);
			}
		} catch (ClientProtocolException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		} catch (Exception e) {
			throw new WSError(e);
		}
		return result;
	}

	/**
	 * Each list under a key becomes several parts with that same name; for example, a key "img"
	 * with three bodies adds three parts named "img" after the plain parts.
	 */
	public static String getStrByPostPart(String url,
			HashMap<String, ContentBody> mapParms,
			HashMap<String, ArrayList<ContentBody>> fileListMap)
			throws WSError {

		String result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity mpEntity = new MultipartEntity();
			Iterator<?> iter = mapParms.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ContentBody> m = (Map.Entry<String, ContentBody>) iter
						.next();

				mpEntity.addPart(m.getKey(), m.getValue());
			}

			Iterator<?> iter2 = fileListMap.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, ArrayList<ContentBody>> m = (Map.Entry<String, ArrayList<ContentBody>>) iter2
						.next();
				String fileName = m.getKey();
				ArrayList<ContentBody> fileList = m.getValue();
				for (ContentBody contentBody : fileList) {
					mpEntity.addPart(fileName, contentBody);
				}
			}
			httppost.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e(Application.TAG, "post result:" + result);
			}
		} catch (ClientProtocolException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		} catch (Exception e) {
			throw new WSError(e);
		}
		return result;
	}

	/**
	 * Builds a query string and delegates to the single-argument version. For example, {a="1",
	 * b="x y"} gives "url?a=1&b=x+y", with the pairs in HashMap order. A null value is sent as the
	 * text "null".
	 */
	public static String getStrByGet(String url,
			HashMap<String, String> parmMap) throws WSError {
		StringBuffer sb = new StringBuffer();
		sb.append(url).append("?");
		Iterator<Entry<String, String>> it = parmMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			try {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				throw new WSError(e);
			}
		}
		String newUrl = sb.toString();
		// Drops the trailing '&'; with an empty map it drops the '?' so the plain URL is
		// requested.
		newUrl = newUrl.substring(0, newUrl.length() - 1);
		Log.e("TAG", "newUrl="+newUrl);
		return getStrByGet(newUrl);
	}

	/**
	 * Caches and returns the body only for a 200 reply with an entity. A reply without an entity
	 * returns null and caches nothing, and a non-200 reply throws WSError.
	 */
	public static String getStrByGet(String url) throws WSError {
		String data = getDataByCache(url);
		if (data == null) {
			HttpGet httpGet = null;
			try {
				URI encodedUri = new URI(url);
				httpGet = new HttpGet(encodedUri);
			} catch (URISyntaxException e) {
				String encodedUrl = url.replace(' ', '+');
				httpGet = new HttpGet(encodedUrl);
			}
			try {
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
				} catch (UnknownHostException e) {
					throw new WSError(e);
				} catch (SocketException e) {
					throw new WSError(e);
				}
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					throw new WSError();
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					data = EntityUtils.toString(httpEntity, "UTF-8");
					if (requestCache != null) {
						requestCache.put(url, data);
					}
				}
			} catch (ClientProtocolException e) {
				throw new WSError(e);
			} catch (IOException e) {
				throw new WSError(e);
			}
			Log.d(Application.TAG, "Caller.doGet " + url);
		}
		return data;
	}

	/**
	 * Has to run before any request method, because they all use these two static fields.
	 */
	public static void set(RequestCache requestCache, org.apache.http.client.HttpClient httpClient) {
		Caller.requestCache = requestCache;
		Caller.httpClient = httpClient;
	}

	/**
	 * Parse errors are printed and swallowed, so the caller sees only what the handler collected
	 * before the failure.
	 */
	public static void getObjByString(InputStream result, DefaultHandler handler) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// do not resolve external entities from server data
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// A parser that rejects these features still goes on to parse.
				e.printStackTrace();
			}
			reader.setContentHandler(handler);
			reader.parse(new InputSource(result));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name is derived from the URL, so a URL already downloaded into dir returns the existing
	 * file without any network request.
	 */
	public static File downloadFile(String url, String dir) throws WSError {
		// url为下载地址
		// dir为下载的目录
		String fileName = StringUtil.convertUrlToFileName(url);
		String pathFileName = dir + File.separator + fileName;
		File file = new File(pathFileName);
		// 如果目录中已经存在文件，则放弃下载
		if (file.exists()) {
			return file;
		}
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// Asking for the response code opens the connection; any status other than 200 throws
			// WSError before a file is created.
			int rc = conn.getResponseCode();
			if (rc != 200) {
				throw new WSError();
			} else {
				conn.connect();

				InputStream is = conn.getInputStream();
				File dirFile = new File(dir);
				if (!dirFile.exists()) {
					// mkdir creates only the last directory level, so the parent of dir must
					// already exist.
					dirFile.mkdir();
				}
				file = new File(pathFileName);
				// 先写入临时文件，下载完整后才改名，中断的下载不会被当作已有文件
				File temp = new File(pathFileName + ".tmp");
				FileOutputStream fos = new FileOutputStream(temp);
				try {
					byte[] buf = new byte[1024];
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				} finally {
					// The stream, the input and the connection are released even when reading or
					// writing fails.
					fos.close();
					is.close();
					conn.disconnect();
				}
				// The result of the rename is not checked, and the target File is returned either
				// way.
				temp.renameTo(file);
				return file;
			}
		} catch (MalformedURLException e) {
			throw new WSError(e);
		} catch (IOException e) {
			throw new WSError(e);
		}
	}
}
