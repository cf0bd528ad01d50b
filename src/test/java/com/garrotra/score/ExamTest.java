/*
 * Runs the test mode from the chooser to the result screen and the wrong books on the server. Each
 * question shown is answered by looking up its text in the bundled database. The static helpers
 * answer, toBook and name each drive one question or one dialog, and other tests can reuse them.
 * result builds a result screen straight from an intent, so book handling can be checked without
 * answering questions. One test deletes answers in the database file to check that broken
 * questions cannot be answered.
 */
package com.garrotra.score;

import static com.garrotra.score.PracticeTest.pick;
import static com.garrotra.score.PracticeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Answer;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.utils.Preferences;
import com.garrotra.score.view.ChooseActivity;
import com.garrotra.score.view.SolveExamActivity;
import com.garrotra.score.view.TestExamActivity;
import com.garrotra.score.view.TestResultActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The test, from Main's test button to the score on the server and the wrong book. */
public class ExamTest extends AppTestBase {

	/** Picks the right (or the first wrong) answer of the 三年级 数学 question shown, by the bundled DB. */
	static void answer(Activity a, boolean right) {
		// Matches the question text shown against up to 100 exams of grade 4, subject 2. For the
		// match, it checks the radio of the first of its first four answers whose right flag
		// equals right; for example, right=false picks the first wrong answer.
		String shown = text(a, R.id.exam_context);
		ArrayList<Exam> all = Application.dbHelper.getExamById(4, 2, 100, 0);
		for (Exam e : all) {
			if (e.getEname().equals(shown)) {
				ArrayList<Answer> answers = Application.dbHelper.getAnswerByExamId(e.getEid());
				for (int i = 0; i < 4; i++) {
					if ((answers.get(i).getIsRight() == 1) == right) {
						((RadioButton) ((RadioGroup) a.findViewById(R.id.value_radioGroup)).getChildAt(i)).setChecked(true);
						break;
					}
				}
			}
		}
		// Next is pressed even if no question matched and nothing was checked.
		a.findViewById(R.id.next_button).performClick();
	}

	ArrayList<Wrongbook> books(Userinfo user) throws Throwable {
		return new ApiImpl().wrongBookList(user.getUserId());
	}

	/** Presses the wrong-book button and picks row pos of the book list. */
	static void toBook(TestResultActivity r, int pos) {
		pick(r.findViewById(R.id.wb_button), pos);
	}

