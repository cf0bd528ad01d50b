/*
 * Types credentials into LoginActivity and checks the refusals, a failed login and the screen
 * opened on success. Each test starts from a user given by signIn, then clears or changes
 * GlobalData so that Login begins from a known state.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garrotra.score.utils.Utils;
import com.garrotra.score.view.GuideActivity;
import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in from the Login screen. */
public class LoginTest extends AppTestBase {

	private LoginActivity login;

	private void submit(String name, String pwd) {
		((EditText) login.findViewById(R.id.loginName_EditText)).setText(name);
		((EditText) login.findViewById(R.id.loginPwd_EditText)).setText(pwd);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void loginRefusesEmptyAndWrongThenOpensGuide() throws Throwable {
		signIn("amy");
		app.getGlobalData().setUser(null);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit("", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// An empty name also sets an animation on the name field.
		assertNotNull(login.findViewById(R.id.loginName_EditText).getAnimation());
		// A password that is a single space counts as empty.
		submit("amy", " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit("amy", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.login_fail)));
		// A refused login starts nothing, keeps the user unset and leaves Login open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(app.getGlobalData().getUser());
		assertFalse(login.isFinishing());
		submit("amy", "123456");
		// The first login after install goes to the guide, and the name and password are cached
		// under cache_login.
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("amy", app.getGlobalData().getUser().getUserNickName());
		assertEquals("amy", Utils.getProperty(app, "cache_login", "loginName"));
		assertEquals("123456", Utils.getProperty(app, "cache_login", "loginPwd"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginOfflineFailsAfterFirstInstallOpensMain() throws Throwable {
		signIn("bob");
		app.getGlobalData().setFirstInstall(false);
		// While offline, the login fails even with the right password.
		app.getGlobalData().setConnect(false);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit("bob", "123456");
		waitFor(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		app.getGlobalData().setConnect(true);
		submit("bob", "123456");
		// Once connected, with the first-install flag cleared, a successful login opens Main
		// instead of the guide.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
