/*
 * Shows the outcome of a finished test or PK round: the total score, up to ten numbered buttons
 * coloured right or wrong, and a way to file the wrongly answered questions into a wrong-question
 * book. init reads the question list, per-question correctness flags, chosen options, score and
 * test type from the launching intent. initData then builds wrongList from the false flags and, if
 * any exist, starts MainTask to fetch the user's books into bookList. The book button opens a
 * chooser built from bookList plus a final "new book" entry; either choice ends in BookSetTask,
 * which creates a book when bookId is not positive and then posts every wrong question to it.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.StringListAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.pojo.Wrongset;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

import java.util.ArrayList;

/**
 * 测试结果信息
 */
public class TestResultActivity extends Activity {
	private static final int DIALOG_CHOOSE_BOOK = 0;
	private static final int DIALOG_BOOK_NAME = 1;

	private ManagerTask managerTask;
	private GlobalData globalData;
	private Userinfo userinfo;
	/**
	 * A value of zero or less makes BookSetTask create a new book first; after creation it holds
	 * the new id, so a later submit reuses that book.
	 */
	private int bookId;// 选中的错题本id
	private String bookName;// 输入的错题本名称
	private String testType;// 测试类别
	private String strType;// 测试类别显示名

	private TextView titleTextView;
	private TextView scoreTextView;// 成绩文本
	private TextView resultTextVeiw;// 结果提示框
	private Button wbButton;
	private Button returnButton;

	private MainTask mainTask;// 加载所有数据
	private BookSetTask bookSetTask;// 将错题加入错题本

	private ArrayList<Exam> examList;// 所有考题
	/**
	 * isRights, selectNums and examList are index-aligned, one entry per question in display
	 * order.
	 */
	private boolean[] isRights;
	private int[] selectNums;
	private int totalScore;// 总得分

	private int[] numIds;
	private Button[] buttons;

