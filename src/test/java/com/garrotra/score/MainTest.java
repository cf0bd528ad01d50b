/*
 * Exercises the main screen with two accounts signed in; the one signed in last is the user the
 * header shows. A message posted for that user through the API stays unnoticed until the activity
 * is paused and resumed, after which the new-message button appears and opens the message list.
 * Each menu button is then checked through the intent it starts, read from the application's queue
 * of started activities by click(). Last, Back raises an exit dialog whose negative button leaves
 * the activity running.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.ChooseActivity;
import com.garrotra.score.view.MainActivity;
import com.garrotra.score.view.MessageActivity;
import com.garrotra.score.view.MyScoreActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen. */
public class MainTest extends AppTestBase {

	/**
	 * Returns the next intent the application recorded as started, or null when the click started
	 * nothing; each call consumes one intent from that queue.
	 */
	private Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void mainShowsUserMessagesButtonsAndAsksToQuit() throws Throwable {
		Userinfo bob = signIn("bob");
		Userinfo amy = signIn("amy");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View newMsg = main.findViewById(R.id.newMsgBtn);
		assertEquals("姓名：amy", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
		assertEquals("当前积分：0", ((TextView) main.findViewById(R.id.my_score)).getText().toString());
		// Waits until the latest dialog is hidden, so the load started by setup has ended before
		// the button's visibility is read; with no message sent yet, the button stays invisible.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, newMsg.getVisibility());

		OperationMessage om = new OperationMessage();
		om.setSendId(bob.getUserId());
		om.setReceivedId(amy.getUserId());
		om.setMsgContext("bob想加你为好友");
		new ApiImpl().addMessage(om, 0);
		// The pause and resume cycle makes the activity look again for unread messages; without
		// it, the message just added would never show the button.
		c.pause().resume();
		waitFor(() -> newMsg.getVisibility() == View.VISIBLE);
		Intent msg = click(main, R.id.newMsgBtn);
		assertEquals(MessageActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals(1, ((ArrayList<?>) msg.getSerializableExtra("omlist")).size());

		// All three buttons start the chooser and differ only in the "type" extra: index 0 gives
		// 1, index 1 gives 2, index 2 gives 3.
		int[] ids = { R.id.topic_button, R.id.test_button, R.id.pk_button };
		for (int i = 0; i < 3; i++) {
			Intent choose = click(main, ids[i]);
			assertEquals(ChooseActivity.class.getName(), choose.getComponent().getClassName());
			assertEquals(i + 1, choose.getIntExtra("type", 0));
		}
		assertEquals(MyScoreActivity.class.getName(), click(main, R.id.my_button).getComponent().getClassName());
		// The shop button starts nothing, so the queue yields null and only a toast is left to
		// check.
		assertNull(click(main, R.id.shop_button));
		assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出成绩通吗?", shadowOf(exit).getMessage().toString());
		// The negative button only closes the dialog, so the activity must not be finishing
		// afterwards.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !exit.isShowing());
		assertFalse(main.isFinishing());
	}
}
