/*
 * Drives the friend screens against the server. It covers the list with its refresh header and
 * load-more footer, lookup by login name or by area, school, grade and class, friend requests and
 * the operation messages they create, profiles, and deletion. Users are registered through ApiImpl
 * and friendships made with agreeFriend, so only the side under test goes through the UI. The list
 * helpers rely on the ListView being wrapped in a HeaderViewListAdapter, where position 0 is the
 * refresh header and the last position is the footer.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.FindResultActivity;
import com.garrotra.score.view.FindUserActivity;
import com.garrotra.score.view.FriendActivity;
import com.garrotra.score.view.FriendInfoActivity;
import com.garrotra.score.view.MyScoreActivity;
import com.garrotra.score.weight.WheelView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page → friends: list, refresh, search, add (a friend request), profile, delete. */
public class FriendTest extends AppTestBase {

	/**
	 * The message of the alert shown once a request has been sent; request waits for it.
	 */
	private static final String SENT = "您的添加请求发送成功！请等待对方同意。";

	@Test
	public void friendsFromMyPage() throws Throwable {
		Userinfo me = signIn("alice");
		Userinfo bob = user("bob+1", 1, 4, 1); // "+" reaches the server as itself
		Robolectric.buildActivity(MyScoreActivity.class).setup().get().findViewById(R.id.friend_TextView).performClick();
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class, nextStarted()).setup().get();
		loaded();
		// A new user starts with no friends.
		assertEquals(0, count(friends));
		friends.findViewById(R.id.friendBtn).performClick();
		FindUserActivity find = Robolectric.buildActivity(FindUserActivity.class, nextStarted()).setup().get();
		find.findViewById(R.id.find1_Button).performClick();
		assertEquals("请输入用户账号", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.loginName_EditText)).setText("bob+1");
		find.findViewById(R.id.find1_Button).performClick();
		FindResultActivity found = Robolectric.buildActivity(FindResultActivity.class, nextStarted()).setup().get();
		loaded();
		View row = row(found, 0);
		assertEquals("bob+1", ((TextView) row.findViewById(R.id.friendName_TextView)).getText().toString());
		// The add button on the result row opens the request dialog.
		row.findViewById(R.id.invitePk_Button).performClick();
		request("同班同学");
		ArrayList<OperationMessage> msgs = new ApiImpl().getOMList(bob.getUserId());
		assertEquals(1, msgs.size());
		OperationMessage m = msgs.get(0);
		// The message comes from alice, has type 0, and joins her login name with the verification
		// text.
		assertEquals(me.getUserId() + " 0 [alice]请求加您为好友。验证信息：同班同学", m.getSendId() + " " + m.getMsgType() + " " + m.getMsgContext());
		// bob agrees; a refresh shows him
		new ApiImpl().agreeFriend(bob.getUserId(), me.getUserId(), "bob", m.getMsgId());
		// Row -1 is the refresh header; clicking it reloads the list.
		row(friends, -1).performClick();
		waitFor(() -> count(friends) == 1);
		// his profile, then delete him: he leaves the list and both sides' lists on the server
		row(friends, 0).findViewById(R.id.friend_ImageView).performClick();
		Intent open = nextStarted();
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
		// bob was registered without a sex, which shows as 男. The district view holds province,
		// city and district, and the school view holds school, grade and class.
		assertEquals("bob+1 男 北京市 北京市 东城区 东城区实验小学 三年级 1班", text(info, R.id.friendName_TextView) + " "
				+ text(info, R.id.friendSex_TextView) + " " + text(info, R.id.district_TextView) + " " + text(info, R.id.school_TextView));
		info.findViewById(R.id.delFriend_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(info::isFinishing);
		assertEquals("删除好友成功！", ShadowToast.getTextOfLatestToast());
		// The friend list is handed the profile's result code by hand, and that makes it reload.
		shadowOf(friends).receiveResult(open, shadowOf(info).getResultCode(), null);
		loaded();
		assertEquals(0, count(friends));
		// Deleting also clears bob's own friend list on the server.
		assertEquals(0, new ApiImpl().getMyFriendList(bob.getUserId(), 0, 10).size());
	}

	@Test
	public void findByAreaSchoolGradeClassThenAddFromProfile() throws Throwable {
		Userinfo me = signIn("alice");
		// All three users share grade 4. carl differs from bob by class and dan differs by school,
		// so the search finds one user.
		Userinfo bob = user("bob", 3, 4, 1);
		user("carl", 3, 4, 2);
		user("dan", 4, 4, 1);
		FindUserActivity find = Robolectric.buildActivity(FindUserActivity.class).setup().get();
		find.findViewById(R.id.blurry_Button).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.blurry_RelativeLayout).getVisibility());
		find.findViewById(R.id.find2_button).performClick();
		assertEquals("请选择地区信息", ShadowToast.getTextOfLatestToast());
		// 东城区 (the wheels unmoved) and its schools, then 西城区: the school list follows
		pick(find, R.id.province_EditText).findViewById(R.id.btn_datetime_sure).performClick();
		loaded();
		pick(find, R.id.school_EditText).dismiss();
		Dialog picker = pick(find, R.id.county_arrow);
		((WheelView) picker.findViewById(R.id.area)).setCurrentItem(1);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		loaded();
		ListView schools = (ListView) pick(find, R.id.school_arrow).findViewById(R.id.dialog_ListView);
		assertEquals("西城区实验小学", schools.getAdapter().getItem(0));
		schools.performItemClick(null, 0, 0);
		picker = pick(find, R.id.grade_arrow);
		((WheelView) picker.findViewById(R.id.grade)).setCurrentItem(3);
		picker.findViewById(R.id.btn_sure).performClick();
		find.findViewById(R.id.find2_button).performClick();
		FindResultActivity found = Robolectric.buildActivity(FindResultActivity.class, nextStarted()).setup().get();
		loaded();
		assertEquals(1, count(found));
		// bob's profile offers to add him; once friends, a new request is turned back
		row(found, 0).findViewById(R.id.friend_ImageView).performClick();
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, nextStarted()).setup().get();
		// bob is not yet a friend, so the profile's button offers to add him.
		assertEquals("加 为 好 友", text(info, R.id.delFriend_Button));
		info.findViewById(R.id.delFriend_Button).performClick();
		request("");
		OperationMessage m = new ApiImpl().getOMList(bob.getUserId()).get(0);
		// With an empty verification text, the message ends after the request sentence.
		assertEquals("[alice]请求加您为好友。", m.getMsgContext());
		new ApiImpl().agreeFriend(bob.getUserId(), me.getUserId(), "bob", m.getMsgId());
		info.findViewById(R.id.delFriend_Button).performClick();
		// Once bob has agreed, a second request is turned back with the already-friends toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_Button).performClick();
		waitFor(() -> "该用户已经是你的好友了。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendListLoadsTenThenMore() throws Throwable {
		Userinfo me = signIn("alice");
		for (int i = 0; i < 11; i++) {
			// Each of the 11 users is made alice's friend directly, with message id 0.
			new ApiImpl().agreeFriend(user("f" + i, 1, 4, 1).getUserId(), me.getUserId(), "f" + i, 0);
		}
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		loaded();
		// The first load stops at 10 rows.
		assertEquals(10, count(friends));
		// With 10 rows loaded, position 10 is the footer; clicking it fetches the eleventh friend.
		row(friends, 10).performClick();
		waitFor(() -> count(friends) == 11);
		assertEquals("f10", text(row(friends, 10), R.id.friendName_TextView));
	}

	private Userinfo user(String name, int school, int grade, int cls) throws Throwable {
		Userinfo u = new Userinfo();
		u.setUserLogName(name);
		u.setUserLogPass("123456");
		u.setUserEmail(name + "@example.com");
		u.setUserNickName(name);
		// Registers the user through the API with the given school, grade and class ids and
		// returns the Userinfo the server sends back.
		return new ApiImpl().userRegister(u, null, school, grade, cls);
	}

	/** Sends the friend request dialog just opened, with its text, and waits for the reply. */
	private void request(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText(text);
		dialog.findViewById(R.id.confirm_Button).performClick();
		// Polls the latest alert dialog until its message equals SENT.
		waitFor(() -> SENT.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.friend_listView);
	}

	private static int count(Activity a) {
		// Counts through the wrapped adapter so the refresh header and the load-more footer are
		// left out.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of the list (-1: the refresh header, count: the load-more footer). */
	private static View row(Activity a, int i) {
		// Shifts by one for the header: i = -1 gives position 0, and i = count gives the footer.
		// The adapter builds the view fresh rather than taking it from the screen.
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	private static String text(Object in, int id) {
		// Looks the id up in an activity or in a row view, since profiles and list rows both need
		// it.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Dialog pick(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void loaded() {
		// Waits on the dialog shown last at call time, so it must follow the step that opened the
		// loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}
}
