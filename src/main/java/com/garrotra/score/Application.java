/*
 * Sets up the app's process-wide shared objects at startup and hands them out through getters to
 * the rest of the code. onCreate builds the image and request caches, fetches the shared HTTP
 * client and passes the cache and client to Caller. It then publishes the static instance and
 * fetches the GlobalData and ManagerTask singletons before init and the broadcast receivers run.
 * init stores the device id, prepares SD card files, installs a default uncaught exception
 * handler, copies the bundled database when none exists, and then opens DBHelper. onTerminate
 * tears down the client, the receivers and the database.
 */
package com.garrotra.score;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.garrotra.score.api.utils.Caller;
import com.garrotra.score.api.utils.RequestCache;
import com.garrotra.score.broadcast.ConnectChangeReceiver;
import com.garrotra.score.broadcast.DetectSdcardReceiver;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.exception.ExceptionHandler;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageCache;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

import org.apache.http.client.HttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 主进程类
 * 
 */
public class Application extends android.app.Application{
	
	public static Context mContext;
	private static Application instance;
	public static String TAG = "GrowUpTag";
	private GlobalData globalData;
	private HttpClient httpClient;
	private ConnectChangeReceiver mConnectReceiver;
	private DetectSdcardReceiver mDetectReceiver;
	private ImageCache mImageCache;
	public static DBHelper dbHelper;
	private RequestCache mRequestCache;
	private ManagerTask managerTask;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mImageCache = new ImageCache();
		mRequestCache = new RequestCache();
		// The same client object is given to Caller below and returned by getHttpClient, so both
		// use one connection manager.
		httpClient = com.garrotra.score.api.utils.HttpClient.getInstance(this);
		Caller.set(mRequestCache, httpClient);
		// getInstance returns null until this assignment runs.
		instance = this;
		globalData = GlobalData.getInstance();
		managerTask = ManagerTask.getInstance();
		// init reads globalData, so it must follow the assignment above.
		init();
		registerReceiver();
	}

	/**
	 * 初始化
	 */
	private void init() {
		//获取手机信息
		TelephonyManager telephonyManager = (TelephonyManager) Application.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The id is stored only when non-empty; otherwise GlobalData keeps whatever imei it
		// already held.
		String imei = telephonyManager.getDeviceId();
		if (StringUtil.isNotEmpty(imei)) {
			globalData.setImei(imei);
		}
		
		//校验是否有SD卡
		boolean isExistSdCard = globalData.checkSdCard();
		if (isExistSdCard == true) {
			globalData.createFile();
		}
		//replace default exception handler
		
	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Application.this));
		//判断数据库是否存在
		boolean isDBExist = globalData.checkDataBase();
		// The raw database is copied before DBHelper opens it; the first-install flag is set only
		// on this copy path.
		if (isDBExist == false) {
			globalData.copyDB(getResources().openRawResource(R.raw.db));
			globalData.setFirstInstall(true);
		}
		dbHelper = DBHelper.getInstance(Application.this);
	}
	
	public static Application getInstance() {
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		// An idle time of 0 closes every idle connection whatever its age; connections in use stay
		// open.
		super.onLowMemory();
		// 只关闭空闲连接：共用的客户端之后还要使用
		httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
	}

	/* (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Unlike onLowMemory, shutdown closes all connections, so the client cannot be used after
		// this.
		shutdownHttpClient();
		unRegisterReceiver();
		dbHelper.closeDB();
	}
	
	/**
	 * Close connection manager.
	 */
	private void shutdownHttpClient(){
		// Both the client and its manager are checked because the manager is called twice here.
		if(httpClient!=null && httpClient.getConnectionManager()!=null){
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * register broadcasts to monitor network connection and SD card state changes
	 */
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectReceiver = new ConnectChangeReceiver();
		registerReceiver(mConnectReceiver, filter);
		
		mDetectReceiver = new DetectSdcardReceiver();
		IntentFilter intentf = new IntentFilter();
		intentf.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentf.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry file URIs, and a filter without a data scheme would not
		// match them.
		intentf.addDataScheme("file");
		registerReceiver(mDetectReceiver, intentf);
	}
	
	/**
	 * unregister broadcast
	 */
	private void unRegisterReceiver(){
		// Unregistering needs the same receiver objects that registerReceiver stored in these
		// fields.
		unregisterReceiver(mConnectReceiver);
		unregisterReceiver(mDetectReceiver);
	}
	
	public GlobalData getGlobalData() {
		return globalData;
	}

	public void setGlobalData(GlobalData globalData) {
		this.globalData = globalData;
	}

	/**
	 * 获取当前的版本信息
	 * @return 当前版本信息
	 */
	public String getVersion() {
		// This default is returned when the package lookup throws.
		String version = "0.0.0";
		PackageManager packageManager = Application.this.getPackageManager();// 包管理器
		// 获取指定包信息
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			PackageInfo packageInfo = packageManager.getPackageInfo(Application.this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * @return the mRequestCache
	 */
	public RequestCache getRequestCache() {
		return mRequestCache;
	}

	/**
	 * @param mRequestCache the mRequestCache to set
	 */
	public void setRequestCache(RequestCache mRequestCache) {
		this.mRequestCache = mRequestCache;
	}

	/**
	 * @return the mImageCache
	 */
	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * @param mImageCache the mImageCache to set
	 */
	public void setImageCache(ImageCache mImageCache) {
		this.mImageCache = mImageCache;
	}

	/**
	 * @return the managerTask
	 */
	public ManagerTask getManagerTask() {
		return managerTask;
	}

	/**
	 * @param managerTask the managerTask to set
	 */
	public void setManagerTask(ManagerTask managerTask) {
		this.managerTask = managerTask;
	}
	
}
