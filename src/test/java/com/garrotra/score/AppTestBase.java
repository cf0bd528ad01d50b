/*
 * Base class for Robolectric tests. Before each test it starts a ScoreProServer on a free port,
 * points ApiImpl.GET_API at it and installs the HttpClient through reflection; after each test it
 * stops the server. Subclasses call signIn to get a logged-in user, waitFor to run the main looper
 * while background threads work, and nextStarted to capture the next launched activity.
 */
package com.garrotra.score;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.api.utils.Caller;
import com.garrotra.score.api.utils.HttpClient;
import com.garrotra.score.pojo.Userinfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scorepro.ScoreProServer;

/**
 * Each test gets a fresh app (Robolectric) and a fresh stand-in server on a free port, which the
 * app's address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ScoreProServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests never clash over a fixed one.
		server = ScoreProServer.startOn(0);
		ApiImpl.GET_API = server.getBaseUrl();
		app = Application.getInstance();
		// Robolectric ends every test with Application.onTerminate, which shuts the shared client down.
		Field client = HttpClient.class.getDeclaredField("httpclient");
		client.setAccessible(true);
		// The static field is reset, then Caller and Application's own private field are both
		// given what HttpClient.getInstance(app) returns.
		client.set(null, null);
		Caller.set(app.getRequestCache(), HttpClient.getInstance(app));
		Field own = Application.class.getDeclaredField("httpClient");
		own.setAccessible(true);
		own.set(app, HttpClient.getInstance(app));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Registers account on the server (school 1 of area 110101, grade 4, class 1, password 123456)
	 * and makes it the logged-in user, as LoginActivity leaves it.
	 */
	protected Userinfo signIn(String account) throws Throwable {
		Userinfo user = new Userinfo();
		user.setUserLogName(account);
		user.setUserLogPass("123456");
		user.setUserEmail(account + "@example.com");
		user.setUserNickName(account);
		// The trailing arguments are the school, grade and class given in the method comment; null
		// is passed for the second argument.
		user = new ApiImpl().userRegister(user, null, 1, 4, 1);
		app.getGlobalData().setUser(user);
		app.getGlobalData().setConnect(true);
		return user;
	}

	/** Runs the main looper until cond holds; background tasks run on real threads. */
	protected void waitFor(BooleanSupplier cond) {
		// 500 rounds with a 20ms sleep each allow roughly ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs queued main-thread work, such as AsyncTask onPostExecute, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The lambda writes into an array element because captured locals must be effectively
		// final. getNextStartedActivity consumes the intent it returns.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
