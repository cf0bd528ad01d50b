/*
 * Tests the message list reached from the main screen's new-message button. Static helpers, also
 * imported by PkTest, post messages through one shared ApiImpl as if from the other party, open
 * the list as a chosen user, tap rows and press alert buttons, then wait out the loading dialog
 * that each answer shows. Answering a message removes its row and can post a reply to the sender;
 * the tests check this by reading the sender's unread list from the server.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.MainActivity;
import com.garrotra.score.view.MessageActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Messages, from Main's new-message button: friend requests and PK invitations answered. */
public class MessageTest extends AppTestBase {

	/**
	 * Shared by every static helper here and by PkTest through static imports.
	 */
	static final ApiImpl API = new ApiImpl();

	/** Sends a message as the other party; gives its msgId. */
	static int send(Userinfo from, Userinfo to, int type, String text) throws Throwable {
		OperationMessage om = new OperationMessage();
		om.setSendId(from.getUserId());
		om.setReceivedId(to.getUserId());
		om.setPkId(0);
		om.setMsgType(type);
		om.setMsgContext(text);
		API.addMessage(om, 0);
		// Takes the msgId of the receiver's first unread message, which these tests treat as the
		// one just added.
		return unread(to).get(0).getMsgId();
	}

	static ArrayList<OperationMessage> unread(Userinfo user) throws Throwable {
		return API.getOMList(user.getUserId());
	}

	/** Waits until the task behind the latest loading dialog is done. */
	static void settle(AppTestBase t) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The condition holds at once when the latest dialog is null or is not a ProgressDialog,
		// because instanceof is false for null; it waits only while a loading dialog is still
		// showing.
		t.waitFor(() -> !(d instanceof ProgressDialog) || !d.isShowing());
	}

	/** Presses a button of the latest alert dialog and waits for what it starts. */
	static void press(AppTestBase t, int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs what the click posted, so any loading dialog is already the
		// latest one before settle inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		settle(t);
	}

	/** Main's new-message button (shown when the server has unread messages) opens the list. */
	static MessageActivity messages(AppTestBase t, Userinfo user) {
		// Setting the global user directly, instead of signing in, lets one test switch between
		// accounts that already exist.
		t.app.getGlobalData().setUser(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(t);
		View button = main.findViewById(R.id.newMsgBtn);
		// Fails the test when the user has no unread message, because the button is shown only in
		// that case.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The message screen is built from the intent the main screen started, so it receives the
		// message list carried in that intent.
		return Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps row pos and gives the text of the dialog it opens. */
	static String open(MessageActivity m, int pos) {
		((ListView) m.findViewById(R.id.msg_ListView)).performItemClick(null, pos, pos);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static int rows(MessageActivity m) {
		return ((ListView) m.findViewById(R.id.msg_ListView)).getAdapter().getCount();
	}

	@Test
	public void messagesAgreeFriendAcknowledgeAndRefusePk() throws Throwable {
		Userinfo b = signIn("friend"), c = signIn("asker"), a = signIn("pupil");
		API.agreeFriend(b.getUserId(), a.getUserId(), "friend", send(a, b, 0, "[pupil] 请求加您为好友"));
		send(c, a, 0, "[asker] 请求加您为好友");
		send(b, a, 2, "[friend] 向你发出PK。题目类型：三年级、数学，数量：10");
		MessageActivity m = messages(this, a);
		// The rows are newest first: the PK invitation at 0, the request from asker at 1, and at 2
		// the acknowledgement that agreeFriend posted to pupil.
		assertEquals(3, rows(m));

		assertEquals("[asker] 请求加您为好友", open(m, 1));
		// Accepting removes the row, adds asker as pupil's second friend after friend, and posts
		// an acknowledgement back to asker.
		press(this, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows(m));
		assertEquals("asker", API.getMyFriendList(a.getUserId(), 0, 0).get(1).getUserNickName());
		assertEquals("[pupil] 同意了您的好友添加", unread(c).get(0).getMsgContext());

		assertEquals("[friend] 同意了您的好友添加", open(m, 1));
		press(this, AlertDialog.BUTTON_POSITIVE);
		open(m, 0);
		// The negative button on a PK invitation refuses it; the refusal goes back to the inviter
		// as a message of type 3.
		press(this, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, rows(m));
		assertEquals(0, unread(a).size());
		OperationMessage refusal = unread(b).get(0);
		assertEquals("[pupil] 拒绝了您发起的PK", refusal.getMsgContext());
		// getMsgType returns a boxed value, so the cast picks the int overload of assertEquals.
		assertEquals(3, (int) refusal.getMsgType());
	}

	@Test
	public void refusalsReachTheAskerWhoOnlyAcknowledgesThem() throws Throwable {
		Userinfo c = signIn("asker"), a = signIn("pupil");
		send(c, a, 0, "[asker] 请求加您为好友");
		MessageActivity m = messages(this, a);
		open(m, 0);
		// A refused friend request leaves pupil with no friends, but it still posts a refusal to
		// asker, which shows up in asker's list below.
		press(this, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, API.getMyFriendList(a.getUserId(), 0, 0).size());
		// send always sets pkId to 0, so this PK reply refers to no PK that could be joined.
		send(a, c, 3, "[pupil] 拒绝了您发起的PK");

		m = messages(this, c);
		// For asker, the newest row (0) is the PK reply and row 1 is the friend refusal posted at
		// the earlier press.
		assertEquals("[pupil] 拒绝了您的好友添加", open(m, 1));
		press(this, AlertDialog.BUTTON_POSITIVE);
		open(m, 0); // a PK reply without pkId: nothing to join
		// For a reply without a PK, the negative button is hidden, so the only choice is to
		// acknowledge it.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		press(this, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows(m));
		assertEquals(0, unread(c).size());
	}
}
