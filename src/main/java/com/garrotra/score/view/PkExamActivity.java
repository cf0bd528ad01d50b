/*
 * Runs a timed multiple-choice PK round. A background load fetches the questions, answers and
 * images for the pkId passed in the Intent, and initData then groups the answers and images by
 * question index and starts a one-second Timer whose ticks are handed to the main-thread Handler.
 * initEaxm shows each question, and the radio-group listener records correctness and the chosen
 * option in arrays indexed by cursorIndex. The round is submitted from the last question, from the
 * exit dialog, or when the countdown reaches zero; a successful submit opens the result page with
 * those arrays.
 */
package com.garrotra.score.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint( { "UseSparseArrays", "HandlerLeak" })
public class PkExamActivity extends FragmentActivity {
	
	// Dialog id passed to showDialog from onKeyDown and matched in onCreateDialog.
	private static final int EXIT_Test_DIALOG = 1;
	
	private GlobalData globalData;
	private Userinfo userinfo;
	private ManagerTask managerTask;
	
	private TextView titleTextView;
	
	private TextView countDownTextView;

	private TextView examNumTextView;

	private TextView examContextTextView;

	private RadioGroup valueRadioGroup;
	private RadioButton valueOneRadioButton;
	private RadioButton valueTwoRadioButton;
	private RadioButton valueThreeRadioButton;
	private RadioButton valueFourRadioButton;

	private Button nextButton;

	private MainTask mainTask;
	private SubmitPkTask submitTask;

	// Index of the question on screen; every per-question array and map is keyed by it, and it
	// only ever moves forward by one.
	private int cursorIndex = 0;
	private Exam exam;
	
	private int pkId;
	
	private HashMap<String, ArrayList<?>> pkDataMap = null;
	private ArrayList<Exam> examList;
	private ArrayList<Answer> answerAllList;
	private ArrayList<Resources> examImgAllList;
	// answers and images grouped by question index
	private HashMap<Integer,ArrayList<Answer>> answerMap;
	private HashMap<Integer,ArrayList<Resources>> examImgMap;
	
	// false while a question is being (re)loaded, so that clearCheck() is not taken as an answer
	private boolean isAble = true;
	// Set once a choice is made for the current question and cleared after advancing; the next
	// button refuses to move on while it is false.
	private boolean isChanged = false;
	private Timer timer;
	private TimerTask timerTask;
	private int totalScore = 0;
	// Points per correct answer, 100 divided by the question count with integer division: 3
	// questions give 33 each, so a perfect run scores 99.
	private int everyScore = 0;
	// Per-question result and chosen option index (0 to 3), sized in initData; an unanswered
	// question keeps false and 0.
	private boolean isRights[];
	private int selectNums[];
	
	// Both stay -1 until initData starts the countdown.
	private int minute = -1;
	private int second = -1;
	
