/*
 * Lists friends, each with a rounded avatar sized by screen width and an invite button. Tapping
 * the avatar opens the friend's profile with isFriend true; the button opens ChooseActivity with
 * type 3 and the friend's id and nickname. Both start for a result with request code 1, so the
 * hosting Activity cannot tell them apart by code alone.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrotra.score.R;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.view.ChooseActivity;
import com.garrotra.score.view.FriendInfoActivity;
import com.garrotra.score.weight.RemoteImageView;

public class FriendAdapter extends ArrayListAdapter<Userinfo> {
	public FriendAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag for reuse.
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.friend_list_row,
					null);
			holder = new ViewHolder();
			holder.friendImage = (RemoteImageView) row
					.findViewById(R.id.friend_ImageView);
			holder.friendName = (TextView) row.findViewById(R.id.friendName_TextView);
			holder.inviteButton = (Button) row.findViewById(R.id.invitePk_Button);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Final so the click listeners capture this row's friend; listeners are reset on every
		// call, so recycled rows act on the current item.
		final Userinfo friend = mList.get(position);
		holder.friendName.setText(friend.getUserNickName());
		// Widths 480, 320 and 240 map to images of 96, 70 and 50 with corners 12, 8 and 5; any
		// other width gets 86 and 12.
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
				intentFriend.putExtra("isFriend", true);
				mContext.startActivityForResult(intentFriend, 1);
			}
		});
		holder.inviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();// 创建Intent对象
				intent.putExtra("type", 3);
				intent.putExtra("friendId", friend.getUserId());
				intent.putExtra("friendName", friend.getUserNickName());
				intent.setClass(mContext, ChooseActivity.class);
				mContext.startActivityForResult(intent, 1);
			}
		});
		return row;
	}

	static class ViewHolder {
		RemoteImageView friendImage;
		TextView friendName;
		Button inviteButton;
	}
}
