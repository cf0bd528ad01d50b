/*
 * Collects an account name and password, rejects a blank field with a toast and a shake animation
 * on that field, and otherwise runs LoginTask to ask the Api for the matching Userinfo. When a
 * Userinfo comes back, the task stores it in GlobalData and caches the entered name and password
 * under "cache_login". It then opens GuideActivity on a first install or MainActivity otherwise,
 * and finishes the login screen. When no Userinfo comes back, it shows the failure toast and the
 * user stays on this screen.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.Api;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.dialog.LoadingDialog;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.StringUtil;
import com.garrotra.score.utils.Utils;

import java.util.HashMap;

/**
 * <p>
 * 登入界面
 * </p>
 */
public class LoginActivity extends Activity {

    private GlobalData globalData;// 全局变量

    /**
     * Assigned by doLogin during the background step and read in doStuffWithResult, which hands it
     * to GlobalData.
     */
    private Userinfo userinfo;// 用户信息

    private Button loginButton;// 登入按钮

    private EditText loginNameEditText;// 账号

    private EditText loginPwdEditText;// 账号密码

    private Button registerButton;// 注册按钮

    /**
     * Set from the inputs on every click before the task starts; doLogin sends it and
     * doStuffWithResult caches it, so both rely on the click having run first.
     */
    private String loginName;// 登入的账号

    private String loginPwd;// 登入的密码

    private Animation shake;// 输入控件抖动

    private LoginTask loginTask;// 登入线程

    /**
     * <p>
     * 初始化页面时执行
     * </p>
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        init();
    }

    /**
     * <p>
     * 初始化
     * </p>
     */
    private void init() {

        // 获取全局变量
        globalData = Application.getInstance().getGlobalData();

        // 载入输入控件抖动动画
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // 根据控件ID获取控件
        loginNameEditText = (EditText) findViewById(R.id.loginName_EditText);
        loginPwdEditText = (EditText) findViewById(R.id.loginPwd_EditText);
        loginButton = (Button) findViewById(R.id.login_button);
        registerButton = (Button) findViewById(R.id.register_button);
        loginButton.setOnClickListener(new LoginOnClickListener());
        registerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intentRegister = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intentRegister);
            }
        });
    }

    /**
     * <p>
     * 登入按钮点击监听类
     * </p>
     */
    private class LoginOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Both inputs are trimmed, so a field holding only spaces counts as empty and is
            // rejected below.
            loginName = loginNameEditText.getText().toString().trim();
            loginPwd = loginPwdEditText.getText().toString().trim();
            if (StringUtil.isEmpty(loginName)) {
                Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT)
                        .show();
                loginNameEditText.startAnimation(shake);
            } else if (StringUtil.isEmpty(loginPwd)) {
                Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
                        .show();
                loginPwdEditText.startAnimation(shake);
            } else {
                // A fresh task is built on every click that passes both checks.
                loginTask = new LoginTask(LoginActivity.this, R.string.login_msg,
                        R.string.login_fail);
                loginTask.execute();
            }
        }
    }

    /**
     * <p>
     * 登入时线程
     * </p>
     */
    private class LoginTask extends LoadingDialog<Void, String> {


        public LoginTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }


        public String doInBackground(Void... params) {
            String result = null;
            try {

                // With no connection, no request is made and result stays null, which
                // doStuffWithResult treats as a failed login.
                if (globalData.isConnect()) {

                    userinfo = doLogin();
                    if (userinfo != null) {
                        // This exact marker is what doStuffWithResult compares against; a null
                        // Userinfo leaves result null and means failure.
                        result = "connected_ok";
                    }
                }
            } catch (WSError e) {
                // On a WSError the error goes to publishProgress, the task is cancelled and null
                // is returned.
                publishProgress(e);
                cancel(true);
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String result) {
            // 账号或密码错误（或未联网）时结果为null：提示后留在登入界面
            if (!"connected_ok".equals(result)) {
                Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // Has to happen before MainActivity starts, because its onCreate reads the user back
            // out of GlobalData.
            globalData.setUser(userinfo);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("loginName", loginName);
            map.put("loginPwd", loginPwd);

            // The cached pair holds the trimmed values that just logged in successfully.
            Utils.setProperty(LoginActivity.this, "cache_login", map);

            // 页面跳转到引导界面或主界面
            Intent intent = new Intent();
            if (globalData.isFirstInstall()) {
                intent.setClass(mActivity, GuideActivity.class);
            } else {
                intent.setClass(mActivity, MainActivity.class);
            }
            mActivity.startActivity(intent);
            mActivity.finish();
            LoginActivity.this.finish();
        }

        /**
         * <p>
         * 登入后台验证
         * </p>
         *
         * @return Userinfo
         * @throws WSError
         */
        private Userinfo doLogin() throws WSError {
            Api api = new ApiImpl();

            // Also writes the outer userinfo field, so doStuffWithResult can read the result from
            // the field as well as from the return value.
            userinfo = api.getUserinfoByLogin(loginName, loginPwd);
            return userinfo;
        }

    }


}
