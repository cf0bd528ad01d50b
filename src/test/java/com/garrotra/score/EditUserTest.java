/*
 * Walks EditUserActivity through validation, the cascading area, school and grade/class pickers,
 * an avatar taken from the gallery and cropped, and the save. It then reads the user back from
 * GlobalData and from the server. The activity is kept in the edit field so that the helpers
 * submit, text, pick and loaded can act on it. Call loaded right after the step that shows a
 * loading dialog, because it takes whichever dialog was shown last.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.EditUserActivity;
import com.garrotra.score.view.MyScoreActivity;
import com.garrotra.score.weight.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page → EditUserActivity → profile, avatar, district, school, grade/class on the server and in GlobalData. */
public class EditUserTest extends AppTestBase {

	private EditUserActivity edit;

	@Test
	public void editProfileFromMyPage() throws Throwable {
		Userinfo u = signIn("eve");
		// Sex 1 is saved first through updateUser with school 1, grade 4 and class 1, so the
		// screen opens on a known profile with the female radio checked.
		u.setUserSex(1);
		app.getGlobalData().setUser(new ApiImpl().updateUser(u, null, 1, 4, 1));
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		my.findViewById(R.id.info_TextView).performClick();
		edit = Robolectric.buildActivity(EditUserActivity.class, nextStarted()).setup().get();
		loaded();
		// the profile as the server holds it; the sex radio shows her sex
		assertEquals("eve 北京市 东城区 东城区实验小学 三年级 1班", text(R.id.userNickName_EditText) + " " + text(R.id.province_EditText)
				+ " " + text(R.id.county_EditText) + " " + text(R.id.school_EditText) + " " + text(R.id.grade_EditText) + " "
				+ text(R.id.class_EditText));
		assertEquals(R.id.btn_female, ((RadioGroup) edit.findViewById(R.id.sex_radio)).getCheckedRadioButtonId());
		((EditText) edit.findViewById(R.id.userNickName_EditText)).setText("");
		// An empty nickname stops the save with a toast, and the activity stays open.
		submit();
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.userNickName_EditText)).setText("伊芙");
		// the school dialog of her district, then another district (first province unmoved): 海淀区
		pick(R.id.school_arrow).dismiss();
		// Item 2 of the area wheel is 海淀区. Confirming it empties the school text, which is why the
		// assert joins county and school and still expects only the district.
		Dialog picker = pick(R.id.county_EditText);
		((WheelView) picker.findViewById(R.id.area)).setCurrentItem(2);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		loaded();
		assertEquals("海淀区", text(R.id.county_EditText) + text(R.id.school_EditText));
		ListView list = (ListView) pick(R.id.school_arrow).findViewById(R.id.dialog_ListView);
		// The school list now holds the new district's schools. Position 1 is picked, and it saves
		// as school id 6.
		assertEquals("海淀区第一小学", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		// Wheel items count from zero: grade item 5 saves as grade id 6, and class item 2 saves as
		// class id 3.
		picker = pick(R.id.class_arrow);
		((WheelView) picker.findViewById(R.id.grade)).setCurrentItem(5);
		((WheelView) picker.findViewById(R.id.classes)).setCurrentItem(2);
		picker.findViewById(R.id.btn_sure).performClick();
		// a picture from the gallery, cropped
		pick(R.id.userHeadPic_ImageView);
		// Item 1 of the photo dialog goes to the gallery. The first result hands back a content
		// URI; the second is the crop result, carrying a 150 by 150 bitmap as data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		submit();
		waitFor(() -> "修改资料成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());

		// GlobalData holds the saved user, including the province and city ids that belong to the
		// picked district.
		u = app.getGlobalData().getUser();
		assertEquals("伊芙 1 110000 110100 110108 6 6 3", u.getUserNickName() + " " + u.getUserSex() + " " + u.getProvinceId() + " "
				+ u.getCityId() + " " + u.getAreaId() + " " + u.getSchoolId() + " " + u.getGradeId() + " " + u.getClassId());
		u = new ApiImpl().getUserinfoByLogin("eve", "123456");
		assertEquals("伊芙 1 110108 海淀区第一小学 6 3", u.getUserNickName() + " " + u.getUserSex() + " " + u.getAreaId() + " "
				+ u.getSchoolName() + " " + u.getGradeId() + " " + u.getClassId());
		// The uploaded avatar is stored under the server's upload path.
		assertTrue(u.getUserHeadPic().startsWith(server.getBaseUrl() + "upload/"));
	}

	@Test
	public void checksAndCancelledPickersKeepTheSavedChoice() throws Throwable {
		// adam keeps the default sex 0, which shows as the male radio.
		signIn("adam");
		edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		loaded();
		assertEquals(R.id.btn_male, ((RadioGroup) edit.findViewById(R.id.sex_radio)).getCheckedRadioButtonId());
		((EditText) edit.findViewById(R.id.email_EditText)).setText("adam");
		// An email that is just a name is refused with a toast before anything is saved.
		submit();
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.email_EditText)).setText("adam@example.org");
		// cancelled pickers change nothing; a typed school name of the district is matched
		Dialog picker = pick(R.id.province_arrow);
		((WheelView) picker.findViewById(R.id.pro)).setCurrentItem(1);
		picker.findViewById(R.id.btn_datetime_cancel).performClick();
		picker = pick(R.id.grade_arrow);
		((WheelView) picker.findViewById(R.id.grade)).setCurrentItem(6);
		picker.findViewById(R.id.btn_cancel).performClick();
		((EditText) edit.findViewById(R.id.school_EditText)).setText("东城区第一小学 ");
		submit();
		waitFor(edit::isFinishing);
		Userinfo u = new ApiImpl().getUserinfoByLogin("adam", "123456");
		// Area 110101 and grade 4 are the values held before the cancelled pickers were moved.
		assertEquals("adam@example.org 0 110101 2 4", u.getUserEmail() + " " + u.getUserSex() + " " + u.getAreaId() + " "
				+ u.getSchoolId() + " " + u.getGradeId());
	}

	private void submit() {
		edit.findViewById(R.id.submit_button).performClick();
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/** Clicks a field and gives the dialog it opens. */
	private Dialog pick(int id) {
		edit.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the loading dialog shown last to close. */
	private void loaded() {
		// Takes the dialog that is current when called. If a later dialog has opened by then, it
		// waits on the wrong one.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}
}
