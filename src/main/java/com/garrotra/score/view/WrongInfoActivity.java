/*
 * Shows one wrong-answer entry so it can be edited, or lets the user create a new one, and then
 * sends it to the server through the Api. onCreate fills the title, description and picture from
 * the Wrongset extra when one is present. Tapping the picture opens a four-item dialog that takes
 * a photo, picks an image, shows it full screen or clears it. Camera and gallery results reach
 * onActivityResult, which hands the bitmap to setImageBitmap; the File it gets back is stored in
 * the shared file field. That field and isDelete then decide which picture showBigImage displays
 * and which file SubmitTask uploads.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Wrongset;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.weight.RemoteImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 错题详细信息界面.
 * 
 */
public class WrongInfoActivity extends Activity {

	/**
	 * The entry being edited, which is null when the intent carries no wrongset extra
	 * (WrongSetActivity's add button sends none); updateWrong then takes the add branch.
	 */
	private Wrongset wrongset;
	/**
	 * Read from the two edit fields when save is tapped, then read by SubmitTask on its background
	 * thread.
	 */
	private String wTitle;
	private String wContent;
	/**
	 * Book the entry belongs to, taken from the bookId extra; updateWrong uses it only when it
	 * adds a new entry.
	 */
	private int bookId;

	private ManagerTask managerTask;
	private GlobalData globalData;

	private TextView titleTextView;
	private EditText wTitleEditText;
	private EditText wContentEditText;
	private RemoteImageView wPicImageView;
	private Button saveButton;

	private static final int DIALOG_CHOOSE_IMAGE = 0;
	/**
	 * Raw bytes of the image picked from the gallery; set back to null before each read.
	 */
	private byte[] mContent;
	private Bitmap myBitmap;
	/**
	 * Picture used for upload and for the enlarged view: setImageBitmap sets it, doDelete clears
	 * it, and showBigImage or updateWrong may fill it from the cached copy of the server image.
	 */
	private File file;
	/**
	 * Set once the user clears the picture, so the cached server image is no longer looked up for
	 * display or upload.
	 */
	private boolean isDelete = false;
	/**
	 * Fixed path the camera app writes its photo to; request code 0 in onActivityResult reads the
	 * photo back from this same path.
	 */
	private String iamgeSDCardUrl = GlobalData.SDCARD_PATH + File.separator + "image_cache" + File.separator + "score_image" + ".jpg";

