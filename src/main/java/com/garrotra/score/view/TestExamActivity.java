/*
 * Runs a multiple-choice test: it loads a random set of exams for one grade and subject from the
 * local database and shows them one at a time with four answer choices and optional thumbnails.
 * For each question it records whether the picked answer is right and which answer was picked. The
 * Next button moves forward only after a pick, and on the last question it starts SaveScoreTask,
 * which computes and posts the score and then opens the result screen. The fields cursorIndex,
 * isRights, selectNums, isChanged and isAble are shared state between the radio listener, the
 * button listener and initEaxm.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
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
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Answer;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Resources;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.weight.RemoteImageView;

import java.util.ArrayList;

public class TestExamActivity extends FragmentActivity {
	private TextView titleTextView;

	private TextView examNumTextView;

	private TextView examContextTextView;

	private RadioGroup valueRadioGroup;

	private GridView examImgGridView;

	private RadioButton valueOneRadioButton;

	private RadioButton valueTwoRadioButton;

	private RadioButton valueThreeRadioButton;

	private RadioButton valueFourRadioButton;

	private Button nextButton;

	private ArrayList<Exam> examList;

	private ArrayList<Answer> answerList;

	private Exam exam;

	private ArrayList<Resources> examImgList;

	private RemoteImageView imageView;

	/**
	 * Index into examList of the question on screen; it only moves forward, one step per Next
	 * click.
	 */
	private int cursorIndex = 0;

	private GridAdapter gridAdapter;

	/**
	 * View ids of the page-indicator buttons, indexed by cursorIndex, so they cover at most ten
	 * questions.
	 */
	private int[] pageId;

	// 标志选择改变为true，查看为false
	private boolean isAble = true;

	// 标志选择了改变
	private boolean isChanged = false;

	/**
	 * Per-question result, parallel to examList; entries stay false for unanswered questions.
	 */
	private boolean[] isRights;

	/**
	 * Per-question chosen answer index, 0 to 3, matching the order of answerList and the four
	 * radio buttons.
	 */
	private int[] selectNums;

	private int gradeId;

	private int subjectId;

	/**
	 * Recomputed from scratch in saveScore, then passed to the result screen.
	 */
	private int totalScore = 0;

	private int everyScore = 0;

	private SaveScoreTask saveTask;

	private ManagerTask managerTask;

	private Userinfo userinfo;

	private GlobalData globalData;

	/**
	 * Set to false when any load step finds no or malformed data; the back key then closes at once
	 * instead of asking.
	 */
	private boolean hasData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up its views, and init must run before initData
		// uses them.
		setContentView(R.layout.test_exam);

		init();
		initData();
	}

	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		// Registers this activity by name so that later destroyActivity calls with the same name
		// can close it.
		managerTask.pushActivity("TestExamActivity", this);

		titleTextView = (TextView) this.findViewById(R.id.titleTextView);

		examNumTextView = (TextView) this.findViewById(R.id.exam_num);
		examContextTextView = (TextView) this.findViewById(R.id.exam_context);
		valueRadioGroup = (RadioGroup) this.findViewById(R.id.value_radioGroup);
		valueOneRadioButton = (RadioButton) this.findViewById(R.id.value_one);
		valueTwoRadioButton = (RadioButton) this.findViewById(R.id.value_two);
		valueThreeRadioButton = (RadioButton) this
				.findViewById(R.id.value_three);
		valueFourRadioButton = (RadioButton) this
				.findViewById(R.id.value_four);
		nextButton = (Button) this.findViewById(R.id.next_button);
		examImgGridView = (GridView) this.findViewById(R.id.exam_img);
	}

	public void initData() {
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();

		Intent intent = this.getIntent();
		gradeId = intent.getExtras().getInt("gradeId");
		subjectId = intent.getExtras().getInt("subjectId");
		pageId = new int[] { R.id.num1, R.id.num2, R.id.num3, R.id.num4,
				R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9,
				R.id.num10 };

		titleTextView.setText("测   试");

		// Every array below is sized from this list, so all per-question state has one slot per
		// exam.
		examList = getDBHelper().getExamByRandom(gradeId, subjectId);
		if (examList != null && examList.size() > 0) {

			// Integer division, e.g. 10 exams give 10 points each, but 3 exams give 33 each, so a
			// perfect run scores 99.
			everyScore = 100 / examList.size();
			isRights = new boolean[examList.size()];
			selectNums = new int[examList.size()];

			valueRadioGroup
					.setOnCheckedChangeListener(new ValueOnCheckChangeListener());
			initEaxm();
			// By now the listener has already reset isAble to true while swallowing the clearCheck
			// callback; this keeps it true even if no callback came.
			isAble = true;
			nextButton.setOnClickListener(new ButtonOnClickListener());
		} else {
			hasData = false;
			Toast.makeText(this, "没有数据！", Toast.LENGTH_LONG).show();
		}
	}

	public void initEaxm() {
		isAble = false;
		// 清除选中会触发监听，isAble为false时忽略这次回调
		valueRadioGroup.clearCheck();
		if (examList != null && examList.size() > 0) {
			// On the last question the button reads as "finish", matching the submit branch in
			// ButtonOnClickListener.
			if (cursorIndex >= (examList.size() - 1)) {
				nextButton.setText("完  成");
			} else {
				nextButton.setText("下一题");
			}

			exam = examList.get(cursorIndex);
			if (exam != null) {
				// Answers and images are fetched per question by exam id each time the cursor
				// moves.
				answerList = getDBHelper().getAnswerByExamId(exam.getEid());
				examImgList = getDBHelper().getResourcesById(exam.getEid(), 0,
						0);
				examNumTextView.setText("第" + (cursorIndex + 1) + "题");

				examContextTextView.setText(exam.getEname());
				examContextTextView.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.push_in));
				valueRadioGroup.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_in));
				if (examImgList != null && examImgList.size() > 0) {
					gridAdapter = new GridAdapter(this);
					examImgGridView.setAdapter(gridAdapter);
					examImgGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
								}
							});
					examImgGridView.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.push_in));
					examImgGridView.setVisibility(View.VISIBLE);
				} else {
					examImgGridView.setVisibility(View.GONE);
				}

				// Exactly four answers are required, one per radio button. Any other count marks
				// the data as bad and hides the choices, so no pick reads past the answers.
				if (answerList != null && answerList.size() == 4) {
					valueOneRadioButton.setText(answerList.get(0).getAresult());
					valueTwoRadioButton.setText(answerList.get(1).getAresult());
					valueThreeRadioButton.setText(answerList.get(2)
							.getAresult());
					valueFourRadioButton
							.setText(answerList.get(3).getAresult());
					valueRadioGroup.setVisibility(View.VISIBLE);
				} else {
					valueRadioGroup.setVisibility(View.GONE);
					hasData = false;
					Toast.makeText(this, "数据异常！", Toast.LENGTH_LONG).show();
				}
			} else {
				hasData = false;
				Toast.makeText(this, "数据异常！", Toast.LENGTH_LONG).show();
			}
		} else {
			hasData = false;
			Toast.makeText(this, "抱歉，没有数据！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Highlights the indicator button for the current question and, past the first, resets the one
	 * before it, which relies on the cursor only ever stepping forward by one.
	 */
	public void pageBG() {
		if (cursorIndex == 0) {
			((Button) TestExamActivity.this.findViewById(pageId[cursorIndex]))
					.setBackgroundResource(R.drawable.sex_radio_pressed);
		} else {
			((Button) TestExamActivity.this.findViewById(pageId[cursorIndex - 1]))
					.setBackgroundResource(R.drawable.sex_radio_normal);
			((Button) TestExamActivity.this.findViewById(pageId[cursorIndex]))
					.setBackgroundResource(R.drawable.sex_radio_pressed);
		}
	}

	public DBHelper getDBHelper() {
		return Application.dbHelper;
	}

	/**
	 * Maps the checked radio button to its answer index and stores correctness (getIsRight equal
	 * to 1) and that index in the current cursor slot. A callback arriving while isAble is false
	 * is the one caused by clearCheck in initEaxm; it is ignored and re-enables the listener.
	 */
	private class ValueOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (isAble) {
				switch (checkedId) {
				case R.id.value_one:
					if (answerList.get(0).getIsRight() == 1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 0;
					break;
				case R.id.value_two:
					if (answerList.get(1).getIsRight() == 1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 1;
					break;
				case R.id.value_three:
					if (answerList.get(2).getIsRight() == 1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 2;
					break;
				case R.id.value_four:
					if (answerList.get(3).getIsRight() == 1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 3;
					break;
				}
				// Unlocks the Next button for this question; picking again simply overwrites the
				// stored answer.
				isChanged = true;
			} else {
				isAble = true;
			}
		}
	}

	public class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_button:
				if (isChanged) {
					if (cursorIndex < (examList.size() - 1)) {
						cursorIndex++;
						initEaxm();
						// Reset after initEaxm, whose clearCheck callback is swallowed, so the new
						// question starts unanswered.
						isChanged = false;
						pageBG();
					} else {
						saveTask = new SaveScoreTask(TestExamActivity.this,
								R.string.submit_msg, R.string.submit_fail);
						saveTask.execute();
					}
				} else {
					Toast.makeText(TestExamActivity.this, "你还没有选择答案！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Builds one thumbnail view per image of the current question from examImgList.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context context;

		public GridAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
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
			// A new view is built on every call and convertView is not reused; the field only
			// keeps the most recently built one.
			imageView = new RemoteImageView(context);
			imageView.setDefaultImage(R.drawable.hear_default);
			imageView.setImageUrl(examImgList.get(position)
					.getResourceThumbSrc());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Fixed square sizes by screen width: 480 gives 120, 320 gives 80, 240 gives 40, and
			// any other width falls back to 120.
			if (globalData.getScreenWidth() == 480) {
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			} else if (globalData.getScreenWidth() == 320) {
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(80, 80));
			} else if (globalData.getScreenWidth() == 240) {
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(40, 40));
			} else {
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			}
			return imageView;
		}
	}

	/**
	 * Background submission wrapped in a loading dialog; doInBackground computes and sends the
	 * score, and doStuffWithResult runs with its result.
	 */
	private class SaveScoreTask extends LoadingDialog<Void, String> {

		public SaveScoreTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			// A WSError leaves the result null, which doStuffWithResult treats like any non-"ok"
			// reply and shows the network-error toast.
			String result = null;
			try {
				result = saveScore();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			// Only the exact reply "ok" moves on to the result screen; anything else keeps the
			// user on this screen to retry.
			if ("ok".equals(result)) {
				Intent intentResult = new Intent(TestExamActivity.this,
						TestResultActivity.class);
				// The result screen gets the questions, per-question correctness, chosen indices
				// and score, tagged with the test type "test".
				intentResult.putExtra("examList", examList);
				intentResult.putExtra("isRights", isRights);
				intentResult.putExtra("selectNums", selectNums);
				intentResult.putExtra("totalScore", totalScore);
				intentResult.putExtra("testType", "test");
				TestExamActivity.this.startActivity(intentResult);
				// This test screen is closed only after the result activity has been started.
				managerTask.destroyActivity("TestExamActivity");
			} else {
				Toast.makeText(TestExamActivity.this, "网络异常，请稍候再试！",
						Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * Sums everyScore for each right answer, e.g. 10 questions with 7 right give 7 × 10 = 70,
		 * then posts it with the user, grade and subject ids.
		 */
		private String saveScore() throws WSError {
			Api api = new ApiImpl();
			// Reset first, because the task can run more than once (a retry after a failure, or
			// the exit dialog), and the total must not build up across runs.
			totalScore = 0;
			for (boolean isRight : isRights) {
				if (isRight) {
					totalScore = totalScore + everyScore;
				}
			}
			return api.saveScore(userinfo.getUserId(), gradeId, subjectId,
					totalScore, 1);
		}
	}

	// 交流是否退出选择
	private static final int EXIT_Test_DIALOG = 1;

	/**
	 * Confirm-leave dialog. Confirming submits the current score when connected, with unanswered
	 * questions counted as wrong, and otherwise just closes; cancelling does nothing.
	 */
	private Dialog exitTest() {
		AlertDialog exitDialog = new AlertDialog.Builder(this).setMessage(
				"确定要离开吗?").setTitle("提示").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (globalData.isConnect()) {
							saveTask = new SaveScoreTask(
									TestExamActivity.this,
									R.string.submit_msg, R.string.submit_fail);
							saveTask.execute();
						} else {
							managerTask
									.destroyActivity("TestExamActivity");
						}
					}
				}).setNegativeButton("取消", null).create();
		exitDialog.show();
		return exitDialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXIT_Test_DIALOG:
			dialog = exitTest();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasData) {
				showDialog(EXIT_Test_DIALOG);
			} else {
				managerTask.destroyActivity("TestExamActivity");
			}
			flg = true;
		}
		return flg;
	}
}
