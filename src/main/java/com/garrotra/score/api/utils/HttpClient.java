/*
 * Creates and holds one thread-safe DefaultHttpClient for the whole app. It speaks HTTP/1.1 with
 * UTF-8 and uses a pooled connection manager. The first getInstance call stores the Context and
 * builds the client. If the active network reports "cmwap", the build shows a toast and routes all
 * requests through a fixed proxy.
 */
package com.garrotra.score.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient {

	/**
	 * Set only by the first getInstance call; getNetworkType needs it to reach
	 * ConnectivityManager.
	 */
	private static Context ctx;

	private HttpClient() {
	}

	public static void setContext(Context context) {
		ctx = context;
	}

	private static DefaultHttpClient httpclient;

	/**
	 * Synchronized lazy creation. Later calls return the same client and ignore their context
	 * argument.
	 */
	public static synchronized DefaultHttpClient getInstance(Context context) {
		if (httpclient == null) {
			setContext(context);
			httpclient = createInstance();
		}
		return httpclient;
	}

	/**
	 * Changes the default route of the shared client for every later request, so it needs the
	 * client to exist already.
	 */
	public static void setProxy(String host,int port,String scheme){
		HttpHost proxy = new HttpHost(host, port, scheme);
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}
	

	private static synchronized DefaultHttpClient createInstance() {
		HttpParams parameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(parameters, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(parameters, false);
		// Allows up to 20 pooled connections in total and 20 per host. Connecting times out after
		// 5 s and waiting for data after 15 s.
		ConnManagerParams.setMaxTotalConnections(parameters, 20);
		ConnManagerParams.setMaxConnectionsPerRoute(parameters,
				new ConnPerRouteBean(20));
		HttpConnectionParams.setConnectionTimeout(parameters, 5000);
		HttpConnectionParams.setSoTimeout(parameters, 15000);
		SchemeRegistry schReg = new SchemeRegistry();
		// Only plain "http" is registered, so this client cannot open "https" URLs.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				parameters, schReg);
		// The static field is assigned before setProxy runs, because setProxy reads the field and
		// not a local variable.
		httpclient = new DefaultHttpClient(conMgr, parameters);
		String type = getNetworkType();
		// cmwap connections have to go through the carrier's gateway proxy
		if(type!=null&&type.equalsIgnoreCase("cmwap")){
			Toast.makeText(ctx, "您当前正在使用cmwap网络上网.", Toast.LENGTH_SHORT).show();
			setProxy("10.0.0.172", 80, "http");
		}
		return httpclient;
	}

	/**
	 * Returns the extra info of the active network, or null when no network is active.
	 */
	public static String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null){
			return activeNetInfo.getExtraInfo();
		}else{
			return null;
		}
			
	}
}
