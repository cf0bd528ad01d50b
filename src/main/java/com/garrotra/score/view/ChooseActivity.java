/*
 * Lets the user choose a grade, a subject, a question count and, for PK, a friend, then either
 * opens an exam screen or sends a PK invitation. The launching intent's "type" extra decides which
 * fields are shown and whether the count can be edited. Grades and subjects come from the local
 * database; friends come from a web API call that FriendTask starts at creation. Clicking a field
 * or its arrow goes through showDialog and onCreateDialog to a list dialog, whose item click
 * stores the chosen id in gradeId, subjectId or friendId. The next button checks those ids and the
 * count, then starts SolveExamActivity or TestExamActivity with them as extras, or runs SendPkTask
 * to post an invitation message.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.StringListAdapter;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Grade;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Subject;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.StringUtil;

import java.util.ArrayList;

/**
 * 自主，PK前置页面 
 */
public class ChooseActivity extends FragmentActivity {
	
	private TextView titleTextView,friendTextView;
	private EditText friendEditText,gradeEditText,subjectEditText,numberEditText;
	private ImageView friendArrow,gradeArrow,subjectArrow;
	private Button nextButton;
	
	/**
	 * The three ids stay 0 until a list dialog item is picked, and the next button treats 0 as not
	 * chosen; friendId can also come preset from the intent in PK mode.
	 */
	private int type,gradeId,subjectId,friendId;
	private ArrayList<Grade> gradeList;
	private ArrayList<Subject> subjectList;
	private ArrayList<Userinfo> friendList;
	/**
	 * Ids passed to showDialog; Activity keeps each dialog it creates under its id, so the values
	 * must stay distinct.
	 */
	private final int DIALOG_GRADE = 0,DIALOG_SUBJECT = 1,DIALOG_FRIEND = 2;
	private Dialog gradeDialog,subjectDialog,friendDialog;
	
