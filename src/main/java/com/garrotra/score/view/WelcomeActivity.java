/*
 * Splash screen that decides whether to go to the login screen or the main screen. onCreate adds a
 * launcher shortcut on first install when none is found and stores the screen size. Each onResume
 * registers a receiver for the version-check broadcast and checks connectivity; when online it
 * starts the update check and waits for that broadcast, and when offline it goes straight to
 * doLogin. doLogin runs on a worker thread, logs in with cached credentials when online, and posts
 * 1 on success or 0 otherwise to mHandler, which shows a network toast, opens MainActivity or
 * LoginActivity and finishes.
 */
package com.garrotra.score.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.ConnectNetType;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.utils.UpdateVersionManager;
import com.garrotra.score.utils.Utils;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	private Application application;
	private CheckVersionReceiver checkVerReceiver;
	private GlobalData globalData;
	private ProgressBar circleProgressBar;
	/**
	 * Set on the main thread in onResume and read by the worker thread in doLogin.
	 */
	private boolean isConnect = false;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			circleProgressBar.setVisibility(View.GONE);
			// Reads the connection flag and network type that isConnect stored in globalData.
			checkNetType();

			Intent intent = new Intent();
			switch (msg.what) {
			case 0:
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				break;
			case 1:
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				break;
			}
			startActivity(intent);
			WelcomeActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.welcome);
		application = Application.getInstance();
		globalData = application.getGlobalData();
		circleProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		boolean isExistShortCut = hasShortCut(this);
		// The shortcut is added only when the launcher has none with this app's title and the app
		// reports a first install.
		if (!isExistShortCut && globalData.isFirstInstall()) { // 程序首次安装
			addShortCut();
		}

		// Screen size is stored globally for use by other screens.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		globalData.setScreenHeight(screenHeight);
		globalData.setScreenWidth(screenWidth);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkVerReceiver = new CheckVersionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateVersionManager.ACTION_CHECK_VERSION);
		// The receiver is live only between onResume and onPause, matching the unregister call.
		registerReceiver(checkVerReceiver, filter);

		isConnect = isConnect();
		if (isConnect) {
			// Login is deferred until CheckVersionReceiver gets the version-check broadcast.
			checkUpdateVersion();
		} else {
			doLogin();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消广播注册
		unregisterReceiver(checkVerReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK resumes the login step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				doLogin();
				break;
			}
		}
	}

	private void doLogin() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 读取保存的登录用户信息，存入全局变量
				String loginName = Utils.getProperty(WelcomeActivity.this, "cache_login", "loginName");
				String loginPwd = Utils.getProperty(WelcomeActivity.this, "cache_login", "loginPwd");
				// Both the cached name and password must be non-empty; otherwise the login screen
				// opens.
				if (StringUtil.isNotEmpty(loginName) && StringUtil.isNotEmpty(loginPwd)) {
					Userinfo userinfo = null;
					// When offline, userinfo stays null, so saved credentials still lead to the
					// login screen.
					if (isConnect) {// 联网
						Api api = new ApiImpl();
						try {
							userinfo = api.getUserinfoByLogin(loginName, loginPwd);
						} catch (WSError e) {
							// A service error is treated the same as a failed login.
							e.printStackTrace();
						}
					}
					if (userinfo != null) {
						globalData.setUser(userinfo);
						// The UI step is handed to mHandler because this code runs off the main
						// thread.
						mHandler.sendEmptyMessage(1);// 跳转到主页面
					} else {
						mHandler.sendEmptyMessage(0);// 跳转到登陆页面
					}
				} else {
					mHandler.sendEmptyMessage(0);// 跳转到登陆页面
				}
			}
		});
		mThread.start();
	}

	/**
	 * 进行版本比较
	 */
	private void checkUpdateVersion() {
		// 检查版本是否有更新
		UpdateVersionManager versionManager = new UpdateVersionManager(this);
		versionManager.checkUpdateInfo();
	}

	/**
	 * 根据当前网络进行提示
	 */
	private void checkNetType() {
		if (globalData.isConnect()) {
			if (ConnectNetType.WIFI.equals(globalData.getNetType())) {
				Toast.makeText(this, "您当前的网络接入点是：wifi", Toast.LENGTH_LONG).show();
			} else if (ConnectNetType.MOBILE.equals(globalData.getNetType())
					|| ConnectNetType.CMNET.equals(globalData.getNetType())
					|| ConnectNetType.CMWAP.equals(globalData.getNetType())) {
				Toast.makeText(this, "您当前的网络接入点是：3G/2G", Toast.LENGTH_LONG).show();
			}

			// 更新Ip地址
			String ip = Utils.getLocalIpAddress();
			globalData.setWifiIp(ip);
		} else {
			Toast.makeText(this, "您已离线，请稍后再请求访问！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 判断网络链接状态
	 */
	private boolean isConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Counts as connected if either the mobile or the Wi-Fi network is connected; the active
		// network's info is then used to record the type.
		if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			globalData.setConnect(true);
			// 更新网络接入点名称
			getAPNType(activeNetInfo);
			return true;
		} else {
			globalData.setConnect(false);
			return false;
		}
	}

	/**
	 * 获取当前网络信息
	 */
	private void getAPNType(NetworkInfo netInfo) {
		// A null active network, or a type other than mobile or Wi-Fi, leaves the stored network
		// type unchanged.
		if (netInfo != null) {
			int nType = netInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {// 3G/2G
				// The mobile network's extra info is compared case-insensitively with known APN
				// names; any other name is stored as generic MOBILE.
				if ("cmnet".equalsIgnoreCase(netInfo.getExtraInfo())) { // 中国移动通用接入点
					globalData.setNetType(ConnectNetType.CMNET);
				} else if ("cmwap".equalsIgnoreCase(netInfo.getExtraInfo())) { // 中国移动Wap接入点
					globalData.setNetType(ConnectNetType.CMWAP);
				} else { // 不详，其它接入点
					globalData.setNetType(ConnectNetType.MOBILE);
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) { // 无线连接
				globalData.setNetType(ConnectNetType.WIFI);
			}
		}
	}

	private void addShortCut() {
		// Sent as a broadcast for the launcher to handle; the duplicate extra set to false asks it
		// not to add a second copy.
		Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		// 快捷名
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 是否允许重复创建
		shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		// 指定目标应用
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Built from the package name so the shortcut reopens this welcome screen.
		intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".view.WelcomeActivity"));

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 快捷图标
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_score));

		sendBroadcast(shortcutIntent);
	}

	private boolean hasShortCut(Context context) {
		boolean isExist = false;
		String url;
		System.out.println(getSystemVersion());
		// Launchers before FROYO use the launcher settings provider and later ones the launcher2
		// provider; rows are matched by a title equal to the app name.
		if (getSystemVersion() < Build.VERSION_CODES.FROYO) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(url), null, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		// Any matching row means the shortcut exists; the cursor is closed whether or not a row
		// was found.
		if (cursor != null && cursor.moveToFirst()) {
			isExist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExist;
	}

	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 版本比较广播
	 */
	public class CheckVersionReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Login proceeds once the broadcast arrives, whatever the version check found.
			doLogin();
		}
	}

}
