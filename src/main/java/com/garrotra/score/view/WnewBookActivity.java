/*
 * Lets the user create a new book from a typed title and an optional picture, taken by the camera
 * or picked from the gallery, then cropped to a square. Picking goes from the chooser dialog
 * through startActivityForResult with request code 0 or 1, then onActivityResult, then
 * startPhotoZoom with code 2, then setPicToView, which saves the crop into the file field and
 * shows a scaled, rounded copy. The confirm button reads bookTitle and runs SubmitTask, which
 * sends the user id, bookTitle and file to the server. A positive id returns RESULT_OK and
 * finishes the activity.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

import java.io.File;

/**
 * 创建一个错题本
 */
public class WnewBookActivity extends Activity {
	/**
	 * Registered under the key "WnewBookActivity" in init and removed under the same key in
	 * onDestroy, so the two strings must match.
	 */
	private ManagerTask managerTask;
	private GlobalData globalData;// 全局数据

	private SubmitTask submitTask; // 提交服务器的线程任务
	private Userinfo userinfo;

	private TextView titleTextView;// 标题

	private EditText bookTitleEditText;// 错题本名称
	private ImageView bookPicImageView;// 错题本图片
	private Button confirmButton;// 提交按钮

	private String bookTitle;// 错题本名字
	/**
	 * Stays null when no picture was chosen, and SubmitTask then passes null as the picture.
	 */
	private File file;// 裁剪后保存的图片文件

	private static final int DIALOG_CHOOSE_IMAGE = 0;// 提示框
	/**
	 * The camera writes its photo to this path through EXTRA_OUTPUT, and onActivityResult reads
	 * the same path back for request code 0.
	 */
	private String iamgeSDCardUrl = GlobalData.SDCARD_PATH + File.separator
			+ "image_cache" + File.separator + "score_image.jpg";// SD卡地址

	/**
	 * Only read, as the default in onCreateDialog, so an unknown dialog id yields whatever this
	 * holds.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnew_book);

		// init must run first because initData uses the views that init looks up.
		init();// 初始化
		initData();// 初始化数据

	}

	/** 初始化 */
	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("WnewBookActivity", this);

		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		bookTitleEditText = (EditText) findViewById(R.id.bookTitle_EditText);
		bookPicImageView = (ImageView) findViewById(R.id.bookPic_ImageView);
		confirmButton = (Button) findViewById(R.id.confirm_Button);
	}

	/** 初始化数据 */
	public void initData() {
		titleTextView.setText("错题本");

		bookPicImageView.setOnClickListener(new MyOnClickListener());
		confirmButton.setOnClickListener(new MyOnClickListener());
	}

	/** 创建提示框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_CHOOSE_IMAGE falls to default and returns this starting value
		// unchanged.
		Dialog dialog1 = dialog;
		switch (id) {
		case DIALOG_CHOOSE_IMAGE:
			dialog1 = new AlertDialog.Builder(WnewBookActivity.this).setTitle(
					"设置简图").setItems(R.array.select_image_items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes R.array.select_image_items: 0 starts the camera, 1 the
							// gallery; request codes 0 and 1 tell onActivityResult which source
							// answered.
							if (which == 0) {
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								// With EXTRA_OUTPUT set, the camera saves the full photo to the
								// file instead of returning it, which is why case 0 reads the path
								// rather than data.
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

		default:
			break;
		}

		return dialog1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the call to super.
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
					setPicToView(data);// 图片显示在imageview
				}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 图片裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 150×150; return-data true puts
		// the bitmap into the result extras under "data", and request code 2 routes it to
		// setPicToView.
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
	 * 保存裁剪后的图片，并按照屏幕宽度缩放成圆角图片显示
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			String path = GlobalData.IMAGE_FILE_PATH;// 设置图片存储路径
			Bitmap myBitmap = extras.getParcelable("data");// 获得数据的图片数据

			/** 保存临时文件（获得文件）*/
			file = ImageUtil.saveBitmapToSDcard(path, myBitmap);

			// Screen width picks the display size and corner radius: 480 gives 120px with radius
			// 15, 320 gives 90px with 10, 240 gives 42px with 5, and any other width, such as 720,
			// falls back to 120px with 15.
			if (globalData.getScreenWidth() == 480) {
				// 设置成圆角图片
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
				myBitmap = ImageUtil.toRoundCorner(myBitmap, 15);
			} else if (globalData.getScreenWidth() == 320) {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 90, 90, false);
				myBitmap = ImageUtil.toRoundCorner(myBitmap, 10);
			} else if (globalData.getScreenWidth() == 240) {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 42, 42, false);
				myBitmap = ImageUtil.toRoundCorner(myBitmap, 5);
			} else {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
				myBitmap = ImageUtil.toRoundCorner(myBitmap, 15);
			}

			bookPicImageView.setBackgroundDrawable(new BitmapDrawable(myBitmap));// 显示图片
		}
	}

	/**
	 * 按钮点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both views share this listener type, which tells them apart by view id.
			switch (v.getId()) {
			case R.id.confirm_Button:
				bookTitle = bookTitleEditText.getText().toString();

				if (StringUtil.isEmpty(bookTitle.toString())) {
					Toast.makeText(WnewBookActivity.this, "请输入错题本名称！", Toast.LENGTH_LONG)
							.show();
					// An empty title shows a toast and leaves the switch without submitting.
					break;
				}

				// 创建新线程 提交服务器
				submitTask = new SubmitTask(WnewBookActivity.this,
						R.string.submit_msg, R.string.submit_fail);
				// SubmitTask reads the bookTitle and file fields when newBook runs.
				submitTask.execute();
				break;

			case R.id.bookPic_ImageView:
				// The first call builds the dialog in onCreateDialog; later calls with the same id
				// reuse it.
				showDialog(DIALOG_CHOOSE_IMAGE);
				break;
			}

		}

	}

	/** 创建新线程 提交服务器 */
	private class SubmitTask extends LoadingDialog<Void, Integer> {

		public SubmitTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			// Stays null when newBook throws; the WSError is handed to publishProgress instead.
			Integer id = null;
			try {
				id = newBook();
			} catch (WSError e) {
				publishProgress(e);
			}
			return id;
		}

		@Override
		public void doStuffWithResult(Integer id) {
			// A positive id means the book was created; zero or a negative id shows the failure
			// toast.
			if (id > 0) {
				Toast.makeText(WnewBookActivity.this, "创建错题本成功！", Toast.LENGTH_LONG).show();
				// RESULT_OK tells WrongBookActivity, which started this screen with its
				// REQUEST_CODE, to reload its list.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(WnewBookActivity.this, "创建错题本失败！", Toast.LENGTH_LONG).show();
			}
		}

		/** 网络请求创建新的错题本 */
		public int newBook() throws WSError {
			Api api = new ApiImpl();
			return api.addWrongBook(userinfo.getUserId(), bookTitle, file);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("WnewBookActivity");
	}

}
