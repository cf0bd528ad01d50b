/*
 * Tests the update offer on the welcome screen. Each case adds a newer version to the test server,
 * launches WelcomeActivity and answers the dialog it shows. The helper offer waits for that dialog
 * and checks its message. Each test then presses one button and checks what starts next: the
 * package installer with the downloaded file, the login screen after declining, or the login
 * screen plus a toast when the download fails.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scorepro.ScoreProServer;

/** Welcome finds a newer version on the server. */
public class UpdateTest extends AppTestBase {

	private AlertDialog offer(String verNo, String file) throws Exception {
		// The version goes to the server started last, and its download URL points into that
		// server's upload folder.
		ScoreProServer.addVersion(verNo, server.getBaseUrl() + "upload/exam/" + file);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本" + verNo + "\n新版本 " + verNo, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// "1.10" wins over the server's "1.0" because the parts compare as numbers: 1 = 1, then 10
		// > 0.
		offer("1.10", "1.png").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// The progress bar lives in the download dialog's own view. A value of 100 together with
		// the dismissed dialog shows that the download finished before the install intent was
		// sent.
		assertEquals(100, ((ProgressBar) shadowOf(download).getView().findViewById(R.id.progress)).getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void declinedUpdateGoesOnToLogin() throws Exception {
		offer("2.0", "1.png").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void failedDownloadToastsAndGoesOn() throws Exception {
		// The server answers a file it does not hold with 404, so the download fails and the app
		// moves on to login.
		offer("1.0.1", "none.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("下载失败，请稍候再试！"));
	}
}
