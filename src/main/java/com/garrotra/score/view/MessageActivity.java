/*
 * Shows a list of messages passed in by the launching intent and, when a row is tapped, opens a
 * dialog picked by that message's type. The click listener stores the tapped message, its text and
 * its row index in fields. The dialog buttons then set the type field and start an UpdateMsgTask,
 * whose doInBackground reads those same fields to call the remote Api. The task's result either
 * opens PkExamActivity and closes this screen, or removes the handled row from the list. The
 * activity registers itself with the shared task manager in init and unregisters in onDestroy.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.adapter.MessageAdapter;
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
import com.garrotra.score.utils.ManagerTask;

import java.util.ArrayList;

/**
 * 信息界面
 */
public class MessageActivity extends FragmentActivity {

	/**
	 * Dialog ids passed to showDialog; in the click listener each one matches the message type
	 * with the same number (0 to 4).
	 */
	private final int DIALOG_ADDED_MSG = 0;
	private final int DIALOG_ADD_MSG = 1;
	private final int DIALOG_PKED_MSG = 2;
	private final int DIALOG_PK_MSG = 3;
	private final int DIALOG_PK_RESULT_MSG = 4;

	private int examNum; // 题目的数量
	private Userinfo userinfo; // 用户
	/**
	 * Index of the tapped row, set together with om and context; doStuffWithResult removes this
	 * index from omlist when the task returns "ok".
	 */
	private int cursor;
	private ManagerTask managerTask; // 管理器
	private GlobalData globalData;
	/**
	 * The tapped message; every dialog method and every task step reads it, so it must be set
	 * before showDialog is called.
	 */
	private OperationMessage om;
	/**
	 * Text of om. The PK dialogs parse it: showPkedDialog reads the number after its last
	 * full-width colon, and showPkResultDialog splits it on "&" and ":".
	 */
	private String context;

	private UpdateMsgTask updateTask;

	private int type = -1; // 0为同意好友，1为同意PK，2为拒绝，3为更新，4为PK，5为更新PK结果

	/**
	 * Only renderMsg reads this, when type is 2; both reject buttons set it to a reply naming the
	 * current user.
	 */
	private String msgContext; // 回复的信息
	private int msgType = 0; // 回复的信息种类：1为拒绝好友，3为拒绝PK

