/*
 * Runs a three-page registration flow in which three layout-declared fragments are shown one at a
 * time and this activity validates each page through onMyButtonClick. Page one collects login
 * name, password and email, page two collects nickname, sex and an optional cropped head photo,
 * and page three collects province, city, county, school, grade and class. The region, grade and
 * class pickers read the local database, while schools are fetched per county from the web API.
 * All answers accumulate in the user field and the selection id fields until SubmitTask registers
 * the user, caches the login and opens the guide screen.
 */
package com.garrotra.score.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.AreaAdapter;
import com.garrotra.score.adapter.CityAdapter;
import com.garrotra.score.adapter.ClassesAdapter;
import com.garrotra.score.adapter.GradeAdapter;
import com.garrotra.score.adapter.ProvinceAdapter;
import com.garrotra.score.adapter.StringListAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.listen.OnWheelChangedListener;
import com.garrotra.score.pojo.Area;
import com.garrotra.score.pojo.City;
import com.garrotra.score.pojo.Classes;
import com.garrotra.score.pojo.Grade;
import com.garrotra.score.pojo.Province;
import com.garrotra.score.pojo.School;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.utils.Utils;
import com.garrotra.score.weight.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the three registration fragments and receives their next-button taps through
 * OnMyButtonClickListener, using tags 1 to 3 for the three pages.
 */
