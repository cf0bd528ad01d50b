/*
 * Shows a list of Wrongset records as rows and lets the user open or delete each one. Subject and
 * grade ids are turned into names through the shared DBHelper, with a fallback label or a blank
 * when an id is missing or unknown. Tapping the title opens SolveExamActivity when the record
 * points at an exam, and WrongInfoActivity otherwise. Delete asks for confirmation, then runs
 * DelWrongTask, which calls Api.delWrongSet; on "ok" it removes the row, marks the hosting
 * activity's result as RESULT_OK and refreshes the list.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.db.DBHelper;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Exam;
import com.garrotra.score.pojo.Grade;
import com.garrotra.score.pojo.Subject;
import com.garrotra.score.pojo.Wrongset;
import com.garrotra.score.view.SolveExamActivity;
import com.garrotra.score.view.WrongInfoActivity;

import java.util.ArrayList;

public class WrongAdapter extends ArrayListAdapter<Wrongset> {
	/**
	 * Overwritten with each row's position as getView runs, and again when a delete is confirmed;
	 * DelWrongTask copies it into pos when it is constructed.
	 */
	private int posIndex = 0;
	private DelWrongTask delWrongTask;

	public WrongAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
		// row is first inflated.
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = mContext.getLayoutInflater()
					.inflate(R.layout.wrong_list_row, null);
			holder = new ViewHolder();
			holder.wTitleTextView = (TextView) row
					.findViewById(R.id.wTitle_TextView);
			holder.subjectTextView = (TextView) row
					.findViewById(R.id.subject_TextView);
			holder.grageTextView = (TextView) row
					.findViewById(R.id.grade_TextView);
			holder.dateTextView = (TextView) row.findViewById(R.id.date_TextView);
			holder.delWButton = (Button) row.findViewById(R.id.delW_Button);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Listeners are attached again on every bind, so a recycled row always acts on the item it
		// currently shows.
		final Wrongset wrongset = mList.get(position);
		posIndex = position;
		
		holder.wTitleTextView.setText(wrongset.getWtitle());
		// A null or non-positive subject id, or an id with no named Subject in the database, shows
		// the fixed fallback label.
		if (wrongset.getSubjectId() != null&&wrongset.getSubjectId()>0) {
			Subject subject = getDbHelper().getSubjectBySid(wrongset.getSubjectId());
			if (subject != null&&subject.getSname()!=null) {
				holder.subjectTextView.setText(subject.getSname());
			} else {
				holder.subjectTextView.setText("录入错题");
			}
		} else {
			holder.subjectTextView.setText("录入错题");
		}
		// Grade follows the same rule as subject, but falls back to an empty string.
		if (wrongset.getGradeId() != null&&wrongset.getGradeId()>0) {
			Grade grade = getDbHelper().getGradeByGid(wrongset.getGradeId());
			if (grade != null&&grade.getGname()!=null) {
				holder.grageTextView.setText(grade.getGname());
			} else {
				holder.grageTextView.setText("");
			}
		} else {
			holder.grageTextView.setText("");
		}
		// Keeps the first 11 characters, so createTime must be non-null and at least 11 characters
		// long.
		holder.dateTextView.setText(wrongset.getCreateTime().substring(0, 11));

		holder.wTitleTextView.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An exam id above 0 loads that Exam and sends it as a one-element list
						// with showType 2; a null or zero id opens the edit screen with request
						// code 1.
						if (wrongset.getEid()!=null&&wrongset.getEid()>0) {
							Intent intentWrong = new Intent(mContext,
									SolveExamActivity.class);
							ArrayList<Exam> eList = new ArrayList<Exam>();
							Exam exam = getDbHelper().getExamByEid(wrongset.getEid());
							eList.add(exam);
							intentWrong.putExtra("examList", eList);
							intentWrong.putExtra("showType", 2);
							mContext.startActivity(intentWrong);
						} else {
							Intent intentEdit = new Intent(mContext,
									WrongInfoActivity.class);
							intentEdit.putExtra("wrongset", wrongset);
							mContext.startActivityForResult(intentEdit, 1);
						}
					}

				});

		holder.delWButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("删除错题")
						.setMessage("你确定要删除该错题吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// remember the row being deleted, not the last one rendered
										posIndex = position;
										// The new task's pos field reads posIndex while the task
										// is constructed, so the assignment above must come first.
										delWrongTask = new DelWrongTask(
												mContext, wrongset.getWid(),
												R.string.submit_msg,
												R.string.submit_fail);
										delWrongTask.execute();
									}

								}).setNegativeButton("取消", null).show();
			}

		});
		return row;
	}

	/**
	 * The server call runs in doInBackground, and doStuffWithResult updates the list; the row to
	 * remove is fixed in pos when the task is created.
	 */
	private class DelWrongTask extends LoadingDialog<Void, String> {
		private int wrongId;
		/** the row being deleted, kept here since redraws change posIndex */
		private int pos = posIndex;

		public DelWrongTask(Activity activity, int wrongId, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
			this.wrongId = wrongId;
		}

		@Override
		public String doInBackground(Void... params) {
			// A WSError becomes "error", which tells a network failure apart from any other server
			// reply.
			String s;
			try {
				s = delWrong(this.wrongId);
			} catch (WSError e) {
				e.printStackTrace();
				s = "error";
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String result) {
			// Only "ok" changes the list. "error" shows a retry toast, and any other value,
			// including null, is ignored without a message.
			if ("ok".equals(result)) {
				Toast.makeText(mContext, "删除错题成功！", Toast.LENGTH_LONG).show();
				mList.remove(pos);
				mContext.setResult(Activity.RESULT_OK);
				setList(mList);
				notifyDataSetChanged();
			} else if ("error".equals(result)) {
				Toast.makeText(mContext, "网络异常，请稍候再试", Toast.LENGTH_LONG)
						.show();
			}
		}

		public String delWrong(int wrongId) throws WSError {
			// A new ApiImpl is built for every delete; no instance is kept between calls.
			Api api = new ApiImpl();
			return api.delWrongSet(wrongId);
		}
	}

	static class ViewHolder {
		TextView wTitleTextView;
		TextView subjectTextView;
		TextView grageTextView;
		TextView dateTextView;
		Button delWButton;
	}

	
	/**
	 * Every lookup in this adapter goes through the shared static helper on Application.
	 */
	private DBHelper getDbHelper() {
		return Application.dbHelper;
	}
}