	private ArrayList<OperationMessage> omlist;
	private MessageAdapter msgAdtapter;
	private ListView msgListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_listview);
		init();
	}

	public void init() {
		managerTask = Application.getInstance().getManagerTask();
		managerTask.pushActivity("MessageActivity", this);
		globalData = Application.getInstance().getGlobalData();
		userinfo = globalData.getUser();
		// List from the launching intent's "omlist" extra; handled rows are removed from it and
		// the adapter is notified, so the screen shows what remains.
		omlist = (ArrayList<OperationMessage>) getIntent().getSerializableExtra(
				"omlist");
		msgAdtapter = new MessageAdapter(this);
		msgAdtapter.setList(omlist);
		msgListView = (ListView) findViewById(R.id.msg_ListView);
		msgListView.setAdapter(msgAdtapter);
		msgListView.setOnItemClickListener(new MsgOnClickLinstener());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each show method builds and shows its own AlertDialog and returns null; because
		// showDialog keeps no dialog when null comes back, this method runs again on every tap and
		// picks up the current context.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ADDED_MSG: // 添加好友申请

			dialog = showAddedDialog();
			break;

		case DIALOG_ADD_MSG: // 被好友添加成功相应信息

			dialog = showAddDialog();
			break;

		case DIALOG_PKED_MSG: // 被发起挑战的PK请求

			dialog = showPkedDialog();
			break;

		case DIALOG_PK_MSG: // 好友PK请求
			dialog = showPkDialog();
			break;

		case DIALOG_PK_RESULT_MSG: // PK结果
			dialog = showPkResultDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Accept sets type 0, which runs agreeFriend; reject sets type 2 with msgType 1, so renderMsg
	 * sends the rejection text back to the sender.
	 */
	public Dialog showAddedDialog() {
		new AlertDialog.Builder(this)
				.setTitle("添加好友")
				.setMessage(context)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						type = 0;
						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						type = 2;
						msgContext = "[" + userinfo.getUserNickName()
								+ "] 拒绝了您的好友添加";
						msgType = 1;
						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();
					}
				}).show();
		return null;

	}

	public Dialog showAddDialog() {
		new AlertDialog.Builder(this)
				.setTitle("添加好友")
				.setMessage(context)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						type = 3;
						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();
					}
				}).show();
		return null;
	}

	public Dialog showPkedDialog() {
		new AlertDialog.Builder(this)
				.setTitle("挑战PK")
				.setMessage(context)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Example: text ending "题目数量：10" gives substring "10" and examNum 10; with
						// no full-width colon, lastIndexOf returns -1 and the whole text is
						// parsed.
						type = 1;
						examNum = Integer.parseInt(context.substring(context
								.lastIndexOf("：") + 1));

						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();

					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						type = 2;
						msgContext = "[" + userinfo.getUserNickName()
								+ "] 拒绝了您发起的PK";
						msgType = 3;
						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();
					}
				}).show();
		return null;
	}

	public Dialog showPkDialog() {

		// A pkId above 0 offers type 4, which marks the message and then opens PkExamActivity with
		// om's pkId. Otherwise type 3 only marks the message, and the row is dropped on "ok".
		int pkId = om.getPkId();
		if (pkId > 0) { // 已有pkId，说明好友已开始PK，是否参加PK
			new AlertDialog.Builder(this)
					.setTitle("挑战PK")
					.setMessage(context)
					.setPositiveButton("开始PK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									type = 4;
									updateTask = new UpdateMsgTask(
											MessageActivity.this,
											R.string.load_msg,
											R.string.load_fail);
									updateTask.execute();
								}
							})
					.setNegativeButton("以后再说", null).show();
		} else { // 没有pkId，确认后更新消息
			new AlertDialog.Builder(this)
					.setTitle("挑战PK")
					.setMessage(context)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									type = 3;
									updateTask = new UpdateMsgTask(
											MessageActivity.this,
											R.string.load_msg,
											R.string.load_fail);
									updateTask.execute();
								}
							}).show();
		}
		return null;

	}

	/**PK的信息**/
	public Dialog showPkResultDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pk_result_layout, null);
		TextView logUserTextView = (TextView) view
				.findViewById(R.id.logUser_TextView);
		TextView otherUserTextView = (TextView) view
				.findViewById(R.id.otherUser_TextView);
		TextView logScoreTextView = (TextView) view
				.findViewById(R.id.logScore_TextView);
		TextView otherScoreTextView = (TextView) view
				.findViewById(R.id.otherScore_TextView);
		// The text is expected as "name:score&name:score", the first pair for the sender and the
		// second for the receiver. Example: "Ann:90&Bob:80" seen by the receiver shows Bob 80 as
		// the user's own result and Ann 90 as the other's. A user who is neither side, or text
		// with too few parts, leaves the views empty.
		String[] contexts = context.split("&");
		if (contexts.length >= 2) {
			String[] user1 = contexts[0].split(":");
			String[] user2 = contexts[1].split(":");
			if (user1.length >= 2 && user2.length >= 2) {
				int userId = userinfo.getUserId();
				int sendId = om.getSendId();
				int receivedId = om.getReceivedId();
				if (userId == sendId) {
					logUserTextView.setText(user1[0]);
					logScoreTextView.setText(user1[1]);
					otherUserTextView.setText(user2[0]);
					otherScoreTextView.setText(user2[1]);
				} else if (userId == receivedId) {
					logUserTextView.setText(user2[0]);
					logScoreTextView.setText(user2[1]);
					otherUserTextView.setText(user1[0]);
					otherScoreTextView.setText(user1[1]);
				}
			}

		}
		new AlertDialog.Builder(this)
				.setTitle("PK结果")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Type 5 runs resultMsg, and the row is removed only if the server answers
						// "ok".
						type = 5;
						updateTask = new UpdateMsgTask(MessageActivity.this,
								R.string.load_msg, R.string.load_fail);
						updateTask.execute();
					}
				}).show();
		return null;
	}

	/**
	 * 得到操作类DBHelper
	 */
	public DBHelper getDBHelper() {
		// acceptPk uses this shared static helper to map grade and subject names to ids.
		return Application.dbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must use the same key that init passed to pushActivity.
		managerTask.destroyActivity("MessageActivity");
	}

	/**
	 * 好友消息点击事件
	 */
	private class MsgOnClickLinstener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int pos,
				long arg3) {
			// These three fields must be set before showDialog, because the dialog and the task
			// read them rather than taking arguments. A message type outside 0 to 4 opens nothing.
			om = omlist.get(pos);
			context = om.getMsgContext();
			cursor = pos;
			switch (om.getMsgType()) {
			case 0: // 添加好友申请
				showDialog(DIALOG_ADDED_MSG);
				break;

			case 1: // 被好友添加成功相应信息
				showDialog(DIALOG_ADD_MSG);
				break;

			case 2: // 被发起挑战的PK请求
				showDialog(DIALOG_PKED_MSG);
				break;

			case 3: // 好友PK请求
				showDialog(DIALOG_PK_MSG);
				break;

			case 4: // PK结果
				showDialog(DIALOG_PK_RESULT_MSG);
				break;
			}
		}
	}

	/**
	 * doInBackground dispatches on the activity's type field and returns the Api's string, or null
	 * after a WSError; doStuffWithResult then acts on that string.
	 */
	private class UpdateMsgTask extends LoadingDialog<Void, String> {

		public UpdateMsgTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		public String doInBackground(Void... params) {
			// Stays "" when type matches no case, which doStuffWithResult treats as neither a pkId
			// nor "ok", so nothing changes.
			String state = "";
			try {
				switch (type) {
				case 0: // 如果同意，入表，更新消息表，回复对方
					state = agreeFriend();
					break;

				case 1: // 如果同意，入表，更新消息表，给出题目
					state = acceptPk();
					break;

				case 2: // 如果拒绝，更新消息表，回复对方
					state = renderMsg();
					break;

				case 3: // 确认消息，更新消息表
				case 4: // 如果是挑战PK消息，更新消息表，并开始PK

					state = updateMsg();
					break;

				case 5: // 如果是挑战PK结果，更新消息表
					state = resultMsg();
					break;

				}
			} catch (WSError e) {
				e.printStackTrace();
				return null;
			}
			return state;
		}

		@Override
		public void doStuffWithResult(String result) {
			// "error" and null (a WSError) skip all handling. For type 1 the result is the new pkId
			// as a decimal string. For other types the row is removed only on "ok".
			if (result != null && !"error".equals(result)) {
				if (type == 1) {
					Intent intentPk = new Intent(MessageActivity.this,
							PkExamActivity.class);
					int pkId = Integer.parseInt(result);
					intentPk.putExtra("pkId", pkId);
					intentPk.putExtra("msgId", om.getMsgId());
					startActivity(intentPk);
					// Closing this screen after starting the exam removes the message list from
					// the back stack.
					finish();

				} else if (type == 4) {
					Intent intentPk = new Intent(MessageActivity.this,
							PkExamActivity.class);
					intentPk.putExtra("pkId", om.getPkId());
					intentPk.putExtra("msgId", om.getMsgId());
					startActivity(intentPk);
					finish();
				} else {
					if ("ok".equals(result)) {
						omlist.remove(cursor);
						msgAdtapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * 同意添加好友
		 */
		public String agreeFriend() throws WSError {
			Api api = new ApiImpl();
			return api.agreeFriend(userinfo.getUserId(), om.getSendId(),
					userinfo.getUserNickName(), om.getMsgId());
		}

		/**
		 * 信息回复（主要是拒绝添加好友和PK）
		 */
		public String renderMsg() throws WSError {
			Api api = new ApiImpl();
			// Builds a reply from the current user to the original sender, with pkId 0 and the
			// reject kind held in msgType, and sends it together with the original message id.
			OperationMessage omsg = new OperationMessage();
			omsg.setSendId(userinfo.getUserId());
			omsg.setReceivedId(om.getSendId());
			omsg.setPkId(0);
			omsg.setMsgType(msgType); // 1代表好友不同意,3代表pk不同意
			omsg.setMsgContext(msgContext);
			return api.addMessage(omsg, om.getMsgId());
		}

		/**
		 * 更新消息
		 */
		public String updateMsg() throws WSError {
			Api api = new ApiImpl();
			return api.updateMessage(om.getMsgId());
		}

		/**
		 * 被发起挑战，接受,得到pkid
		 */
		public String acceptPk() throws WSError {
			Api api = new ApiImpl();
			String s;
			// PK的年级和科目
			String[] msgPks = om
					.getMsgContext()
					.substring(
							om.getMsgContext().indexOf("：") + 1,
							om.getMsgContext().indexOf("，"))
					.split("、");
			// Any count of parts other than two returns "error" without calling the Api, so
			// doStuffWithResult does nothing.
			if (msgPks != null && msgPks.length == 2) {
				String gradeName = msgPks[0];
				String subjectName = msgPks[1];
				// A name not found in the local database leaves its id at 0, and the Api call
				// still goes ahead with that 0.
				int gradeId = 0;
				int subjectId = 0;
				Grade grage = getDBHelper().getGradeByName(gradeName); // 得到年级id
				if (grage != null) {
					gradeId = grage.getGid();
				}
				Subject subject = getDBHelper().getSubjectByName(subjectName); // 得到科目id
				if (subject != null) {
					subjectId = subject.getSid();
				}
				s = api.acceptPk(om.getSendId(), userinfo.getUserId(),
						examNum, om.getMsgId(), gradeId, subjectId,
						userinfo.getUserNickName());
			} else {
				s = "error";
			}

			return s;
		}

		/**
		 * 查看PK结果
		 */
		public String resultMsg() throws WSError {
			Api api = new ApiImpl();
			// Sends the message id with the current user's id, so the server can tell which side
			// viewed the result.
			return api.updatePkMsg(om.getMsgId(), userinfo.getUserId());
		}

	}
}
