/*
 * Runs the launch screen: it fades in the welcome image, wires the login, register and trial
 * buttons, and may try to log in with stored details. onCreate loads the preferences helper first,
 * because goToMain reads the saved login flag, phone number and password from it. An auto-login
 * request goes out through HttpUtil.post. responseHandler turns the reply into a Message for
 * mHandler: what 0 carries the body and what -1 marks a failure. mHandler reads the JSON status
 * and either opens MainActivity and finishes, or shows a toast and leaves the buttons in place.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.URLs;
import com.telvitor.lande.lvjia.utils.HttpUtil;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.NetUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "WelcomeActivity";
    SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // initData must run before goToMain, because goToMain reads sharedPreferencesUtil.
        initData();
        initView();
        goToMain();
    }

    /**
     * 自动登录
     */
    private void goToMain() {
        // Auto-login only happens when this activity was started with ACTION_MAIN, as a launcher
        // start is; other entries just show the buttons.
        final boolean isFirstActivity = Intent.ACTION_MAIN.equals(getIntent().getAction());
        final boolean netIsAvailable = NetUtil.netIsAvailable(this);
        final boolean isLogined = sharedPreferencesUtil.getIsLogined();
        final String pw = sharedPreferencesUtil.getPassword();
        final String phoneNumber = sharedPreferencesUtil.getPhonenumber();

        // All four must hold, so an empty stored phone or password means the welcome buttons stay
        // on screen.
        if (isFirstActivity && isLogined && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(pw)) {
            // With no network the stored login is not checked at all: the user goes straight to
            // MainActivity and this screen closes.
            if (!netIsAvailable) {
                ToastUtil.show(this, R.string.network_is_not_connected);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("product_key", URLs.PRODUCT_KEY);
                params.put("mobile", phoneNumber);
                params.put("member_pass", pw);

                // The result arrives later through responseHandler and mHandler, not here.
                HttpUtil.post(URLs.BASE_URL + URLs.LOGIN_URL, params, responseHandler);
            }
        }

    }

    private void initView() {
        final Button btnLogin = (Button) findViewById(R.id.btn_welcome_login_login);
        final Button btnRegister = (Button) findViewById(R.id.btn_welcome_login_register);
        final TextView tvTryUser = (TextView) findViewById(R.id.tv_welcome_try);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvTryUser.setOnClickListener(this);

        final ImageView ivWelcome = (ImageView) findViewById(R.id.iv_welcome_img);

        // 创建一个AlphaAnimation对象，参数从透明颜透明度渐变到不透明
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // The welcome image fades from fully transparent to opaque over 3000 ms.
        alphaAnimation.setDuration(3000);
        ivWelcome.setAnimation(alphaAnimation);

    }

    private void initData() {
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_welcome_login_login:
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
           
            break;
        case R.id.btn_welcome_login_register:
            final Intent registerIntent = new Intent(this, RegisterActivity.class);
            startActivity(registerIntent);

            break;
        case R.id.tv_welcome_try:
            // The trial flag is saved before MainActivity opens, and this screen stays on the back
            // stack because finish is not called.
            sharedPreferencesUtil.saveIsTryUser(true);
            final Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);

            break;

        default:
            break;
        }
    }

    /**
     * 返回的数据及操作
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        // mHandler is created without a Looper while the activity is built, so it binds to that
        // thread's looper and runs these UI calls there. The obj field is a String in both the -1
        // and 0 cases.
        @Override
        public void handleMessage(final Message msg) {
            final String string = (String) msg.obj;
            switch (msg.what) {
            case -1:
                ToastUtil.show(WelcomeActivity.this, R.string.http_net_anormaly);
                Logger.e(TAG, "登录访问网络异常");
                break;
            case 0:
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(string);
                    // getInt("status") and getString("message") both throw if the key is missing,
                    // which falls to the catch below; optString lets "data" be absent.
                    final String info = "status: " + jsonObject.getInt("status") + ", message: "
                            + jsonObject.getString("message") + ", data: " + jsonObject.optString("data");

                    final int status = jsonObject.getInt("status");
                    // Only status 0 leaves this screen; 8 gets its own message and any other value
                    // gets the generic failure toast.
                    switch (status) {
                    case 0: // 登录成功
                        ToastUtil.show(WelcomeActivity.this, R.string.login_success);
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                        break;
                    case 8: // 用户名或密码错误
                        ToastUtil.show(WelcomeActivity.this, R.string.http_error_username_or_pw_wrong);
                        break;
                    default:
                        ToastUtil.show(WelcomeActivity.this, "登陆失败");
                        break;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(WelcomeActivity.this, "登陆失败");
                }
                break;
            }
        }
    };

    /**
     * Passes the outcome on to mHandler as messages and does no UI work itself.
     */
    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            final Message msg = new Message();
            msg.what = 0;
            // The body bytes are decoded with the platform default charset.
            msg.obj = new String(responseBody);
            WelcomeActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                final Throwable error) {
            final Message msg = new Message();
            msg.what = -1;
            msg.obj = error.toString();
            WelcomeActivity.this.mHandler.sendMessage(msg);
        }
    };
}
