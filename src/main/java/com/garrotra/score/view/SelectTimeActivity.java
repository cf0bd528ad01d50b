/*
 * Collects a start date, an optional end date and a subject, checks them, and returns them to the
 * caller as the activity result. Tapping either date field records which field is active in
 * dialog_id and opens a date picker from DialogUtil. Tapping the subject field opens a list built
 * from the subjects loaded at startup. The confirm button runs the checks and, when they pass,
 * sets RESULT_OK and finishes. The back key finishes without setting a result.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.StringListAdapter;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.pojo.Subject;
import com.garrotra.score.utils.DialogUtil;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 统计--选择测试科目与时间activity
 * 
 */

public class SelectTimeActivity extends Activity implements View.OnClickListener{
	/**日期对话框ID*/
	private static final int DIALOG_TIME_ID = 0;
	private static final int DIALOG_SUBJECT = 1;
	/**
	 * Year range handed to the date picker; END_YEAR is the current year, read once when the class
	 * is loaded rather than each time a dialog opens.
	 */
	private static int START_YEAR = 2012, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	
	/**开始日期TextView */
	private TextView beginTimeTextView;
	/**结束日期TextView*/
	private TextView endTimeTextView;
	private TextView subjectTextView;
	private TextView titleTextView;
	private Dialog subDialog;
	private ListView dialogListView;
	private View view;
	private StringListAdapter strAdapter;
	/** 输入有误时的抖动动画*/
	private Animation shake;
	
	/** 当前选择日期的TextView的ID */
	private int dialog_id;
	/** 开始时间 */
	private String begTime = null;
	/** 结束时间 */
	private String endTime = null;
	/** 科目 */
	private int subjectId;
	private String subjectName;
	/**
	 * Subjects from DBHelper, in the same order the dialog lists them, so a clicked row's position
	 * indexes straight into this list to get its sid.
	 */
	private ArrayList<Subject> subjectList;
	/**确定按钮*/
	private Button confirmButton;
	/**
	 * Read from the launch intent; when true, the back key also closes the activity registered as
	 * StatisticsActivity in ManagerTask.
	 */
	private boolean isFrist = false;
	
