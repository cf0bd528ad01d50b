/*
 * Tests the statistics screen. On creation it starts SelectTimeActivity, which asks for a subject
 * and a date range; its result is delivered back by hand, and the chart then shows three rows:
 * test, PK and entered scores for that subject. The first test reaches statistics from the
 * personal page and uses today's date with no end date. The second test picks February dates in
 * 2012 and 2013 to check month lengths, the begin-before-end rule, and a range that leaves out
 * today's score. It then checks how Back on a repeated or first selection affects the statistics
 * screen.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.view.MyScoreActivity;
import com.garrotra.score.view.SelectTimeActivity;
import com.garrotra.score.view.StatisticsActivity;
import com.garrotra.score.weight.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page → statistics: a subject and dates, then that subject's scores of each kind. */
public class StatisticsTest extends AppTestBase {

	@Test
	public void scoresOfSubjectAndTimeFromMyPage() throws Throwable {
		Userinfo user = signIn("st");
		ApiImpl api = new ApiImpl();
		// The last argument sets the kind of score: kind 0 appears as 录入 (95), kind 1 as 测试 (80),
		// kind 2 as PK (60).
		api.saveScore(user.getUserId(), 4, 2, 95, 0);
		api.saveScore(user.getUserId(), 4, 2, 80, 1);
		api.saveScore(user.getUserId(), 4, 2, 60, 2);
		api.saveScore(user.getUserId(), 4, 1, 70, 1); // another subject
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		my.findViewById(R.id.statistics_TextView).performClick();
		StatisticsActivity stat = Robolectric.buildActivity(StatisticsActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		// StatisticsActivity asks for the range as soon as it is created; this intent is answered
		// below.
		Intent ask = shadowOf(stat).getNextStartedActivity();
		SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class, ask).setup().get();
		select.findViewById(R.id.confirm_Button).performClick();
		assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());
		// the picker starts on today, whose year it reaches; no end date: up to now
		select.findViewById(R.id.beginTime_TextView).performClick();
		// Confirming the picker without moving it keeps today's date.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
		String today = StringUtil.getNowTime("yyyy-MM-dd");
		assertEquals(today, text(select, R.id.beginTime_TextView));
		select.findViewById(R.id.confirm_Button).performClick();
		assertEquals("请选择科目！", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.subject_TextView).performClick();
		// Idling lays out the rows before the click.
		shadowOf(Looper.getMainLooper()).idle(); // the rows are laid out
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ListView)).performItemClick(null, 1, 1);
		assertEquals("数学", text(select, R.id.subject_TextView));
		select.findViewById(R.id.confirm_Button).performClick();
		// With a date and a subject set, confirm finishes the activity with a result.
		assertTrue(select.isFinishing());
		// The result has to be delivered by hand; nothing passes it between the two activities.
		shadowOf(stat).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		LinearLayout chart = (LinearLayout) stat.findViewById(R.id.chart_Layout);
		waitFor(() -> chart.getChildCount() == 3);
		// The score of 70 in the other subject is left out; only the subject chosen as row 1 is
		// shown.
		assertEquals("测试成绩：\n" + today + "    80.0", ((TextView) chart.getChildAt(0)).getText().toString());
		assertEquals("PK成绩：\n" + today + "    60.0", ((TextView) chart.getChildAt(1)).getText().toString());
		assertEquals("录入成绩：\n" + today + "    95.0", ((TextView) chart.getChildAt(2)).getText().toString());
	}

	@Test
	public void datesFollowTheCalendarAndBoundTheScores() throws Throwable {
		Userinfo user = signIn("sd");
		// This score is dated today, after the 2012 range chosen below, so it must not appear.
		new ApiImpl().saveScore(user.getUserId(), 4, 2, 95, 0); // today: after the chosen range
		StatisticsActivity stat = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		Intent ask = shadowOf(stat).getNextStartedActivity();
		SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class, ask).setup().get();
		select.findViewById(R.id.subject_TextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ListView)).performItemClick(null, 1, 1);
		// Day index 30 is day 31, which 2013 limits to 02-28.
		pick(select, R.id.beginTime_TextView, 1, 30); // 2013: February has 28 days
		assertEquals("2013-02-28", text(select, R.id.beginTime_TextView));
		// Day index 28 is day 29, which exists in the leap year 2012.
		pick(select, R.id.endTime_TextView, 0, 28); // 2012: a leap year
		assertEquals("2012-02-29", text(select, R.id.endTime_TextView));
		select.findViewById(R.id.confirm_Button).performClick();
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		// Indices 0 and 0 give 2012-02-01, before the end date, so confirm succeeds.
		pick(select, R.id.beginTime_TextView, 0, 0);
		select.findViewById(R.id.confirm_Button).performClick();
		shadowOf(stat).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		LinearLayout chart = (LinearLayout) stat.findViewById(R.id.chart_Layout);
		waitFor(() -> chart.getChildCount() == 3);
		// The entered-scores row has no score inside the range.
		assertEquals("录入成绩：暂无成绩", ((TextView) chart.getChildAt(2)).getText().toString());
		// a tap on the chart asks again; Back there keeps the chart, Back on the first ask leaves it too
		chart.performClick();
		select = Robolectric.buildActivity(SelectTimeActivity.class, shadowOf(stat).getNextStartedActivity()).setup().get();
		select.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(select.isFinishing());
		// Back on a repeated selection closes only that selection and keeps the chart.
		assertFalse(stat.isFinishing());
		Robolectric.buildActivity(SelectTimeActivity.class, ask).setup().get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Back on a selection built from the first intent closes the statistics screen as well.
		assertTrue(stat.isFinishing());
	}

	/** Picks year (index from 2012), February and day (index from 1) in the date picker of a field. */
	private static void pick(Activity a, int field, int year, int day) {
		// Android prepares a managed dialog on each show, where onPrepareDialog drops the picker;
		// Robolectric's showDialog prepares it only when made: drop it as that would
		a.removeDialog(0);
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(day);
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(year);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(1);
		// Confirming writes the picked date into the field that opened the picker.
		d.findViewById(R.id.btn_datetime_sure).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
