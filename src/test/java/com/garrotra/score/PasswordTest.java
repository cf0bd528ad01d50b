/*
 * Changes the password from the dialog on the personal page. Empty fields are refused with toasts
 * before any request is made; a wrong old password fails on the server, clears the old-password
 * field and keeps the page open. A correct change starts Login and finishes both open activities,
 * and afterwards the server accepts only the new password.
 */
package com.garrotra.score;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.MainActivity;
import com.garrotra.score.view.MyScoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page → change password → open screens closed, Login. */
public class PasswordTest extends AppTestBase {

	/**
	 * The change-password dialog, captured once it opens; submit fills its two fields and presses
	 * confirm.
	 */
	private Dialog dialog;

	private void submit(String oldPwd, String newPwd) {
		((EditText) dialog.findViewById(R.id.oldPwd_EditText)).setText(oldPwd);
		((EditText) dialog.findViewById(R.id.newPwd_EditText)).setText(newPwd);
		dialog.findViewById(R.id.confirm_Button).performClick();
	}

	@Test
	public void passwordChangeClosesScreensAndOpensLogin() throws Throwable {
		signIn("amy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		my.findViewById(R.id.alter_TextView).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		submit("", "654321");
		assertEquals("请输入旧密码！", ShadowToast.getTextOfLatestToast());
		submit("123456", "");
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
		submit("111111", "654321");
		// This refusal only arrives after a round trip to the server, so the test waits for the
		// toast instead of reading it at once.
		waitFor(() -> "密码修改失败！旧密码错误，或检查网络。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) dialog.findViewById(R.id.oldPwd_EditText)).getText().toString());
		assertFalse(my.isFinishing());

		// 123456 is the password the signed-in account accepts, as the login checks at the end
		// confirm.
		submit("123456", "654321");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
		// Both screens must close, not only the page that hosts the dialog.
		assertTrue(main.isFinishing() && my.isFinishing());
		assertNull(new ApiImpl().getUserinfoByLogin("amy", "123456"));
		assertNotNull(new ApiImpl().getUserinfoByLogin("amy", "654321"));
	}
}
