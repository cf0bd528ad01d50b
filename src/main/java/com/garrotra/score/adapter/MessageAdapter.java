/*
 * Shows messages as rows with the sender's avatar, the message text and a shortened creation time.
 * Rows reuse their views through a ViewHolder in the tag, and every field is rebound on each call.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotra.score.R;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.weight.RemoteImageView;

public class MessageAdapter extends ArrayListAdapter<OperationMessage> {
	public MessageAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Inflated only for a new row; the holder spares repeated view lookups on reused rows.
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.msg_list_row,
					null);
			holder = new ViewHolder();
			holder.msgImage = (RemoteImageView) view
					.findViewById(R.id.msg_Image);
			holder.msgContext = (TextView) view.findViewById(R.id.msg_context);
			holder.msgDate = (TextView) view.findViewById(R.id.msg_date);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		OperationMessage msg = mList.get(position);
		// Avatar size and corner follow the screen width; widths other than 480, 320 and 240 fall
		// back to 86 with corner 12.
		if (globalData.getScreenWidth() == 480) {
			holder.msgImage.setImageSize(96, 96);
			holder.msgImage.setCornerSize(12);
		} else if (globalData.getScreenWidth() == 320) {
			holder.msgImage.setImageSize(70, 70);
			holder.msgImage.setCornerSize(8);
		}else if(globalData.getScreenWidth() == 240){
			holder.msgImage.setImageSize(50, 50);
			holder.msgImage.setCornerSize(5);
		}
		else{
			holder.msgImage.setImageSize(86, 86);
			holder.msgImage.setCornerSize(12);
		} 
		holder.msgImage.setIsCorner(true);
		holder.msgImage.setDefaultImage(R.drawable.hear_default);
		holder.msgImage.setImageUrl(msg.getSendUserPic());
		holder.msgContext.setText(msg.getMsgContext());
		// Keeps only the first 11 characters of the creation time string.
		holder.msgDate.setText(msg.getCreateTime().substring(0,11));
		return view;
	}

	static class ViewHolder {
		RemoteImageView msgImage;
		TextView msgContext;
		TextView msgDate;
	}
}