	// Cleared whenever loaded data is unusable; onCreateDialog then closes the page instead of
	// asking for confirmation.
	private boolean hasData = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_exam);
		init();
	}
	
	public void init(){
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("PkExamActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		countDownTextView = (TextView) findViewById(R.id.count_down_TextView); 
		examNumTextView = (TextView) findViewById(R.id.exam_num);
		examContextTextView = (TextView) findViewById(R.id.exam_context);
		valueRadioGroup = (RadioGroup) findViewById(R.id.value_radioGroup);
		valueOneRadioButton = (RadioButton) findViewById(R.id.value_one);
		valueTwoRadioButton = (RadioButton) findViewById(R.id.value_two);
		valueThreeRadioButton = (RadioButton) findViewById(R.id.value_three);
		valueFourRadioButton = (RadioButton) findViewById(R.id.value_four);
		nextButton = (Button) findViewById(R.id.next_button);
		examImgGridView = (GridView) findViewById(R.id.exam_img);
		
		Intent intent = getIntent();
		// The launching Intent must carry extras; a missing "pkId" key reads as 0 from getInt.
		pkId = intent.getExtras().getInt("pkId");
		
		// Loading runs off the UI thread; initData is reached only from doStuffWithResult, and
		// only when the load reports "ok".
		mainTask = new MainTask(this, R.string.load_msg, R.string.load_fail);
		mainTask.execute();
	}

	@SuppressLint("UseSparseArrays")
	public void initData(){
		// Ids of the ten question-number buttons; pageBG indexes this array by cursorIndex.
		pageId = new int[]{R.id.num1, R.id.num2, R.id.num3, R.id.num4, 
				R.id.num5,R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.num10};
		titleTextView.setText("PK");
		if (examList!=null && examList.size()>0) {
			everyScore = 100 / examList.size();
			isRights = new boolean[examList.size()];
			selectNums = new int[examList.size()];
			valueRadioGroup.setOnCheckedChangeListener(new ValueOnCheckChangeListener());
			answerMap = new HashMap<Integer,ArrayList<Answer>>();
			examImgMap = new HashMap<Integer,ArrayList<Resources>>();
			// Linear scans match answers by eid and images by fatherId. Answers keep the order the
			// server returned them in, and that order decides which radio button maps to which
			// answer.
			for (int i=0;i<examList.size();i++) {
				int eid = examList.get(i).getEid();
				ArrayList<Answer> answerList = new ArrayList<Answer>();
				for (int j=0;j<answerAllList.size();j++) {
					if (answerAllList.get(j).getEid()==eid) {
						answerList.add(answerAllList.get(j));
					}
				}
				answerMap.put(i, answerList);
				// With no images at all, examImgMap stays empty, so the size check in initEaxm
				// leaves the image list empty and the grid is hidden.
				if (examImgAllList!=null && examImgAllList.size()>0) {
					ArrayList<Resources> examImgList = new ArrayList<Resources>();
					for (int j=0;j<examImgAllList.size();j++) {
						if (examImgAllList.get(j).getFatherId()==eid) {
							examImgList.add(examImgAllList.get(j));
						}
					}
					 examImgMap.put(i, examImgList);
				}
			}
			
			initEaxm();
			// initEaxm cleared this flag before calling clearCheck. On the first question the
			// group is already empty, so clearCheck fires no change event that could restore the
			// flag; without this line the first real choice would be swallowed.
			isAble = true;
			nextButton.setOnClickListener(new ButtonOnClickListener());
			// three minutes per question
			minute = examList.size() * 3;
			second = 0;
			countDownTextView.setText(minute+":"+second);
			countDownTextView.setVisibility(View.VISIBLE);
			timerTask = new TimerTask() {  
	            @Override  
	            public void run() {  
	                Message msg = new Message();  
	                msg.what = 0;  
	                handler.sendMessage(msg);  
	            }  
	        };  
	        // A zero delay makes the first tick immediate. The TimerTask runs on the timer's own
	        // thread, so it only posts a message, and the counters and text are changed on the
	        // main thread.
	        timer = new Timer();  
	        timer.schedule(timerTask, 0, 1000); 
		} else {
			hasData = false;
			Toast.makeText(PkExamActivity.this, "\u6570\u636e\u5f02\u5e38\uff01", Toast.LENGTH_LONG).show();
		}
	}
	
	public void initEaxm(){
		isAble = false;
		valueRadioGroup.clearCheck();
		if (examList!=null&&examList.size()>0) {
			// On the last question the button gets the finishing label, and the click handler
			// submits instead of advancing.
			if (cursorIndex >= examList.size()-1) {
				nextButton.setText("\u5b8c  \u6210");
			} else {
				nextButton.setText("\u4e0b\u4e00\u9898");
			}
			exam = examList.get(cursorIndex);
			if (exam != null) {
				ArrayList<Answer> answerList = answerMap.get(cursorIndex);
				ArrayList<Resources> examImgList = new ArrayList<Resources>();
				// The size check works because initData either puts every index 0..n-1 into
				// examImgMap or puts none.
				if (examImgMap!=null && examImgMap.size()>cursorIndex) {
					examImgList = examImgMap.get(cursorIndex);
				}
				examNumTextView.setText("\u7b2c"+(cursorIndex+1)+"\u9898");
				examContextTextView.setText(exam.getEname());
				examContextTextView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
				valueRadioGroup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
				if (examImgList!=null && examImgList.size()>0) {
					// The adapter reads examImgMap at cursorIndex each time it is asked, so the
					// grid always shows the images of the question on screen.
					gridAdapter = new GridAdapter(this);
					examImgGridView.setAdapter(gridAdapter);
					examImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
						}
					});
					examImgGridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_in));
					examImgGridView.setVisibility(View.VISIBLE);
				} else {
					examImgGridView.setVisibility(View.GONE);
				}
				// Exactly four answers are required and are mapped in order to the four radio
				// buttons; any other count only marks the data as unusable and shows a toast.
				if (answerList!=null && answerList.size()==4) {
					valueOneRadioButton.setText(answerList.get(0).getAresult());
					valueTwoRadioButton.setText(answerList.get(1).getAresult());
					valueThreeRadioButton.setText(answerList.get(2).getAresult());
					valueFourRadioButton.setText(answerList.get(3).getAresult());
				} else {
					hasData = false;
					Toast.makeText(PkExamActivity.this, "\u6570\u636e\u5f02\u5e38\uff01", Toast.LENGTH_LONG).show();
				}
			} else {
				hasData = false;
				Toast.makeText(PkExamActivity.this, "\u6570\u636e\u5f02\u5e38\uff01", Toast.LENGTH_LONG).show();
			}
		} else {
			hasData = false;
			Toast.makeText(PkExamActivity.this, "\u6570\u636e\u5f02\u5e38\uff01", Toast.LENGTH_LONG).show();
		}
	}
	
	private GridView examImgGridView;
	private GridAdapter gridAdapter;
	
	// Supplies one RemoteImageView for each image of the current question; getCount and getView
	// both look up cursorIndex at the moment they are called.
	public class GridAdapter extends BaseAdapter {
		
		private Context context;
		
		public GridAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return examImgMap.get(cursorIndex).size();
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
			// A fresh view is built on every call. Cell size follows screen width: 480 gives 120
			// px cells, 320 gives 80, 240 gives 40, and any other width falls back to 120.
			imageView = new RemoteImageView(context);
			imageView.setDefaultImage(R.drawable.hear_default);
			imageView.setImageUrl(examImgMap.get(cursorIndex).get(position).getResourceThumbSrc());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (globalData.getScreenWidth()==480) {
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			} else if (globalData.getScreenWidth()==320) {
				imageView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
			} else if (globalData.getScreenWidth()==240) {
				imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));
			} else {
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			}
			return imageView;
		}
	}
	
	private RemoteImageView imageView;
	
	private int pageId[];
	
	// Highlights the current question-number button and resets the one before it; this relies on
	// cursorIndex having moved forward by exactly one.
	public void pageBG(){
		if (cursorIndex == 0) {
			Button curPageButton = (Button) findViewById(pageId[cursorIndex]);
			curPageButton.setBackgroundResource(R.drawable.sex_radio_pressed);
		} else {
			Button curPageButton = (Button) findViewById(pageId[cursorIndex-1]);
			curPageButton.setBackgroundResource(R.drawable.sex_radio_normal);
			curPageButton = (Button) findViewById(pageId[cursorIndex]);
			curPageButton.setBackgroundResource(R.drawable.sex_radio_pressed);
		}
	}
	
	// ticks once per second; submits automatically when the time is up
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace at 1:00: the next tick borrows to 00:59, then at minute 0, second 59 the text
			// turns red, a warning toast appears, and 00:58 is shown. At 0:00 the timer stops and
			// the score is submitted.
			if (minute == 0) {
				if (second == 0) {
					if (timer!=null) {
						// Nulling the timer makes the later null checks in doStuffWithResult and
						// onDestroy skip a second cancel.
						timer.cancel();
						timer = null;
					}
					if(timerTask!=null){
						timerTask = null;
					}
					submitTask = new SubmitPkTask(PkExamActivity.this, R.string.submit_msg, R.string.submit_fail);
					submitTask.execute();
				} else {
					if (second == 59) {
						countDownTextView.setTextColor(Color.RED);
						Toast.makeText(PkExamActivity.this, "\u5269\u4f59\u65f6\u95f4\u4e00\u5206\u949f\uff01", Toast.LENGTH_LONG).show();
					}
					second--;
					if (second>=10) {
						countDownTextView.setText("0"+minute+":"+second);
					} else {
						countDownTextView.setText("0"+minute+":0"+second);
					}
				}
			} else {
				// Borrowing from the minutes: 3:00 becomes 2:59.
				if (second == 0) {
					second = 59;
					minute--;
					if (minute>=10) {
						countDownTextView.setText(minute+":"+second);
					} else {
						countDownTextView.setText("0"+minute+":"+second);
					}
				} else {
					second--;
					if (second>=10) {
						if (minute>=10) {
							countDownTextView.setText(minute+":"+second);
						} else {
							countDownTextView.setText("0"+minute+":"+second);
						}
					} else {
						if (minute>=10) {
							countDownTextView.setText(minute+":0"+second);
						} else {
							countDownTextView.setText("0"+minute+":0"+second);
						}
					}
				}
			}
		}
	};
	
	public class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_button:
				// A question cannot be passed without an answer, because isChanged is set only by
				// a real selection.
				if (isChanged) {
					if (cursorIndex<examList.size()-1) {
						cursorIndex = cursorIndex+1;
						initEaxm();
						isChanged = false;
						pageBG();
					} else {
						submitTask = new SubmitPkTask(PkExamActivity.this, R.string.submit_msg, R.string.submit_fail);
						submitTask.execute();
					}
				} else {
					Toast.makeText(PkExamActivity.this, "\u4f60\u8fd8\u6ca1\u6709\u9009\u62e9\u7b54\u6848\uff01", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	// Maps the checked button id to option index 0 to 3 and takes correctness from getIsRight() ==
	// 1 on the answer at that position for the current question.
	private class ValueOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (isAble) {
				switch(checkedId){
				case R.id.value_one:
					if (answerMap.get(cursorIndex).get(0).getIsRight()==1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 0;
					break;
				case R.id.value_two:
					if (answerMap.get(cursorIndex).get(1).getIsRight()==1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 1;
					break;
				case R.id.value_three:
					if (answerMap.get(cursorIndex).get(2).getIsRight()==1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 2;
					break;
				case R.id.value_four:
					if (answerMap.get(cursorIndex).get(3).getIsRight()==1) {
						isRights[cursorIndex] = true;
					} else {
						isRights[cursorIndex] = false;
					}
					selectNums[cursorIndex] = 3;
					break;
				default:
					break;
				}
				// A later change on the same question overwrites the earlier choice, so only the
				// last selection counts.
				isChanged = true;
			} else {
				// Consumes the single change event that clearCheck fires with id -1 when a
				// previous selection is wiped, and re-arms the listener for the next real choice.
				isAble = true;
			}
		}
	}
	
	public DBHelper getDBHelper() {
		return Application.dbHelper;
	}
	
	// doInBackground yields "ok", "error" when the server returns no map, or null on WSError;
	// every result other than "ok" only shows a toast.
	private class MainTask extends LoadingDialog<Void, String>{
		
		public MainTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@SuppressWarnings("unchecked")
		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				pkDataMap = getPkDataMap();
				if (pkDataMap!=null) {
					// These unchecked casts rely on the server map storing Exam, Answer and
					// Resources lists under the keys "exam", "answer" and "imgFile".
					examList = (ArrayList<Exam>) pkDataMap.get("exam");
					answerAllList = (ArrayList<Answer>) pkDataMap.get("answer");
					examImgAllList = (ArrayList<Resources>) pkDataMap.get("imgFile");
					result = "ok";
				} else {
					result = "error";
				}
			} catch (WSError e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			if ("ok".equals(result)) {
				initData();
			} else {
				Toast.makeText(PkExamActivity.this, "\u6570\u636e\u5f02\u5e38\uff01", Toast.LENGTH_LONG).show();
			}
		}

		private HashMap<String, ArrayList<?>> getPkDataMap() throws WSError {
			Api api = new ApiImpl();
			return api.getPkExams(pkId);
		}
	}
	
	// Computes the score and sends it. Only an "ok" reply stops the clock, opens
	// TestResultActivity with the per-question arrays, and removes this page through managerTask;
	// any other reply leaves the page as it was.
	@SuppressLint("HandlerLeak")
	private class SubmitPkTask extends LoadingDialog<Void, String> {

		public SubmitPkTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				result = submitPkMsg();
			} catch (WSError e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			if ("ok".equals(result)) {
				if (timer!=null) {
					timer.cancel(); // the PK is over: no second submit when the time runs out
				}
				Intent intentResult = new Intent(PkExamActivity.this, TestResultActivity.class);
				intentResult.putExtra("examList", examList);
				intentResult.putExtra("isRights", isRights);
				intentResult.putExtra("selectNums", selectNums);
				intentResult.putExtra("totalScore", totalScore);
				intentResult.putExtra("testType", "pk");
				startActivity(intentResult);
				managerTask.destroyActivity("PkExamActivity");
			}
		}
		
		private String submitPkMsg() throws WSError {
			Api api = new ApiImpl();
			// recomputed on every attempt so a retried submit does not add the score twice
			totalScore = 0;
			for (int i=0;i<isRights.length;i++) {
				if (isRights[i]) {
					totalScore += everyScore;
				}
			}
			// Sends the user's id and nickname, the recomputed score and the pkId, along with the
			// fixed final argument.
			return api.submitPk(userinfo.getUserId(), userinfo.getUserNickName(), totalScore, pkId, 2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the count-down ends with the page, so a closed page submits nothing when the time runs out
		if (timer!=null) {
			timer.cancel();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXIT_Test_DIALOG:
			if (hasData) {
				dialog = exitPk();
			} else {
				managerTask.destroyActivity("PkExamActivity");
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	// The dialog shows itself when built. Confirming submits the current answers when a connection
	// is available, and otherwise closes the page without submitting; the negative button only
	// dismisses the dialog.
	private Dialog exitPk() {
		Dialog exitDialog = new AlertDialog.Builder(PkExamActivity.this)
				.setMessage("\u786e\u5b9a\u8981\u79bb\u5f00\u5417?")
				.setTitle("\u63d0\u793a")
				.setPositiveButton("\u786e\u8ba4",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								if (globalData.isConnect()) {
									submitTask = new SubmitPkTask(PkExamActivity.this, R.string.submit_msg, R.string.submit_fail);
									submitTask.execute();
								} else {
									managerTask.destroyActivity("PkExamActivity");
								}
							}
						}).setNegativeButton("\u53d6\u6d88", null).create();
		exitDialog.show();
		return exitDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			showDialog(EXIT_Test_DIALOG);
		} else {
			result = false;
		}
		return result;
	}

}
