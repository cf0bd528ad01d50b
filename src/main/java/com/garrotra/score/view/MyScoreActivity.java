/*
 * Personal menu screen in which five text views each open another activity, and the sixth opens a
 * change-password dialog. The dialog's confirm button checks that both fields are non-empty and
 * starts EditPwdTask. That task reads the two fields, calls Api.updatePass, and on "ok" calls
 * clearAll on the shared task manager and opens LoginActivity. On any other answer it clears the
 * old-password field and shows a failure toast. The activity registers under "MyScoreActivity" on
 * create and removes that entry on destroy.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;

/**
 * 个人界面
 */
public class MyScoreActivity extends FragmentActivity {

	private TextView friendTextView; // 我的好友按钮
	private TextView wrongTextView; // 错题本按钮
	private TextView statisticsTextView; // 我的统计按钮
	private TextView scoreTextView; // 填写成绩按钮
	private TextView infoTextView; // 个人信息按钮
	private TextView alterTextView; // 修改密码按钮
	private GlobalData globalData;

	private ManagerTask managerTask;
	private Userinfo userinfo;

	private final static int DIALOG_EDIT_PASSWORD = 0; // 密码对话框
	/**
	 * Password dialog built in onCreateDialog, which also shows it before returning it.
	 */
	private Dialog dialog;

	private EditPwdTask editPwdTask; // 修改密码的异步任务
	/**
	 * These two fields are set only when the dialog is first built; later showDialog calls reuse
	 * the kept dialog, so they keep pointing at the same inputs.
	 */
	private EditText oldPwdEditText; // 旧密码输入框
	private EditText newPwdEditText; // 新密码输入框

	private String newPassword; //新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_score);
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("MyScoreActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		friendTextView = (TextView) this.findViewById(R.id.friend_TextView);
		wrongTextView = (TextView) this.findViewById(R.id.wrong_TextView);
		statisticsTextView = (TextView) this
				.findViewById(R.id.statistics_TextView);
		scoreTextView = (TextView) this.findViewById(R.id.score_TextView);
		infoTextView = (TextView) this.findViewById(R.id.info_TextView);
		alterTextView = (TextView) this.findViewById(R.id.alter_TextView);

		friendTextView.setOnClickListener(new MyClickListener());
		wrongTextView.setOnClickListener(new MyClickListener());
		statisticsTextView.setOnClickListener(new MyClickListener());
		scoreTextView.setOnClickListener(new MyClickListener());
		infoTextView.setOnClickListener(new MyClickListener());
		alterTextView.setOnClickListener(new MyClickListener());

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EDIT_PASSWORD: // 点击修改密码按钮显示对话框
			// Returning a non-null dialog lets showDialog keep it, so this case runs only once per
			// activity instance.
			this.dialog = new Dialog(this, R.style.myDialogTheme);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.password_layout, null);
			Button btnConfirm = (Button) view.findViewById(R.id.confirm_Button); //提交按钮
			oldPwdEditText = (EditText) view.findViewById(R.id.oldPwd_EditText); // 旧密码输入框
			newPwdEditText = (EditText) view.findViewById(R.id.newPwd_EditText); // 新密码输入框

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The old password is checked first and then the new one; the task starts only
					// when neither check finds an empty field.
					if (StringUtil.isEmpty(oldPwdEditText.getText().toString())) { // 防止密码为空
						
						Toast.makeText(MyScoreActivity.this, "请输入旧密码！", Toast.LENGTH_LONG).show();
					} else if(StringUtil.isEmpty(newPwdEditText.getText().toString())){
						
						Toast.makeText(MyScoreActivity.this, "请输入新密码！", Toast.LENGTH_LONG).show();
					} else { // 检查密码没问题

						editPwdTask = new EditPwdTask(MyScoreActivity.this,
								R.string.submit_msg, R.string.submit_fail);
						editPwdTask.execute();
					}
				}
			});

			this.dialog.setCanceledOnTouchOutside(true); // 点击外部取消
			this.dialog.setContentView(view);
			this.dialog.show();
			dialog = this.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 各按钮的点击监听（我的好友，我的统计等）
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; an id not listed here does nothing.
			switch (v.getId()) {
			case R.id.friend_TextView: // 我的好友按钮
				Intent intentFriend = new Intent(MyScoreActivity.this,
						FriendActivity.class);
				startActivity(intentFriend);
				break;
			case R.id.score_TextView: // 填写成绩按钮
				Intent intentEnter = new Intent(MyScoreActivity.this,
						EnterScoreActivity.class);
				startActivity(intentEnter);
				break;
			case R.id.wrong_TextView: // 错题本按钮
				Intent intentWrong = new Intent(MyScoreActivity.this,
						WrongBookActivity.class);
				startActivity(intentWrong);
				break;
			case R.id.statistics_TextView: // 我的统计按钮
				Intent intentSta = new Intent(MyScoreActivity.this,
						StatisticsActivity.class);
				startActivity(intentSta);
				break;
			case R.id.info_TextView: // 个人信息按钮
				Intent intentInfo = new Intent(MyScoreActivity.this,
						EditUserActivity.class);
				startActivity(intentInfo);
				break;
			case R.id.alter_TextView: // 修改密码按钮
				showDialog(DIALOG_EDIT_PASSWORD);
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		managerTask.destroyActivity("MyScoreActivity");
	}
	/**
	 * The Boolean result is true only when updatePass returns "ok"; a WSError is printed and
	 * leaves state as "", which gives false.
	 */
	private class EditPwdTask extends LoadingDialog<Void, Boolean> {
		public EditPwdTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}
		public Boolean doInBackground(Void... params) {
			String oldPassword = oldPwdEditText.getText().toString(); // 旧密码
			// Kept in a field as well as sent to the Api.
			newPassword = newPwdEditText.getText().toString(); // 新密码
			String state = "";
			try {
				state = editPassWord(userinfo.getUserId(), oldPassword,newPassword);
			} catch (WSError e) {

				e.printStackTrace();
			}
			return "ok".equals(state) ? true : false;
		}
		@Override
		public void doStuffWithResult(Boolean result) {
			if (result) {

				Toast.makeText(MyScoreActivity.this,"密码修改成功，请重新登录！", Toast.LENGTH_LONG).show();
				// On success clearAll is called on the shared task manager before LoginActivity
				// starts, so the user has to log in again with the new password.
				managerTask.clearAll();
				Intent intentLogout = new Intent(MyScoreActivity.this,
						LoginActivity.class);
				startActivity(intentLogout);
			} else {
				// Only the old-password field is cleared, so the new password stays typed in for a
				// retry.
				oldPwdEditText.setText("");
				Toast.makeText(MyScoreActivity.this, "密码修改失败！旧密码错误，或检查网络。", Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * 修改密码
		 * 
		 * @param userId
		 *            用户Id
		 * @param oldPwd
		 *            旧密码
		 * @param newPwd
		 *            新密码
		 */
		public String editPassWord(int userId, String oldPwd, String newPwd)
				throws WSError {
			Api api = new ApiImpl();
			return api.updatePass(userId, oldPwd, newPwd);
		}

	}

}
