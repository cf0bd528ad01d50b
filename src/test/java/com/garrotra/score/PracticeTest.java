/*
 * Tests the practice flow: Main's topic button opens the chooser, and fill() picks rows in the
 * grade and subject list dialogs, types a count and presses next. SolveExamActivity then shows the
 * questions one at a time. A wrong choice is marked and locks the options, and the solution can be
 * revealed. Finishing stores progress in the "cache_exam" property under a key per grade and
 * subject, so a later practice of the same pair resumes from there. The static helpers are shared
 * with PkTest.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrotra.score.utils.Utils;
import com.garrotra.score.view.ChooseActivity;
import com.garrotra.score.view.MainActivity;
import com.garrotra.score.view.SolveExamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Practice, from Main's topic button through the chooser to the questions in order. */
public class PracticeTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks view and picks row pos of the list dialog it opens. */
	static void pick(View view, int pos) {
		view.performClick();
		// The list dialog is the latest dialog, and performItemClick needs no row view, so no
		// layout is needed.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ListView);
		list.performItemClick(null, pos, pos);
	}

	/** Opens the chooser from one of Main's buttons. */
	static ChooseActivity choose(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		// The chooser is built from the intent Main started, so it receives the extra that tells
		// the buttons apart.
		return Robolectric.buildActivity(ChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Fills the chooser (rows of the grade and subject dialogs, count) and presses next. */
	static void fill(ChooseActivity c, int grade, int subject, String count) {
		pick(c.findViewById(R.id.grade_EditText), grade);
		pick(c.findViewById(R.id.subject_arrow), subject);
		((EditText) c.findViewById(R.id.number_EditText)).setText(count);
		c.findViewById(R.id.next_button).performClick();
	}

	SolveExamActivity practise(int grade, int subject, String count) {
		ChooseActivity c = choose(R.id.topic_button);
		fill(c, grade, subject, count);
		return Robolectric.buildActivity(SolveExamActivity.class, nextStarted()).setup().get();
	}

	static int mark(RadioButton b) {
		// Returns the resource id the button's drawable was created from, which tells the right
		// mark from the wrong one.
		return shadowOf(b.getButtonDrawable()).getCreatedFromResId();
	}

	@Test
	public void practiceShowsQuestionsInOrderWithMarksAndSolution() throws Throwable {
		signIn("pupil");
		ChooseActivity c = choose(R.id.topic_button);
		// Next with nothing filled in stops at the first missing field, the grade.
		c.findViewById(R.id.next_button).performClick();
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		fill(c, 0, 1, "3"); // 三年级 (the user's grade comes first), 数学
		Intent next = nextStarted();
		// Row 0, the user's own grade 三年级, becomes gradeId 4 in the intent.
		assertEquals(4, next.getIntExtra("gradeId", 0));
		SolveExamActivity s = Robolectric.buildActivity(SolveExamActivity.class, next).setup().get();
		assertEquals("第1题", text(s, R.id.exam_num));
		assertEquals("看图计算：3×7=？", text(s, R.id.exam_context));
		s.findViewById(R.id.next_button).performClick();
		assertEquals("你还没有选择答案！", ShadowToast.getTextOfLatestToast());

		RadioButton wrong = s.findViewById(R.id.value_one), right = s.findViewById(R.id.value_four);
		// Choosing a wrong answer marks it at once and disables the other options, the right one
		// included.
		wrong.setChecked(true); // 22
		assertEquals(R.drawable.num_wrong, mark(wrong));
		assertFalse(right.isEnabled());
		// Revealing the solution marks the right option and shows the explanation.
		s.findViewById(R.id.show_solve).performClick();
		assertEquals(R.drawable.num_right, mark(right));
		assertEquals(View.VISIBLE, s.findViewById(R.id.solve_way).getVisibility());
		assertEquals("解题思路：3×7=21，所以答案是21。", text(s, R.id.solve_way));

		s.findViewById(R.id.next_button).performClick();
		assertEquals("计算：4×4=？", text(s, R.id.exam_context));
		// Revealing the answer counts as answering, so next moves on without a choice.
		s.findViewById(R.id.show_result).performClick();
		s.findViewById(R.id.next_button).performClick();
		assertEquals("第3题", text(s, R.id.exam_num));
		((RadioButton) s.findViewById(R.id.value_two)).setChecked(true);
		s.findViewById(R.id.next_button).performClick();
		assertEquals("恭喜你完成了本次做题！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The progress is read back from the key built from grade id 4 and subject 2, the one a
		// later practice of the same pair resumes from.
		assertEquals("4203", Utils.getProperty(s, "cache_exam", "fromId4&2"));
	}

	@Test
	public void practiceResumesPerGradeAndSubjectAndRefusesEarlyEnglish() throws Throwable {
		// With grade 1 the chooser lists every grade, so the row indices shift: row 3 is 三年级 and
		// row 2 is 二年级.
		signIn("pupil").setGradeId(1); // every grade from 学前班 on
		SolveExamActivity s = practise(3, 1, "10"); // 三年级 数学
		((RadioButton) s.findViewById(R.id.value_one)).setChecked(true);
		s.findViewById(R.id.next_button).performClick();
		((RadioButton) s.findViewById(R.id.value_one)).setChecked(true);
		// One question answered and the next only chosen: a new practice of the same grade and
		// subject resumes from the stored position, while other pairs start from their own
		// positions.
		assertEquals("计算：5×9=？", text(practise(3, 1, "10"), R.id.exam_context));
		assertEquals("“新”的反义词是哪一个？", text(practise(3, 0, "10"), R.id.exam_context));
		assertEquals("计算：23+7=？", text(practise(2, 1, "10"), R.id.exam_context));

		ChooseActivity c = choose(R.id.topic_button);
		fill(c, 2, 2, "10"); // 二年级 英语
		assertEquals("抱歉，三年级才有英语哟！", ShadowToast.getTextOfLatestToast());
		fill(c, 3, 2, "0");
		assertEquals("题目数量必须大于0", ShadowToast.getTextOfLatestToast());
		// The count exceeds 2147483647, the largest int, so it cannot be parsed and is refused as
		// invalid.
		fill(c, 3, 2, "99999999999");
		assertEquals("请输入正确的题目数量", ShadowToast.getTextOfLatestToast());
		// None of the refused fills started an activity, so the queue is empty.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