	private SubmitTask submitTask;
	private PopupWindow popupWindow;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_info);
		init();
		initData();
	}
	
	/**
	 * 声明变量并初始化数据.
	 */
	public void init() {
		// Registers this screen with the shared task manager under a fixed name; onDestroy removes
		// it under the same name.
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("WrongInfoActivity", this);
		globalData = Application.getInstance().getGlobalData();
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		wTitleEditText = (EditText) findViewById(R.id.wTitle_EditText);
		wContentEditText = (EditText) findViewById(R.id.wContent_EditText);
		wPicImageView = (RemoteImageView) findViewById(R.id.wPic_ImageView);
		saveButton = (Button) findViewById(R.id.save_button);
	}
	
	/**
	 * 绑定数据.
	 */
	public void initData() {
		titleTextView.setText("我的错题");
		
		wPicImageView.setOnClickListener(new MyOnClickListener());
		saveButton.setOnClickListener(new MyOnClickListener());

		Intent intent = getIntent();
		// Callers must always put extras on the intent, even when editing, because getExtras()
		// returns null otherwise and this line would throw.
		bookId = intent.getExtras().getInt("bookId");
		wrongset = (Wrongset) intent.getSerializableExtra("wrongset");
		if (wrongset != null) {
			wTitleEditText.setText(wrongset.getWtitle());
			wContentEditText.setText(wrongset.getWcontent());
			// The remote image view is configured only when the entry has a picture URL; otherwise
			// the layout's own image stays in place.
			if (StringUtil.isNotEmpty(wrongset.getWsrc())) {
				// Thumbnail size and corner radius follow the screen width: 480 gives 120x120 with
				// radius 15, 320 gives 90x90 with 10, 240 gives 42x42 with 5, and any other width
				// uses the 480 values; setImageBitmap uses the same table.
				if (globalData.getScreenWidth() == 480) {
					wPicImageView.setImageSize(120, 120);
					wPicImageView.setCornerSize(15);
				} else if (globalData.getScreenWidth() == 320) {
					wPicImageView.setImageSize(90, 90);
					wPicImageView.setCornerSize(10);
				} else if (globalData.getScreenWidth() == 240) {
					wPicImageView.setImageSize(42, 42);
					wPicImageView.setCornerSize(5);
				} else {
					wPicImageView.setImageSize(120, 120);
					wPicImageView.setCornerSize(15);
				}
				wPicImageView.setIsCorner(true);
				wPicImageView.setDefaultImage(R.drawable.hear_default);
				wPicImageView.setImageUrl(wrongset.getWsrc());
			}
		}

	}
	
	/**
	 * 点击事件监听.
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * One listener serves both the picture and the save button, and the id of the clicked view
		 * chooses the action.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wPic_ImageView:
				showDialog(DIALOG_CHOOSE_IMAGE);
				break;
			case R.id.save_button:
				// Both fields are required and the title is checked first, so with both empty only
				// the title prompt appears; the task starts only when both have text.
				wTitle = wTitleEditText.getText().toString();
				wContent = wContentEditText.getText().toString();
				if (StringUtil.isEmpty(wTitle)) {
					Toast.makeText(WrongInfoActivity.this, "请输入题目！",
							Toast.LENGTH_LONG).show();
				} else if (StringUtil.isEmpty(wContent)) {
					Toast.makeText(WrongInfoActivity.this, "请输入描述！",
							Toast.LENGTH_LONG).show();
				} else {
					submitTask = new SubmitTask(WrongInfoActivity.this,
							R.string.submit_msg, R.string.submit_fail);
					submitTask.execute();
				}
				break;
			}
		}

	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHOOSE_IMAGE:
			dialog = new AlertDialog.Builder(this).setTitle("图片操作")
					.setItems(R.array.select_wpic_items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen index picks the action: 0 starts the camera, 1
									// opens a content picker, 2 enlarges the picture and 3 clears
									// it; onActivityResult matches request codes 0 and 1.
									if (which == 0) {
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// Asks the camera to save the full photo at iamgeSDCardUrl
										// rather than return a thumbnail, which is why request 0
										// reads that file instead of the result intent.
										getImageByCamera.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														iamgeSDCardUrl)));
										startActivityForResult(getImageByCamera, 0);
									} else if (which == 1) {
										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										// Limits the picker to openable images, so the returned
										// URI can be read through the ContentResolver.
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/*");
										startActivityForResult(
												getImage, 1);
									} else if (which == 2) {
										showBigImage();
									} else if (which == 3) {
										doDelete();
									}
								}
							}).create();
			break;
		default:
			dialog = this.dialog;
			break;
		}
		return dialog;

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, leaving the current picture and file unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Camera result: the photo is read back from the fixed path, since with
				// EXTRA_OUTPUT set the returned intent need not carry the image.
				File temp = new File(iamgeSDCardUrl);
				myBitmap = ImageUtil.getBitmapByFile(temp);
				setImageBitmap(myBitmap);
				break;
			case 1:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				mContent = null;
				try {
					// If opening or reading throws, mContent stays null and no picture is set.
					mContent = ImageUtil.readStream(resolver
							.openInputStream(Uri.parse(originalUri.toString())));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				myBitmap = ImageUtil.getPicFromBytes(mContent, null);
				setImageBitmap(myBitmap);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

	/**
	 * Passes the full-size bitmap to ImageUtil.saveBitmapToSDcard and keeps the returned File for
	 * upload and enlargement, then shows a scaled, rounded thumbnail. A null bitmap is ignored and
	 * leaves file as it was.
	 */
	public void setImageBitmap(Bitmap myBitmap) {
		if (myBitmap != null) {
			String path = GlobalData.SDCARD_PATH + File.separator + "image_cache";
			file = ImageUtil.saveBitmapToSDcard(path, myBitmap);
			Bitmap bitmap = null;

			if (globalData.getScreenWidth() == 480) {
				// Scaling ignores the aspect ratio: a 640x480 photo on a 480-wide screen becomes
				// 120x120 before the 15-pixel corners are applied.
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
				bitmap = ImageUtil.toRoundCorner(myBitmap, 15);
			} else if (globalData.getScreenWidth() == 320) {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 90, 90, false);
				bitmap = ImageUtil.toRoundCorner(myBitmap, 10);
			} else if (globalData.getScreenWidth() == 240) {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 42, 42, false);
				bitmap = ImageUtil.toRoundCorner(myBitmap, 5);
			} else {
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
				bitmap = ImageUtil.toRoundCorner(myBitmap, 15);
			}

			wPicImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 删除图片.
	 */
	private void doDelete() {
		// Nothing is sent to the server here; the next save passes a null file to the Api.
		wPicImageView.setImageResource(R.drawable.hear_default);
		file = null;
		isDelete = true;
	}
	
	/**
	 * popupwindow显示大图
	 */
	private void showBigImage() {
		// With no local picture and no clear, the enlarged view falls back to the cached copy of
		// the server image, found by a file name built from its URL. The file found is kept in
		// file, so a later save passes it to the Api as well.
		if (file == null && !isDelete && wrongset != null
				&& wrongset.getWsrc() != null) {
			String fileName = StringUtil.convertUrlToFileName(wrongset.getWsrc());
			file = ImageUtil.getFileByPath(fileName, GlobalData.SDCARD_PATH + File.separator + "image_cache" + File.separator);
		}
		openPopupwin(file);
	}

	/**
	 * Inflates a full-screen popup holding one ImageView, which shows the file's bitmap when file
	 * is non-null and otherwise uses the default drawable as its background.
	 */
	private void openPopupwin(File file) {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ViewGroup imageViewGroup = (ViewGroup) layoutInflater.inflate(
				R.layout.big_image_pop, null, true);

		final ImageView bigImage = (ImageView) imageViewGroup
				.findViewById(R.id.big_ImageView);
		if (file != null) {
			Bitmap bitmap = ImageUtil.getBitmapByFile(file);
			bigImage.setImageBitmap(bitmap);
		} else {
			bigImage.setBackgroundResource(R.drawable.hear_default);
		}
		// Every key event reaching the image is consumed, and only MENU closes the popup.
		bigImage.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				default:

					break;
				}
				return true;
			}
		});
		// A tap closes the popup; popupWindow is assigned below before the popup is shown, so it
		// is set by the time a tap can arrive.
		bigImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(imageViewGroup, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// The popup is given a background drawable so that, as a focusable popup, it also closes
		// on outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popup_animation);
		popupWindow.showAtLocation((View) findViewById(R.id.wInfo_RelativeLayout),
				Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	/**
	 * 保存错题信息任务.
	 * 
	 */
	private class SubmitTask extends LoadingDialog<Void, String> {

		public SubmitTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			// On a WSError the error goes to publishProgress and null is returned, so
			// doStuffWithResult shows the network-error toast.
			String result = null;
			try {
				result = updateWrong();
			} catch (WSError e) {
				publishProgress(e);
			}
			return result;
		}
		
		/**
		 * 保存成功后关闭界面，否则提示网络异常.
		 */
		@Override
		public void doStuffWithResult(String result) {
			// Only the exact string "ok" counts as success; RESULT_OK makes WrongSetActivity
			// reload its list.
			if ("ok".equals(result)) {
				Toast.makeText(WrongInfoActivity.this, "保存成功！",
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(WrongInfoActivity.this, "网络异常，请稍候再试！",
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 保存错题信息.
		 * 
		 * @return String : 保存成功后返回成功信息.
		 * @throws WSError
		 */
		public String updateWrong() throws WSError {
			// An entry with a positive id is edited. A missing wrongset, a null id, or an id of 0
			// or less creates a new entry under bookId with eid 0.
			String result = null;
			Api api = new ApiImpl();
			if (wrongset != null && wrongset.getWid() != null
					&& wrongset.getWid() > 0) {
				// As in showBigImage, when no new picture was chosen and the picture was not
				// cleared, the cached server image is looked up and passed to editWrongSet.
				if (file == null && !isDelete && wrongset.getWsrc() != null) {
					String fileName = StringUtil.convertUrlToFileName(wrongset.getWsrc());
					file = ImageUtil.getFileByPath(fileName, GlobalData.SDCARD_PATH + File.separator + "image_cache" + File.separator);
				}
				result = api.editWrongSet(wrongset.getWid(), wTitle, wContent,
						file);
			} else {
				Wrongset wrong = new Wrongset();
				wrong.setBookId(bookId);
				wrong.setEid(0);
				wrong.setWtitle(wTitle);
				wrong.setWcontent(wContent);

				result = api.addWrongSet(wrong, file);
			}
			return result;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("WrongInfoActivity");
	}

}
