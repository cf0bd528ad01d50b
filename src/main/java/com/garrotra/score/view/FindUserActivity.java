/*
 * Provides a friend-search screen with two modes: an exact search by login name and a filtered
 * search by province, city and county, with optional school, grade and class. Province, city,
 * county, grade and class lists come from the app's local database through cascading wheel
 * dialogs, while schools are fetched in the background by county id through the API. Picker
 * callbacks hold pending ids until a confirm button copies them into the committed ids that the
 * search buttons read. Confirming a district clears any chosen school and reloads the school list,
 * so the school dialog only has entries after a district load has succeeded. Both searches open
 * FindResultActivity, passing 0 or an empty login name for criteria that do not apply.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.weight.WheelView;

import java.util.ArrayList;

/**
 * FindUserActivity
 * <p/>
 * 查找用户
 */
public class FindUserActivity extends Activity {

    private TextView titleTextView;
    private RelativeLayout exactRelativeLayout;
    /**
     * Read only by the exact search; its text becomes the userLogName extra.
     */
    private EditText loginNameEditText;
    private RelativeLayout blurryRelativeLayout;
    private EditText provinceEditText, cityEditText, countyEditText, schoolEditText, gradeEditText, classEditText;
    private ImageView provinceArrow, cityArrow, countyArrow, schoolArrow, gradeArrow, classArrow;
    private Button find1Button, find2Button, exactButton, blurryButton;
    /**
     * Activity registry from the Application; this screen registers under the key
     * "FindUserActivity" in init and is removed under the same key in onDestroy.
     */
    private ManagerTask managerTask;
    /**
     * Returned by onCreateDialog for unknown ids and by showDistrictPicker; no line in this class
     * assigns it.
     */
    private Dialog dialog;

    private ArrayList<Province> provinceList;
    private ArrayList<City> cityList;
    private ArrayList<Area> areaList;
    private AreaAdapter areaAdapter;
    private CityAdapter cityAdapter;
    /**
     * Names of the pending district choice, written to the three text fields only when the
     * district dialog is confirmed.
     */
    private String proName = "", cityName = "", areaName = "";
    /**
     * Committed ids, still 0 until a district has been confirmed; the filtered search refuses to
     * run while any of them is 0.
     */
    private int provinceId, cityId, countyId; //选择的省市区id
    /**
     * Pending ids set by the wheel listeners; a cancelled dialog leaves the committed ids
     * untouched.
     */
    private int prid, cyid, coid; //暂存省市区id

    /**
     * Replaced by LoadSchoolTask on each confirmed district; the school dialog lists these entries
     * by index.
     */
    private ArrayList<School> schoolList;
    private LoadSchoolTask loadSchoolTask;
    private String schoolName;
    /**
     * Stays 0 when no school is picked, and is reset to 0 whenever a new district's schools finish
     * loading.
     */
    private int schoolId;

    private ClassesAdapter classAdapter;
    private ArrayList<Grade> gradeList;
    private ArrayList<Classes> classList;
    /**
     * Pending grade and class names, shown in the text fields only after the grade/class dialog is
     * confirmed.
     */
    private String gradeName = "", className = "";
    private int gradeId, classId;
    /**
     * Pending grade and class ids; gradeId and classId receive them on confirm and otherwise stay
     * 0 for the filtered search.
     */
    private int grid, clid; //暂存年级，班级id