	private Userinfo userinfo;
	private GlobalData globalData;
	private FriendTask friendTask;
	private SendPkTask sendPkTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose);
		
		this.globalData = Application.getInstance().getGlobalData();
		this.userinfo = globalData.getUser();
		
		Intent intent = getIntent();
		this.type = intent.getExtras().getInt("type"); // 1 自主，2 闯关 3 PK
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		friendTextView = (TextView) findViewById(R.id.friend_TextView);
		friendEditText = (EditText) findViewById(R.id.friend_EditText);
		friendArrow = (ImageView) findViewById(R.id.friend_arrow);
		gradeEditText = (EditText) findViewById(R.id.grade_EditText);
		gradeArrow = (ImageView) findViewById(R.id.grade_arrow);
		subjectEditText = (EditText) findViewById(R.id.subject_EditText);
		subjectArrow = (ImageView) findViewById(R.id.subject_arrow);
		numberEditText = (EditText) findViewById(R.id.number_EditText);
		nextButton = (Button) findViewById(R.id.next_button);
		
		friendEditText.setOnClickListener(new MyClickListener());
		friendArrow.setOnClickListener(new MyClickListener());
		gradeEditText.setOnClickListener(new MyClickListener());
		gradeArrow.setOnClickListener(new MyClickListener());
		subjectEditText.setOnClickListener(new MyClickListener());
		subjectArrow.setOnClickListener(new MyClickListener());
		nextButton.setOnClickListener(new MyClickListener());

		titleTextView.setText("选  择");
		
		// The grade list is queried with the user's own grade id, while the subject list is
		// unfiltered; both are read once here and reused by the dialogs.
		gradeList = getDbHelper().getGrade(userinfo.getGradeId());
		subjectList = getDbHelper().getSubject();
		
		// 自主
		if(this.type == 1){
			numberEditText.setEnabled(true);	
			friendTextView.setVisibility(View.GONE);
			friendEditText.setVisibility(View.GONE);
			friendArrow.setVisibility(View.GONE);
		}else if(this.type == 2){  // 闯关
			numberEditText.setEnabled(false);	
			friendTextView.setVisibility(View.GONE);
			friendEditText.setVisibility(View.GONE);
			friendArrow.setVisibility(View.GONE);
		}else if(this.type == 3){ // PK
			numberEditText.setEnabled(false);	
			friendTextView.setVisibility(View.VISIBLE);
			friendEditText.setVisibility(View.VISIBLE);
			friendArrow.setVisibility(View.VISIBLE);
			// Bundle.getInt returns 0 when the extra is absent, which leaves the friend unselected
			// until one is picked from the list.
			this.friendId = intent.getExtras().getInt("friendId"); // 好友ID
			String friendName = intent.getStringExtra("friendName"); // 好友名称
			if(StringUtil.isNotEmpty(friendName)){
				friendEditText.setText(friendName);
			}
			
			// Only PK mode loads friends; the task fills friendList in the background, so a friend
			// click before it finishes finds the list still null.
			friendTask = new FriendTask(ChooseActivity.this,
					R.string.load_msg, R.string.load_fail);
			friendTask.execute();
		}
	}
	
    /**
     * Activity calls this only the first time an id is shown and then reuses the returned dialog,
     * so each list is built once. A null return stores nothing, so a later click tries again; this
     * is how the friend dialog can appear once FriendTask has filled friendList.
     */
    @Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog;  
        switch (id) {  
        case DIALOG_GRADE:              //年级      
            dialog = showGradeDialog();  
            break;  
        case DIALOG_SUBJECT:            //科目
        	dialog = showSubjectDialog();  
            break;  
        case DIALOG_FRIEND:
        	dialog = showFriendDialog();    // 好友
        	break;
        default:  
            dialog = super.onCreateDialog(id);  
        }  
        return dialog;  
    }
    
	/**
	 * A new instance is set on each view, but all of them dispatch on the clicked view's id, so a
	 * field and its arrow open the same dialog.
	 */
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friend_arrow:
			case R.id.friend_EditText:  // 朋友
                showDialog(DIALOG_FRIEND);  
				break;
			case R.id.grade_arrow:
			case R.id.grade_EditText:  // 年级
				showDialog(DIALOG_GRADE);  
				break;
			case R.id.subject_arrow:
			case R.id.subject_EditText:  // 科目
				showDialog(DIALOG_SUBJECT);				
				break;
			case R.id.next_button:
				// Checks run in a fixed order and stop at the first failure with a toast: grade,
				// subject, empty count, the subject and grade pairing, parsing, then positivity.
				String numStr = numberEditText.getText().toString();
				if(gradeId == 0){
					Toast.makeText(ChooseActivity.this, "请选择年级", Toast.LENGTH_LONG).show();
					return;
				}
				if(subjectId == 0){
					Toast.makeText(ChooseActivity.this, "请选择科目", Toast.LENGTH_LONG).show();
					return;
				}
				if(StringUtil.isEmpty(numStr)){
					Toast.makeText(ChooseActivity.this, "请输入题目数量", Toast.LENGTH_LONG).show();
					return;
				}
				if(subjectId == 3 && gradeId < 4){ // 3年级之前没有英语选项
					Toast.makeText(ChooseActivity.this, "抱歉，三年级才有英语哟！", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 试题总数
				int examNum;
				// Text that is not an int throws here, for example "abc" or "99999999999", which
				// is beyond the int range.
				try {
					examNum = Integer.parseInt(numStr);
				} catch (NumberFormatException e) {
					Toast.makeText(ChooseActivity.this, "请输入正确的题目数量", Toast.LENGTH_LONG).show();
					return;
				}
				// Values such as "0" or "-3" parse without error but are rejected here.
				if(examNum <= 0){
					Toast.makeText(ChooseActivity.this, "题目数量必须大于0", Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent();
				// In PK mode the count reaches the friend only as text inside the invitation, and
				// this screen stays open until the success dialog is confirmed.
				if(type == 3){ // PK,发送给好友
					if(friendId == 0){
						Toast.makeText(ChooseActivity.this, "请选择好友", Toast.LENGTH_LONG).show();
						return;
					}
					sendPkTask = new SendPkTask(ChooseActivity.this, R.string.submit_msg,
							R.string.submit_fail);
					sendPkTask.execute();
				}else{ // 自主或闯关
					if(type == 1){ // 自主
						intent.setClass(ChooseActivity.this, SolveExamActivity.class);
					}else if(type == 2){ // 闯关
						intent.setClass(ChooseActivity.this, TestExamActivity.class);
					}
					intent.putExtra("gradeId", gradeId); // 年级ID
					intent.putExtra("subjectId", subjectId); // 科目ID
					intent.putExtra("examNum", examNum); // 题目数目
					startActivity(intent);
					// Finishing removes this chooser, so going back from the exam screen does not
					// return here.
					finish();
				}
				
				break;

			default:
				break;
			}
		}  
		
	}
	
	// 好友（朋友）列表数据
	private Dialog showFriendDialog() {
		// Names are added in friendList order, so the clicked position indexes friendList directly
		// in the item handler.
		if(friendList != null && friendList.size() > 0){
			ArrayList<String> strList = new ArrayList<String>();
			int size = friendList.size();
			for(int i=0;i<size;i++){
				strList.add(friendList.get(i).getUserNickName());
			}
			
			View view =((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_layout, null);
			ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
			StringListAdapter strAdapter = new StringListAdapter(this);
			strAdapter.setList(strList);
			dialogListView.setAdapter(strAdapter);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos,
						long id) {
					// The handler dismisses rather than discards the dialog, because the same
					// cached instance is shown again on the next click.
					friendDialog.dismiss(); 
					friendEditText.setText(friendList.get(pos).getUserNickName());
					friendId = friendList.get(pos).getUserId();
				}  
				
			});	
			friendDialog = new Dialog(this, R.style.myDialogTheme);
			friendDialog.setCanceledOnTouchOutside(true); 
			friendDialog.setContentView(view);
			friendDialog.show();
			return friendDialog;
		}else{
			// With no friends loaded, the user gets a toast and no dialog is cached, so the next
			// click checks friendList again.
			Toast.makeText(this, "抱歉！可能你还没有好友，请先添加好友。", Toast.LENGTH_LONG).show();
			return null;
		}
	}

	// 年级列表数据
	private Dialog showGradeDialog() {
		// Built the same way as the friend dialog; gradeId takes the grade's getGid value, not its
		// list position.
		if(gradeList != null && gradeList.size() > 0){
			ArrayList<String> strList = new ArrayList<String>();
			int size = gradeList.size();
			for(int i=0;i<size;i++){
				strList.add(gradeList.get(i).getGname());
			}
			
			View view =((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_layout, null);
			ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
			StringListAdapter strAdapter = new StringListAdapter(this);
			strAdapter.setList(strList);
			dialogListView.setAdapter(strAdapter);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos,
						long id) {
					gradeDialog.dismiss(); 
					gradeEditText.setText(gradeList.get(pos).getGname());
					gradeId = gradeList.get(pos).getGid();
				}  
				
			});	
			gradeDialog = new Dialog(this, R.style.myDialogTheme);
			gradeDialog.setCanceledOnTouchOutside(true); 
			gradeDialog.setContentView(view);
			gradeDialog.show();
			return gradeDialog;
		}
		// An empty or null grade list returns null silently, with no toast, unlike the friend
		// dialog.
		return null;
	}
	
	// 科目列表数据
	private Dialog showSubjectDialog() {
		// subjectId takes getSid from the picked entry; the English check on the next button
		// compares this value with gradeId.
		if(subjectList != null && subjectList.size() > 0){
			ArrayList<String> strList = new ArrayList<String>();
			int size = subjectList.size();
			for(int i=0;i<size;i++){
				strList.add(subjectList.get(i).getSname());
			}
			
			View view =((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_layout, null);
			ListView dialogListView = (ListView) view.findViewById(R.id.dialog_ListView);
			StringListAdapter strAdapter = new StringListAdapter(this);
			strAdapter.setList(strList);
			dialogListView.setAdapter(strAdapter);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos,
						long id) {
					subjectDialog.dismiss(); 
					subjectEditText.setText(subjectList.get(pos).getSname());
					subjectId = subjectList.get(pos).getSid();
				}  
				
			});	
			subjectDialog = new Dialog(this, R.style.myDialogTheme);
			subjectDialog.setCanceledOnTouchOutside(true); 
			subjectDialog.setContentView(view);
			subjectDialog.show();
			return subjectDialog;
		}
		return null;
	}
	
	/**
	 * Returns the helper held in a static field of Application, shared by every screen rather than
	 * opened per activity.
	 */
	private DBHelper getDbHelper() {
		return Application.dbHelper;
	}
	
	/**
	 * 获取好友数据
	 */
	private class FriendTask extends LoadingDialog<Void, String> {

		public FriendTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				// 获取好友列表数据
				friendList = getMyFriendList();
				// An empty list counts as failure as well, so the result handler cannot tell no
				// friends apart from a failed call.
				if(friendList != null && friendList.size() > 0){
					return "ok";
				}else{
					return "error";
				}
			} catch (WSError e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		public void doStuffWithResult(String result) {
			// The same no-friends toast covers both an empty list and a WSError from the call.
			if (!"ok".equals(result)) {
				Toast.makeText(ChooseActivity.this, "抱歉！可能你还没有好友，请先添加好友。",
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 获取好友列表
		 * @throws WSError
		 */
		private ArrayList<Userinfo> getMyFriendList() throws WSError {
			Api api = new ApiImpl();
			return api.getMyFriendList(userinfo.getUserId(), 0, 0);
		}
		
	}
	
	/**
	 * 发送PK请求
	 */
	private class SendPkTask extends LoadingDialog<Void, String> {

		public SendPkTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			// A WSError is logged and turned into "error", which the result handler reports as a
			// failed PK.
			try {
				return sendPk();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		public void doStuffWithResult(String result) {
			// Only the exact string "ok" counts as success; on success the activity closes only
			// when the dialog's button is pressed.
			if ("ok".equals(result)) {
				new AlertDialog.Builder(ChooseActivity.this)
						.setTitle("发起PK")
						.setMessage("您的PK邀请发送成功！请等待好友同意。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).show();
				
			} else {
				Toast.makeText(ChooseActivity.this, "发起PK失败，请稍候再试。",
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 发送PK请求
		 * @throws WSError
		 */
		private String sendPk() throws WSError {
			Api api = new ApiImpl();
			// The message holds the receiver, the sender and a text body; grade and subject travel
			// only as their displayed names inside that text, with no ids.
			OperationMessage om = new OperationMessage();
			om.setReceivedId(friendId);  // 接收者ID
			om.setSendId(userinfo.getUserId()); // 发送者ID
			// 题目类型
			String str = "[" + userinfo.getUserNickName() + "] 向你发出PK。题目类型："
					+ gradeEditText.getText().toString() + "、" 
					+subjectEditText.getText().toString() + "，数量：" 
					+ numberEditText.getText().toString();
			om.setMsgContext(str);  // 消息
			om.setPkId(0); 
			// Message type 2 marks a PK invitation, and pkId is sent as 0.
			om.setMsgType(2); // PK
			
			// The string returned by addMessage becomes the task result that doStuffWithResult
			// compares with "ok".
			return api.addMessage(om, 0);
		}
		
	}
}
