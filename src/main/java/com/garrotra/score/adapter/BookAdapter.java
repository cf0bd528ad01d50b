/*
 * Builds each row of a book list from a Wrongbook entry: title, a count in parentheses, a
 * shortened time string and a rounded remote image whose size follows the screen width. Rows are
 * recycled through a ViewHolder kept in the view's tag, so each call rebinds every field of the
 * row.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotra.score.R;
import com.garrotra.score.pojo.Wrongbook;
import com.garrotra.score.weight.RemoteImageView;

public class BookAdapter extends ArrayListAdapter<Wrongbook> {

	public BookAdapter(Activity context) {
		super(context);
	}

	static class ViewHolder {
		RemoteImageView bookImage;
		TextView bookName;
		TextView wrongNum;
		TextView bookTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; reused rows fetch them from the
		// tag.
		if (row == null) {
			row = mContext.getLayoutInflater()
					.inflate(R.layout.book_list_row, null);
			holder = new ViewHolder();
			holder.bookImage = (RemoteImageView) row
					.findViewById(R.id.book_ImageView);
			holder.bookName = (TextView) row.findViewById(R.id.bookName_TextView);
			holder.wrongNum = (TextView) row.findViewById(R.id.wrongNum_TextView);
			holder.bookTime = (TextView) row.findViewById(R.id.bookTime_TextView);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		Wrongbook book = mList.get(position);
		holder.bookName.setText((book.getBookTitle()));
		// A null count is shown as "(0)".
		if(book.getHasSet() != null){
			holder.wrongNum.setText("(" + book.getHasSet() + ")");
		}else{
			holder.wrongNum.setText("(" + 0 + ")");
		}
		// Keeps only the first 11 characters of the creation time string.
		holder.bookTime.setText(book.getCreateTime().substring(0, 11));
		// Widths 480, 320 and 240 get images of 96, 70 and 50 with corners 12, 8 and 5; any other
		// width gets 86 with corner 12.
		if (globalData.getScreenWidth() == 480) {
			holder.bookImage.setImageSize(96, 96);
			holder.bookImage.setCornerSize(12);
		} else if (globalData.getScreenWidth() == 320) {
			holder.bookImage.setImageSize(70, 70);
			holder.bookImage.setCornerSize(8);
		}else if(globalData.getScreenWidth() == 240){
			holder.bookImage.setImageSize(50, 50);
			holder.bookImage.setCornerSize(5);
		}
		else{
			holder.bookImage.setImageSize(86, 86);
			holder.bookImage.setCornerSize(12);
		} 
		holder.bookImage.setIsCorner(true);
		holder.bookImage.setDefaultImage(R.drawable.hear_default);
		holder.bookImage.setImageUrl(book.getBookSrc());
		return row;
	}

}
