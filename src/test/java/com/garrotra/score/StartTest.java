/*
 * Tests app start as Android performs it, through WelcomeActivity. Welcome goes to Main only when
 * it is online and the login cached under "cache_login" is accepted by the server, and to Login
 * otherwise. start() builds Welcome, reads the intent it started and destroys it, so every call is
 * a fresh start. The last test checks the setup done by Application.onCreate: the database file,
 * the image folder, the uncaught-exception handler, and the flags kept in GlobalData.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.garrotra.score.db.DBHelper;
import com.garrotra.score.exception.ExceptionHandler;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.Preferences;
import com.garrotra.score.utils.Utils;
import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.MainActivity;
import com.garrotra.score.view.WelcomeActivity;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app starts as Android starts it (Application, then the launcher). */
public class StartTest extends AppTestBase {

	private String start() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Welcome always starts one activity, so the queue is never empty here.
		String next = nextStarted().getComponent().getClassName();
		welcome.pause().stop().destroy();
		System.out.println("The app landed on " + next);
		return next;
	}

	private void cache(String name, String pwd) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", name);
		map.put("loginPwd", pwd);
		// Stores the name and password under the keys Welcome reads them from.
		Utils.setProperty(app, "cache_login", map);
	}

	@Test
	public void startLogsInWithCachedAccountElseLogin() throws Throwable {
		// With no cached login, start lands on Login.
		assertEquals(LoginActivity.class.getName(), start());
		signIn("amy");
		// Clearing the global user forces the start to log in from the cache instead of reusing
		// the signed-in user.
		app.getGlobalData().setUser(null);
		cache("amy", "bad");
		assertEquals(LoginActivity.class.getName(), start());
		cache("amy", "123456");
		assertEquals(MainActivity.class.getName(), start());
		assertEquals("amy", app.getGlobalData().getUser().getUserLogName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您当前的网络接入点是"));
	}

	@Test
	public void offlineStartSkipsVersionAndAccount() throws Throwable {
		signIn("amy");
		cache("amy", "123456");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Removing the active network and all known networks makes the device report that it is
		// offline.
		shadowOf(cm).clearAllNetworks();
		// Offline, even a valid cached login leads to Login.
		assertEquals(LoginActivity.class.getName(), start());
		assertFalse(app.getGlobalData().isConnect());
		assertEquals("您已离线，请稍后再请求访问！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applicationPreparesDbFoldersAndHandler() {
		GlobalData data = app.getGlobalData();
		// A non-empty file shows the database was copied into place on the first start.
		assertTrue(new File(Preferences.DB_FULL_PATH).length() > 0);
		assertTrue(data.isFirstInstall());
		assertTrue(data.isHasSdCard());
		assertTrue(new File(GlobalData.IMAGE_FILE_PATH).isDirectory());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		assertEquals(3, Application.dbHelper.getSubject().size());
		// a second start finds the DB: no copy, not a first install; the IMEI is kept when the phone has one
		data.setFirstInstall(false);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DBHelper db = Application.dbHelper;
		app.onCreate();
		// A second onCreate keeps the existing helper instead of opening a second one.
		assertSame(db, Application.dbHelper); // one helper, one connection
		assertFalse(data.isFirstInstall());
		// The device id set on the telephony shadow is what GlobalData now holds.
		assertEquals("860000000000001", data.getImei());
	}
}
