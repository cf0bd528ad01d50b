/*
 * Shows the user's books in a list loaded from the server, and lets the user open one, add one, or
 * rename, re-picture or delete one from a long-press menu. MainTask fills the shared bookList,
 * which the adapter, the menu and the other tasks all index; posItem, set on long press, picks the
 * entry the menu acts on. Rename and picture changes both go through UpdateBookTask, which sends
 * the bookTitle and file fields and then resets them; deletion goes through DelBookTask.
 * Successful returns from the add and open screens, and from a finished crop, reload the list
 * through MainTask.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.BookAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 错题本列表
 */
public class WrongBookActivity extends Activity {
	private ManagerTask managerTask;
	private GlobalData globalData;
	private Userinfo userinfo;// 用户对象

	private TextView titleTextView;// 标题
	private Button addButton;// 增加一个错题本按钮

	private ListView bookListView;// 错题本列表
	private BookAdapter bookAdapter;// 错题本列表适配器
	/**
	 * Null until MainTask first assigns it; the adapter is given this same list, so row positions
	 * and list indexes match.
	 */
	private ArrayList<Wrongbook> bookList;// 错题本集合
	/**
	 * Last book touched: set by an item click, by the delete menu entry and by updateBook, and
	 * read by delBook.
	 */
	private Wrongbook book;// 错题本
	/**
	 * Row of the last long press, read later by the menu, DelBookTask and UpdateBookTask when they
	 * run.
	 */
	private int posItem = 0;

	private MainTask mainTask;
	private DelBookTask delTask;
	private UpdateBookTask updateTask;

	/**
	 * Kept apart from 0, 1 and 2, which are used for camera, gallery and crop, so onActivityResult
	 * can tell the results apart.
	 */
	private static final int REQUEST_CODE = 3; // 请求码

	private static final int DIALOG_BOOK_LIST = 0;// 错题本操作菜单（重命名、设置图片、删除）
	private static final int DIALOG_CHOOSE_IMAGE = 1;// 弹出提示框，修改图片

	private File file;// 裁剪后保存的图片文件
	/**
	 * An empty title means the book keeps its name; UpdateBookTask sends it as is and resets it to
	 * "" afterwards.
	 */
	private String bookTitle = "";
	private Dialog dialog;
	private String iamgeSDCardUrl = GlobalData.SDCARD_PATH + File.separator
			+ "image_cache" + File.separator + "score_image.jpg";// SD卡地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_book);

