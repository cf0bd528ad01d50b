/*
 * Drives the wrong-book screens end to end against the test server. It creates, renames,
 * re-pictures and deletes books, and adds, edits, pages through and deletes questions. Camera,
 * gallery and crop results are fed back by hand through the shadow activities. Each step clicks
 * real views and hands the next started intent to an activity the test builds itself. It then
 * checks both the adapter on screen and the server's own records, read through ApiImpl. The
 * helpers fake picture sources and menus: bitmap makes a red square, crop answers the pick and
 * crop requests, longPress opens a row's menu, and assertServed fetches an uploaded picture.
 */
package com.garrotra.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.pojo.Wrongset;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.view.MyScoreActivity;
import com.garrotra.score.view.SolveExamActivity;
import com.garrotra.score.view.WnewBookActivity;
import com.garrotra.score.view.WrongBookActivity;
import com.garrotra.score.view.WrongInfoActivity;
import com.garrotra.score.view.WrongSetActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wrong books and their questions, kept on the server with pictures. */
public class WrongBookTest extends AppTestBase {

	/**
	 * Calls the server directly, outside the screens. It seeds books and questions and reads back
	 * what the screens saved.
	 */
	private final ApiImpl api = new ApiImpl();

	@Before
	public void screen() {
		app.getGlobalData().setScreenWidth(320); // as Welcome sets it: pictures of 70 (books), 90 (questions)
	}

	@Test
	public void booksAndQuestionsFromMyPage() throws Throwable {
		// Registered before any activity runs, so the camera steps below find a provider under the
		// authority media.
		Robolectric.setupContentProvider(Media.class, "media");
		Userinfo user = signIn("wb");
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// Robolectric only records the started intent. The test builds WrongBookActivity from that
		// intent itself, and every later screen is opened the same way.
		my.findViewById(R.id.wrong_TextView).performClick();
		WrongBookActivity books = Robolectric.buildActivity(WrongBookActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		ListView list = (ListView) books.findViewById(R.id.book_ListView);

		// a new book: an empty title is refused; then a title and a gallery picture, cropped
		books.findViewById(R.id.friendBtn).performClick();
		// Kept so the add screen's result can later be delivered against this same request.
		Intent add = shadowOf(books).getNextStartedActivity();
		WnewBookActivity nb = Robolectric.buildActivity(WnewBookActivity.class, add).setup().get();
		nb.findViewById(R.id.confirm_Button).performClick();
		assertEquals("请输入错题本名称！", ShadowToast.getTextOfLatestToast());
		((EditText) nb.findViewById(R.id.bookTitle_EditText)).setText("数学错题");
		nb.findViewById(R.id.bookPic_ImageView).performClick();
		// Item 1 of the picture menu is the gallery. The crop helper then answers with a file URI
		// and with a cropped 150 by 150 bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		crop(nb, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		nb.findViewById(R.id.confirm_Button).performClick();
		waitFor(nb::isFinishing);
		assertEquals("创建错题本成功！", ShadowToast.getTextOfLatestToast());
		// The list is not told about the new book until this RESULT_OK arrives, which is why the
		// count of 1 is awaited only afterwards.
		shadowOf(books).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Read straight from the server, so the check does not depend on what the adapter holds. A
		// fresh user has just this book at index 0.
		Wrongbook book = api.wrongBookList(user.getUserId()).get(0);
		assertEquals("数学错题", book.getBookTitle());
		// The picture must be an upload URL that serves bytes, which proves the cropped bitmap
		// really reached the server.
		assertServed(book.getBookSrc());
		ImageView pic = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.book_ImageView);
		waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 70); // downloaded, sized

