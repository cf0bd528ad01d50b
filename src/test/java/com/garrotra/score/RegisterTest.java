/*
 * Tests registration across three fragment pages of one activity: account, profile, and location
 * with school. page() presses a button inside a fragment and idles the looper so fragment changes
 * take effect. pick() opens a field's dialog, and confirm() waits for the loading dialog that a
 * picker's confirm starts. The first test registers a full account and checks the server record,
 * the cached login name and the move to the guide screen. The second test checks the refusals on
 * each page, Back between pages, and the server refusing a name already taken.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.Utils;
import com.garrotra.score.view.GuideActivity;
import com.garrotra.score.view.LoginActivity;
import com.garrotra.score.view.RegisterActivity;
import com.garrotra.score.weight.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login → RegisterActivity, three pages → an account on the server, a cached login, GuideActivity. */
public class RegisterTest extends AppTestBase {

	/**
	 * The activity under test, set by each test before any helper uses it.
	 */
	private RegisterActivity reg;

	@Test
	public void registerFromLogin() throws Throwable {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_button).performClick();
		reg = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
		// page 1: an empty account is refused
		page(R.id.firstFragment, R.id.next_button);
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
		text(R.id.loginName_EditText, "newkid");
		text(R.id.loginPwd_EditText, "abc123");
		text(R.id.email_EditText, "newkid@example.com");
		page(R.id.firstFragment, R.id.next_button);
		// page 2: name, sex, an avatar from the gallery, cropped
		text(R.id.userNickName_EditText, "小新");
		reg.findViewById(R.id.btn_female).performClick();
		reg.findViewById(R.id.userHeadPic_ImageView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery result carries a content Uri; answering it starts the crop, whose result
		// comes next, so the two results must arrive in this order.
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/1")));
		// The cropped image arrives as a 150×150 bitmap in the "data" extra.
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		page(R.id.secondFragment, R.id.next_button);
		// page 3: 四川省 on the wheels, then another district: 北京市 (first province, unmoved), 西城区
		Dialog picker = pick(R.id.province_EditText);
		((WheelView) picker.findViewById(R.id.pro)).setCurrentItem(2);
		// Confirming a new province reloads its cities and districts, so confirm waits; the city
		// and district then default to the first rows of 四川省.
		confirm(picker, R.id.btn_datetime_sure);
		assertEquals("成都市 锦江区", text(R.id.city_EditText) + " " + text(R.id.county_EditText));
		// schools() dismisses the dialog but can still read its list adapter.
		assertEquals("锦江区实验小学", schools(pick(R.id.school_arrow)).getItem(0));
		picker = pick(R.id.county_arrow);
		((WheelView) picker.findViewById(R.id.area)).setCurrentItem(1);
		confirm(picker, R.id.btn_datetime_sure);
		// Changing the district clears the chosen school.
		assertEquals("", text(R.id.school_EditText));
		// the school list is rebuilt for the new district
		ListView list = (ListView) pick(R.id.school_arrow).findViewById(R.id.dialog_ListView);
		assertEquals("西城区第一小学", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		picker = pick(R.id.grade_arrow);
		((WheelView) picker.findViewById(R.id.grade)).setCurrentItem(3);
		((WheelView) picker.findViewById(R.id.classes)).setCurrentItem(1);
		picker.findViewById(R.id.btn_sure).performClick();
		// Grade wheel index 3 gives 三年级, and classes index 1 gives 2班.
		assertEquals("三年级 2班", text(R.id.grade_EditText) + " " + text(R.id.class_EditText));
		page(R.id.thirdFragment, R.id.submit_button);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

		Userinfo u = app.getGlobalData().getUser();
		// The stored ids come from the last picker confirmation, which kept the province wheel on
		// its first row, and from the chosen school.
		assertEquals("110000 110100 110102 4", u.getProvinceId() + " " + u.getCityId() + " " + u.getAreaId() + " " + u.getSchoolId());
		assertEquals("newkid", Utils.getProperty(app, "cache_login", "loginName"));
		u = new ApiImpl().getUserinfoByLogin("newkid", "abc123");
		// Sex 1 comes from the female button; gradeId 4 and classId 2 follow from wheel indices 3
		// and 1.
		assertEquals("小新 1 西城区第一小学 4 2", u.getUserNickName() + " " + u.getUserSex() + " " + u.getSchoolName() + " "
				+ u.getGradeId() + " " + u.getClassId());
		// The avatar was uploaded, so its address lies under the server's upload folder.
		assertTrue(u.getUserHeadPic().startsWith(server.getBaseUrl() + "upload/"));
	}

	@Test
	public void pagesCheckTheirFieldsAndBackStepsBack() throws Throwable {
		signIn("taken");
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		text(R.id.loginName_EditText, "taken");
		// A five-character password is below the six-character minimum.
		text(R.id.loginPwd_EditText, "12345");
		page(R.id.firstFragment, R.id.next_button);
		assertEquals("请输入6~18位密码(密码可以是字母或数字)！", ShadowToast.getTextOfLatestToast());
		text(R.id.loginPwd_EditText, "123456");
		// An address without an @ is refused.
		text(R.id.email_EditText, "taken.example.com");
		page(R.id.firstFragment, R.id.next_button);
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		text(R.id.email_EditText, "taken@example.com");
		page(R.id.firstFragment, R.id.next_button);
		page(R.id.secondFragment, R.id.next_button);
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		// back from page 2 shows page 1 again; back on page 1 closes the screen
		back();
		// Back from page 2 hides that fragment rather than closing the screen.
		assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.secondFragment).isHidden());
		page(R.id.firstFragment, R.id.next_button);
		text(R.id.userNickName_EditText, "又一个");
		page(R.id.secondFragment, R.id.next_button);
		page(R.id.thirdFragment, R.id.submit_button);
		assertEquals("请选择地区信息", ShadowToast.getTextOfLatestToast());
		// Confirming the province picker unchanged fills the area, so the next refusal is for the
		// missing school.
		confirm(pick(R.id.province_arrow), R.id.btn_datetime_sure);
		page(R.id.thirdFragment, R.id.submit_button);
		assertEquals("请选择学校信息", ShadowToast.getTextOfLatestToast());
		// a school typed in full is matched by name; an account already on the server is refused
		text(R.id.school_EditText, " 东城区第一小学 ");
		pick(R.id.class_EditText).findViewById(R.id.btn_sure).performClick();
		page(R.id.thirdFragment, R.id.submit_button);
		// The refusal for the existing account arrives from the server, so the test waits for the
		// toast.
		waitFor(() -> "注册失败！".equals(ShadowToast.getTextOfLatestToast()));
		back();
		back();
		// Three Backs step from page 3 to page 2, then to page 1, then close the screen.
		back();
		assertTrue(reg.isFinishing());
	}

	private void page(int fragment, int button) {
		reg.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(button).performClick();
		// Idling lets posted fragment transactions and tasks run before the next check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void back() {
		// The null event shows that the activity handles Back from the key code alone.
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void text(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) reg.findViewById(id)).getText().toString();
	}

	/** Clicks a field and gives the picker it opens. */
	private Dialog pick(int id) {
		reg.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a button that starts a loading task and waits for the task to end. */
	private void confirm(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// The latest dialog after the click is the loading dialog; waiting for it to close means
		// the reload has ended.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	private ListAdapter schools(Dialog dialog) {
		dialog.dismiss();
		return ((ListView) dialog.findViewById(R.id.dialog_ListView)).getAdapter();
	}
}
