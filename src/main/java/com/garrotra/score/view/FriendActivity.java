/*
 * Shows the current user's friend list in a pull-to-refresh list, loading the first page through a
 * loading-dialog task on start and again after a successful result with request code 1. Pulling
 * down runs a task that refetches the first page from offset zero. Tapping the list footer runs a
 * task that fetches the next page at an offset equal to the number of friends already held and
 * appends it. The tasks write the shared friendList field in the background, and the UI callbacks
 * then hand that list to the adapter. The screen registers with the application's task manager on
 * creation and removes itself in onDestroy under the same key.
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
import com.garrotra.score.adapter.FriendAdapter;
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

public class FriendActivity extends Activity {
	private ManagerTask managerTask;
	private GlobalData globalData;
	private Userinfo userinfo;
	private TextView titleTextView;
	private Button rightButton;
	private PullToRefreshListView friendListView;
	private FriendAdapter friendAdapter;
	/**
	 * Shared by every loading path: the tasks replace or extend it off the UI thread, and the
	 * callbacks pass it to friendAdapter afterwards.
	 */
	private ArrayList<Userinfo> friendList;
	/**
	 * Holds only the most recent page fetched by the footer's load-more request.
	 */
	private ArrayList<Userinfo> friendMoreList;
	/**
	 * Used as the offset for the first-page request; nothing here changes it, so the initial load
	 * and refresh always start at 0.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	private FriendTask friendTask;
	/**
	 * Kept so doRetrieve and doGetMore can skip starting a second task while the previous one of
	 * the same kind is still running.
	 */
	private GenericTask mRetrieveTask;
	private GenericTask mGetMoreTask;
	protected View mListFooter;// 更多
	private ProgressBar loadMore;
	private TaskManager taskManager = new TaskManager();// Task管理器
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		init();
		initData();
	}

	public void init(){
		managerTask =Application.getInstance().getManagerTask();
		managerTask.pushActivity("FriendActivity",this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		rightButton = (Button)findViewById(R.id.friendBtn);
		friendListView = (PullToRefreshListView)findViewById(R.id.friend_listView);
		titleTextView.setText("我的好友");
		rightButton.setVisibility(View.VISIBLE);

	}

	public void initData(){
		friendAdapter = new FriendAdapter(this);
		mListFooter=View.inflate(this,R.layout.listview_footer,null);
		loadMore=(ProgressBar)mListFooter.findViewById(R.id.rectangleProgressBar);
		friendListView.addFooterView(mListFooter, null, true);// 添加底部视图
		friendListView.setAdapter(friendAdapter);
		mListFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示加载进度
				loadMore.setVisibility(View.VISIBLE);
				doGetMore();// 查询更多数据
			}
		});

		friendListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				doRetrieve();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFind = new Intent(FriendActivity.this,FindUserActivity.class);
				startActivity(intentFind);
			}
		});
		// The initial load is shown with a loading dialog, and its result goes through
		// doStuffWithResult rather than mRetrieveTaskListener.
		friendTask = new FriendTask(FriendActivity.this,R.string.load_msg,R.string.load_no_data);
		friendTask.execute();
	}

	public void doGetMore() {
		// A new task starts only when none exists yet or the previous one is no longer running, so
		// repeated footer taps while loading are ignored.
		if (mGetMoreTask == null || mGetMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMoreTask = new GetMoreTask();
			mGetMoreTask.setListener(mRetrieveTaskListener);
			mGetMoreTask.execute();
			// 添加到管理队列
			taskManager.addTask(mGetMoreTask);
		}
	}

	private void doRetrieve() {
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setListener(mRetrieveTaskListener);
			mRetrieveTask.execute();
			taskManager.addObserver(mRetrieveTask);
		}
	}

	/**
	 * Shared by the refresh and load-more tasks; both hide the footer spinner and end the
	 * pull-to-refresh state whatever the result, and only an OK result pushes friendList into the
	 * adapter.
	 */
	private TaskListener mRetrieveTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "RetrieveTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadMore.setVisibility(View.GONE);
			friendListView.onRefreshComplete();
			if (result == TaskResult.OK) {
				friendAdapter.setList(friendList);
				friendAdapter.notifyDataSetChanged();
				// Only a pull-to-refresh jumps the list back, so appending a page leaves the
				// user's scroll position alone.
				if(task==mRetrieveTask){
					goTop();
				}
			}
		}
		@Override
		public void onProgressUpdate(GenericTask task,Object param) {
			friendAdapter.setList(friendList);
			friendAdapter.notifyDataSetChanged();
		}
	};

	public void goTop() {
		friendListView.setSelection(1);
	}
	private class GetMoreTask extends GenericTask {
		private String _errorMsg;
		public String getErrorMsg() {
			return _errorMsg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				friendList = getMyFriendMoreList();
			} catch (WSError e) {
				// 得到错误信息
				_errorMsg = e.getMessage();
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}

	}

	private class RetrieveTask extends GenericTask {
		private String _errorMsg;
		public String getErrorMsg() {
			return _errorMsg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// When offline the fetch is skipped and OK is still returned, so the listener
				// re-binds the list it already has.
				if (globalData.isConnect()) {
					friendList = getMyFriendList();
				}
			} catch (WSError e) {
				_errorMsg = e.getMessage();
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
	}
	/**
	 * Appends the next page. Example: with 10 friends held, it asks for offset 10 and size 10,
	 * then adds the returned users to the existing list. With no list yet the offset is 0 and the
	 * returned page becomes the list. Offline, or when the server returns null, the list comes
	 * back unchanged.
	 */
	private ArrayList<Userinfo> getMyFriendMoreList() throws WSError{
		Api api = new ApiImpl();
		int offset = 0;
		if(friendList!=null){
			offset = friendList.size();
		}
		if(globalData.isConnect()){
			friendMoreList = api.getMyFriendList(userinfo.getUserId(), offset, pageSize);
			if(friendList!=null&&friendMoreList!=null){
				friendList.addAll(friendMoreList);
			}else if(friendMoreList!=null){
				friendList = friendMoreList;
			}
		}
		return friendList;
	}

	private ArrayList<Userinfo> getMyFriendList() throws WSError{
		Api api = new ApiImpl();
		return api.getMyFriendList(userinfo.getUserId(), pageNum, pageSize);
	}

	private class FriendTask extends LoadingDialog<Void,String>{
		public FriendTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				friendList = getMyFriendList();
			} catch (WSError e) {
				// On failure null is returned instead of "ok", and friendList keeps its previous
				// value.
				e.printStackTrace();
				return null;
			}
			return "ok";
		}

		@Override
		public void doStuffWithResult(String result) {
			friendAdapter.setList(friendList);
			friendListView.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 是否更新好友
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				friendTask = new FriendTask(FriendActivity.this, R.string.load_msg, R.string.load_no_data);
				friendTask.execute();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key passed to pushActivity in init.
		managerTask.destroyActivity("FriendActivity");
	}
}