		init();// 初始化
		initData();// 初始化数据

	}

	/** 初始化 */
	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("WrongBookActivity", this);

		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		addButton = (Button) findViewById(R.id.friendBtn);

		bookListView = (ListView) findViewById(R.id.book_ListView);
	}

	/** 初始化数据 */
	public void initData() {
		titleTextView.setText("错题本");

		bookAdapter = new BookAdapter(this);
		bookListView.setAdapter(bookAdapter);
		bookListView.setOnItemClickListener(new ItemClickListener());
		bookListView.setOnItemLongClickListener(new ItemLongClickListener());

		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new MyOnClickListener());

		// First load of the list when the screen opens.
		mainTask = new MainTask(WrongBookActivity.this, R.string.load_msg,
				R.string.load_no_data);
		mainTask.execute();
	}

	/** 创建提示框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Used as the result for any id not handled by the switch.
		Dialog dialog1 = dialog;
		switch (id) {
		case DIALOG_BOOK_LIST:
			dialog1 = new AlertDialog.Builder(this).setTitle("错题本")
					.setItems(R.array.select_book_items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which indexes R.array.select_book_items: 0 renames, 1 sets
									// the picture, 2 deletes the book at posItem.
									if (which == 0) {
										final EditText renameEditText = new EditText(
												WrongBookActivity.this);
										new AlertDialog.Builder(
												WrongBookActivity.this)
												.setTitle("重命名")
												.setView(renameEditText)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																// The title is read only when OK is pressed; an
																// empty one gets a toast and no task is started.
																bookTitle = renameEditText
																		.getText()
																		.toString();

																if (StringUtil
																		.isEmpty(bookTitle)) {
																	Toast.makeText(
																			WrongBookActivity.this,
																			"请输入错题本名！",
																			Toast.LENGTH_LONG).show();
																} else {
																	// 修改错题本
																	updateTask = new UpdateBookTask(
																			WrongBookActivity.this,
																			R.string.submit_msg,
																			R.string.submit_fail);
																	// UpdateBookTask sends whatever file holds; it is
																	// reset to null after each update, so a plain rename
																	// sends no picture.
																	updateTask
																			.execute();
																}

															}
														}).setNegativeButton(
														"取消", null).show();
									} else if (which == 1) {
										// 设置图片
										showDialog(DIALOG_CHOOSE_IMAGE);
									} else if (which == 2) {
										// 删除错题本
										book = bookList.get(posItem);
										// A null count counts as empty, and a book with sets is
										// refused before any request; the server can still answer
										// "back".
										if (book.getHasSet() != null
												&& book.getHasSet() > 0) {
											Toast.makeText(
													WrongBookActivity.this,
													"该错题本有错题集！请保证该错题本是空的。",
													Toast.LENGTH_LONG).show();
										} else {
											delTask = new DelBookTask(
													WrongBookActivity.this,
													R.string.submit_msg,
													R.string.submit_fail);
											delTask.execute();
										}
									}

								}
							}).create();
			break;

		case DIALOG_CHOOSE_IMAGE:
			dialog1 = new AlertDialog.Builder(WrongBookActivity.this).setTitle(
					"设置图片").setItems(R.array.select_image_items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same request codes 0 and 1 as in WnewBookActivity; only the result
							// handling differs.
							if (which == 0) {
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								getImageByCamera.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri
												.fromFile(new File(
														iamgeSDCardUrl)));
								startActivityForResult(getImageByCamera, 0);

							} else if (which == 1) {
								Intent getImage = new Intent(
										Intent.ACTION_GET_CONTENT);
								getImage.addCategory(Intent.CATEGORY_OPENABLE);
								getImage.setType("image/*");
								startActivityForResult(getImage, 1);

							}
						}
					}).create();
			break;
		}

		return dialog1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				/** 拍好的照片保存在默认的SD卡目录，进入剪切程序 */
				File temp = new File(iamgeSDCardUrl);
				this.startPhotoZoom(Uri.fromFile(temp));
				break;
			case 1:
				/** 相册选择图片进行裁剪 */
				this.startPhotoZoom(data.getData());
				break;

			case 2:
				/** 图片裁剪完成以后回调 */
				if (data != null) {
					setPicToView(data);// 保存图片并提交修改
				}
			// Reached by returns from WnewBookActivity and WrongSetActivity, and also by case 2,
			// which has no break, so a finished crop both starts an update and reloads the list.
			case REQUEST_CODE:
				mainTask = new MainTask(WrongBookActivity.this,
						R.string.load_msg, R.string.load_no_data);
				mainTask.execute();
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 图片裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Crops 1:1 to 150×150 and returns the bitmap in the extras under "data"; request code 2
		// sends it to setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		/** 设置XY的裁剪比例 */
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/** 设置裁剪图片宽高 */
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪后的图片，并提交修改错题本图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			String path = GlobalData.IMAGE_FILE_PATH;// 设置图片存储路径
			Bitmap myBitmap = extras.getParcelable("data");// 获得数据的图片数据

			/** 保存临时文件 */
			file = ImageUtil.saveBitmapToSDcard(path, myBitmap);
			/**
			 * 修改错题本
			 */
			updateTask = new UpdateBookTask(WrongBookActivity.this,
					R.string.submit_msg, R.string.submit_fail);
			updateTask.execute();
		}
	}

	private class MainTask extends LoadingDialog<Void, String> {

		public MainTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String s = null;
			try {
				// The whole list is replaced; on WSError it keeps its old value and s stays null.
				bookList = getMyBookList();
				s = "ok";
			} catch (WSError e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String s) {

			// s is not checked, so after a failure the adapter gets the previous list, or null on
			// the first load.
			bookAdapter.setList(bookList);
			bookAdapter.notifyDataSetChanged();

		}

		/** 从服务器获得错题本列表 */
		public ArrayList<Wrongbook> getMyBookList() throws WSError {
			Api api = new ApiImpl();
			return api.wrongBookList(userinfo.getUserId());
		}

	}

	/** 删除错题本（执行删除 提示不能删除含有错题集的错题本） */
	private class DelBookTask extends LoadingDialog<Void, String> {

		public DelBookTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String s = null;
			try {
				// The server answer drives doStuffWithResult: "ok", "back" or "error"; null from a
				// WSError shows nothing.
				s = delBook();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String s) {
			if ("ok".equals(s)) {
				// Removing locally at posItem keeps the list in line with the server without
				// reloading it.
				bookList.remove(posItem);
				bookAdapter.setList(bookList);
				bookAdapter.notifyDataSetChanged();
			} else if ("back".equals(s)) {
				Toast.makeText(WrongBookActivity.this, "该错题本有错题集！请保证该错题本是空的。",
						Toast.LENGTH_LONG).show();
			} else if ("error".equals(s)) {
				Toast.makeText(WrongBookActivity.this, "删除错题本失败，请检查网络。",
						Toast.LENGTH_LONG).show();
			}
		}

		/** 网络删除错题本 */
		public String delBook() throws WSError {
			Api api = new ApiImpl();
			return api.delWrongBook(book.getBookId());
		}

	}

	/** 修改 */
	private class UpdateBookTask extends LoadingDialog<Void, String> {

		public UpdateBookTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String s = null;
			try {
				s = updateBook();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String s) {

			if ("ok".equals(s)) {
				// Both branches apply a non-empty title. With a picture, bookSrc is built from a
				// server address (ApiImpl.GET_API) plus the local path of the saved file.
				if (file == null) { // 如果file为空
					if (StringUtil.isNotEmpty(bookTitle)) {
						bookList.get(posItem).setBookTitle(bookTitle);
					}
				} else {
					if (StringUtil.isNotEmpty(bookTitle)) {
						bookList.get(posItem).setBookTitle(bookTitle);
					}
					bookList.get(posItem).setBookSrc(ApiImpl.GET_API + file.getPath());
				}
			}

			// The adapter is refreshed whether or not the update succeeded.
			bookAdapter.setList(bookList);
			bookAdapter.notifyDataSetChanged();

			// Reset so the next rename or picture update starts with no title and no file.
			bookTitle = "";
			file = null;
		}

		/** 网络更新错题本 */
		public String updateBook() throws WSError {
			// The book is resolved from posItem when the task runs, not when it was created.
			book = bookList.get(posItem);
			Api api = new ApiImpl();
			return api.updateWrongBook(book.getBookId(), bookTitle, file);
		}
	}

	/** 点击按钮事件--增加错题本 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intentBook = new Intent(WrongBookActivity.this,
					WnewBookActivity.class);
			// REQUEST_CODE makes a RESULT_OK return from WnewBookActivity reload the list.
			startActivityForResult(intentBook, REQUEST_CODE);
		}
	}

	/** 点击每个条目的监听 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Uses the clicked position directly; posItem is left unchanged.
			book = bookList.get(pos);
			// 进入该错题集
			Intent intentSet = new Intent(WrongBookActivity.this,
					WrongSetActivity.class);
			// WrongSetActivity receives the book under the extra key "bookId".
			intentSet.putExtra("bookId", book.getBookId());
			startActivityForResult(intentSet, REQUEST_CODE);
		}
	}

	/** 监听长按事件 */
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {
			// Stored before the dialog opens because its entries act on bookList.get(posItem).
			posItem = pos;
			showDialog(DIALOG_BOOK_LIST);// 弹出对话框
			// Consumed, so the tap that ends the long press does not also open the book.
			return true;
		}

	}

}