    /**
     * Ids passed to showDialog and dispatched in onCreateDialog.
     */
    private static final int DIALOG_CHOOSE_DISTRICT = 1;
    private static final int DIALOG_CHOOSE_SCHOOL = 2;
    private static final int DIALOG_CHOOSE_GC = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_user);
        // Views must be looked up before initData attaches listeners to them.
        init();
        initData();
    }

    /**
     * 初始化
     */
    public void init() {
        managerTask = Application.getInstance().getManagerTask();
        // Registers this screen under the same key that onDestroy removes.
        managerTask.pushActivity("FindUserActivity", this);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        exactRelativeLayout = (RelativeLayout) findViewById(R.id.exact_RelativeLayout);
        loginNameEditText = (EditText) findViewById(R.id.loginName_EditText);
        blurryRelativeLayout = (RelativeLayout) findViewById(R.id.blurry_RelativeLayout);

        provinceEditText = (EditText) findViewById(R.id.province_EditText);
        provinceArrow = (ImageView) findViewById(R.id.province_arrow);
        cityEditText = (EditText) findViewById(R.id.city_EditText);
        cityArrow = (ImageView) findViewById(R.id.city_arrow);
        countyEditText = (EditText) findViewById(R.id.county_EditText);
        countyArrow = (ImageView) findViewById(R.id.county_arrow);
        schoolEditText = (EditText) findViewById(R.id.school_EditText);
        schoolArrow = (ImageView) findViewById(R.id.school_arrow);
        gradeEditText = (EditText) findViewById(R.id.grade_EditText);
        gradeArrow = (ImageView) findViewById(R.id.grade_arrow);
        classEditText = (EditText) findViewById(R.id.class_EditText);
        classArrow = (ImageView) findViewById(R.id.class_arrow);

        find1Button = (Button) findViewById(R.id.find1_Button);
        find2Button = (Button) findViewById(R.id.find2_button);
        exactButton = (Button) findViewById(R.id.exact_Button);
        blurryButton = (Button) findViewById(R.id.blurry_Button);
    }


    public void initData() {
        titleTextView.setText("添加好友");
        // Every button, text field and arrow shares one click handler that dispatches on the view
        // id; a separate instance is created per view.
        find1Button.setOnClickListener(new MyOnClickListener());
        find2Button.setOnClickListener(new MyOnClickListener());
        exactButton.setOnClickListener(new MyOnClickListener());
        blurryButton.setOnClickListener(new MyOnClickListener());
        provinceEditText.setOnClickListener(new MyOnClickListener());
        provinceArrow.setOnClickListener(new MyOnClickListener());
        cityEditText.setOnClickListener(new MyOnClickListener());
        cityArrow.setOnClickListener(new MyOnClickListener());
        countyEditText.setOnClickListener(new MyOnClickListener());
        countyArrow.setOnClickListener(new MyOnClickListener());
        schoolEditText.setOnClickListener(new MyOnClickListener());
        schoolArrow.setOnClickListener(new MyOnClickListener());
        gradeEditText.setOnClickListener(new MyOnClickListener());
        gradeArrow.setOnClickListener(new MyOnClickListener());
        classEditText.setOnClickListener(new MyOnClickListener());
        classArrow.setOnClickListener(new MyOnClickListener());
    }

    /**
     * Every picker shows its own Dialog and returns none, so each is rebuilt from current data
     * on every tap.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CHOOSE_DISTRICT:
                dialog = showDistrictPicker();
                break;
            case DIALOG_CHOOSE_SCHOOL:
                dialog = showSchoolDialog();
                break;
            case DIALOG_CHOOSE_GC:
                dialog = showGCPicker();
                break;
            // Unknown ids fall back to the dialog field.
            default:
                dialog = this.dialog;
                break;
        }
        return dialog;
    }

    /**
     * 省市区 showDistrictPicker
     */
    private Dialog showDistrictPicker() {
        // The province list is read from the database each time the picker opens; a null or empty
        // result shows a toast and no dialog.
        provinceList = getDbHelper().getProvince();
        if (provinceList != null && provinceList.size() > 0) {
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

            // Pending values start at the first entry of each wheel, so confirming without
            // scrolling picks the first province, its first city and that city's first area.
            proName = provinceList.get(0).getPname();
            prid = provinceList.get(0).getProvinceId();
            // Moving the province wheel reloads the cities of the new province and the areas of
            // that province's first city, and puts both dependent wheels back on item 0.
            wv_pro.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    proName = provinceList.get(newValue).getPname();
                    prid = provinceList.get(newValue).getProvinceId();
                    cityList = getDbHelper().getCityByPId(prid);
                    cityAdapter.setList(cityList);
                    // The position is reset before the adapter is set, so the wheel does not keep
                    // an index from the previous, possibly longer, city list.
                    wv_city.setCurrentItem(0);
                    wv_city.setAdapter(cityAdapter);
                    areaList = getDbHelper().getAreaByCId(cityList.get(0).getCityId());
                    areaAdapter.setList(areaList);
                    wv_area.setCurrentItem(0);
                    wv_area.setAdapter(areaAdapter);
                }
            });
            // Clears any earlier listener so the city wheel carries only the one added below.
            wv_city.removeAllChangingListener();
            cityList = getDbHelper().getCityByPId(provinceList.get(0).getProvinceId());
            cityAdapter.setList(cityList);
            wv_city.setAdapter(cityAdapter);
            // Taken from the first city of the first province, matching the wheel's starting
            // position.
            cityName = cityList.get(0).getCity();
            cyid = cityList.get(0).getCityId();
            // Moving the city wheel reloads only the area wheel for the newly selected city id.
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
            // Clears any earlier listener so the area wheel carries only the one added below.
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
            Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
            // Confirm commits the pending ids and names, then starts loading schools for the new
            // county; a cancel leaves the earlier selection and the school list as they were.
            btn_sure.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ddialog.dismiss();
                    provinceId = prid;
                    cityId = cyid;
                    countyId = coid;
                    provinceEditText.setText(proName);
                    cityEditText.setText(cityName);
                    countyEditText.setText(areaName);
                    // The two resource ids are the loading and failure messages passed to
                    // LoadingDialog.
                    loadSchoolTask = new LoadSchoolTask(FindUserActivity.this, R.string.load_school_msg, R.string.load_school_fail);
                    loadSchoolTask.execute();
                }
            });
            btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    ddialog.dismiss();
                }
            });
            ddialog.setContentView(view);
            ddialog.show();
        } else {
            // Shown when the local database returned no provinces.
            Toast.makeText(this, "获取省市区级联数据失败，请卸载重新安装!", Toast.LENGTH_LONG).show();
        }
        // The picker has already been shown above; the value handed back is the dialog field, not
        // ddialog.
        return dialog;
    }

    /**
     * 学校 showSchoolDialog
     */
    private Dialog showSchoolDialog() {
        // Without a non-empty school list, tapping the school field shows nothing and gives no
        // message.
        if (schoolList != null && schoolList.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
            // Builds a parallel list of school names so the list position can index schoolList
            // directly.
            ArrayList<String> strList = new ArrayList<String>();
            for (int i = 0, size = schoolList.size(); i < size; i++) {
                strList.add(schoolList.get(i).getSname());
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_layout, null);
            ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
            StringListAdapter strAdapter = new StringListAdapter(this);
            strAdapter.setList(strList);
            dialogListView.setAdapter(strAdapter);
            // Selecting a row takes effect at once, with no confirm step: the name and id at the
            // same position are stored.
            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    dialog.dismiss();
                    schoolName = schoolList.get(pos).getSname();
                    schoolEditText.setText(schoolName);
                    schoolId = schoolList.get(pos).getSid();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        }
        // Returns null after showing its own dialog.
        return null;
    }

    /**
     * 年级班级 showGCPicker
     */
    private Dialog showGCPicker() {
        // Grades are read from the database on every opening; a null or empty result shows a toast
        // instead of the dialog.
        gradeList = getDbHelper().getGrade(0);
        if (gradeList != null && gradeList.size() > 0) {
            final Dialog gcdialog = new Dialog(this, R.style.myDialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.gc_layout, null);
            final WheelView wv_grade = (WheelView) view.findViewById(R.id.grade);
            final WheelView wv_class = (WheelView) view.findViewById(R.id.classes);

            GradeAdapter gradeAdapter = new GradeAdapter(this);
            gradeAdapter.setList(gradeList);
            wv_grade.setAdapter(gradeAdapter);
            // The class wheel does not depend on the grade: the same full class list from
            // getClasses is shown whatever grade is chosen.
            classAdapter = new ClassesAdapter(this);

            // As with the district picker, the pending values start at the first grade and the
            // first class.
            gradeName = gradeList.get(0).getGname();
            grid = gradeList.get(0).getGid();
            wv_grade.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    gradeName = gradeList.get(newValue).getGname();
                    grid = gradeList.get(newValue).getGid();
                }
            });

            // Clears any earlier listener before the class list is attached.
            wv_class.removeAllChangingListener();
            classList = getDbHelper().getClasses();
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
            // Confirm writes the pending names into the text fields and commits their ids for the
            // filtered search; cancel leaves the earlier choice.
            btn_sure.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gcdialog.dismiss();
                    gradeEditText.setText(gradeName);
                    classEditText.setText(className);
                    gradeId = grid;
                    classId = clid;
                }
            });
            btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    gcdialog.dismiss();
                }
            });
            gcdialog.setContentView(view);
            gcdialog.show();
        } else {
            Toast.makeText(this, "获取年级、班级数据失败，请卸载重新安装!", Toast.LENGTH_LONG).show();
        }
        // Returns null after showing its own dialog.
        return null;
    }

    /**
     * 加载学校
     */
    private class LoadSchoolTask extends LoadingDialog<Void, String> {
        /**
         * Shows a loading message while the school list is fetched for countyId.
         */
        public LoadSchoolTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                // Reads the committed countyId, which the confirm button sets before starting this
                // task.
                schoolList = loadSchool(countyId);
                // "ok" only for a non-empty list; an empty or null reply becomes "error", and a
                // WSError leaves result null after reporting it through publishProgress.
                if (schoolList != null && schoolList.size() > 0) {
                    result = "ok";
                } else {
                    result = "error";
                }
            } catch (WSError e) {
                publishProgress(e);
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String result) {
            // Any result other than "ok", including null from a WSError, shows the no-schools
            // toast.
            if (!"ok".equals(result)) {
                Toast.makeText(FindUserActivity.this, "该区域暂无学校数据!", Toast.LENGTH_LONG).show();
            }
            // The school choice is cleared in every case, because a school picked earlier may not
            // belong to the newly confirmed county.
            schoolEditText.setText("");
            schoolId = 0;
            schoolName = "";
        }

        /**
         * 加载学校
         *
         * @param aid 地级区域id
         * @throws WSError
         */
        private ArrayList<School> loadSchool(int aid) throws WSError {
            // A new ApiImpl is created for each load.
            Api api = new ApiImpl();
            return api.getSchoolByArea(aid);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Any of the six district views opens the same combined province/city/county
                // dialog.
                case R.id.province_EditText:
                case R.id.province_arrow:
                case R.id.city_EditText:
                case R.id.city_arrow:
                case R.id.county_EditText:
                case R.id.county_arrow:
                    showDialog(DIALOG_CHOOSE_DISTRICT);
                    break;
                case R.id.school_EditText:
                case R.id.school_arrow:
                    showDialog(DIALOG_CHOOSE_SCHOOL);
                    break;
                case R.id.grade_EditText:
                case R.id.grade_arrow:
                case R.id.class_EditText:
                case R.id.class_arrow:
                    showDialog(DIALOG_CHOOSE_GC);
                    break;
                case R.id.find1_Button:
                    // The exact search sends only the login name and passes 0 for area, school,
                    // grade and class.
                    String loginName = loginNameEditText.getText().toString();
                    if (StringUtil.isEmpty(loginName)) {
                        Toast.makeText(FindUserActivity.this, "请输入用户账号", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(FindUserActivity.this, FindResultActivity.class);
                        intent.putExtra("userLogName", loginName);
                        intent.putExtra("areaId", 0);
                        intent.putExtra("schoolId", 0);
                        intent.putExtra("gradeId", 0);
                        intent.putExtra("classId", 0);
                        startActivity(intent);
                    }
                    break;
                case R.id.find2_button:
                    // All three committed district ids must be non-zero; for example, after
                    // confirming a district with county 3 and picking nothing else, this sends
                    // areaId 3 with schoolId, gradeId and classId all 0.
                    if (countyId == 0 || cityId == 0 || provinceId == 0) {
                        Toast.makeText(FindUserActivity.this, "请选择地区信息", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(FindUserActivity.this, FindResultActivity.class);
                        intent.putExtra("areaId", countyId);
                        intent.putExtra("schoolId", schoolId);
                        intent.putExtra("gradeId", gradeId);
                        intent.putExtra("classId", classId);
                        // An empty login name marks this as a filtered search rather than an exact
                        // one.
                        intent.putExtra("userLogName", "");
                        startActivity(intent);
                    }
                    break;
                case R.id.exact_Button:
                    // The two modes share one screen: the other panel is hidden and the chosen one
                    // slides in with the push_in animation.
                    blurryRelativeLayout.setVisibility(View.INVISIBLE);
                    exactRelativeLayout.setAnimation(AnimationUtils.loadAnimation(FindUserActivity.this, R.anim.push_in));
                    exactRelativeLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.blurry_Button:
                    exactRelativeLayout.setVisibility(View.INVISIBLE);
                    blurryRelativeLayout.setAnimation(AnimationUtils.loadAnimation(FindUserActivity.this, R.anim.push_in));
                    blurryRelativeLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every list lookup in this class goes through the one database helper held by the
     * Application.
     */
    private DBHelper getDbHelper() {
        return Application.dbHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the activity registry under the key added in init.
        managerTask.destroyActivity("FindUserActivity");
    }
}
