/*
 * Lets the logged-in user record a score for one subject. A list dialog fed from the local
 * database sets the subject, an edit field takes the score, and the enter button checks both
 * before EnterTask sends them through the web API. The click handler stores the checked score text
 * in scoreStr, and the background task then reads that field together with subjectId. The grade
 * sent is the user's own grade id, not a choice on this screen. On success a toast shows and the
 * screen closes; any other result, including a WSError, shows a network message and leaves the
 * screen open.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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
import com.garrotra.score.pojo.Subject;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.StringUtil;

import java.util.ArrayList;

/**
 * 录入成绩页面
 */
public class EnterScoreActivity extends Activity {
	
	private TextView titleTextView;
	private EditText subjectEditText,scoreEditText;
	private ImageView subjectArrow;
	private Button enterButton;
	
	private final int DIALOG_SUBJECT = 0;
	private Dialog subjectDialog;
	private ArrayList<Subject> subjectList;
	private EnterTask enterTask;
	private GlobalData globalData;
	
	private Userinfo userinfo;
	/**
	 * Stays 0 until a subject is picked; the enter button rejects 0.
	 */
	private int subjectId;
	/**
	 * Written by the click handler before the task starts and read by the task when it builds the
	 * request.
	 */
	private String scoreStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_score);
		
		// initData sets listeners and text on the views that init looks up, so init must run
		// first.
		init();
		initData();
	}
	
	public void init(){
		this.globalData = Application.getInstance().getGlobalData();
		this.userinfo = globalData.getUser();
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		subjectEditText = (EditText) findViewById(R.id.subject_EditText);
		subjectArrow = (ImageView) findViewById(R.id.subject_arrow);
		scoreEditText = (EditText) findViewById(R.id.score_EditText);
		enterButton = (Button) findViewById(R.id.enter_Button);
	}
	
	public void initData(){
		titleTextView.setText("录入成绩");
		subjectEditText.setOnClickListener(new MyClickListener());
		subjectArrow.setOnClickListener(new MyClickListener());
		enterButton.setOnClickListener(new MyClickListener());

		this.subjectList = getDbHelper().getSubject();
	}
	
    /**
     * Called by showDialog only on the first show of DIALOG_SUBJECT, after which the same dialog
     * is reused; a null return caches nothing.
     */
    @Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog;  
        switch (id) {  
        case DIALOG_SUBJECT:            //科目
        	dialog = showSubjectDialog();  
            break;  
        default:  
            dialog = super.onCreateDialog(id);  
        }  
        return dialog;  
    }
    
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subject_arrow:
			case R.id.subject_EditText:  // 科目
				showDialog(DIALOG_SUBJECT);				
				break;
			// Emptiness and the number form are checked here. The score is turned into a double
			// inside the task.
			case R.id.enter_Button:
				scoreStr = scoreEditText.getText().toString();
				if(subjectId == 0){
					Toast.makeText(EnterScoreActivity.this, "请选择科目", Toast.LENGTH_LONG).show();
					return;
				}
				if(StringUtil.isEmpty(scoreStr)){
					Toast.makeText(EnterScoreActivity.this, "请输入分数", Toast.LENGTH_LONG).show();
					return;
				}
				// The pattern accepts digits with an optional fractional part, such as "85" or
				// "85.5", and rejects "-3", ".5", "85." and "1e2", so Double.parseDouble later
				// gets only plain decimal text.
				if(!scoreStr.matches("\\d+(\\.\\d+)?")){
					Toast.makeText(EnterScoreActivity.this, "请输入正确的分数", Toast.LENGTH_LONG).show();
					return;
				}
				
				enterTask = new EnterTask(EnterScoreActivity.this, R.string.submit_msg,
						R.string.submit_fail);
				enterTask.execute();
				
				break;

			default:
				break;
			}
		}  
	}
	
	// 科目列表数据
	private Dialog showSubjectDialog() {
		// Names are added in subjectList order, so the clicked position indexes subjectList
		// directly.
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
		// An empty or null subject list shows no dialog and no message.
		return null;
	}
	
	private DBHelper getDbHelper() {
		return Application.dbHelper;
	}
	
	/**
	 * 提交成绩
	 */
	private class EnterTask extends LoadingDialog<Void, String> {

		public EnterTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				return enterScore();
			} catch (WSError e) {
				e.printStackTrace();
			}
			// A WSError is logged and reported as "error", which shows the network message.
			return "error";
		}

		@Override
		public void doStuffWithResult(String result) {
			// Only "ok" from saveScore counts as success; anything else keeps the screen open so
			// the user can retry.
			if ("ok".equals(result)) {
				Toast.makeText(EnterScoreActivity.this, "录入成绩成功！",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(EnterScoreActivity.this, "网络异常，请稍候再试！",
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 录入成绩
		 * @throws WSError
		 */
		private String enterScore() throws WSError {
			Api api = new ApiImpl();
			// The score text is parsed here, in the background task, using the value stored by the
			// last successful check on the enter button.
			return api.saveScore(userinfo.getUserId(), userinfo.getGradeId(), subjectId,
					Double.parseDouble(scoreStr), 0) ;
		}
		
	}
}
