/*
 * Shows multiple-choice exams one at a time, grades the option the user taps, and steps through
 * the list until a closing dialog ends the screen. initData takes the exam list either from the
 * intent or from DBHelper, starting after a stored resume point. initEaxm then renders the exam at
 * the 1-based cursorIndex with its answers and images. The check listener marks the pick right or
 * wrong, locks the options and sets isChanged, which the next button requires before advancing.
 * showType 0 is sequential practice that saves progress, 1 opens with an answer already picked,
 * and 2 hides the number and the next button.
 */
package com.garrotra.score.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.pojo.Answer;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Resources;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.utils.Utils;
import com.garrotra.score.weight.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 做题页面
 * 
 */
public class SolveExamActivity extends FragmentActivity{

	private static final int DIALOG_FINISH_SOLVE = 1;

	private TextView titleTextView;
	private TextView examNumTextView;
	private TextView examContextTextView;
	private TextView solveWayTextView;
	private GridView examImgGridView;
	private RadioGroup valueRadioGroup;
	private RadioButton valueOneRadioButton;
	private RadioButton valueTwoRadioButton;
	private RadioButton valueThreeRadioButton;
	private RadioButton valueFourRadioButton;
	private Button nextButton;
	private Button showResultButton;
	private Button showSolveButton;
	private RemoteImageView imageView;
	/**
	 * Used only for the screen width that sizes the image cells.
	 */
	private GlobalData globalData;
	private Exam exam;
	private GridAdapter gridAdapter;
	private ManagerTask managerTask;
	private ArrayList<Exam> examList;
	private ArrayList<Answer> answerList;
	/**
	 * Images of the current exam, replaced on each initEaxm; GridAdapter reads this field each
	 * time it is queried.
	 */
	private ArrayList<Resources> examImgList;
	/**当前光标*/
	private int cursorIndex = 1;
	/**是否响应选项变化*/
	private boolean isAble = true;
	/**答案是否改变*/
	private boolean isChanged = false;
	/**类型*/
	private int showType = 0;
	