@SuppressLint("ParserError")
public class RegisterActivity extends FragmentActivity implements
		OnMyButtonClickListener {
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog; the photo-source dialog is the
	 * only one built without a helper method.
	 */
	private static final int DIALOG_CHOOSE_IMAGE_LIST = 0;
	private static final int DIALOG_CHOOSE_DISTRICT = 1;
	private static final int DIALOG_CHOOSE_SCHOOL = 2;
	private static final int DIALOG_CHOOSE_GC = 3;
	/**
	 * Static, so its value is shared by every instance; init resets it to 0, and it must stay
	 * within 0 to 2 for onKeyDown and changePageResource to match the visible fragment.
	 */
	private static int currIndex = 0;// 当前页卡编号
	private ImageView registerPage;

	/**
	 * The three pages, looked up from the layout in init and switched only by hide/show
	 * transactions, so views on hidden pages keep their input.
	 */
	private Fragment firstFragment;
	private Fragment secondFragment;
	private Fragment thirdFragment;

	private TextView titleTextView;

	// 第一页资源
	private EditText loginNameEditText;
	private EditText loginPwdEditText;
	private EditText emailEditText;

	// 第二页资源
	private EditText nickNameEditText;
	private ImageView userImage;
	private RadioGroup sexRadio;
	/**
	 * Copied into user only when page two passes validation, so changing it later has no effect
	 * until that step runs again.
	 */
	private int userSex = 0; // 0是男，1是女
	private ImageView provinceArrow,cityArrow,countyArrow,schoolArrow, gradeArrow,classArrow;
	private EditText provinceEditText,cityEditText,countyEditText, gradeEditText, classEditText;
	private AutoCompleteTextView schoolEditText;
	/**
	 * A new task is created for every submit attempt, because an AsyncTask-style task can only be
	 * executed once.
	 */
	private SubmitTask submitTask;
	/**
	 * Committed ids, filled only when a picker's confirm button is pressed or a school is matched;
	 * 0 means nothing is chosen yet, and page three refuses to submit while any of them is 0.
	 */
	private int provinceId,cityId,countyId, schoolId;
	private String schoolName;
	private int gradeId;
	private int classId;
	/**
	 * Returned by onCreateDialog as its default and by showDistrictPicker.
	 */
	private Dialog dialog;
	/**
	 * Camera output target: the capture intent writes the full photo here, and request code 0
	 * reads it back from this path rather than from the result intent.
	 */
	private String iamgeSDCardUrl = GlobalData.SDCARD_PATH + File.separator + "image_cache"
			+ File.separator + "score_image.jpg";
	/**
	 * The saved cropped photo handed to userRegister; it stays null when the user never picks a
	 * photo.
	 */
	private File file;// 用户图像文件
	private GlobalData globalData;
	/**
	 * Filled page by page: login data after page one, nickname and sex after page two; school and
	 * region ids are passed separately at submit.
	 */
	private Userinfo user = new Userinfo();

	private LoadSchoolTask loadSchoolTask;
	private ArrayList<Area> areaList;
	/**
	 * These working values track the wheels while the district dialog is open and become the
	 * committed ids only on confirm, so cancelling leaves provinceId, cityId and countyId
	 * unchanged.
	 */
	private int coid;// coid选择的地区id,
	private String areaName = ""; // areaName选择的地区名
	private ArrayList<City> cityList;
	private int cyid;// cyid选择的城市id
	private String cityName = "";// cityName选择的城市名
	private ArrayList<Province> provinceList;
	private int prid;// prid选择的省份id
	private String proName = ""; // proName选择的省份名
	private ArrayList<Grade> gradeList;
	private ArrayList<Classes> classList;
	/**
	 * Working grade and class selections, copied into gradeId and classId only when the
	 * grade/class dialog is confirmed.
	 */
	private int grid;// grid选择的年级id
	private String gradeName = ""; // gradeName选择的年级名
	private int clid;// clid选择的班级id
	private String className = "";// className选择的班级名
	/**
	 * Written on the background thread by LoadSchoolTask and read on the UI thread by the school
	 * list dialog and the page-three name lookup.
	 */
	private ArrayList<School> schoolList; // 记录学校名称下拉选择
	private CityAdapter cityAdapter;
	private AreaAdapter areaAdapter;
	private ClassesAdapter classAdapter;
	/**
	 * Loaded once and played on whichever input fails validation.
	 */
	private Animation shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	/**
	 * Fetches shared state, then hides pages two and three in one transaction so only the first
	 * page shows on start.
	 */
	private void init() {
		globalData = Application.getInstance().getGlobalData();
		shake=AnimationUtils.loadAnimation(this, R.anim.shake);
		registerPage = (ImageView) findViewById(R.id.register_page);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("注  册");
		FragmentManager fm = getSupportFragmentManager();
		firstFragment = fm.findFragmentById(R.id.firstFragment);
		secondFragment = fm.findFragmentById(R.id.secondFragment);
		thirdFragment = fm.findFragmentById(R.id.thirdFragment);
		// 初始化不显示页2和页3，只显示页1
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(secondFragment);
		ft.hide(thirdFragment);
		ft.commit();
		// Resets the shared static page index, since a previous instance may have left it at 1 or
		// 2.
		currIndex = 0;
	}

	/**
	 * Looks up the input views of all three fragments from the activity, which works because the
	 * fragments come from the activity layout; listeners are reattached on every resume.
	 */
	protected void onResume() {
		super.onResume();
		loginNameEditText = (EditText) findViewById(R.id.loginName_EditText);
		loginPwdEditText = (EditText) findViewById(R.id.loginPwd_EditText);
		emailEditText = (EditText) findViewById(R.id.email_EditText);
		nickNameEditText = (EditText) findViewById(R.id.userNickName_EditText);
		sexRadio = (RadioGroup) findViewById(R.id.sex_radio);
		userImage = (ImageView) findViewById(R.id.userHeadPic_ImageView);
		sexRadio.setOnCheckedChangeListener(new SexOnCheckChangeListener());
		userImage.setOnClickListener(new MyOnClickListener());

		provinceEditText = (EditText) findViewById(R.id.province_EditText);
		provinceArrow = (ImageView) findViewById(R.id.province_arrow);

		cityEditText = (EditText) findViewById(R.id.city_EditText);
		cityArrow = (ImageView) findViewById(R.id.city_arrow);

		countyEditText = (EditText) findViewById(R.id.county_EditText);
		countyArrow = (ImageView) findViewById(R.id.county_arrow);

		// The school field has no click listener because it is typed into with autocomplete; only
		// the arrow opens the full school list.
		schoolEditText = (AutoCompleteTextView) findViewById(R.id.school_EditText);
		schoolArrow = (ImageView) findViewById(R.id.school_arrow);

		gradeEditText = (EditText) findViewById(R.id.grade_EditText);
		gradeArrow = (ImageView) findViewById(R.id.grade_arrow);

		classEditText = (EditText) findViewById(R.id.class_EditText);
		classArrow = (ImageView) findViewById(R.id.class_arrow);

		provinceEditText.setOnClickListener(new MyOnClickListener());
		provinceArrow.setOnClickListener(new MyOnClickListener());

		cityEditText.setOnClickListener(new MyOnClickListener());
		cityArrow.setOnClickListener(new MyOnClickListener());

		countyEditText.setOnClickListener(new MyOnClickListener());
		countyArrow.setOnClickListener(new MyOnClickListener());

		schoolArrow.setOnClickListener(new MyOnClickListener());

		gradeEditText.setOnClickListener(new MyOnClickListener());
		gradeArrow.setOnClickListener(new MyOnClickListener());

		classEditText.setOnClickListener(new MyOnClickListener());
		classArrow.setOnClickListener(new MyOnClickListener());
	};

	/**
	 * Returns a dialog for one of the DIALOG_* ids; the school and grade/class helpers return
	 * null, so showDialog never caches them and rebuilds them with fresh data on each tap.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1 = dialog;
		switch (id) {

		case DIALOG_CHOOSE_IMAGE_LIST:
			dialog1 = new AlertDialog.Builder(RegisterActivity.this)
					.setTitle("设置头像").setItems(R.array.select_image_items,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 starts the camera with request code 0 and item 1 the
									// gallery picker with request code 1; both results feed
									// startPhotoZoom in onActivityResult.
									if (which == 0) {// 拍照触发事件
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										getImageByCamera.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														iamgeSDCardUrl)));
										startActivityForResult(
												getImageByCamera, 0);

									} else if (which == 1) {// 相册触发事件
										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										getImage.addCategory(
												Intent.CATEGORY_OPENABLE);
										getImage.setType("image/*");
										startActivityForResult(getImage, 1);
									}
								}
							}).create();
			break;

		case DIALOG_CHOOSE_DISTRICT:
			dialog1 = showDistrictPicker();
			break;

		case DIALOG_CHOOSE_SCHOOL:
			dialog1 = showSchoolDialog();
			break;

		case DIALOG_CHOOSE_GC:
			dialog1 = showGCPicker();
			break;
		}
		return dialog1;
	}

	/**
	 * Chains the photo steps by request code: 0 (camera) and 1 (gallery) both go to the crop
	 * activity, and 2 (crop) shows and saves the result; cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0: // 拍照获取图像
				// The camera was told to write to iamgeSDCardUrl, so the image is read from that
				// file instead of the result intent.
				File temp = new File(iamgeSDCardUrl);
				startPhotoZoom(Uri.fromFile(temp));// 对拍的照进行裁剪
				break;
			case 1: // 本地相册获取图像
				startPhotoZoom(data.getData());
				break;
			case 2:
				if (data != null)
					setPicToView(data);// 取得裁剪后的图片
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Starts the crop activity with request code 2, asking for a square 150 by 150 crop returned
	 * inline as a bitmap in the "data" extra, which setPicToView then reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// outputX outputY 是裁剪图片宽高
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Saves the returned crop to the image directory for upload, then scales and rounds a copy for
	 * display; the file keeps the unscaled crop.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			String path = GlobalData.IMAGE_FILE_PATH;
			Bitmap myBitmap = extras.getParcelable("data");
			file = ImageUtil.saveBitmapToSDcard(path, myBitmap);
			// Display size depends on screen width: for example a width of 320 gives a 90 by 90
			// image with corner radius 10, 240 gives 42 by 42 with radius 5, and 480 or any other
			// width gives 120 by 120 with radius 15.
			if (globalData.getScreenWidth() == 480) {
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
			userImage.setBackgroundDrawable(new BitmapDrawable(myBitmap));

		}
	}

	/**
	 * Builds a three-wheel province/city/county picker from the local database; confirming it
	 * commits the ids and starts loading schools for the chosen county.
	 */
	private Dialog showDistrictPicker() {

		provinceList = getDbHelper().getProvince();
		if (provinceList != null && provinceList.size() > 0) {

			final Dialog ddialog = new Dialog(this, R.style.myDialogTheme);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.district_layout, null);
			// 省
			final WheelView wv_pro = (WheelView) view.findViewById(R.id.pro);
			// 市
			final WheelView wv_city = (WheelView) view.findViewById(R.id.city);
			// 区县
			final WheelView wv_area = (WheelView) view.findViewById(R.id.area);
			// 设置省的适配器
			ProvinceAdapter proviceAdapter = new ProvinceAdapter(this);
			proviceAdapter.setList(provinceList);
			wv_pro.setAdapter(proviceAdapter);
			cityAdapter = new CityAdapter(this);
			areaAdapter = new AreaAdapter(this);
			//设置默认省份
			proName = provinceList.get(0).getPname();
			prid =provinceList.get(0).getProvinceId();
			// Scrolling to a new province, say index 2, sets prid to that province's id, reloads
			// its cities and the areas of its first city, and moves both lower wheels back to
			// index 0.
			wv_pro.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					proName = provinceList.get(newValue).getPname();
					prid = provinceList.get(newValue).getProvinceId();
					cityList = getDbHelper().getCityByPId(prid);
					cityAdapter.setList(cityList);
					wv_city.setCurrentItem(0);
					wv_city.setAdapter(cityAdapter);

					areaList = getDbHelper().getAreaByCId(
							cityList.get(0).getCityId());
					areaAdapter.setList(areaList);
					wv_area.setCurrentItem(0);
					wv_area.setAdapter(areaAdapter);
				}
			});

			// City and area defaults are filled the same way, and this code expects the first
			// province to have at least one city and that city at least one area.
			wv_city.removeAllChangingListener();
			cityList = getDbHelper().getCityByPId(
					provinceList.get(0).getProvinceId());
			cityAdapter.setList(cityList);
			wv_city.setAdapter(cityAdapter);
			cityName = cityList.get(0).getCity();
			cyid = cityList.get(0).getCityId();
			// A city change reloads only the area wheel; the province selection stays as it is.
			wv_city.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					cityName = cityList.get(newValue).getCity();
					cyid = cityList.get(newValue).getCityId();
					areaList = getDbHelper().getAreaByCId(cyid);
					areaAdapter.setList(areaList);
					wv_area.setCurrentItem(0);
					wv_area.setAdapter(areaAdapter);
				}
			});

			wv_area.removeAllChangingListener();
			areaList = getDbHelper().getAreaByCId(cityList.get(0).getCityId());
			areaAdapter.setList(areaList);
			wv_area.setAdapter(areaAdapter);
			areaName = areaList.get(0).getArea();
			coid = areaList.get(0).getAreaId();
			wv_area.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					areaName = areaList.get(newValue).getArea();
					coid = areaList.get(newValue).getAreaId();
				}
			});

			Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) view
					.findViewById(R.id.btn_datetime_cancel);
			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ddialog.dismiss();
					// Copies the working selection into the committed ids that page three checks
					// and that are sent at submit.
					provinceId = prid;
					cityId = cyid;
					countyId = coid;
					// 显示选择的省-市-区县
					provinceEditText.setText(proName);
					cityEditText.setText(cityName);
					countyEditText.setText(areaName);
					// School choices depend on the county, so each confirm fetches a fresh list;
					// LoadSchoolTask also clears any school picked for the earlier county.
					loadSchoolTask = new LoadSchoolTask(RegisterActivity.this,
							R.string.load_school_msg, R.string.load_school_fail);
					loadSchoolTask.execute();
				}
			});
			// 取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ddialog.dismiss();
				}
			});
			ddialog.setContentView(view);
			ddialog.show();
		} else {
			// Shown when the local region table is empty.
			Toast.makeText(this, "获取省市区级联数据失败，请卸载重新安装!",
					Toast.LENGTH_LONG).show();
		}

		return dialog;

	}

	/**
	 * Shows the schools loaded for the chosen county, if any, and returns null so that the next
	 * tap rebuilds it. Picking an item sets the school name and id directly.
	 */
	private Dialog showSchoolDialog() {

		// Nothing is shown until LoadSchoolTask has produced a non-empty list for the chosen
		// county.
		if (schoolList != null && schoolList.size() > 0) {
			final Dialog schoolDialog = new Dialog(this, R.style.myDialogTheme);
			ArrayList<String> strList = new ArrayList<String>();
			for (int i = 0, size = schoolList.size(); i < size; i++) {
				strList.add(schoolList.get(i).getSname());
			}
			// 得到LayoutInflater实例,通过LayoutInflater将布局填充到view变量中
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_layout, null);
			ListView dialogListView = (ListView) view
					.findViewById(R.id.dialog_ListView);
			StringListAdapter strAdapter = new StringListAdapter(this);
			strAdapter.setList(strList);
			dialogListView.setAdapter(strAdapter);
			dialogListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {

							schoolDialog.dismiss();
							schoolName = schoolList.get(position).getSname();
							schoolEditText.setText(schoolName);
							schoolId = schoolList.get(position).getSid();

						}
					});

			schoolDialog.setCanceledOnTouchOutside(true);
			schoolDialog.setContentView(view);
			schoolDialog.show();
		}
		return null;

	}

	/**
	 * Builds a two-wheel grade/class picker from the local database; the class list comes from
	 * getClasses and does not depend on the selected grade.
	 */
	private Dialog showGCPicker() {
		gradeList = getDbHelper().getGrade(0);
		if (gradeList != null && gradeList.size() > 0) {

			final Dialog gcdialog = new Dialog(this, R.style.myDialogTheme);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.gc_layout, null);
			// 年级
			final WheelView wv_grade = (WheelView) view
					.findViewById(R.id.grade);
			// 班级
			final WheelView wv_class = (WheelView) view
					.findViewById(R.id.classes);
			// 设置年级的适配器
			GradeAdapter gradeAdapter = new GradeAdapter(this);
			gradeAdapter.setList(gradeList);
			wv_grade.setAdapter(gradeAdapter);
			classAdapter = new ClassesAdapter(this);
			//设置默认年级
			gradeName = gradeList.get(0).getGname();
			grid =gradeList.get(0).getGid();
			wv_grade.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					gradeName = gradeList.get(newValue).getGname();
					grid = gradeList.get(newValue).getGid();
				}
			});

			wv_class.removeAllChangingListener();
			classList =getDbHelper().getClasses();
			classAdapter.setList(classList);
			wv_class.setAdapter(classAdapter);
			className = classList.get(0).getCname();
			clid = classList.get(0).getCid();
			wv_class.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					className = classList.get(newValue).getCname();
					clid = classList.get(newValue).getCid();
				}
			});

			Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gcdialog.dismiss();

					// 显示选择的年级-班级
					gradeEditText.setText(gradeName);
					classEditText.setText(className);
					// Only this confirm path sets gradeId and classId; cancelling keeps the
					// previous committed values.
					gradeId = grid;
					classId = clid;
				}
			});
			// 取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gcdialog.dismiss();
				}
			});
			gcdialog.setContentView(view);
			gcdialog.show();
		} else {
			Toast.makeText(this, "获取年级、班级数据失败，请卸载重新安装!", Toast.LENGTH_LONG)
					.show();
		}

		return null;

	}

	/**
	 * Validates the page whose button was tapped and either moves forward or starts the submit; an
	 * early return on a failed check on page one or two skips the indicator update, while
	 * page-three failures break and still refresh it.
	 */
	public void onMyButtonClick(int tag) {
		switch (tag) {
		// Fragment中的下一步按钮点击后
		case 1:
			String loginName = loginNameEditText.getText().toString();
			String loginPwd = loginPwdEditText.getText().toString();
			String userEmail = emailEditText.getText().toString();
			// Checks run in order and stop at the first failure, so an empty name is reported
			// before a bad password or email.
			if (StringUtil.isEmpty(loginName)) {
				Toast.makeText(this, "请输入账号！", Toast.LENGTH_LONG).show();
				loginNameEditText.startAnimation(shake); 
				return;
			} else if (!StringUtil.isPwd(loginPwd)) {
				Toast.makeText(this, "请输入6~18位密码(密码可以是字母或数字)！",
						Toast.LENGTH_LONG).show();
				loginPwdEditText.startAnimation(shake); 
				return;
			} else if (!StringUtil.isEmail(userEmail)) {
				Toast.makeText(this, "请输入正确的邮箱地址！", Toast.LENGTH_LONG)
						.show();
				emailEditText.startAnimation(shake); 
				return;
			} else {
				FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
				ft1.setCustomAnimations(R.anim.right_in, R.anim.left_out);
				ft1.hide(firstFragment);
				ft1.show(secondFragment);
				ft1.commit();
				// The tag doubles as the new page index: tag 1 moves to page 1 (second fragment),
				// tag 2 to page 2.
				currIndex = tag;
				user.setUserLogName(loginName);
				user.setUserLogPass(loginPwd);
				user.setUserEmail(userEmail);
			}
			break;
		// Fragment中的下一步按钮点击后
		case 2:
			String userNickName = nickNameEditText.getText().toString();
			if (StringUtil.isEmpty(userNickName)) {
				Toast.makeText(this, "请输入姓名！", Toast.LENGTH_LONG).show();
				nickNameEditText.startAnimation(shake); 
				return;
			} else {
				FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
				ft2.setCustomAnimations(R.anim.right_in, R.anim.left_out);
				ft2.hide(secondFragment);
				ft2.show(thirdFragment);
				ft2.commit();
				currIndex = tag;
				user.setUserNickName(userNickName);
				user.setUserSex(userSex);
			}
			break;
		case 3:
			// 获取输入的学校名（去掉前后空格），按名称查找对应的学校id
			schoolName = schoolEditText.getText().toString().trim();
			if (StringUtil.isNotEmpty(schoolName) && schoolList != null) {
				for (School school : schoolList) {
					if (school.getSname().equals(schoolName)) {
						schoolId = school.getSid();
						break;
					}
				}
			}

			// Region and school checks are separate, so a missing county is reported before a
			// missing school, grade or class.
			if (countyId == 0 || cityId == 0 || provinceId == 0) {
				Toast.makeText(this, "请选择地区信息", Toast.LENGTH_LONG).show();
				break;
			}
			if (schoolId == 0 || gradeId == 0 || classId == 0) {
				Toast.makeText(this, "请选择学校信息", Toast.LENGTH_LONG).show();
				break;
			} else {
				submitTask = new SubmitTask(this, R.string.submit_msg,
						R.string.submit_fail);
				submitTask.execute();
			}
		}
		changePageResource(currIndex);

	}

	// 返回按钮触发事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps one page toward the first, playing the reverse slide animation, and only
		// closes the activity from page 0; other keys are reported as not handled.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currIndex == 2) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
				ft.show(secondFragment);
				ft.hide(thirdFragment);
				ft.commit();
				currIndex = 1;
				changePageResource(currIndex);

			} else if (currIndex == 1) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
				ft.show(firstFragment);
				ft.hide(secondFragment);
				ft.commit();
				currIndex = 0;
				changePageResource(currIndex);

			} else {
				finish();
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Shows the step image for page 0, 1 or 2; any other index leaves the current image in place.
	 */
	private void changePageResource(int index) {
		switch (index) {
		case 0:
			registerPage.setBackgroundResource(R.drawable.number1);
			break;
		case 1:
			registerPage.setBackgroundResource(R.drawable.number2);
			break;
		case 2:
			registerPage.setBackgroundResource(R.drawable.number3);
			break;

		}
	}

	/*************************************************************************************
	 * 监听事件部分
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * One listener class serves the photo, region, school and grade/class controls and
		 * dispatches by view id, so the text field and arrow of a field open the same dialog.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			// 选择头像
			case R.id.userHeadPic_ImageView:
				showDialog(DIALOG_CHOOSE_IMAGE_LIST);
				break;

			// 以下使用模态对话框进行省市区的选择
			case R.id.province_EditText:
			case R.id.province_arrow:
			case R.id.city_EditText:
			case R.id.city_arrow:
			case R.id.county_EditText:
			case R.id.county_arrow:
				showDialog(DIALOG_CHOOSE_DISTRICT);
				break;

			case R.id.school_arrow:
				showDialog(DIALOG_CHOOSE_SCHOOL);
				break;

			case R.id.grade_EditText:
			case R.id.grade_arrow:
			case R.id.class_EditText:
			case R.id.class_arrow:
				showDialog(DIALOG_CHOOSE_GC);
				break;

			}
		}
	}

	/**
	 * Maps the two radio buttons to the sex code; other checked ids leave userSex unchanged.
	 */
	private class SexOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.btn_male:
				userSex = 0;
				break;
			case R.id.btn_female:
				userSex = 1;
				break;
			}
		}

	}

	/*************************************************************************************
	 * 其它方法，联网方法在这里，网络任务
	 */

	private class SubmitTask extends LoadingDialog<Void, Userinfo> {

		public SubmitTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		/**
		 * Returns the registered user from the API, or null on a null reply or a WSError, which is
		 * first passed to publishProgress.
		 */
		@Override
		public Userinfo doInBackground(Void... params) {
			try {
				Userinfo userinfo = submitUser();
				if (userinfo != null) {
					return userinfo;
				}
			} catch (WSError e) {
				publishProgress(e);
			}
			return null;
		}

		/**
		 * The parameter hides the user field, so the ids below are set on the object returned by
		 * the server, then that object becomes the global user.
		 */
		@Override
		public void doStuffWithResult(Userinfo user) {
			if (user != null) {
				// 设置学校信息
				user.setSchoolId(schoolId);
				user.setSchoolName(schoolName);
				user.setGradeId(gradeId);
				user.setClassId(classId);
				// 设置地区信息
				user.setAreaId(countyId);
				user.setProvinceId(provinceId);
				user.setCityId(cityId);
				globalData.setUser(user);
				// Stores the login name and password under "cache_login" before moving to the
				// guide screen; finish removes registration from the back stack.
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("loginName", user.getUserLogName());
				map.put("loginPwd", user.getUserLogPass());
				Utils.setProperty(RegisterActivity.this, "cache_login", map);
				Intent intentGuide = new Intent(RegisterActivity.this,
						GuideActivity.class);
				startActivity(intentGuide);
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, "注册失败！",
						Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * Sends the accumulated user, the optional photo file and the committed school, grade and
		 * class ids in one register call.
		 */
		private Userinfo submitUser() throws WSError {
			Api api = new ApiImpl();
			return api.userRegister(user, file, schoolId, gradeId,
					classId);
		}

	}

	/**
	 * Every picker reads its lookup tables through the shared database helper on the application
	 * class.
	 */
	private DBHelper getDbHelper() {
		return Application.dbHelper;
	}

	/**
	 * Fetches the schools of the committed county in the background and turns them into
	 * autocomplete suggestions.
	 */
	private class LoadSchoolTask extends LoadingDialog<Void, String> {

		public LoadSchoolTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				schoolList = loadSchool(countyId);
				if (schoolList == null || schoolList.size() <= 0) {
					return "error";
				} else {
					return "ok";
				}
			} catch (WSError e) {
				this.publishProgress(e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(String result) {
			if (!"ok".equals(result)) {
				Toast.makeText(RegisterActivity.this, "该区域暂无学校数据!",
						Toast.LENGTH_LONG).show();
			}
			// Always clears the previous school choice, so a school from another county cannot be
			// submitted with the new region.
			schoolEditText.setText("");
			schoolId = 0;
			schoolName = "";
			// An empty list is used when loading failed, leaving the autocomplete with no
			// suggestions.
			List<String> list = new ArrayList<String>();
			if (schoolList != null) {
				for (School school : schoolList) {
					list.add(school.getSname());
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					RegisterActivity.this, R.layout.auto, R.id.txt, list);
			schoolEditText.setAdapter(adapter);

		}

		private ArrayList<School> loadSchool(int areaId) throws WSError {
			Api api = new ApiImpl();
			return api.getSchoolByArea(areaId);
		}

	}

}
