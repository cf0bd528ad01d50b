/*
 * Shows another user's profile, taken from the "friend" intent extra, and offers a single button
 * that either deletes that user or sends them a friend request, depending on the "isFriend" extra.
 * Province, city, area, grade and class names are looked up by id in the application's local
 * database and joined into two text lines. Deleting asks for confirmation and, on success,
 * finishes with RESULT_OK. Adding opens an input dialog whose text is appended to a request
 * message sent to the server. Each network call runs in a loading-dialog task whose string result
 * chooses the toast or dialog shown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Area;
import com.garrotra.score.pojo.City;
import com.garrotra.score.pojo.Classes;
import com.garrotra.score.pojo.Grade;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Province;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.weight.RemoteImageView;

public class FriendInfoActivity extends Activity {
	private ManagerTask managerTask;
	private Userinfo userinfo;
	private Userinfo friend;
	private RemoteImageView friendImageView;
	private TextView friendNameTextView;
	private TextView friendSexTextView;
	private ImageView friendSexImageVeiw;
	private TextView districtTextView;
	private TextView schoolTextVeiw;
	private Button delFriendButton;
	private DelFriendTask delTask;
	private AddFriendTask addTask;
	/**
	 * Read from the intent; decides both the button label and which branch its click takes.
	 */
	private boolean isFriend = false;
	private GlobalData globalData;
	/**
	 * The add-friend input dialog; it is a field so that the confirm button's listener, created
	 * before the dialog, can dismiss it.
	 */
	private Dialog dialog;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);
		init();
		initData();
	}

	public void init(){
		managerTask =Application.getInstance().getManagerTask();
		managerTask.pushActivity("FriendInfoActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		friendImageView = (RemoteImageView)findViewById(R.id.friend_ImageView);
		friendNameTextView = (TextView)findViewById(R.id.friendName_TextView);
		friendSexTextView = (TextView)findViewById(R.id.friendSex_TextView);
		friendSexImageVeiw = (ImageView)findViewById(R.id.friendSex_ImageView);
		districtTextView = (TextView)findViewById(R.id.district_TextView);
		schoolTextVeiw = (TextView)findViewById(R.id.school_TextView);
		delFriendButton = (Button)findViewById(R.id.delFriend_Button);
	}

	public void initData(){
		Intent intent = getIntent();
		friend = (Userinfo)intent.getSerializableExtra("friend");
		isFriend = intent.getExtras().getBoolean("isFriend");
		if(friend!=null){
			// Avatar size and corner radius are picked from the exact screen width. 480 gives 106
			// with corner 12, 320 gives 80 with 8, and 240 gives 60 with 5. Any other width falls
			// back to 86 with 12.
			if(globalData.getScreenWidth()==480){
				friendImageView.setImageSize(106, 106);
				friendImageView.setCornerSize(12);
			}else if (globalData.getScreenWidth() == 320) {
				friendImageView.setImageSize(80, 80);
				friendImageView.setCornerSize(8);
			} else if (globalData.getScreenWidth() == 240) {
				friendImageView.setImageSize(60, 60);
				friendImageView.setCornerSize(5);
			}else{
				friendImageView.setImageSize(86, 86);
				friendImageView.setCornerSize(12);
			}
			friendImageView.setIsCorner(true);
			friendImageView.setDefaultImage(R.drawable.hear_default);
			// Without a head picture URL, the default image set just above stays visible.
			if(StringUtil.isNotEmpty(friend.getUserHeadPic())){
				friendImageView.setImageUrl(friend.getUserHeadPic());
			}
			friendNameTextView.setText(friend.getUserNickName());
			// Sex values 0 and 1 each set a label and an icon; any other value leaves both views
			// at their layout defaults.
			if(friend.getUserSex()==0){
				friendSexTextView.setText("男");
				friendSexImageVeiw.setBackgroundResource(R.drawable.male);
			}else if(friend.getUserSex()==1){
				friendSexTextView.setText("女");
				friendSexImageVeiw.setBackgroundResource(R.drawable.female);
			}
			// Each part is appended only when its lookup finds a row, with a trailing space after
			// province and city. With all three found the text reads "province city area"; a
			// missing city simply drops out.
			String districtInfo ="";
			Province pro = getDbHelper().getProByPId(friend.getProvinceId());
			if(pro!=null){
				districtInfo+=pro.getPname()+" ";
			}
			City city = getDbHelper().getCityByCId(friend.getCityId());
			if(city!=null){
				districtInfo+=city.getCity()+" ";
			}
			Area area = getDbHelper().getAreaByAId(friend.getAreaId());
			if(area!=null){
				districtInfo+=area.getArea();
			}
			districtTextView.setText(districtInfo);
			// The school name is always included, even when grade and class are not found.
			String schoolInfo =friend.getSchoolName()+" ";
			Grade grade = getDbHelper().getGradeByGid(friend.getGradeId());
			if(grade!=null){
				schoolInfo+= grade.getGname()+" ";
			}
			Classes classes = getDbHelper().getClassByCid(friend.getClassId());
			if(classes!=null){
				schoolInfo+=classes.getCname();
			}
			schoolTextVeiw.setText(schoolInfo);
			// The layout's default label serves the delete case; only the add case replaces it.
			if(!isFriend){
				delFriendButton.setText("加 为 好 友");
			}
			delFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isFriend){
						new AlertDialog.Builder(FriendInfoActivity.this).setTitle("删除好友").setMessage("你确定要删除["+friend.getUserNickName()+"]吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delTask = new DelFriendTask(FriendInfoActivity.this,R.string.submit_msg,R.string.submit_fail);
								delTask.execute();
							}
						}).setNegativeButton("取消", null).show();
					} else{
						// 通过此方法获得LayoutInflater对象
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						// 加载自定义的布局文件
						View view = inflater.inflate(R.layout.edit_layout, null);
						Button confirmButton = (Button) view
								.findViewById(R.id.confirm_Button);
						final EditText contentEditText = (EditText) view
								.findViewById(R.id.edit_content);
						confirmButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// dialog is assigned before show(), so it is already set by the
								// time this button can be clicked.
								dialog.dismiss();
								String msgContent = "[" + userinfo.getUserNickName() + "]"
										+ "请求加您为好友。";
								String content = contentEditText.getText().toString();
								if (StringUtil.isNotEmpty(content)) {
									msgContent += "验证信息：" + content;
								}
								// The sender is the logged-in user and the receiver is the user
								// shown. pkId and msgType are fixed at 0, and addMessage is also
								// called with 0.
								OperationMessage om = new OperationMessage();
								om.setReceivedId(friend.getUserId());
								om.setSendId(userinfo.getUserId());
								om.setPkId(0);
								om.setMsgType(0);
								om.setMsgContext(msgContent);
								addTask = new AddFriendTask(FriendInfoActivity.this, om,R.string.submit_msg,R.string.submit_fail);
								addTask.execute();
							}
						});
						dialog = new Dialog(FriendInfoActivity.this, R.style.myDialogTheme);
						dialog.setCanceledOnTouchOutside(true);
						// 将自定义的布局文件设置给dialog
						dialog.setContentView(view);
						dialog.show();
					}
				}
			});
		}
	}
	private DBHelper getDbHelper(){
		return Application.dbHelper;
	}
	/**
	 * The server's reply from delFriend is passed through unchanged, and a WSError becomes
	 * "error".
	 */
	private class DelFriendTask extends LoadingDialog<Void, String>{
		public DelFriendTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				return delFriend();
			} catch (WSError e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		public void doStuffWithResult(String result) {
			if ("ok".equals(result)) {
				Toast.makeText(FriendInfoActivity.this, "删除好友成功！", Toast.LENGTH_LONG)
						.show();
				// RESULT_OK lets a caller that started this screen for a result refresh itself;
				// FriendActivity reloads its list on RESULT_OK with request code 1.
				setResult(RESULT_OK);
				finish();
			} else if ("error".equals(result)) {
				Toast.makeText(FriendInfoActivity.this, "网络异常，请稍候再试",
						Toast.LENGTH_LONG).show();
			}
		}

		public String delFriend() throws WSError {
			Api api = new ApiImpl();
			return api.delFriend(userinfo.getUserId(), friend.getUserId());
		}
	}
	private class AddFriendTask extends LoadingDialog<Void, String>{
		private OperationMessage om;
		public AddFriendTask(Activity activity, OperationMessage om,int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
			this.om = om;
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				return addFriend(om);
			} catch (WSError e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		public void doStuffWithResult(String result) {
			// "ok" means the request was sent, "back" means the user is already a friend, and
			// "error" means the call threw; any other reply shows nothing.
			if ("ok".equals(result)) {
				new AlertDialog.Builder(FriendInfoActivity.this).setTitle(
						"添加好友").setMessage("您的添加请求发送成功！请等待对方同意。")
						.setNegativeButton("确定", null).show();
			} else if ("back".equals(result)) {
				Toast.makeText(FriendInfoActivity.this, "该用户已经是你的好友了。",
						Toast.LENGTH_LONG).show();
			} else if ("error".equals(result)) {
				Toast.makeText(FriendInfoActivity.this, "网络异常，请稍候再试",
						Toast.LENGTH_LONG).show();
			}
		}

		public String addFriend(OperationMessage om) throws WSError {
			return new ApiImpl().addMessage(om, 0);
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
		// Removes the entry registered under the same key in init.
		managerTask.destroyActivity("FriendInfoActivity");
	}
}