	/**
	 * Taken from the intent; they feed the database query and form the resume-point key.
	 */
	int gradeId = 0,subjectId = 0;
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.solve_exam);
		init();
		initData();
	}
	
	public void init(){
		managerTask = Application.getInstance().getManagerTask();
		// Registers this screen in ManagerTask under SolveExamActivity; onDestroy removes the same
		// entry.
		managerTask.pushActivity("SolveExamActivity", this);
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		examNumTextView = (TextView)findViewById(R.id.exam_num);
		examContextTextView = (TextView)findViewById(R.id.exam_context);
		valueRadioGroup = (RadioGroup)findViewById(R.id.value_radioGroup);
		valueOneRadioButton = (RadioButton)findViewById(R.id.value_one);
		valueTwoRadioButton = (RadioButton)findViewById(R.id.value_two);
		valueThreeRadioButton = (RadioButton)findViewById(R.id.value_three);
		valueFourRadioButton = (RadioButton)findViewById(R.id.value_four);
		nextButton = (Button)this.findViewById(R.id.next_button);
		showResultButton = (Button)this.findViewById(R.id.show_result);
		showSolveButton = (Button)this.findViewById(R.id.show_solve);
		solveWayTextView = (TextView)findViewById(R.id.solve_way);
		examImgGridView = (GridView)findViewById(R.id.exam_img);
	}
	
	public void initData(){
		globalData = Application.getInstance().getGlobalData();
		Intent intent = getIntent();
		// getExtras() must be non-null; missing int keys read as 0, which for showType means
		// sequential mode.
		gradeId = intent.getExtras().getInt("gradeId");
		subjectId = intent.getExtras().getInt("subjectId");
		int examNum = intent.getExtras().getInt("examNum");
		showType = intent.getExtras().getInt("showType");
		int selectNum = 0;//选择的答案
		examList = (ArrayList<Exam>) intent.getSerializableExtra("examList");

		// 此id其实为eid
		int fromId = 0;
		// This is the resume point for sequential practice, keyed per grade and subject, e.g.
		// grade 3, subject 5 → "fromId3&5". It holds the eid of the last answered exam, written by
		// ValueOnCheckChangeListener.
		String fromIdStr = Utils.getProperty(this,"cache_exam","fromId" + gradeId + "&" + subjectId);
		if (StringUtil.isNotEmpty(fromIdStr)) {
			// Throws NumberFormatException if the stored text is not an integer; the listener
			// writes it as exam.getEid() + "".
			fromId = Integer.parseInt(fromIdStr);
		}
		
		titleTextView.setText("做 题 集");
		// A non-empty list from the intent is used as is and fromId is ignored. Only an empty or
		// absent list falls back to the database query with examNum and the resume point, whatever
		// showType is.
		if(null != examList && examList.size() > 0){
			if(showType == 1){
				String strType = intent.getStringExtra("strType");
				titleTextView.setText(strType);
				selectNum = intent.getExtras().getInt("selectNum");
			}else if(showType == 2){
				titleTextView.setText("我的错题");
			}
		}else{
			examList = getDBHelper().getExamById(gradeId,subjectId,examNum,fromId);
		}
		
		initEaxm();
		isAble = true;
        // With isAble now true, checking the preselected option runs the listener, so a showType 1
        // exam opens already graded and locked, with next allowed. selectNum indexes the radio
        // group's children, 0 being the first option.
        if(showType == 1){
        	((RadioButton)valueRadioGroup.getChildAt(selectNum)).setChecked(true);
        }
	}
	
	
	public void initEaxm(){
		valueOneRadioButton.setButtonDrawable(R.drawable.sex_radio_normal);
		valueTwoRadioButton.setButtonDrawable(R.drawable.sex_radio_normal);
		valueThreeRadioButton.setButtonDrawable(R.drawable.sex_radio_normal);
		valueFourRadioButton.setButtonDrawable(R.drawable.sex_radio_normal);
		valueRadioGroup = (RadioGroup)findViewById(R.id.value_radioGroup);
		// clearCheck() fires the listener with -1 only if an option was checked. This flag
		// swallows that call, and the listener's else branch re-arms it. On the first call no
		// listener is attached yet, so initData re-arms it.
		isAble = false;
		valueRadioGroup.clearCheck();
		if(null != examList && examList.size() > 0){
			valueRadioGroup.setOnCheckedChangeListener(new ValueOnCheckChangeListener());
			nextButton.setOnClickListener(new ButtonOnClickListener());
			showResultButton.setOnClickListener(new ButtonOnClickListener());
			showSolveButton.setOnClickListener(new ButtonOnClickListener());
			// cursorIndex is 1-based: with 10 exams, cursorIndex 10 relabels the button as the
			// finish button, and the next click opens the finish dialog instead of advancing.
			if(cursorIndex >= examList.size()){
				nextButton.setText("完   成");
				nextButton.setVisibility(View.VISIBLE);
			}else{
				nextButton.setText("下一题");
				nextButton.setVisibility(View.VISIBLE);
			}
			//获取题目
			exam = examList.get(cursorIndex - 1);
			if(exam != null){
				// The solution starts hidden for each exam; only show_solve reveals it.
				solveWayTextView.setVisibility(View.GONE);
				examContextTextView.setText(exam.getEname());
				if(StringUtil.isNotEmpty(exam.getSolveContent())){
					solveWayTextView.setText("解题思路：" + exam.getSolveContent());
				}else{
					solveWayTextView.setText("暂无解题思路！");
				}
				examContextTextView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
				//获取答案
				answerList = getDBHelper().getAnswerByExamId(exam.getEid());
				//获取图片
				examImgList = getDBHelper().getResourcesById(exam.getEid(), 0, 0);
				if(showType == 0){
					examNumTextView.setVisibility(View.VISIBLE);
					examNumTextView.setText("第" + cursorIndex + "题");
				}else if(showType == 1){
					// Mode 1 shows the number passed in as numExam instead of cursorIndex.
					int numExam = getIntent().getExtras().getInt("numExam");
					examNumTextView.setVisibility(View.VISIBLE);
					examNumTextView.setText("第" + numExam + "题");
				}else if(showType ==2){
					examNumTextView.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
				}
				if(null != examImgList && examImgList.size()>0){
					// A new adapter is set only when this exam has images; otherwise the grid is
					// hidden but keeps its previous adapter.
					gridAdapter = new GridAdapter(this);
					examImgGridView.setAdapter(gridAdapter);
					examImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
						}
					});
					examImgGridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
					examImgGridView.setVisibility(View.VISIBLE);
				}else{
					examImgGridView.setVisibility(View.GONE);
				}
				// Exactly four answers are required. Answer i maps to the i-th child of the radio
				// group, which show_result and show_solve also rely on. Any other count hides the
				// choices, so no pick reads past the answers.
				if(answerList != null && answerList.size() == 4){
					valueOneRadioButton.setText(answerList.get(0).getAresult());
					valueTwoRadioButton.setText(answerList.get(1).getAresult());
					valueThreeRadioButton.setText(answerList.get(2).getAresult());
					valueFourRadioButton.setText(answerList.get(3).getAresult());
					valueRadioGroup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
					valueRadioGroup.setVisibility(View.VISIBLE);
				}else{
					valueRadioGroup.setVisibility(View.GONE);
					Toast.makeText(this, "数据异常！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "数据异常！", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "抱歉，没有数据！", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FINISH_SOLVE:
			dialog = finishSolve();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private Dialog finishSolve(){
		// AlertDialog.Builder.show() creates and displays the dialog at once; confirming closes
		// the whole screen.
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("恭喜你完成了本次做题！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		
		return dialog;
	}

	public DBHelper getDBHelper() {
		return Application.dbHelper;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("SolveExamActivity");
	}

	/**
	 * 按钮监听者
	 *
	 */
	public class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.next_button:
				// isChanged is set only by a graded pick, including one made through show_result
				// or show_solve, so an exam cannot be skipped without an answer.
				if(isChanged){
					if(cursorIndex < examList.size()){
						cursorIndex = cursorIndex + 1;
						// initEaxm clears the previous check before isChanged is reset and the
						// options are re-enabled; the listener locked them after the last pick.
						initEaxm();
						isChanged = false;
						valueOneRadioButton.setEnabled(true);
						valueTwoRadioButton.setEnabled(true);
						valueThreeRadioButton.setEnabled(true);
						valueFourRadioButton.setEnabled(true);
					}else{
						showDialog(DIALOG_FINISH_SOLVE);
					}
				}else{
					Toast.makeText(SolveExamActivity.this, "你还没有选择答案！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.show_result:
				// Checks the first answer with isRight == 1. That runs the listener like a user
				// tap, so the option is graded, the options lock, isChanged is set and, in mode 0,
				// progress is saved. If no answer is marked right, nothing changes.
				for(int i = 0; i<answerList.size(); i ++){
					int isRight = answerList.get(i).getIsRight();
					if(isRight == 1){
						((RadioButton)valueRadioGroup.getChildAt(i)).setChecked(true);
						break;
					}
				}
				break;
			case R.id.show_solve:
				for(int i = 0; i<answerList.size(); i ++){
					int isRight = answerList.get(i).getIsRight();
					if(isRight == 1){
						((RadioButton)valueRadioGroup.getChildAt(i)).setChecked(true);
						break;
					}
				}
				// Same as show_result, then reveals the solution text that initEaxm filled in.
				solveWayTextView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * RadioButton监听者
	 *
	 */
	private class ValueOnCheckChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// isAble false means this call came from clearCheck in initEaxm with checkedId -1; it
			// is ignored and the flag is re-armed for the next real pick.
			if(isAble){
				switch(checkedId){
				case R.id.value_one:
					if(answerList.get(0).getIsRight() == 1){
						valueOneRadioButton.setButtonDrawable(R.drawable.num_right);
					}else{
						valueOneRadioButton.setButtonDrawable(R.drawable.num_wrong);
					}
					break;
				case R.id.value_two:
					if(answerList.get(1).getIsRight() == 1){
						valueTwoRadioButton.setButtonDrawable(R.drawable.num_right);
					}else{
						valueTwoRadioButton.setButtonDrawable(R.drawable.num_wrong);
					}
					break;
				case R.id.value_three:
					if(answerList.get(2).getIsRight() == 1){
						valueThreeRadioButton.setButtonDrawable(R.drawable.num_right);
					}else{
						valueThreeRadioButton.setButtonDrawable(R.drawable.num_wrong);
					}
					break;
				case R.id.value_four:
					if(answerList.get(3).getIsRight() == 1){
						valueFourRadioButton.setButtonDrawable(R.drawable.num_right);
					}else{
						valueFourRadioButton.setButtonDrawable(R.drawable.num_wrong);
					}
					break;
				}
				// Options lock after any pick, so only one answer per exam is graded; the next
				// button re-enables them.
				valueOneRadioButton.setEnabled(false);
				valueTwoRadioButton.setEnabled(false);
				valueThreeRadioButton.setEnabled(false);
				valueFourRadioButton.setEnabled(false);
				// Only sequential practice records progress: the eid of the exam just answered
				// becomes the resume point for this grade and subject, whether the pick was right
				// or wrong.
				if(showType == 0){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fromId" + gradeId + "&" + subjectId, exam.getEid() + "");
					Utils.setProperty(SolveExamActivity.this, "cache_exam", map);
				}
				isChanged = true;
			}else{
				isAble = true;
			}
		}

	}
	
	public class GridAdapter extends BaseAdapter{

		private Context context;
		
		public GridAdapter(Context c){
			
			this.context = c;
		}
		
		@Override
		public int getCount() {
			// Reads the activity's current examImgList, so the count follows whichever exam
			// initEaxm loaded last.
			return examImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built for each position and convertView is ignored; the imageView
			// field ends up holding the last one built.
			imageView = new RemoteImageView(context);
			imageView.setDefaultImage(R.drawable.hear_default);
			imageView.setImageUrl(examImgList.get(position).getResourceSrc());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Cell size in pixels follows the exact screen width: 480 gives 120, 320 gives 80, 240
			// gives 40, and any other width gives 120. For example, a 320-wide screen gets 80×80
			// cells.
			if(globalData.getScreenWidth() == 480){
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			}else if(globalData.getScreenWidth() == 320){
				imageView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
			}else if(globalData.getScreenWidth() == 240){
				imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));
			}else{
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			}
			
			return imageView;
		}
		
	}

}