		// open the book and add a question: an empty title is refused; then text and a camera picture
		list.performItemClick(null, 0, 0);
		// Position 0 is the book just created; its intent opens WrongSetActivity.
		Intent open = shadowOf(books).getNextStartedActivity();
		WrongSetActivity set = Robolectric.buildActivity(WrongSetActivity.class, open).setup().get();
		ListView wrongs = (ListView) set.findViewById(R.id.wrong_ListView);
		set.findViewById(R.id.friendBtn).performClick();
		Intent addQ = shadowOf(set).getNextStartedActivity();
		WrongInfoActivity info = Robolectric.buildActivity(WrongInfoActivity.class, addQ).setup().get();
		info.findViewById(R.id.save_button).performClick();
		assertEquals("请输入题目！", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.wTitle_EditText)).setText("分数加法");
		((EditText) info.findViewById(R.id.wContent_EditText)).setText("1/2+1/3=5/6");
		info.findViewById(R.id.wPic_ImageView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(info).getNextStartedActivity();
		// The camera result carries no data intent. The activity therefore has to find the picture
		// by this fixed file name alone.
		ImageUtil.saveBitmapToSDcard(GlobalData.IMAGE_FILE_PATH, bitmap()).renameTo(
				new File(GlobalData.IMAGE_FILE_PATH, "score_image.jpg")); // what the camera writes
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		info.findViewById(R.id.save_button).performClick();
		waitFor(info::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(set).receiveResult(addQ, Activity.RESULT_OK, null);
		waitFor(() -> wrongs.getAdapter().getCount() == 3); // header, one question, footer
		// Position 1 is the first question, because position 0 is the header row.
		assertEquals("分数加法", text(wrongs.getAdapter().getView(1, null, wrongs), R.id.wTitle_TextView));
		// Page 0 of size 10 from the server; the book holds only this question.
		Wrongset q = api.wrongSetList(book.getBookId(), 0, 10).get(0);
		assertEquals("1/2+1/3=5/6", q.getWcontent());
		assertServed(q.getWsrc());

		// back on the list: the server refuses to delete a book that holds a question
		longPress(list, 0, 2);
		// Waited for rather than asserted at once. The row was loaded before the question existed,
		// so its count is 0 and the refusal has to come back from the server's delete call. In
		// bookDeleteAndRenameChecks the loaded count refuses at once instead.
		waitFor(() -> "该错题本有错题集！请保证该错题本是空的。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api.wrongBookList(user.getUserId()).size());
		// rename it, then a camera picture, cropped
		longPress(list, 0, 0);
		// In a book's long-press menu, item 0 renames, item 1 sets a new picture and item 2
		// deletes; the rename dialog's view is the EditText itself.
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("语文错题");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "语文错题".equals(((Wrongbook) list.getAdapter().getItem(0)).getBookTitle()));
		// Records the first book's picture URL each time the adapter reports a change. This
		// catches the URL the list shows right after the new picture is saved.
		ArrayList<String> shown = new ArrayList<String>();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				shown.add(((Wrongbook) list.getAdapter().getItem(0)).getBookSrc());
			}
		});
		// Item 1 then item 0 means a new picture from the camera; crop answers the camera with no
		// data and then the crop.
		longPress(list, 0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		crop(books, null);
		// the saved picture shows under the app's server address (its file is in the image cache)
		waitFor(() -> !shown.isEmpty());
		// The URL is passed as the failure message, so an unexpected address shows in the report.
		assertTrue(shown.get(0), shown.get(0).startsWith(ApiImpl.GET_API + GlobalData.IMAGE_FILE_PATH));
		ImageView pic2 = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.book_ImageView);
		waitFor(() -> ((BitmapDrawable) pic2.getDrawable()).getBitmap().getWidth() == 70);
		Wrongbook now = api.wrongBookList(user.getUserId()).get(0);
		assertEquals("语文错题", now.getBookTitle());
		// Each upload is stored under a new name built from the time and a counter. The replaced
		// picture therefore has a different URL, while the title keeps the rename.
		assertNotEquals(book.getBookSrc(), now.getBookSrc());
		assertServed(now.getBookSrc());
	}

	@Test
	public void questionListPagesOpensAndDeletes() throws Throwable {
		Userinfo user = signIn("ws");
		Wrongset w = new Wrongset();
		w.setBookId(api.addWrongBook(user.getUserId(), "另一本", null)); // book 1, as the user id
		w.setEid(0);
		w.setWtitle("另一本的题");
		api.addWrongSet(w, null); // stays out of the other book's pages
		int bookId = api.addWrongBook(user.getUserId(), "练习", null);
		w.setBookId(bookId);
		w.setEid(4201); // a question of a test: grade 4, subject 2
		w.setWtitle("测试错题");
		api.addWrongSet(w, null);
		w.setEid(0);
		// Eleven typed-in questions plus the test question make twelve. That is more than one page
		// of ten, so the footer has a second page to load.
		for (int i = 1; i <= 11; i++) {
			w.setWtitle("错题" + i);
			api.addWrongSet(w, null);
		}
		WrongSetActivity set = Robolectric.buildActivity(WrongSetActivity.class,
				new Intent().putExtra("bookId", bookId)).setup().get();
		ListView list = (ListView) set.findViewById(R.id.wrong_ListView);
		waitFor(() -> list.getAdapter().getCount() == 12); // header, 10 questions, footer
		// the footer loads the next page of this book
		((View) set.findViewById(R.id.rectangleProgressBar).getParent()).performClick();
		// The second page adds the two remaining questions: 12 + 2 = 14 rows.
		waitFor(() -> list.getAdapter().getCount() == 14);
		// the test question: subject and grade from the bundled DB, opens in the solver
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("数学", text(row, R.id.subject_TextView));
		assertEquals("三年级", text(row, R.id.grade_TextView));
		row.findViewById(R.id.wTitle_TextView).performClick();
		Intent solve = shadowOf(set).getNextStartedActivity();
		// For a saved test question the set screen starts the solver with showType 2 and the
		// question as the only element of examList.
		assertEquals(2, solve.getIntExtra("showType", 0));
		Exam exam = ((ArrayList<Exam>) solve.getSerializableExtra("examList")).get(0);
		assertEquals(4201, (int) exam.getEid());
		SolveExamActivity solver = Robolectric.buildActivity(SolveExamActivity.class, solve).setup().get();
		assertEquals(exam.getEname(), text(solver.getWindow().getDecorView(), R.id.exam_context));
		// a typed-in question
		row = list.getAdapter().getView(2, null, list);
		// Row 2 is the first typed-in question. With eid 0 the server finds no exam and stores
		// subject 0, so the row shows a fixed label instead of a subject.
		assertEquals("录入错题", text(row, R.id.subject_TextView));
		row.findViewById(R.id.delW_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 13 rows: the header, the footer and the eleven questions left of the twelve loaded.
		waitFor(() -> list.getAdapter().getCount() == 13);
		// The set screen reports RESULT_OK after a deletion, so the screen that opened it can tell
		// the book changed.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// A page size of 0 means no limit on the server, so this counts every question in the
		// book: 12 added, 1 deleted.
		assertEquals(11, api.wrongSetList(bookId, 0, 0).size());
		// refresh: the first page again
		list.getAdapter().getView(0, null, list).performClick();
		// The header row at position 0 reloads from the first page, so only ten questions show
		// again: 12 rows.
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void bookDeleteAndRenameChecks() throws Throwable {
		Userinfo user = signIn("wd");
		// Added first, so the empty book sits at position 0, since the server lists books by id.
		api.addWrongBook(user.getUserId(), "空本", null);
		Wrongset w = new Wrongset();
		w.setBookId(api.addWrongBook(user.getUserId(), "有题", null));
		w.setEid(0);
		w.setWtitle("题");
		api.addWrongSet(w, null);
		WrongBookActivity books = Robolectric.buildActivity(WrongBookActivity.class).setup().get();
		ListView list = (ListView) books.findViewById(R.id.book_ListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The count comes from the server's hasSet column, the number of questions in the book.
		assertEquals("(1)", text(list.getAdapter().getView(1, null, list), R.id.wrongNum_TextView));
		longPress(list, 1, 2); // the list counts its question: refused at once
		assertEquals("该错题本有错题集！请保证该错题本是空的。", ShadowToast.getTextOfLatestToast());
		// Rename with nothing typed: the app refuses it before asking the server.
		longPress(list, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs everything the click posted to the main looper, so the toast is up before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入错题本名！", ShadowToast.getTextOfLatestToast());
		// Deleting the empty book succeeds on the server, leaving only the book that holds a
		// question.
		longPress(list, 0, 2);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("有题", ((Wrongbook) list.getAdapter().getItem(0)).getBookTitle());
		assertEquals(1, api.wrongBookList(user.getUserId()).size());
	}

	@Test
	public void questionEditedViewedAndPictureRemoved() throws Throwable {
		Userinfo user = signIn("we");
		Wrongset w = new Wrongset();
		w.setBookId(api.addWrongBook(user.getUserId(), "本", null));
		w.setEid(0);
		w.setWtitle("旧题");
		w.setWcontent("旧内容");
		// The question is stored with a picture, so the edit screen has one to fetch, show large
		// and send again.
		api.addWrongSet(w, ImageUtil.saveBitmapToSDcard(GlobalData.SDCARD_PATH, bitmap()));
		WrongSetActivity set = Robolectric.buildActivity(WrongSetActivity.class,
				new Intent().putExtra("bookId", (int) w.getBookId())).setup().get();
		ListView list = (ListView) set.findViewById(R.id.wrong_ListView);
		// The header, the one question and the footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.wTitle_TextView).performClick();
		Intent edit = shadowOf(set).getNextStartedActivity();
		WrongInfoActivity info = Robolectric.buildActivity(WrongInfoActivity.class, edit).setup().get();
		assertEquals("旧内容", ((EditText) info.findViewById(R.id.wContent_EditText)).getText().toString());
		String src = ((Wrongset) edit.getSerializableExtra("wrongset")).getWsrc();
		// The cache file is named after the last path segment of the picture URL.
		File cached = new File(GlobalData.IMAGE_FILE_PATH, src.substring(src.lastIndexOf('/') + 1));
		waitFor(cached::exists); // the picture is fetched into the cache
		// view it large
		info.findViewById(R.id.wPic_ImageView).performClick();
		// Item 2 of the picture menu shows the picture large in a popup, which the shadow
		// application records.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(((ImageView) pop.getContentView().findViewById(R.id.big_ImageView)).getDrawable() instanceof BitmapDrawable);
		// a new title; the picture is sent again
		((EditText) info.findViewById(R.id.wTitle_EditText)).setText("新题");
		info.findViewById(R.id.save_button).performClick();
		waitFor(info::isFinishing);
		Wrongset q = api.wrongSetList(w.getBookId(), 0, 10).get(0);
		assertEquals("新题", q.getWtitle());
		// The edit screen uploads the picture again on every save. The stored picture therefore
		// gets a new URL even though it was not changed.
		assertNotEquals(src, q.getWsrc());
		assertServed(q.getWsrc());
		// again: a gallery picture shows, then the picture is removed
		info = Robolectric.buildActivity(WrongInfoActivity.class, new Intent().putExtra("wrongset", q)).setup().get();
		// A fresh edit screen built straight from the saved question, passed under the same
		// wrongset extra the list uses.
		ImageView pic = (ImageView) info.findViewById(R.id.wPic_ImageView);
		pic.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Uri picked = Uri.fromFile(ImageUtil.saveBitmapToSDcard(GlobalData.SDCARD_PATH, bitmap()));
		// Answers the gallery pick with a file URI. Unlike a book picture, a question picture goes
		// through no crop step, so it is shown at once.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		// The 150-pixel bitmap is shown scaled to 90 pixels wide.
		assertEquals(90, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		pic.performClick();
		// Item 3 removes the picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		info.findViewById(R.id.save_button).performClick();
		waitFor(info::isFinishing);
		// The save sends no file, which the server stores as an empty picture path.
		assertEquals("", api.wrongSetList(w.getBookId(), 0, 10).get(0).getWsrc());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void longPress(ListView list, int pos, int item) {
		// consumed, so the tap ending the long press opens no book
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos));
		// The listener is called directly with a null row view and the position as id. The latest
		// dialog is then the menu this long press opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The device's media scanner, which the camera intent's file URI goes through. */
	public static class Media extends ContentProvider {
		/**
		 * Every operation gives an empty or null result and stores nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Bitmap bitmap() {
		// A 150 by 150 solid red square, wider than both display widths, so the scaling to 70 and
		// 90 can be checked.
		Bitmap bm = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		return bm;
	}

	/** Answers the camera or gallery intent the activity started, then the crop with a bitmap. */
	private void crop(Activity a, Intent pick) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The pick is answered first, with the file URI for the gallery or null for the camera,
		// before any crop request exists.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, pick);
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The activity must ask for a crop after the pick; any other next intent fails here.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped picture comes back as a bitmap in the data extra, not as a file.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
	}

	/**
	 * Checks that the URL lies under the server's upload path and that fetching it gives a
	 * non-empty body. A file the server lacks gets a 404, and openStream then throws.
	 */
	private void assertServed(String url) throws Exception {
		assertTrue(url, url.startsWith(server.getBaseUrl() + "upload/"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