	/** Types name into the book name dialog and confirms. */
	static void name(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the positive button runs before the caller
		// checks toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void testSavesScoreShowsResultAndFillsNewWrongBook() throws Throwable {
		Userinfo user = signIn("pupil");
		ChooseActivity c = PracticeTest.choose(R.id.test_button);
		assertFalse(c.findViewById(R.id.number_EditText).isEnabled());
		PracticeTest.fill(c, 0, 1, "10"); // 三年级 数学
		TestExamActivity t = Robolectric.buildActivity(TestExamActivity.class, nextStarted()).setup().get();
		t.findViewById(R.id.next_button).performClick();
		assertEquals("你还没有选择答案！", ShadowToast.getTextOfLatestToast());
		// The first 7 answers are right and the last 3 wrong, so the saved total is 70.
		for (int i = 0; i < 10; i++) {
			assertEquals("第" + (i + 1) + "题", text(t, R.id.exam_num));
			answer(t, i < 7);
		}
		// The result intent is taken right after the tenth answer, before the server is asked for
		// the saved test score.
		Intent next = nextStarted();
		assertEquals(70.0, new ApiImpl().getScoreMap(user.getUserId(), 4, 2, "", "").get("testScore").get(0).getTotalScore(), 0);

		TestResultActivity r = Robolectric.buildActivity(TestResultActivity.class, next).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("70分", text(r, R.id.score_TextView));
		// Marks are per question: question 7 holds the last right answer and question 8 the first
		// wrong one.
		assertEquals(R.drawable.num_right, shadowOf(r.findViewById(R.id.num7).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.num_wrong, shadowOf(r.findViewById(R.id.num8).getBackground()).getCreatedFromResId());
		r.findViewById(R.id.num8).performClick();
		SolveExamActivity s = Robolectric.buildActivity(SolveExamActivity.class, nextStarted()).setup().get();
		assertEquals("第8题", text(s, R.id.exam_num));
		assertEquals("测   试", text(s, R.id.titleTextView));
		RadioGroup g = s.findViewById(R.id.value_radioGroup);
		// The solve screen opened from question 8 marks the chosen answer as wrong.
		assertEquals(R.drawable.num_wrong, PracticeTest.mark(g.findViewById(g.getCheckedRadioButtonId())));

		toBook(r, 0); // the only row: a new book
		// An empty book name is refused with a toast, so the book list has to be opened again.
		name("");
		assertEquals("请输入错题本名！", ShadowToast.getTextOfLatestToast());
		toBook(r, 0);
		name("第一本");
		waitFor(() -> "加入错题本成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第一本", books(user).get(0).getBookTitle());
		// The new book holds the three wrong questions, 8 to 10.
		assertEquals(3, (int) books(user).get(0).getHasSet());
	}

	@Test
	public void questionsWithoutFourAnswersCannotBeAnswered() throws Throwable {
		signIn("pupil");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Preferences.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		// Removes every wrong answer of grade 4, subject 2 from the database file, so each of
		// those questions keeps fewer than four answers.
		db.execSQL("delete from answer where isRight = 0 and eId in (select eId from exam where eGradeId = 4 and eSubjectId = 2)");
		db.close();
		ChooseActivity c = PracticeTest.choose(R.id.test_button);
		PracticeTest.fill(c, 0, 1, "10");
		TestExamActivity t = Robolectric.buildActivity(TestExamActivity.class, nextStarted()).setup().get();
		// The test screen reports bad data and hides the answer group.
		assertEquals("数据异常！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, t.findViewById(R.id.value_radioGroup).getVisibility());
		c = PracticeTest.choose(R.id.topic_button);
		PracticeTest.fill(c, 0, 1, "10");
		SolveExamActivity s = Robolectric.buildActivity(SolveExamActivity.class, nextStarted()).setup().get();
		// The practice screen reached through the topic button hides its answers too.
		assertEquals(View.GONE, s.findViewById(R.id.value_radioGroup).getVisibility());
	}

	/** A result screen of three questions of 三年级 数学, right as given. */
	TestResultActivity result(boolean... rights) {
		// Builds the result intent by hand: score 33, the first three exams of grade 4, subject 2,
		// the given right flags, and no selected answers (all zero).
		Intent i = new Intent(app, TestResultActivity.class).putExtra("testType", "test").putExtra("totalScore", 33)
				.putExtra("examList", Application.dbHelper.getExamById(4, 2, 3, 0)).putExtra("isRights", rights)
				.putExtra("selectNums", new int[3]);
		TestResultActivity r = Robolectric.buildActivity(TestResultActivity.class, i).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The wait also accepts the case where no dialog has been shown at all.
		waitFor(() -> loading == null || !loading.isShowing());
		return r;
	}

	@Test
	public void wrongOnesGoToTheChosenBookThenToANewOne() throws Throwable {
		Userinfo user = signIn("pupil");
		// A book made beforehand puts the existing book at row 0 and the new-book row after it.
		new ApiImpl().addWrongBook(user.getUserId(), "旧本", null);
		TestResultActivity r = result(true, false, false);
		toBook(r, 0);
		// Counting toasts lets the test wait for each addition separately.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		toBook(r, 1); // a new book after the old one
		name("新本");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("加入错题本成功！", ShadowToast.getTextOfLatestToast());
		ArrayList<Wrongbook> books = books(user);
		assertEquals("新本", books.get(1).getBookTitle());
		// Each book receives the two wrong questions of the result.
		assertEquals(2, (int) books.get(0).getHasSet());
		assertEquals(2, (int) books.get(1).getHasSet());

		result(true, true, true).findViewById(R.id.wb_button).performClick();
		// With every answer right, the book button shows a toast instead of opening the book list.
		assertEquals("你没有错题！", ShadowToast.getTextOfLatestToast());
	}
}