	private ArrayList<Wrongset> wrongList;//错题列表
	private ArrayList<Wrongbook> bookList;//选择错题本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_result);
		init();
		initData();
	}

	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		// Registered under the same key that onDestroy removes.
		managerTask.pushActivity("TestResultActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		scoreTextView = (TextView) findViewById(R.id.score_TextView);
		resultTextVeiw = (TextView) findViewById(R.id.result_TextView1);
		numIds = new int[] { R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8,
				R.id.num9, R.id.num10 };
		buttons = new Button[numIds.length];
		returnButton = (Button) findViewById(R.id.return_button);
		wbButton = (Button) findViewById(R.id.wb_button);

		Intent intent = this.getIntent();
		// isRights may hold at most ten entries, because buttons and numIds are sized to the ten
		// number views and initData indexes them by question position.
		examList = (ArrayList<Exam>) intent.getSerializableExtra("examList");
		isRights = intent.getBooleanArrayExtra("isRights");
		selectNums = intent.getIntArrayExtra("selectNums");
		totalScore = intent.getExtras().getInt("totalScore");
		testType = intent.getStringExtra("testType");
	}

	public void initData() {
		wrongList = new ArrayList<Wrongset>();
		Wrongset wset;
		// Only the first isRights.length number buttons are made visible and wired; the rest keep
		// their layout visibility.
		for (int i = 0; i < isRights.length; i++) {
			buttons[i] = (Button) findViewById(numIds[i]);
			if (isRights[i] == true) {
				buttons[i].setBackgroundResource(R.drawable.num_right);
			} else {
				wset = new Wrongset();
				buttons[i].setBackgroundResource(R.drawable.num_wrong);
				wset.setEid(examList.get(i).getEid());
				wset.setWtitle(examList.get(i).getEname());
				wrongList.add(wset);
			}
			buttons[i].setVisibility(View.VISIBLE);
			buttons[i].setOnClickListener(new MyOnClickListener());
		}

		// Any other testType leaves strType null and the result text as laid out; strType is also
		// passed on to the question-detail screen.
		if ("test".equals(testType)) {
			strType = "测   试";
			resultTextVeiw.setText("恭喜您完成本次测试");
		} else if ("pk".equals(testType)) {
			strType = "P K";
			resultTextVeiw.setText("恭喜您完成本次PK,请等待对方完成");
		}
		titleTextView.setText(strType);
		scoreTextView.setText(totalScore + "分");
		returnButton.setOnClickListener(new MyOnClickListener());
		wbButton.setOnClickListener(new MyOnClickListener());
		// Books are fetched only when there is something to file, so with no wrong answers
		// bookList stays null.
		if (wrongList != null && wrongList.size() > 0) {
			mainTask = new MainTask(TestResultActivity.this, R.string.load_msg, R.string.load_no_data);
			mainTask.execute();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Activity caches a returned dialog per id, so the chooser list reflects bookList as it
		// stood on its first showing; when no dialog is returned here, super yields null and the
		// next tap tries again.
		case DIALOG_CHOOSE_BOOK:
			if (wrongList != null && wrongList.size() > 0) {
				return showBookDialog();
			} else {
				Toast.makeText(this, "你没有错题！", Toast.LENGTH_LONG).show();
				break;
			}
		case DIALOG_BOOK_NAME: {// 添加错题本
			final EditText bookNameEditText = new EditText(TestResultActivity.this);
			return new AlertDialog.Builder(TestResultActivity.this).setTitle("错题本名")
					.setView(bookNameEditText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// An empty name only shows a toast, so no task starts and bookId stays 0.
						public void onClick(DialogInterface dialog, int which) {
							bookName = bookNameEditText.getText().toString();
							if (StringUtil.isEmpty(bookName)) {
								Toast.makeText(TestResultActivity.this, "请输入错题本名！", Toast.LENGTH_LONG).show();
							} else {
								bookSetTask = new BookSetTask(TestResultActivity.this, R.string.submit_msg,
										R.string.submit_fail);
								bookSetTask.execute();
							}
						}
					}).setNegativeButton("取消", null).show();
		}
		}
		return super.onCreateDialog(id);
	}
	
	private Dialog showBookDialog() {
		final Dialog dialog = new Dialog(TestResultActivity.this, R.style.myDialogTheme);
		ArrayList<String> strList = new ArrayList<String>();
		// bookList is filled by MainTask on a worker thread; if it has not finished yet, only the
		// new-book entry appears.
		if (bookList != null && bookList.size() > 0) {
			int size = bookList.size();
			for (int i = 0; i < size; i++) {
				strList.add(bookList.get(i).getBookTitle());
			}
		}
		strList.add("新建错题本,并加入错题");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_layout, null);
		ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
		StringListAdapter strAdapter = new StringListAdapter(TestResultActivity.this);
		strAdapter.setList(strList);
		dialogListView.setAdapter(strAdapter);
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
				dialog.dismiss();
				// Positions below bookList.size() map to a book; the last entry always means
				// "new". For example, with two books, positions 0 and 1 pick those books and
				// position 2 asks for a name.
				if (bookList != null && bookList.size() > 0 && pos < bookList.size()) {
					bookId = bookList.get(pos).getBookId();
					bookSetTask = new BookSetTask(TestResultActivity.this, R.string.submit_msg, R.string.submit_fail);
					bookSetTask.execute();
				} else {
					// Resetting to 0 makes BookSetTask create the book named in the next dialog.
					bookId = 0;
					showDialog(DIALOG_BOOK_NAME);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
	
	private class BookSetTask extends LoadingDialog<Void, String>{
		public BookSetTask(Activity activity, int msgId, int failId) {
			super(activity, msgId, failId);
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				// Only a negative id from the server counts as a failed creation and returns
				// "back".
				if (bookId <= 0) {
					bookId = newBook();
					if (bookId < 0) {
						return "back";
					}
				}
				// Starts as "" so the first add result is always taken; an empty wrongList
				// therefore returns "" and shows the failure toast.
				result = "";
				for (Wrongset wrongset : wrongList) {
					wrongset.setBookId(bookId);
					String added = addWrong(wrongset);
					// the first failure is kept, so one failed add is not reported as success
					if ("".equals(result) || "ok".equals(result)) {
						result = added;
					}
				}
			} catch (WSError e) {
				e.printStackTrace();
				// A service error yields null, which doStuffWithResult reports as a failed add.
				result = null;
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			// Only "ok" counts as success; "back" means the book could not be created, and
			// anything else, including null, means adding failed.
			if ("ok".equals(result)) {
				Toast.makeText(TestResultActivity.this, "加入错题本成功！", Toast.LENGTH_LONG).show();
			} else if ("back".equals(result)) {
				Toast.makeText(TestResultActivity.this, "创建错题本失败！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(TestResultActivity.this, "加入错题本失败！", Toast.LENGTH_LONG).show();
			}
		}

		public int newBook() throws WSError {
			Api api = new ApiImpl();
			return api.addWrongBook(userinfo.getUserId(), bookName, null);
		}

		public String addWrong(Wrongset wrongset) throws WSError {
			return new ApiImpl().addWrongSet(wrongset, null);
		}
	};
	
	private class MainTask extends LoadingDialog<Void, String>{
		public MainTask(Activity activity, int msgId, int failId) {
			super(activity, msgId, failId);
		}
		
		@Override
		public String doInBackground(Void... params) {
			String result=null;
			try {
				// bookList is assigned on the worker thread and read later by showBookDialog; the
				// result string is not acted on.
				bookList = getMyBookList();
				result = "ok";
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		public void doStuffWithResult(String result) {
			
		}
		
		public ArrayList<Wrongbook> getMyBookList() throws WSError {
			Api api = new ApiImpl();
			return api.wrongBookList(userinfo.getUserId());
		}
	}

	// 点击事件处理
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// One listener class serves the return button, the book button and all number buttons,
			// dispatching by view id.
			int rid = view.getId();
			if (R.id.return_button == rid) { // 返回按钮
				TestResultActivity.this.finish();
			} else if (R.id.wb_button == rid) {// 添加错题本
				showDialog(DIALOG_CHOOSE_BOOK);
			} else {
				for (int i = 0; i < numIds.length; i++) {
					if (rid == numIds[i]) {// 点击试题编号，显示本题详细信息
						Intent intentSolve = new Intent(TestResultActivity.this, SolveExamActivity.class);
						ArrayList<Exam> eList = new ArrayList<Exam>();
						// A one-element list is passed, along with the 1-based question number and
						// the option the user chose, so the detail screen shows just that
						// question.
						eList.add(examList.get(i));
						intentSolve.putExtra("examList", eList);
						intentSolve.putExtra("numExam", i + 1);
						intentSolve.putExtra("selectNum", selectNums[i]);
						intentSolve.putExtra("showType", 1);
						intentSolve.putExtra("strType", strType);
						startActivity(intentSolve);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the key pushed in init.
		managerTask.destroyActivity("TestResultActivity");
	}
	
}
