/*
 * Lists found users, each with an avatar that opens their profile and a button that sends a friend
 * request. The button opens a dialog with a text field; confirming builds an OperationMessage from
 * userinfo to the row's user and runs AddFriendTask, which sends it and turns the result string
 * into feedback. The dialog and the task are held in fields, so only the latest of each is kept.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.R;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.view.FriendInfoActivity;
import com.garrotra.score.weight.RemoteImageView;

public class FindAdapter extends ArrayListAdapter<Userinfo> {

	/**
	 * Set when an add button is clicked; the confirm handler dismisses whichever dialog this holds
	 * at that moment.
	 */
	private Dialog dialog;
	private AddFriendTask addTask;

	public FindAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.friend_list_row,
					null);
			holder = new ViewHolder();
			holder.friendImage = (RemoteImageView) row
					.findViewById(R.id.friend_ImageView);
			holder.friendName = (TextView) row.findViewById(R.id.friendName_TextView);
			holder.addButton = (Button) row.findViewById(R.id.invitePk_Button);
			// The button is relabelled "加为好友" (add as friend) only when the row is inflated, since
			// reused rows keep the label.
			holder.addButton.setText("加为好友");
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Final so the listeners below act on this row's user; both listeners are replaced on
		// every call, so a recycled row never keeps an earlier user.
		final Userinfo friend = mList.get(position);
		holder.friendName.setText(friend.getUserNickName());
		if (globalData.getScreenWidth() == 480) {
			holder.friendImage.setImageSize(96, 96);
			holder.friendImage.setCornerSize(12);
		} else if (globalData.getScreenWidth() == 320) {
			holder.friendImage.setImageSize(70, 70);
			holder.friendImage.setCornerSize(8);
		}else if(globalData.getScreenWidth() == 240){
			holder.friendImage.setImageSize(50, 50);
			holder.friendImage.setCornerSize(5);
		}
		else{
			holder.friendImage.setImageSize(86, 86);
			holder.friendImage.setCornerSize(12);
		} 
		holder.friendImage.setIsCorner(true);
		holder.friendImage.setDefaultImage(R.drawable.hear_default);
		holder.friendImage.setImageUrl(friend.getUserHeadPic());
		holder.friendImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentFriend = new Intent(mContext, FriendInfoActivity.class);
				intentFriend.putExtra("friend", friend);
				// Passes isFriend as false, where the friend list passes true.
				intentFriend.putExtra("isFriend", false);
				mContext.startActivity(intentFriend);
			}
		});
		holder.addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 加载布局
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.edit_layout, null);

				final Button confirmButton = (Button) view.findViewById(R.id.confirm_Button);
				final EditText contentEditText = (EditText) view.findViewById(R.id.edit_content);
				confirmButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// The request names the sender by nickname; typed text is added as
						// verification info only when non-empty, so a blank field sends the bare
						// request.
						String msgContent="["+userinfo.getUserNickName()+"]请求加您为好友。";
						String content=contentEditText.getText().toString();
						if(StringUtil.isNotEmpty(content)){
							msgContent+="验证信息："+content;
						}
						OperationMessage om=new OperationMessage();
						om.setReceivedId(friend.getUserId());
						om.setSendId(userinfo.getUserId());
						om.setPkId(0);
						om.setMsgType(0);
						om.setMsgContext(msgContent);
						addTask=new AddFriendTask(mContext, om, R.string.submit_msg, R.string.submit_fail);
						addTask.execute();
					}
				});
				// Assigned before the dialog is shown, so the field is already set when confirm
				// can be clicked.
				dialog = new Dialog(mContext, R.style.myDialogTheme);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			}
		});

		return row;
	}
	static class ViewHolder {
		RemoteImageView friendImage;
		TextView friendName;
		Button addButton;
	}
	/**
	 * Sends one OperationMessage; the caller's loading and failure string ids go to the base
	 * constructor.
	 */
	private class AddFriendTask extends LoadingDialog<Void, String>{
		private OperationMessage om;

		public AddFriendTask(Activity activity,OperationMessage om,
				int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
			this.om=om;
		}
		@Override
		public String doInBackground(Void... params) {
			// Starts as "error", so a WSError leaves this value and the user gets the network
			// error toast.
			String s="error";
			try {
				s = addFriend(om);
			} catch (WSError e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String result) {
			// "ok" opens a confirmation dialog, "back" toasts that the user is already a friend,
			// "error" toasts a network error; any other result shows nothing.
			if("ok".equals(result)){
				new AlertDialog.Builder(mContext)
				.setTitle("添加好友")
				.setMessage("您的添加请求发送成功！请等待对方同意。")
				.setNegativeButton("确定",null)
				.show();
			}else if("back".equals(result)){
				Toast.makeText(mContext, "该用户已经是你的好友了。",
						Toast.LENGTH_LONG).show();
			}
			else if("error".equals(result)){
				Toast.makeText(mContext, "网络异常，请稍候再试",
					Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Passes the message with a second argument of 0 and returns the resulting string
		 * unchanged.
		 */
		public String addFriend(OperationMessage om) throws WSError{
			ApiImpl impl=new ApiImpl();
			return impl.addMessage(om, 0);
		}
	}

}
