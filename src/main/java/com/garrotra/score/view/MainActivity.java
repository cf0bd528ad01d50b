/*
 * Shows the logged-in user's nickname and score from GlobalData, and hosts MyFragment, whose
 * buttons open the topic, test, PK and my-score screens. Each time the activity resumes, MainTask
 * fetches the user's operation messages into omList. The new-message button is shown only when
 * that list is non-empty, and it passes the same list on to MessageActivity. The activity
 * registers itself with ManagerTask under "MainActivity" in onCreate and removes that entry in
 * onDestroy. Back never leaves directly: it opens a confirmation dialog, and confirming ends the
 * whole process.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.OperationMessage;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ManagerTask;

import java.util.ArrayList;

/**
 * <p>
 * 主界面
 * </p>
 */
public class MainActivity extends FragmentActivity {
    private MainTask mainTask;

    private TextView nickNameTextView;

    private TextView scoreTextView;

    private Userinfo userinfo;

    /**
     * Replaced by MainTask on every resume; if the fetch throws, the assignment is skipped and the
     * previous value, possibly null, stays.
     */
    private ArrayList<OperationMessage> omList;

    private GlobalData globalData;

    private Button newMsgButton;

    private ManagerTask managerTask;

    /**
     * Id passed to showDialog on Back and matched in onCreateDialog to build the exit dialog.
     */
    private static final int EXIT_DIALOG_ID = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        managerTask = Application.getInstance().getManagerTask();
        // The key must match the one passed to destroyActivity in onDestroy, so the entry is
        // removed.
        managerTask.pushActivity("MainActivity", this);
        globalData = Application.getInstance().getGlobalData();
        // Depends on LoginActivity having stored the user before starting this screen; the
        // nickname and score below come from this object.
        userinfo = globalData.getUser();
        nickNameTextView = (TextView) findViewById(R.id.nick_name);
        scoreTextView = (TextView) findViewById(R.id.my_score);
        newMsgButton = (Button) findViewById(R.id.newMsgBtn);
        nickNameTextView.setText("姓名：" + userinfo.getUserNickName());
        scoreTextView.setText("当前积分：" + userinfo.getUserScore());
        newMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMsg = new Intent(MainActivity.this, MessageActivity.class);
                // Sends whatever the latest MainTask left in omList; the button is visible only
                // when that list was non-empty.
                intentMsg.putExtra("omlist", omList);
                startActivity(intentMsg);
            }
        });


        // Adds a new MyFragment into main_fragment on every onCreate.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = MyFragment.newInstance();
        ft.add(R.id.main_fragment, newFragment);
        ft.commit();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the button state refreshes after returning from
        // MessageActivity or any other screen; a fail message of 0 is passed here.
        mainTask = new MainTask(this, R.string.load_msg, 0);
        mainTask.execute();
    }

    /**
     * <p>
     * 退出弹出框,点击确定，关闭应用程序
     * </p>
     *
     * @return dialog
     */
    private Dialog exit() {
        AlertDialog exitDialog = new AlertDialog.Builder(this)
                .setMessage("确定要退出成绩通吗?").setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming kills the app's own process rather than just finishing this
                        // activity.
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null).create();
        exitDialog.show();
        return exitDialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case EXIT_DIALOG_ID:
                dialog = exit();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only Back is consumed; every other key returns false and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            showDialog(EXIT_DIALOG_ID);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        managerTask.destroyActivity("MainActivity");
    }

    /**
     * <p>
     * 获取新消息的线程
     * </p>
     */
    private class MainTask extends LoadingDialog<Void, String> {


        public MainTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }


        public String doInBackground(Void... params) {
            String result = null;
            try {
                omList = getNewMsgList();
                // A null or empty list gives "error" and hides the button; a WSError is only
                // printed and leaves result null, which also hides it.
                if (omList != null && omList.size() > 0) {
                    result = "ok";
                } else {
                    result = "error";
                }
            } catch (WSError e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String result) {
            if ("ok".equals(result)) {
                newMsgButton.setVisibility(View.VISIBLE);
            } else {
                newMsgButton.setVisibility(View.INVISIBLE);
            }
        }

        private ArrayList<OperationMessage> getNewMsgList() throws WSError {
            Api api = new ApiImpl();
            // Fetches messages for the id of the user taken from GlobalData in onCreate.
            return api.getOMList(userinfo.getUserId());
        }

    }

    /**
     * Static nested class, so it can be created with no outer MainActivity instance.
     */
    public static class MyFragment extends Fragment {

        static MyFragment newInstance() {
            MyFragment fragment = new MyFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.main_fragment, container, false);
            Button topicButton = (Button) v.findViewById(R.id.topic_button);
            Button testButton = (Button) v.findViewById(R.id.test_button);
            Button myButton = (Button) v.findViewById(R.id.my_button);
            Button shopButton = (Button) v.findViewById(R.id.shop_button);
            Button pkButton = (Button) v.findViewById(R.id.pk_button);
            // Four buttons get their own entry animation; pkButton gets none.
            topicButton.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.diffuse_topic));
            testButton.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.diffuse_test));
            myButton.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.diffuse_my));
            shopButton.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.diffuse_shop));

            topicButton.setOnClickListener(new myClickListener());
            testButton.setOnClickListener(new myClickListener());
            myButton.setOnClickListener(new myClickListener());
            shopButton.setOnClickListener(new myClickListener());
            pkButton.setOnClickListener(new myClickListener());
            return v;
        }

        private class myClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Intent intentPk = null;
                // ChooseActivity receives type 1 for topic, 2 for test and 3 for PK; my-score
                // opens MyScoreActivity, and shop only shows a toast.
                switch (v.getId()) {
                    case R.id.topic_button:
                        intentPk = new Intent(getActivity(), ChooseActivity.class);
                        intentPk.putExtra("type", 1);
                        startActivity(intentPk);
                        break;
                    case R.id.pk_button:
                        intentPk = new Intent(getActivity(), ChooseActivity.class);
                        intentPk.putExtra("type", 3);
                        startActivity(intentPk);
                        break;
                    case R.id.test_button:
                        intentPk = new Intent(getActivity(), ChooseActivity.class);
                        intentPk.putExtra("type", 2);
                        startActivity(intentPk);
                        break;
                    case R.id.my_button:
                        Intent intentMy = new Intent(getActivity(),
                                MyScoreActivity.class);
                        startActivity(intentMy);
                        break;
                    case R.id.shop_button:
                        Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_LONG).show();
                        break;
                }

            }
        }
    }

}
