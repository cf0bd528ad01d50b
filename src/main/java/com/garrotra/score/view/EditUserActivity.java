/*
 * Lets the signed-in user edit a profile (nickname, email, sex, head picture, province, city,
 * county, school, grade and class) and send it to the server. init binds the views and listeners,
 * then initData fills them from the stored user, looking up region, grade and class names by id in
 * the local database and loading the county's schools through the Api. Picker dialogs write
 * pending ids into prid, cyid, coid, grid and clid, and copy them into provinceId, cityId,
 * countyId, gradeId and classId only when the user confirms. The head picture goes through the
 * camera or gallery and then a crop, chained through request codes 0, 1 and 2 in onActivityResult.
 * On submit the fields are checked, SubmitTask calls updateUser, and the returned user, given the
 * chosen ids, replaces the one held in GlobalData.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.garrotra.score.weight.RemoteImageView;
import com.garrotra.score.weight.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditUserActivity extends Activity
{
	// 对话框id定义
	private static final int DIALOG_CHOOSE_IMAGE_LIST = 0;// 选择照片和拍照对话框

	private static final int DIALOG_CHOOSE_DISTRICT = 1;// 省级联区域选择对话框

	private static final int DIALOG_CHOOSE_SCHOOL = 2;// 学校列表选择对话框

	private static final int DIALOG_CHOOSE_GC = 3;// 年级班级选择对话框

	/**
	 * Supplies the current user and the screen width, and receives the updated user after a
	 * successful submit.
	 */
	private GlobalData globalData;

	/**
	 * Stored user read once in init; its values seed every field, and its user id is copied into
	 * the submitted user.
	 */
	private Userinfo userinfo;

	private RemoteImageView userImage;

	private EditText nickNameEditText;

	private EditText emailEditText;

	private RadioGroup sexRadio;

	private int userSex = 0;

	private EditText provinceEditText;

	private ImageView provinceArrow;

	private EditText cityEditText;

	private ImageView cityArrow;

	private EditText countyEditText;

	private ImageView countyArrow;

	private AutoCompleteTextView schoolEditText;

	private ImageView schoolArrow;

	private EditText gradeEditText;

	private ImageView gradeArrow;

	private EditText classEditText;

	private ImageView classArrow;

	private Button submitButton;

	private LoadSchoolTask loadSchoolTask;

	private SubmitTask submitTask;

	private Dialog dialog;

	/**
	 * Saved cropped picture; stays null until a crop succeeds and is passed as is to updateUser on
	 * submit.
	 */
	private File file = null;

	/**
	 * False until the first school list result arrives; every later result clears the school field
	 * because the region has changed.
	 */
	private boolean isNewSchool = false;

	/**
	 * Built on submit with id, nickname, email and sex only; school, grade and class ids travel as
	 * separate updateUser arguments.
	 */
	private Userinfo user = new Userinfo();

	// 省市县选择
	private String proName = "";

	private ArrayList<Province> provinceList;

	private ArrayList<City> cityList;

	private ArrayList<Area> areaList;

	/**
	 * Committed region ids, written only by the district picker's confirm button and checked for
	 * zero on submit.
	 */
	private int provinceId;

	private int cityId;

	private int countyId;

	/**
	 * Pending region ids follow the wheels while the picker is open and are copied to the
	 * committed ids on confirm.
	 */
	private int prid;

	private int cyid;

	private int coid;

	private String cityName = "";

	private String areaName = "";

	private CityAdapter cityAdapter;

	private AreaAdapter areaAdapter;

	// 学校选择
	private int schoolId;

	private String schoolName = "";

	private ArrayList<School> schoolList;

	// 班级选择
	private int classId;

	private String className = "";

	private ArrayList<Classes> classList;

	private ClassesAdapter classAdapter;

	// 年级班级选择
	private ArrayList<Grade> gradeList;

	private String gradeName = "";

	private int gradeId;

	/**
	 * Pending class and grade ids from the grade and class picker, committed to classId and
	 * gradeId on confirm.
	 */
	private int clid;

	private int grid;

	/**
	 * File the camera intent writes its full image to; onActivityResult code 0 reads it back from
	 * here.
	 */
	private final String iamgeSDCardUrl = GlobalData.SDCARD_PATH + File.separator + "image_cache" + File.separator + "score_image.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user);
		// init must run first because initData reads userinfo and writes into the views init looks
		// up.
		init();
		initData();
	}

	/**
	 * 初始化控件
	 */
	public void init()
	{
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		nickNameEditText = (EditText) findViewById(R.id.userNickName_EditText);
		emailEditText = (EditText) findViewById(R.id.email_EditText);
		sexRadio = (RadioGroup) findViewById(R.id.sex_radio);
		userImage = (RemoteImageView) findViewById(R.id.userHeadPic_ImageView);
		provinceEditText = (EditText) findViewById(R.id.province_EditText);
		provinceArrow = (ImageView) findViewById(R.id.province_arrow);
		cityEditText = (EditText) findViewById(R.id.city_EditText);
		cityArrow = (ImageView) findViewById(R.id.city_arrow);
		countyEditText = (EditText) findViewById(R.id.county_EditText);
		countyArrow = (ImageView) findViewById(R.id.county_arrow);
		schoolEditText = (AutoCompleteTextView) findViewById(R.id.school_EditText);
		schoolArrow = (ImageView) findViewById(R.id.school_arrow);
		gradeEditText = (EditText) findViewById(R.id.grade_EditText);
		gradeArrow = (ImageView) findViewById(R.id.grade_arrow);
		classEditText = (EditText) findViewById(R.id.class_EditText);
		classArrow = (ImageView) findViewById(R.id.class_arrow);
		submitButton = (Button) findViewById(R.id.submit_button);

		sexRadio.setOnCheckedChangeListener(new SexOnCheckChangeListener());
		userImage.setOnClickListener(new MyOnClickListener());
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
		submitButton.setOnClickListener(new SubmitOnClickListener());
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		this.nickNameEditText.setText(userinfo.getUserNickName() + "");
		this.emailEditText.setText(userinfo.getUserEmail());
		// The stored sex is used as a child index, 0 or 1, to pick the radio button; since init
		// registered the sex listener first, this check runs it whenever the selection changes,
		// which sets userSex from the stored value.
		this.sexRadio.check(this.sexRadio.getChildAt(userinfo.getUserSex()).getId());

		// The remote picture is sized by screen width: 480 and any unlisted width give 120x120
		// with corner 15, 320 gives 90x90 with corner 10, 240 gives 42x42 with corner 5.
		if (this.userinfo.getUserHeadPic() != null)
		{
			// 用户头像
			if (globalData.getScreenWidth() == 480)
			{
				this.userImage.setImageSize(120, 120);
				this.userImage.setCornerSize(15);
			} else if (globalData.getScreenWidth() == 320)
			{
				this.userImage.setImageSize(90, 90);
				this.userImage.setCornerSize(10);
			} else if (globalData.getScreenWidth() == 240)
			{
				this.userImage.setImageSize(42, 42);
				this.userImage.setCornerSize(5);
			} else
			{
				this.userImage.setImageSize(120, 120);
				this.userImage.setCornerSize(15);
			}
			this.userImage.setIsCorner(true);
			this.userImage.setDefaultImage(R.drawable.hear_default);
			this.userImage.setImageUrl(this.userinfo.getUserHeadPic());

		}

		// 省级联数据
		Province pro = getDbHelper().getProByPId(userinfo.getProvinceId());
		// If no row matches the stored id the name stays empty, but the id is still copied, so a
		// stored non-zero id passes the submit check.
		if (pro != null)
		{
			this.proName = pro.getPname();
		}
		this.provinceEditText.setText(this.proName);
		this.provinceId = userinfo.getProvinceId();
		this.prid = this.provinceId;// 初始化省id

		City city = getDbHelper().getCityByCId(userinfo.getCityId());
		if (city != null)
		{
			this.cityName = city.getCity();
		}
		this.cityEditText.setText(this.cityName);
		this.cityId = userinfo.getCityId();
		this.cyid = this.cityId;// 初始化市id

		Area area = getDbHelper().getAreaByAId(userinfo.getAreaId());
		if (area != null)
		{
			this.areaName = area.getArea();
		}
		this.countyEditText.setText(this.areaName);
		this.countyId = userinfo.getAreaId();
		this.coid = this.countyId;// 初始化县/区id

		// 初始化学校列表信息
		if (countyId > 0)
		{
			// Schools are fetched only for a positive county id; since isNewSchool is still false
			// here, this first result keeps the stored school name shown below.
			loadSchoolTask = new LoadSchoolTask(this, R.string.load_msg, R.string.load_fail);
			loadSchoolTask.execute();
		}
		this.schoolName = userinfo.getSchoolName();
		this.schoolEditText.setText(userinfo.getSchoolName());
		this.schoolId = userinfo.getSchoolId();

		// Grade and class follow the same pattern as the region: the name comes from the local
		// table and the stored id seeds both the committed and pending ids.
		Grade grade = getDbHelper().getGradeByGid(userinfo.getGradeId());
		if (grade != null)
		{
			this.gradeName = grade.getGname();
		}
		this.gradeEditText.setText(gradeName);
		this.gradeId = userinfo.getGradeId();
		this.grid = gradeId;

		Classes classes = getDbHelper().getClassByCid(userinfo.getClassId());
		if (classes != null)
		{
			this.className = classes.getCname();
		}
		this.classEditText.setText(className);
		this.classId = userinfo.getClassId();
		this.clid = classId;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog1;
		switch (id)
		{
		case DIALOG_CHOOSE_IMAGE_LIST:
			// Item 0 starts the camera with request code 0 and item 1 the gallery with code 1;
			// onActivityResult sends both results on to the crop step.
			dialog1 = new AlertDialog.Builder(this).setTitle("设置头像").setItems(R.array.select_image_items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == 0)
					{
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						// Because the camera is told to write to a file, result code 0 reads the
						// image from that path rather than from the returned intent.
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(iamgeSDCardUrl)));
						startActivityForResult(getImageByCamera, 0);
					} else if (which == 1)
					{
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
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
		default:
			dialog1 = dialog;
			break;
		}
		return dialog1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 结果码为成功时
		if (resultCode == RESULT_OK)
		{
			// Only RESULT_OK results are handled, so a cancelled camera, gallery or crop stops the
			// chain. Example: camera success gives code 0, which crops the saved file; the crop's
			// own success returns code 2 and reaches setPicToView.
			switch (requestCode)
			{
			case 0:
				File temp = new File(iamgeSDCardUrl);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 1:
				startPhotoZoom(data.getData());
				break;
			case 2:
				// Only the crop result is null-checked; the gallery branch reads data directly.
				if (data != null)
				{
					setPicToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 选择图片剪裁
	public void startPhotoZoom(Uri uri)
	{
		// Requests a square 1:1 crop scaled to 150x150, returned inline in the result extras,
		// which setPicToView reads under the key data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	// 修改头像
	private void setPicToView(Intent picdata)
	{
		// When the crop result has no extras, nothing is saved and file keeps any earlier value.
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			String path = GlobalData.SDCARD_PATH + File.separator + "image_cache";
			Bitmap myBitmap = extras.getParcelable("data");
			// The saved file is what submit uploads; the bitmap shown afterwards is a scaled,
			// rounded copy using the same width table as initData, for example 90x90 with corner
			// 10 at width 320.
			file = ImageUtil.saveBitmapToSDcard(path, myBitmap);
			// 用户头像设置图片
			if (globalData.getScreenWidth() == 480)
			{
				myBitmap = ImageUtil.toRoundCorner(Bitmap.createScaledBitmap(myBitmap, 120, 120, false), 15);
			} else if (globalData.getScreenWidth() == 320)
			{
				myBitmap = ImageUtil.toRoundCorner(Bitmap.createScaledBitmap(myBitmap, 90, 90, false), 10);
			} else if (globalData.getScreenWidth() == 240)
			{
				myBitmap = ImageUtil.toRoundCorner(Bitmap.createScaledBitmap(myBitmap, 42, 42, false), 5);
			} else
			{
				myBitmap = ImageUtil.toRoundCorner(Bitmap.createScaledBitmap(myBitmap, 120, 120, false), 15);
			}
			userImage.setImageBitmap(myBitmap);
		}
	}

	/**
	 * 获取省市区级联选择对话框
	 */
	private Dialog showDistrictPicker()
	{
		// Provinces are read from the local database each time the picker opens; a null or empty
		// list shows a toast instead of the picker.
		provinceList = getDbHelper().getProvince();
		if (provinceList != null && provinceList.size() > 0)
		{
			final Dialog ddialog = new Dialog(this, R.style.myDialogTheme);
			View view = LayoutInflater.from(this).inflate(R.layout.district_layout, null);
			final WheelView wv_pro = (WheelView) view.findViewById(R.id.pro);
			final WheelView wv_city = (WheelView) view.findViewById(R.id.city);
			final WheelView wv_area = (WheelView) view.findViewById(R.id.area);

			ProvinceAdapter proviceAdapter = new ProvinceAdapter(this);
			proviceAdapter.setList(provinceList);
			wv_pro.setAdapter(proviceAdapter);

			cityAdapter = new CityAdapter(this);
			areaAdapter = new AreaAdapter(this);

			// Pending values are reset to the first province here and to the first city and area
			// below, matching the wheels' starting positions, so confirming without scrolling
			// commits those first entries.
			proName = provinceList.get(0).getPname();
			prid = provinceList.get(0).getProvinceId();// 获取第一个省的id
			wv_pro.addChangingListener(new OnWheelChangedListener()
			{
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					// Turning the province wheel, say to index 2, reloads that province's cities,
					// resets the city wheel to 0, then reloads the areas of the first city and
					// resets the area wheel to 0.
					proName = provinceList.get(newValue).getPname();
					prid = provinceList.get(newValue).getProvinceId();
					cityList = getDbHelper().getCityByPId(prid);
					cityAdapter.setList(cityList);
					wv_city.setCurrentItem(0);
					wv_city.setAdapter(cityAdapter);

					areaList = getDbHelper().getAreaByCId(cityList.get(0).getCityId());
					areaAdapter.setList(areaList);
					wv_area.setCurrentItem(0);
					wv_area.setAdapter(areaAdapter);
				}
			});

			// Listeners are cleared before the lists are loaded and new listeners added.
			wv_city.removeAllChangingListener();
			cityList = getDbHelper().getCityByPId(provinceList.get(0).getProvinceId());
			cityAdapter.setList(cityList);
			wv_city.setAdapter(cityAdapter);

			cityName = cityList.get(0).getCity();
			cyid = cityList.get(0).getCityId();
			wv_city.addChangingListener(new OnWheelChangedListener()
			{
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					// A new city reloads only the area wheel and resets it to its first entry; the
					// province choice is untouched.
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
			wv_area.addChangingListener(new OnWheelChangedListener()
			{
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					areaName = areaList.get(newValue).getArea();
					coid = areaList.get(newValue).getAreaId();
				}
			});

			Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
			btn_sure.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					ddialog.dismiss();
					// Confirm commits the pending ids and names, then reloads schools for the new
					// county; because isNewSchool is normally true by now, the result clears the
					// school field.
					provinceId = prid;
					cityId = cyid;
					countyId = coid;
					provinceEditText.setText(proName);
					cityEditText.setText(cityName);
					countyEditText.setText(areaName);
					loadSchoolTask = new LoadSchoolTask(EditUserActivity.this, R.string.load_school_msg, R.string.load_school_fail);
					loadSchoolTask.execute();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					ddialog.dismiss();
				}
			});
			ddialog.setContentView(view);
			ddialog.show();
		} else
		{
			Toast.makeText(this, "获取省市区级联数据失败，请卸载重新安装!", Toast.LENGTH_LONG).show();
		}
		return dialog;
	}

	/**
	 * 填充学校列表
	 */
	private Dialog showSchoolDialog()
	{
		// With no loaded schools nothing is shown; the list exists only after LoadSchoolTask has
		// filled schoolList.
		if (schoolList == null || schoolList.size() <= 0)
		{
			return null;
		}

		final Dialog sdialog = new Dialog(this, R.style.myDialogTheme);
		ArrayList<String> strList = new ArrayList<String>();
		int size = schoolList.size();
		for (int i = 0; i < size; i++)
		{
			// Names are added in schoolList order, so the clicked position pos indexes schoolList
			// directly.
			strList.add(schoolList.get(i).getSname());
		}
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_layout, null);
		ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
		StringListAdapter strAdapter = new StringListAdapter(this);
		strAdapter.setList(strList);
		dialogListView.setAdapter(strAdapter);
		dialogListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3)
			{
				sdialog.dismiss();
				schoolName = schoolList.get(pos).getSname();
				schoolEditText.setText(schoolName);
				schoolId = schoolList.get(pos).getSid();
			}
		});
		// Tapping outside closes the list without changing the school.
		sdialog.setCanceledOnTouchOutside(true);
		sdialog.setContentView(view);
		sdialog.show();
		return null;

	}

	/**
	 * 显示年级、班级选择对话框
	 */
	private Dialog showGCPicker()
	{
		// Grades come from the local database with argument 0; a null or empty result shows a
		// toast and no picker.
		gradeList = getDbHelper().getGrade(0);
		if (gradeList != null && gradeList.size() > 0)
		{
			final Dialog gcdialog = new Dialog(this, R.style.myDialogTheme);
			View view = LayoutInflater.from(this).inflate(R.layout.gc_layout, null);
			final WheelView wv_grade = (WheelView) view.findViewById(R.id.grade);
			final WheelView wv_class = (WheelView) view.findViewById(R.id.classes);

			GradeAdapter gradeAdapter = new GradeAdapter(this);
			gradeAdapter.setList(gradeList);
			wv_grade.setAdapter(gradeAdapter);

			classAdapter = new ClassesAdapter(this);

			// As with the district picker, the pending grade and class reset to the first entries
			// each time the picker opens.
			gradeName = gradeList.get(0).getGname();
			grid = gradeList.get(0).getGid();
			wv_grade.addChangingListener(new OnWheelChangedListener()
			{
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					gradeName = gradeList.get(newValue).getGname();
					grid = gradeList.get(newValue).getGid();
				}
			});

			wv_class.removeAllChangingListener();
			// The class list is loaded once from getClasses and does not change when the grade
			// wheel turns.
			classList = getDbHelper().getClasses();
			classAdapter.setList(classList);
			wv_class.setAdapter(classAdapter);

			className = classList.get(0).getCname();
			clid = classList.get(0).getCid();
			wv_class.addChangingListener(new OnWheelChangedListener()
			{
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					className = classList.get(newValue).getCname();
					clid = classList.get(newValue).getCid();
				}
			});

			Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_sure.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Confirm copies the pending grade and class into the committed ids and their
					// names into the fields; cancel leaves both untouched.
					gcdialog.dismiss();
					gradeEditText.setText(gradeName);
					classEditText.setText(className);
					gradeId = grid;
					classId = clid;
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					gcdialog.dismiss();
				}
			});
			gcdialog.setContentView(view);
			gcdialog.show();
		} else
		{
			Toast.makeText(this, "获取年级、班级数据失败，请卸载重新安装!", Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * 装载学校数据任务
	 * 
	 */
	private class LoadSchoolTask extends LoadingDialog<Void, String>
	{

		public LoadSchoolTask(Activity activity, int loadingMsg, int failMsg)
		{
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params)
		{
			try
			{
				// countyId is read when the task runs, so it uses the county committed just before
				// execute.
				schoolList = loadSchool(countyId);
				if (schoolList != null && schoolList.size() > 0)
				{
					// Returns ok for a non-empty list, error for a null or empty one, and null
					// after passing a WSError to publishProgress.
					return "ok";
				} else
				{
					return "error";
				}
			} catch (WSError e)
			{
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(String result)
		{
			// Any result other than ok, including null, shows the no-schools toast, but the school
			// field and suggestions are still refreshed below.
			if (!"ok".equals(result))
			{
				Toast.makeText(EditUserActivity.this, "该区域暂无学校数据!", Toast.LENGTH_LONG).show();
			}
			if (isNewSchool)
			{
				schoolEditText.setText("");
				schoolId = 0;
				schoolName = "";
			} else
			{
				isNewSchool = true;
			}
			// 填充学校数据
			List<String> list = new ArrayList<String>();
			// A null schoolList leaves the suggestion list empty, so the auto-complete offers
			// nothing.
			if (schoolList != null)
			{
				for (School school : schoolList)
				{
					list.add(school.getSname());
				}
			}
			// The auto-complete suggestions list the same names as the school picker, in the same
			// order.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditUserActivity.this, R.layout.auto, R.id.txt, list);
			schoolEditText.setAdapter(adapter);
		}

		/**
		 * 根据区域获取学校数据
		 */
		private ArrayList<School> loadSchool(int areaId) throws WSError
		{
			Api api = new ApiImpl();
			return api.getSchoolByArea(areaId);
		}
	}

	private class MyOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each region view opens the same district picker, and each grade or class view the
			// same combined picker; the school text field has no click handler, only its arrow.
			switch (v.getId())
			{
			case R.id.userHeadPic_ImageView:
				showDialog(DIALOG_CHOOSE_IMAGE_LIST);
				break;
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
	 * 性别按钮监听
	 * 
	 */
	private class SexOnCheckChangeListener implements OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId)
			{
			case R.id.btn_male:
				// userSex changes only here: 0 is male and 1 is female.
				userSex = 0;
				break;
			case R.id.btn_female:
				userSex = 1;
				break;
			}
		}
	}

	public class SubmitOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// 获取控件数据
			String userNickName = nickNameEditText.getText().toString();
			String userEmail = emailEditText.getText().toString();
			// A typed school name is trimmed and matched exactly against the loaded names; the
			// first match sets schoolId, and with no match schoolId keeps its earlier value.
			schoolName = schoolEditText.getText().toString().trim();
			if (StringUtil.isNotEmpty(schoolName) && schoolList != null)
			{
				for (School school: schoolList)
				{
					if (school.getSname().equals(schoolName))
					{
						schoolId = school.getSid();
						break;
					}
				}
			}
			// Checks run in order (nickname, email format, region ids, then school, grade and
			// class ids), and the first failure shows its toast and stops the submit.
			if (StringUtil.isEmpty(userNickName))
			{
				Toast.makeText(EditUserActivity.this, "请输入姓名！", Toast.LENGTH_LONG).show();
			} else
			{
				if (!StringUtil.isEmail(userEmail))
				{
					Toast.makeText(EditUserActivity.this, "请输入正确的邮箱地址！", Toast.LENGTH_LONG).show();
				} else
				{
					if (countyId == 0 || cityId == 0 || provinceId == 0)
					{
						Toast.makeText(EditUserActivity.this, "请选择学校地区信息", Toast.LENGTH_LONG).show();
					} else if (schoolId == 0 || gradeId == 0 || classId == 0)
					{
						Toast.makeText(EditUserActivity.this, "请选择学校信息", Toast.LENGTH_LONG).show();
					} else
					{
						// Only these four values go into user; the remaining ids are read by
						// SubmitTask when it calls updateUser.
						user.setUserId(userinfo.getUserId());
						user.setUserNickName(userNickName);
						user.setUserEmail(userEmail);
						user.setUserSex(userSex);
						submitTask = new SubmitTask(EditUserActivity.this, R.string.submit_msg, R.string.submit_fail);
						submitTask.execute();
					}
				}
			}
		}
	}

	/**
	 * 提交任务
	 * 
	 */
	private class SubmitTask extends LoadingDialog<Void, Userinfo>
	{

		public SubmitTask(Activity activity, int loadingMsg, int failMsg)
		{
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Userinfo doInBackground(Void... arg0)
		{
			try
			{
				Userinfo user = submitUser();
				// Returns the server's user, or null when the call returns null or throws, the
				// WSError going to publishProgress.
				if (user != null)
				{
					return user;
				}
			} catch (WSError e)
			{
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(Userinfo result)
		{
			if (result != null)
			{
				// The returned user is given the locally chosen ids and school name before it
				// replaces the global user; the region ids are set here only, since the updateUser
				// call below does not pass them.
				result.setSchoolId(schoolId);
				result.setSchoolName(schoolName);
				result.setGradeId(gradeId);
				result.setClassId(classId);
				result.setAreaId(countyId);
				result.setProvinceId(provinceId);
				result.setCityId(cityId);
				globalData.setUser(result);
				// The activity closes before the toast is shown; a failed submit leaves it open
				// with the form unchanged.
				finish();
				Toast.makeText(EditUserActivity.this, "修改资料成功！", Toast.LENGTH_LONG).show();
			} else
			{
				Toast.makeText(EditUserActivity.this, "修改资料失败！", Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * 提交
		 */
		private Userinfo submitUser() throws WSError
		{
			Api api = new ApiImpl();
			// Sends the edited user, the cropped picture file (null if none was chosen) and the
			// committed school, grade and class ids.
			return api.updateUser(user, file, schoolId, gradeId, classId);
		}

	}

	/**
	 * 获取数据库实例
	 */
	private DBHelper getDbHelper()
	{
		// Every lookup in this activity goes through this one static helper on Application.
		return Application.dbHelper;
	}
}
