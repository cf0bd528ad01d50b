/*
 * Shows a paged list of users that match the search criteria passed in the launching intent, and
 * lets the user load more pages or refresh the list. On creation it registers itself with the
 * shared activity manager, wires up a list footer and a pull-to-refresh listener, then runs a
 * loading-dialog task that fetches the first page. A footer click runs GetMoreTask, which appends
 * the next page. A pull runs RetrieveTask, which replaces the list with the first page. Both tasks
 * write the shared findList field and report through one listener, which pushes findList into the
 * adapter. onDestroy releases the activity under the same key it was registered with.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.FindAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.task.GenericTask;
import com.garrotra.score.task.TaskAdapter;
import com.garrotra.score.task.TaskListener;
import com.garrotra.score.task.TaskManager;
import com.garrotra.score.task.TaskParams;
import com.garrotra.score.task.TaskResult;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.weight.PullToRefreshListView;

import java.util.ArrayList;

public class FindResultActivity extends Activity {
	private TextView titleTextView;
	private GlobalData globalData;
	private ArrayList<Userinfo> findList;
	private ArrayList<Userinfo> findMoreList;
	private PullToRefreshListView findListView;
	private FindAdapter findAdapter;
	/**
	 * Nothing in this class changes pageNum, so every first-page request starts at offset 0.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	private int areaId;
	private int schoolId;
	private int gradeId;
	private int classId;
	private String userLogName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		// init must run first, because initData uses findListView, which init looks up.
		init();
		initData();
	}

	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("FindResultActivity", this);
		globalData = Application.getInstance().getGlobalData();
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		findListView = (PullToRefreshListView) findViewById(R.id.friend_listView);
		titleTextView.setText("添加好友");
	}

	public void initData() {
		Intent intent = getIntent();
		userLogName = intent.getStringExtra("userLogName");
		// getInt returns 0 for any key that the intent does not carry.
		areaId = intent.getExtras().getInt("areaId");
		schoolId = intent.getExtras().getInt("schoolId");
		gradeId = intent.getExtras().getInt("gradeId");
		classId = intent.getExtras().getInt("classId");

		findAdapter = new FindAdapter(this);
		mListFooter = View.inflate(this, R.layout.listview_footer, null);
		loadMore = (ProgressBar) mListFooter
				.findViewById(R.id.rectangleProgressBar);
		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter is set.
		findListView.addFooterView(mListFooter, null, true);
		findListView.setAdapter(findAdapter);
		mListFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore.setVisibility(View.VISIBLE);
				doGetMore();
			}
		});
		findListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRetrieve();
			}
		});
		findTask = new FindResultTask(this, R.string.load_msg,
				R.string.load_no_data);
		findTask.execute();
	}

	public void doGetMore() {
		// Only one load-more task runs at a time; a tap while one is running is ignored.
		if (mGetMoreTask == null
				|| mGetMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMoreTask = new GetMoreTask();
			// Load-more and refresh share one listener, which tells them apart by comparing the
			// task with mRetrieveTask.
			mGetMoreTask.setListener(mRetrieveTaskListener);
			mGetMoreTask.execute();
			taskManager.addTask(mGetMoreTask);
		}
	}

	private void doRetrieve() {
		if (mRetrieveTask == null
				|| mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setListener(mRetrieveTaskListener);
			mRetrieveTask.execute();
			taskManager.addObserver(mRetrieveTask);
		}
	}

	public void goTop() {
		findListView.setSelection(1);

	}

	private ArrayList<Userinfo> getMyfindMoreList() throws WSError {
		Api api = new ApiImpl();
		// The offset is the number of users already loaded. For example, with 10 users shown, it
		// asks for 10 more starting at offset 10.
		int offset;
		if (findList != null) {
			offset = findList.size();
		} else {
			offset = 0;
		}
		if (globalData.isConnect()) {
			findMoreList = api.findUserList(userLogName, areaId, schoolId,
					gradeId, classId, offset, pageSize);
			// If the request returns null, the existing list is kept unchanged.
			if (findList != null && findMoreList != null) {
				findList.addAll(findMoreList);
			} else if (findMoreList != null) {
				findList = findMoreList;
			}
		} else {
			// called from a background task, so the toast must be shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FindResultActivity.this, "网络异常，请检查网络！",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		// When there is no connection, the current list is returned unchanged after the toast is
		// queued.
		return findList;
	}

	private ArrayList<Userinfo> getMyfindList() throws WSError {
		Api api = new ApiImpl();
		return api.findUserList(userLogName, areaId, schoolId, gradeId,
				classId, pageNum, pageSize);
	}

	private class GetMoreTask extends GenericTask {
		private String _errorMsg;

		public String getErrorMsg() {
			return this._errorMsg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// getMyfindMoreList already updates findList itself; this assignment stores the
				// same list again.
				findList = getMyfindMoreList();
			} catch (WSError e) {
				_errorMsg = e.getMessage(); // 设置错误消息
				return TaskResult.IO_ERROR; // 返回错误信息
			}
			return TaskResult.OK; // 返回成功
		}
	}

	private class RetrieveTask extends GenericTask {
		private String _errorMsg;

		public String getErrorMsg() {
			return this._errorMsg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// When offline the task still returns OK, so the listener re-applies the old list
				// to the adapter.
				if (globalData.isConnect()) {
					findList = getMyfindList();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FindResultActivity.this, "网络异常，请检查网络！",
									Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (WSError e) {
				_errorMsg = e.getMessage(); // 设置错误消息
				return TaskResult.IO_ERROR; // 返回错误信息
			}
			return TaskResult.OK; // 返回成功
		}
	}

	// 接收一个线程结束，更新ui
	private TaskListener mRetrieveTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "RetrieveTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// This runs for both tasks and every result. It hides the footer spinner and ends the
			// refresh animation even on IO_ERROR, which leaves the list as it was.
			loadMore.setVisibility(View.GONE);
			findListView.onRefreshComplete();
			if (result == TaskResult.OK) {
				findAdapter.setList(findList);
				findAdapter.notifyDataSetChanged();
				// Only a refresh scrolls back up; a load-more keeps the user's scroll position.
				if (task == mRetrieveTask) {
					goTop();
				}
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			findAdapter.setList(findList);
			findAdapter.notifyDataSetChanged();
		}
	};

	private class FindResultTask extends LoadingDialog<Void, String> {
		public FindResultTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				findList = getMyfindList();
				// A null list, an empty list or a WSError all produce "error".
				if (findList != null && findList.size() > 0) {
					return "ok";
				}
			} catch (WSError e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		public void doStuffWithResult(String result) {
			// The result string is ignored, so the adapter receives findList even when loading
			// failed and findList may be null.
			findAdapter.setList(findList);
			findListView.onRefreshComplete();
		}
	}

	private ManagerTask managerTask;
	private FindResultTask findTask;
	private TaskManager taskManager = new TaskManager();
	private GenericTask mRetrieveTask;
	private GenericTask mGetMoreTask;
	private ProgressBar loadMore;
	protected View mListFooter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("FindResultActivity");
	}
}
