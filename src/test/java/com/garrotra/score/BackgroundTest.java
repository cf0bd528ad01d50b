/*
 * Drives the app's broadcast receivers and its default uncaught-exception handler under
 * Robolectric. It checks the GlobalData flags, the error log, the toast and the process state they
 * leave behind. Every broadcast goes through send, which pauses on waitFor before the test reads
 * any flag. The low-memory test signs a user in and then logs in again through a fresh ApiImpl.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.garrotra.score.api.impl.ApiImpl;

import com.garrotra.score.utils.ConnectNetType;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.view.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Network and SD card broadcasts, and an uncaught exception. */
public class BackgroundTest extends AppTestBase {

	/**
	 * Posts the intent to the application, then passes through waitFor with a condition that is
	 * already true, so the receivers have run by the time the caller asserts.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		waitFor(() -> true);
	}

	@Test
	public void broadcastsKeepFlagsCurrent() {
		GlobalData data = app.getGlobalData();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(data.isConnect());
		assertEquals(ConnectNetType.WIFI, data.getNetType());
		// With no active network the connect flag drops, but the net type keeps the last value it
		// saw, WIFI.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(data.isConnect());
		assertEquals(ConnectNetType.WIFI, data.getNetType());

		// Both media broadcasts carry GlobalData.SDCARD_PATH as a file URI. Unmounted clears the
		// SD card flag and mounted sets it again.
		Uri sd = Uri.fromFile(new File(GlobalData.SDCARD_PATH));
		send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, sd));
		assertFalse(data.isHasSdCard());
		send(new Intent(Intent.ACTION_MEDIA_MOUNTED, sd));
		assertTrue(data.isHasSdCard());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndLoginOpens() throws Exception {
		// This is an ordinary thread that dies. The handler must write the thread name and the
		// exception to error.log under the SD card path, open Login and show the toast, and still
		// leave the process running.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom in background");
		}, "worker");
		t.start();
		t.join();
		String log = new String(Files.readAllBytes(new File(GlobalData.SDCARD_PATH, "error.log").toPath()), "UTF-8");
		assertTrue(log.contains("thread:worker"));
		assertTrue(log.contains("IllegalStateException: boom in background"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("程序遇到不可预知的异常,请重新登陆！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// the main thread's looper is gone: the process ends, Login opens in a new one
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
				new IllegalStateException("boom on main"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lowMemoryKeepsTheServerReachable() throws Throwable {
		signIn("amy");
		// A server call made after onLowMemory must still log amy in.
		app.onLowMemory();
		assertEquals("amy", new ApiImpl().getUserinfoByLogin("amy", "123456").getUserLogName());
	}
}