	private ManagerTask managerTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time);
		init();
	}
	
	private void init(){
		managerTask = Application.getInstance().getManagerTask();
		titleTextView=(TextView)this.findViewById(R.id.titleTextView);
		Intent intent=this.getIntent();
		// getExtras() must be non-null, so the launching intent has to carry extras; a missing
		// isFrist key reads as false.
		isFrist = intent.getExtras().getBoolean("isFrist");
		titleTextView.setText("统  计");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		beginTimeTextView = (TextView)findViewById(R.id.beginTime_TextView);
		endTimeTextView = (TextView)findViewById(R.id.endTime_TextView);
		subjectTextView = (TextView)findViewById(R.id.subject_TextView);
		confirmButton = (Button) findViewById(R.id.confirm_Button);
		confirmButton.setOnClickListener(this);
		
		beginTimeTextView.setOnClickListener(new TimeTextViewOnClickListener());
		endTimeTextView.setOnClickListener(new TimeTextViewOnClickListener());
		subjectTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SUBJECT);
			}
		});
		// Loaded once here; the subject dialog is built from this snapshot.
		subjectList = getDBHelper().getSubject();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TIME_ID:
			dialog = DialogUtil.showDateTimePicker(this, START_YEAR, END_YEAR, dialog_id, beginTimeTextView, endTimeTextView);
			break;
		case DIALOG_SUBJECT:
			dialog = showSubjectDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each managed dialog is shown. Removing the date dialog from the activity's
		// cache makes the next showDialog(DIALOG_TIME_ID) call onCreateDialog again, so the picker
		// is built with the current dialog_id. Without this it would keep the dialog_id it was
		// first created with. The subject dialog stays cached.
		removeDialog(DIALOG_TIME_ID);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_Button:
			onfinish();
			break;
		}
	}
	
	private void onfinish(){
		// Both fields are trimmed; the end field may stay empty, in which case its checks are
		// skipped and the empty string is returned as the end time.
		begTime = beginTimeTextView.getText().toString().trim();
		endTime = endTimeTextView.getText().toString().trim();
		String nowTime = StringUtil.getNowTime("yyyy-MM-dd");
		// Checks run in this order and only the first failure is reported: start date present,
		// subject chosen, start not after today, end not after today, start not after end.
		if (StringUtil.isEmpty(begTime)) {
			Toast.makeText(this, "请选择开始时间！", Toast.LENGTH_LONG).show();
		}else if(subjectId <= 0){
			Toast.makeText(this, "请选择科目！", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isNotEmpty(begTime) && begTime.compareTo(nowTime) > 0){
			Toast.makeText(this, "开始时间不能大于当前时间！", Toast.LENGTH_LONG).show();
			beginTimeTextView.startAnimation(shake);
		}else if(StringUtil.isNotEmpty(endTime) && endTime.compareTo(nowTime) > 0){
			Toast.makeText(this, "结束时间不能大于当前时间！", Toast.LENGTH_LONG).show();
			endTimeTextView.startAnimation(shake);
		}else if(StringUtil.isNotEmpty(begTime) && StringUtil.isNotEmpty(endTime) && begTime.compareTo(endTime) > 0){
			Toast.makeText(this, "开始时间不能大于结束时间！", Toast.LENGTH_LONG).show();
			endTimeTextView.startAnimation(shake);
		}else{
			// The result carries the three values in a Bundle under the extra "data"; subjectName
			// is not included.
			Bundle data = new Bundle();
			data.putString("begTime", begTime);
			data.putString("endTime", endTime);
			data.putInt("subjectId",subjectId);
			Intent intent = new Intent();
			intent.putExtra("data", data);
			this.setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * 弹出列表框
	 */
	private Dialog showSubjectDialog(){
		// Returns null when no subjects were loaded, so onCreateDialog has no dialog to give and
		// nothing opens.
		if (subjectList != null && subjectList.size() > 0) {
			ArrayList<String> strList = new ArrayList<String>();
			int size = subjectList.size();
			for (int i = 0; i < size; i++) {
				Subject subject = subjectList.get(i);
				strList.add(subject.getSname());
			}
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dialog_layout, null);
			dialogListView = (ListView)view.findViewById(R.id.dialog_ListView);
			strAdapter = new StringListAdapter(this);
			strAdapter.setList(strList);
			dialogListView.setAdapter(strAdapter);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos,
						long arg3) {
					// 子View按可见位置编号，需减去第一个可见项的位置
					LinearLayout linearLayout = (LinearLayout)adapterView.getChildAt(pos - adapterView.getFirstVisiblePosition());
					TextView textView = (TextView)linearLayout.findViewById(R.id.value_TextView);
					subjectName=textView.getText().toString();
					subjectTextView.setText(subjectName);
					// The adapter list was filled in subjectList order, so pos picks the same
					// subject here.
					subjectId = subjectList.get(pos).getSid();
					subDialog.dismiss();
				}
			});
			
			// Shown here and also returned for the activity to manage; because onPrepareDialog
			// removes only the date dialog, this one is built once and reused on later taps.
			subDialog = new Dialog(this, R.style.myDialogTheme);
			subDialog.setContentView(view);
			subDialog.setCanceledOnTouchOutside(true);
			
			subDialog.show();
			return subDialog;
		}
		return null;
	}
	
	private class TimeTextViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.beginTime_TextView:
				// Remembers which field the picker should fill before onCreateDialog builds it.
				dialog_id = R.id.beginTime_TextView;
				showDialog(DIALOG_TIME_ID);
				break;
			case R.id.endTime_TextView:
				dialog_id = R.id.endTime_TextView;
				showDialog(DIALOG_TIME_ID);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closing this way sets no result, so the caller sees RESULT_CANCELED; when isFrist is
		// set, the activity registered as StatisticsActivity is closed first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFrist){
				managerTask.destroyActivity("StatisticsActivity");
			}
			finish();
		}
		return false;
	}
	
	public DBHelper getDBHelper() {
		return Application.dbHelper;
	}
}
