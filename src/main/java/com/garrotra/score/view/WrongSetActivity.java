/*
 * Lists the wrong-answer entries of one book in a pull-to-refresh list, fetching pages of pageSize
 * from the Api. A loading-dialog task fills wrongList when the screen starts and again after the
 * add screen returns RESULT_OK. Pull-to-refresh runs RetrieveTask and the footer runs GetMoreTask,
 * and both report through one shared listener. Each path writes the shared wrongList field on a
 * background thread, and the UI thread hands it to the adapter when the task finishes.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.WrongAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Wrongset;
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

/**
 * 错题集界面.
 * 
 */
public class WrongSetActivity extends Activity {

	private GlobalData globalData;
	private int bookId;
	/**
	 * Entries shown so far: the initial load and each refresh replace it with the first page, and
	 * load-more grows it in place.
	 */
	private ArrayList<Wrongset> wrongList;
	private ArrayList<Wrongset> wrongMoreList;
	private Userinfo userinfo;

	private ManagerTask managerTask;
	private TextView titleTextView;
	private Button rightButton;
	
	private PullToRefreshListView wrongListView;
	private WrongAdapter wrongAdapter;
	protected View mListFooter;
	private ProgressBar loadMore;
	/**
	 * pageNum stays 0, so the initial load and each refresh always fetch the first page; load-more
	 * uses the list size as its offset instead.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	private WrongTask wrongTask;

	/**
	 * Matched in onActivityResult to reload the list after WrongInfoActivity saves.
	 */
	private static final int REQUEST_CODE = 1;

	private GenericTask mRetrieveTask;
	private GenericTask mGetMoreTask;
	private TaskManager taskManager = new TaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_set);
		init();
		initData();
	}

	/**
	 * 声明变量并初始化数据.
	 */
	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("WrongSetActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		
		Intent intent = getIntent();
		bookId = intent.getExtras().getInt("bookId");

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		rightButton = (Button) findViewById(R.id.friendBtn);
		wrongListView = (PullToRefreshListView) findViewById(R.id.wrong_ListView);
		titleTextView.setText("我的错题");
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定数据.
	 */
	public void initData() {
		wrongAdapter = new WrongAdapter(this);

		mListFooter = View.inflate(this, R.layout.listview_footer, null);
		loadMore = (ProgressBar) mListFooter.findViewById(R.id.rectangleProgressBar);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		wrongListView.addFooterView(mListFooter, null, true);
		wrongListView.setAdapter(wrongAdapter);
		mListFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner shown here is hidden again in the listener's onPostExecute whatever
				// the result.
				loadMore.setVisibility(View.VISIBLE);
				doGetMore();
			}
		});
		wrongListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				doRetrieve();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentAdd = new Intent(WrongSetActivity.this,
						WrongInfoActivity.class);
				intentAdd.putExtra("bookId", bookId);
				startActivityForResult(intentAdd, REQUEST_CODE);
			}
		});

		wrongTask = new WrongTask(this, R.string.load_msg, R.string.load_no_data);
		wrongTask.execute();
		
	}

	/**
	 * 加载更多内容.
	 */
	public void doGetMore() {
		// A new task starts only when none is running, so repeated footer taps do not send
		// parallel requests.
		if (mGetMoreTask == null || mGetMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMoreTask = new GetMoreTask();
			mGetMoreTask.setListener(mRetrieveTaskListener);
			mGetMoreTask.execute();
			taskManager.addTask(mGetMoreTask);
		}
	}
	
	/**
	 * 刷新列表.
	 */
	private void doRetrieve() {
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setListener(mRetrieveTaskListener);
			mRetrieveTask.execute();
			taskManager.addObserver(mRetrieveTask);
		}
	}
	
	/**
	 * Shared by both tasks: it always hides the spinner and ends the refresh header. On OK it
	 * rebinds wrongList, and only a refresh scrolls to the top; on failure the list is left as it
	 * was.
	 */
	private TaskListener mRetrieveTaskListener = new TaskAdapter() {
		public String getName() {
			return "RetrieveTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadMore.setVisibility(View.GONE);
			wrongListView.onRefreshComplete();

			if (result == TaskResult.OK) {
				wrongAdapter.setList(wrongList);
				wrongAdapter.notifyDataSetChanged();

				if (task == mRetrieveTask) {
					goTop();
				}
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			wrongAdapter.setList(wrongList);
			wrongAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 异步刷新任务.
	 * 
	 */
	private class RetrieveTask extends GenericTask {
		private String _errorMsg;

		public String getErrorMsg() {
			return _errorMsg;
		}

		/**
		 * 刷新，获取我的错题集.
		 * 
		 * @param params : 任务参数.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// When offline no request is made and OK is still returned, so the adapter is
				// rebound to the unchanged list.
				if (globalData.isConnect()) {
					wrongList = getMywrongList();
				}
			} catch (WSError e) {
				_errorMsg = e.getMessage();
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
		
	}
	
	/**
	 * 获取本书的错题列表集合.
	 * 
	 * @return ArrayList<Wrongset> 错题集List.
	 * @throws WSError
	 */
	private ArrayList<Wrongset> getMywrongList() throws WSError {
		Api api = new ApiImpl();
		return api.wrongSetList(bookId, pageNum, pageSize);
	}

	
	/**
	 * 异步加载更多任务.
	 * 
	 */
	private class GetMoreTask extends GenericTask {

		private String _errorMsg;

		public String getErrorMsg() {
			return _errorMsg;
		}

		/**
		 * 加载更多错题.
		 * 
		 * @param params : 任务参数.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				wrongList = getMywrongMoreList();
			} catch (WSError e) {
				_errorMsg = e.getMessage();
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * 获取错题列表更多集合.
	 * 有网络连接时，将取得的错题追加到当前列表.
	 * 
	 * @return ArrayList<Wrongset> 错题集List.
	 * @throws WSError
	 */
	private ArrayList<Wrongset> getMywrongMoreList() throws WSError {
		Api api = new ApiImpl();
		// The offset is the number of entries already loaded: with 10 entries it asks for 10 more
		// starting at 10 and appends them. With no list yet it starts at 0 and the fetched page
		// becomes the list.
		int offset = 0;
		if (wrongList != null) {
			offset = wrongList.size();
		}
		if (globalData.isConnect()) {
			wrongMoreList = api.wrongSetList(bookId, offset, pageSize);
			if (wrongList != null && wrongMoreList != null) {
				wrongList.addAll(wrongMoreList);
			} else if (wrongMoreList != null) {
				wrongList = wrongMoreList;
			}
		}
		return wrongList;
	}
	
	/**
	 * 异步加载数据任务.
	 * 
	 */
	private class WrongTask extends LoadingDialog<Void, String> {

		public WrongTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			// A WSError is only logged, which leaves result null and wrongList unchanged.
			String result = null;
			try {
				wrongList = getMywrongList();
				result = "ok";
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * 将加载的错题集显示到列表.
		 */
		@Override
		public void doStuffWithResult(String result) {
			wrongAdapter.setList(wrongList);
			wrongListView.onRefreshComplete();
		}
	}

	/**
	 * 定位到列表的最顶部.
	 */
	public void goTop() {
		// Called only after a refresh finishes with OK.
		wrongListView.setSelection(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the add or edit screen reloads the first page behind the loading
		// dialog.
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE){
				wrongTask = new WrongTask(this, R.string.load_msg, R.string.load_no_data);
				wrongTask.execute();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("WrongSetActivity");
	}
}
