/*
 * Builds a year-month-day picker dialog from three WheelViews backed by numeric adapters, keeps
 * the day wheel's range matched to the chosen month, and on confirm writes the date into one of
 * two TextViews. The dialog is returned without being shown.
 */
package com.garrotra.score.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrotra.score.R;
import com.garrotra.score.adapter.WheelAdapter;
import com.garrotra.score.listen.OnWheelChangedListener;
import com.garrotra.score.weight.WheelView;

import java.util.Calendar;

/**
 * 对话框工具类
 */
public class DialogUtil {

	/**
	 * 年月日选择对话框，确定时把yyyy-MM-dd写入id为viewId的那个TextView
	 */
	public static Dialog showDateTimePicker(Activity activity, final int startYear, int endYear,
			final int viewId, final TextView beginTextView, final TextView endTextView) {
		final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		View view = LayoutInflater.from(activity).inflate(R.layout.select_time_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.day);

		// 默认今天，年份限制在startYear到endYear之间
		Calendar now = Calendar.getInstance();
		// Today's year is clamped into the range; e.g. startYear 2000, endYear 2010 and a current
		// year after 2010 give 2010, which is item 10.
		int year = Math.max(startYear, Math.min(endYear, now.get(Calendar.YEAR)));
		wvYear.setAdapter(new NumericAdapter(startYear, endYear));
		wvYear.setCurrentItem(year - startYear);
		wvMonth.setAdapter(new NumericAdapter(1, 12));
		// Calendar.MONTH is 0-based, so it is already the index into 1..12; the day index is
		// likewise DAY_OF_MONTH minus 1.
		wvMonth.setCurrentItem(now.get(Calendar.MONTH));
		wvDay.setAdapter(new NumericAdapter(1, 31));
		wvDay.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);

		// 年或月改变时，天数跟着改变
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				// The wheel's month index is 0-based like Calendar's month, so item 1 in 2012
				// means February and gives a maximum of 29 days.
				calendar.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
				int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				wvDay.setAdapter(new NumericAdapter(1, days));
				// Keeps the selection in range; e.g. the 31st (index 30) becomes index 28 when
				// February 2012 has 29 days.
				if (wvDay.getCurrentItem() >= days) {
					wvDay.setCurrentItem(days - 1);
				}
			}
		};
		wvYear.addChangingListener(dayListener);
		wvMonth.addChangingListener(dayListener);
		// Run once so the initial day count matches the starting month instead of staying at 31.
		dayListener.onChanged(wvYear, 0, 0);

		Button btnSure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btnCancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		btnSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String date = String.format("%04d-%02d-%02d", startYear + wvYear.getCurrentItem(),
						wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
				// Any viewId other than beginTextView's id writes to endTextView.
				TextView textView = viewId == beginTextView.getId() ? beginTextView : endTextView;
				textView.setText(date);
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 从min到max的数字
	 */
	private static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;

		public NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		public int getItemsCount() {
			// e.g. 1 to 12 gives 12 items, and getMaximumLength for a max of 31 is 2 digits.
			return max - min + 1;
		}

		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
