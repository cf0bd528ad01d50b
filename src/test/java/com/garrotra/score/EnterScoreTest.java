/*
 * Opens EnterScoreActivity from My page and checks its three refusals: no subject, no score, and a
 * score that cannot be parsed. It then checks the saved record, read back from the server through
 * getScoreMap for grade 4 and subject 2 under the enterScore key.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Score;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.EnterScoreActivity;
import com.garrotra.score.view.MyScoreActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page → enter a score, kept on the server as an entered score (type 0). */
public class EnterScoreTest extends AppTestBase {

	@Test
	public void scoreEnteredFromMyPage() throws Throwable {
		Userinfo user = signIn("es");
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		my.findViewById(R.id.score_TextView).performClick();
		EnterScoreActivity enter = Robolectric.buildActivity(EnterScoreActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		enter.findViewById(R.id.enter_Button).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		enter.findViewById(R.id.subject_arrow).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ListView)).performItemClick(null, 1, 1);
		assertEquals("数学", ((EditText) enter.findViewById(R.id.subject_EditText)).getText().toString());
		enter.findViewById(R.id.enter_Button).performClick();
		assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());
		((EditText) enter.findViewById(R.id.score_EditText)).setText(".");
		enter.findViewById(R.id.enter_Button).performClick();
		assertEquals("请输入正确的分数", ShadowToast.getTextOfLatestToast());
		((EditText) enter.findViewById(R.id.score_EditText)).setText("95");
		enter.findViewById(R.id.enter_Button).performClick();
		// Waiting on isFinishing lets the background save complete before the toast and the server
		// are checked.
		waitFor(enter::isFinishing);
		assertEquals("录入成绩成功！", ShadowToast.getTextOfLatestToast());
		ArrayList<Score> saved = new ApiImpl().getScoreMap(user.getUserId(), 4, 2, "", "").get("enterScore");
		// Exactly one entered score exists, and 95 is stored as 95.0.
		assertEquals(1, saved.size());
		assertEquals(95.0, saved.get(0).getTotalScore(), 0);
	}
}
