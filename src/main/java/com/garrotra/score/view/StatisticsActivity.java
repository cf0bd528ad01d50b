/*
 * Shows one user's scores for a chosen subject and period. onCreate registers with ManagerTask and
 * opens SelectTimeActivity straight away. Its result stores begTime, endTime and subjectId and
 * starts ScoreTask, which fetches score lists through ApiImpl and, on success, rebuilds
 * chartLayout with one colored TextView per score type. Tapping the chart reopens the picker, and
 * onDestroy removes the ManagerTask entry.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Score;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.ManagerTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计页面：先选择科目与时间，再显示这段时间的测试、PK和录入成绩；点击成绩区重新选择
 */
public class StatisticsActivity extends Activity {

	private static final int REQUEST_CODE = 1;
	/**
	 * SCORE_KEYS, SCORE_NAMES and SCORE_COLORS are parallel arrays: index i pairs a map key, a
	 * label and a text color, so all three must have the same length.
	 */
	private static final String[] SCORE_KEYS = { "testScore", "pkScore", "enterScore" };
	private static final String[] SCORE_NAMES = { "测试成绩", "PK成绩", "录入成绩" };
	private static final int[] SCORE_COLORS = { Color.BLUE, Color.RED, 0xFF008800 };

	private ManagerTask managerTask;
	private Userinfo userinfo;
	private LinearLayout chartLayout;
	private String begTime;
	private String endTime;
	private int subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("StatisticsActivity", this);
		userinfo = Application.getInstance().getGlobalData().getUser();
		((TextView) findViewById(R.id.titleTextView)).setText("统  计");
		chartLayout = (LinearLayout) findViewById(R.id.chart_Layout);
		chartLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTime(false);
			}
		});
		// The first open passes true and later opens from a tap pass false, under the extra named
		// "isFrist" exactly as spelled.
		selectTime(true);
	}

	private void selectTime(boolean isFrist) {
		Intent intent = new Intent(this, SelectTimeActivity.class);
		intent.putExtra("isFrist", isFrist);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker is closed without RESULT_OK, the previous selection and chart are kept. On
		// the very first open this means nothing loads.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// With RESULT_OK, the picker's intent is expected to carry the "data" bundle.
			Bundle bundle = data.getBundleExtra("data");
			begTime = bundle.getString("begTime");
			endTime = bundle.getString("endTime");
			subjectId = bundle.getInt("subjectId");
			// The fields are set before execute because ScoreTask reads them on its background
			// thread.
			new ScoreTask(this, R.string.load_msg, R.string.load_fail).execute();
		}
	}

	/**
	 * 每类成绩一行标题，下面是日期和分数
	 */
	private void showScores(HashMap<String, ArrayList<Score>> scoreMap) {
		// The old rows are cleared so that a new selection replaces the chart instead of adding to
		// it.
		chartLayout.removeAllViews();
		for (int i = 0; i < SCORE_KEYS.length; i++) {
			StringBuilder sb = new StringBuilder(SCORE_NAMES[i]).append("：");
			ArrayList<Score> list = scoreMap.get(SCORE_KEYS[i]);
			// A missing key shows the placeholder. An empty list shows only the label.
			if (list == null) {
				sb.append("暂无成绩");
			} else {
				for (Score score : list) {
					String time = score.getCreateTime();
					// Keeps only the first 10 characters of a longer time string. Shorter values
					// are appended unchanged, and null appears as "null".
					sb.append("\n").append(time != null && time.length() > 10 ? time.substring(0, 10) : time)
							.append("    ").append(score.getTotalScore());
				}
			}
			TextView textView = new TextView(this);
			textView.setTextColor(SCORE_COLORS[i]);
			textView.setPadding(10, 10, 10, 10);
			textView.setText(sb.toString());
			chartLayout.addView(textView);
		}
	}

	private class ScoreTask extends LoadingDialog<Void, HashMap<String, ArrayList<Score>>> {

		public ScoreTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public HashMap<String, ArrayList<Score>> doInBackground(Void... params) {
			try {
				Api api = new ApiImpl();
				return api.getScoreMap(userinfo.getUserId(), userinfo.getGradeId(), subjectId, begTime, endTime);
			} catch (WSError e) {
				// The error goes to publishProgress, and null is returned so that
				// doStuffWithResult leaves the chart as it is.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(HashMap<String, ArrayList<Score>> result) {
			if (result != null) {
				showScores(result);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry so ManagerTask no longer holds this Activity. The finish() it calls
		// happens while the Activity is already being destroyed.
		managerTask.destroyActivity("StatisticsActivity");
	}
}
