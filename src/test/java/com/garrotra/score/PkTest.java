/*
 * Covers PK: sending an invitation from the chooser and from a friend row, then a full duel
 * between two friends. friends() makes pupil and friend friends on the server, with pupil as the
 * current user. play() runs PkExamActivity from an intent, answers a chosen number of questions
 * right and checks that the count-down stops at the end. result() opens a user's result message
 * and reads both names and scores from it. In the duel, the invitee's accept first fails offline,
 * then succeeds; the invitee plays, the inviter joins from the acceptance message, and both see
 * the same result from their own side.
 */
package com.garrotra.score;

import static com.garrotra.score.MessageTest.API;
import static com.garrotra.score.MessageTest.messages;
import static com.garrotra.score.MessageTest.open;
import static com.garrotra.score.MessageTest.press;
import static com.garrotra.score.MessageTest.settle;
import static com.garrotra.score.MessageTest.unread;
import static com.garrotra.score.PracticeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.ChooseActivity;
import com.garrotra.score.view.FriendActivity;
import com.garrotra.score.view.MessageActivity;
import com.garrotra.score.view.PkExamActivity;
import com.garrotra.score.view.TestResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The PK invitation from Main or a friend row, and the duel from the messages. */
public class PkTest extends AppTestBase {

	/**
	 * The text that pupil's invitation for 三年级 数学 with ten questions produces; the duel test posts
	 * it directly as the invitation.
	 */
	static final String INVITE = "[pupil] 向你发出PK。题目类型：三年级、数学，数量：10";

	/** pupil (signed in) and friend, friends on the server. */
	Userinfo[] friends() throws Throwable {
		Userinfo b = signIn("friend"), a = signIn("pupil");
		// Where MessageTest passes the msgId of a request, this passes 0 because there is no
		// request message to answer.
		API.agreeFriend(a.getUserId(), b.getUserId(), "pupil", 0);
		return new Userinfo[] { a, b };
	}

	@Test
	public void inviteSendsPkMessageToTheFriend() throws Throwable {
		Userinfo b = friends()[1];
		ChooseActivity c = PracticeTest.choose(R.id.pk_button);
		settle(this);
		PracticeTest.fill(c, 0, 1, "10"); // 三年级 数学
		// fill presses next, and with no friend chosen the invitation is refused.
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		PracticeTest.pick(c.findViewById(R.id.friend_EditText), 0);
		// With the friend picked, next sends the invitation.
		c.findViewById(R.id.next_button).performClick();
		settle(this);
		assertEquals("您的PK邀请发送成功！请等待好友同意。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		OperationMessage om = unread(b).get(0);
		assertEquals(INVITE, om.getMsgContext());
		// Invitations are messages of type 2.
		assertEquals(2, (int) om.getMsgType());

		FriendActivity f = Robolectric.buildActivity(FriendActivity.class).setup().get();
		settle(this);
		ListView list = f.findViewById(R.id.friend_listView);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.invitePk_Button).performClick();
		c = Robolectric.buildActivity(ChooseActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		// The chooser opened from a friend row already has that friend filled in, so fill alone
		// sends the invitation.
		assertEquals("friend", text(c, R.id.friend_EditText));
		PracticeTest.fill(c, 1, 0, "10"); // 四年级 语文
		settle(this);
		assertEquals("[pupil] 向你发出PK。题目类型：四年级、语文，数量：10", unread(b).get(0).getMsgContext());
	}

	/** Plays the PK the intent opens, the first rights answers right; gives the result screen. */
	TestResultActivity play(Intent intent, int rights) throws Exception {
		PkExamActivity p = Robolectric.buildActivity(PkExamActivity.class, intent).setup().get();
		settle(this);
		// Ten questions at three minutes each give 30 minutes: the pattern accepts 30:0 before the
		// first tick, or 29:50 to 29:59 if a few seconds have already passed.
		assertTrue(text(p, R.id.count_down_TextView).matches("30:0|29:5\\d")); // three minutes a question
		p.findViewById(R.id.next_button).performClick();
		assertEquals("你还没有选择答案！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 10; i++) {
			// The first `rights` answers are right; with ten questions, 8 right gives the 80分
			// checked below.
			ExamTest.answer(p, i < rights);
		}
		settle(this);
		String left = text(p, R.id.count_down_TextView);
		// The result screen's intent is taken before the wait, so the sleep cannot change which
		// intent is read.
		Intent next = nextStarted();
		Thread.sleep(1100); // a tick of the count-down would come
		shadowOf(Looper.getMainLooper()).idle();
		// If the count-down were still running, the tick that came due during the sleep would have
		// changed the text after idle.
		assertEquals(left, text(p, R.id.count_down_TextView)); // the count-down stopped
		return Robolectric.buildActivity(TestResultActivity.class, next).setup().get();
	}

	/** Opens the user's PK result message and gives the four names and scores it shows. */
	String result(Userinfo user) {
		MessageActivity m = messages(this, user);
		// The result message is row 0 for both users, and its dialog shows a custom view rather
		// than plain text.
		open(m, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String s = "";
		for (int id : new int[] { R.id.logUser_TextView, R.id.logScore_TextView, R.id.otherUser_TextView, R.id.otherScore_TextView }) {
			// Joins the four texts with trailing spaces, for example "pupil 60 friend 80 ".
			s += ((TextView) shadowOf(d).getView().findViewById(id)).getText() + " ";
		}
		press(this, AlertDialog.BUTTON_POSITIVE);
		return s;
	}

	@Test
	public void duelFromAcceptToBothResults() throws Throwable {
		Userinfo[] ab = friends();
		MessageTest.send(ab[0], ab[1], 2, INVITE);
		MessageActivity m = messages(this, ab[1]);
		String api = ApiImpl.GET_API;
		// GET_API is static and shared by every ApiImpl; it must be restored before the retry, or
		// every later call in the test would fail as well.
		ApiImpl.GET_API = "http://127.0.0.1:1/ScorePro/"; // no network: the accept fails, the message stays
		open(m, 0);
		press(this, AlertDialog.BUTTON_POSITIVE);
		// The failed accept keeps the message screen open and its row in place, so the same row
		// can be opened again.
		assertFalse(m.isFinishing());
		ApiImpl.GET_API = api;
		open(m, 0); // the friend accepts the invitation
		press(this, AlertDialog.BUTTON_POSITIVE);
		TestResultActivity r = play(shadowOf(m).getNextStartedActivity(), 8);
		assertEquals("恭喜您完成本次PK,请等待对方完成", text(r, R.id.result_TextView1));
		assertEquals("80分", text(r, R.id.score_TextView));

		// For the inviter, row 0 is the acceptance that the invitee's accept posted.
		m = messages(this, ab[0]); // the inviter joins
		assertEquals("[friend] 接受了您的PK邀请，开始PK吧！", open(m, 0));
		press(this, AlertDialog.BUTTON_POSITIVE);
		play(shadowOf(m).getNextStartedActivity(), 6);
		// The invitee's 80 points are stored on the server under pkScore, with the same ids that
		// the chooser gives 三年级 数学 in PracticeTest.
		assertEquals(80.0, API.getScoreMap(ab[1].getUserId(), 4, 2, "", "").get("pkScore").get(0).getTotalScore(), 0);

		// Each user sees their own name and score first and the opponent's second.
		assertEquals("pupil 60 friend 80 ", result(ab[0]));
		assertEquals("friend 80 pupil 60 ", result(ab[1]));
		// Acknowledging the result removed the inviter's last unread message.
		assertEquals(0, unread(ab[0]).size());
	}
}
