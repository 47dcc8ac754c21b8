/*
 * Logs a user in with a phone number and password. onCreate builds the form and prefills it from
 * SharedPreferencesUtil. When the network is up, the login button runs login(), which checks the
 * fields and posts the credentials. responseHandler turns each HTTP outcome into a Message for
 * mHandler. mHandler parses the JSON reply and, on status 0, opens MainActivity, stores the
 * returned user data and closes this screen.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = LoginActivity.class.getSimpleName();
	private EditText mEdtPhone;
	private EditText mEdtPassword;
	private CheckBox rememberPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();		
	}
	private void initView(){
		TextView txtForgetPassword = (TextView) findViewById(R.id.txt_forget_password);
		txtForgetPassword.setOnClickListener(this);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(this);
		mEdtPhone = (EditText) findViewById(R.id.edt_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		rememberPassword = (CheckBox) findViewById(R.id.cBox_remember_password);
		initViewWithData();
	}
	
	/**
	 * The stored phone is always shown, but the stored password appears only when the remember
	 * flag is set, and the checkbox mirrors that flag. For example, a flag of false leaves the
	 * password field empty and the box unchecked.
	 */
	private void initViewWithData(){
		SharedPreferencesUtil s = new SharedPreferencesUtil(this);
		String preUsername = s.getPhonenumber();
		String preSavePw = s.getPassword();
		boolean preIsSavedPW = s.getIsSavedPw();
		mEdtPhone.setText(preUsername);
		if (preIsSavedPW) {
			mEdtPassword.setText(preSavePw);
		}
		rememberPassword.setChecked(preIsSavedPW);
	}
	
	@Override
	public void onClick(View v) {
		// Both the reset-password link and the login button check connectivity first and only show
		// R.string.no_net when offline.
		switch (v.getId()) {
		case R.id.txt_forget_password:
			if (NetUtil.netIsAvailable(this)) {
				startActivity(new Intent(LoginActivity.this,ResetPasswordActivity.class));
			}else{
				ToastUtil.show(this, R.string.no_net);
			}			
			break;
		case R.id.btn_login:
			if (NetUtil.netIsAvailable(this)) {
				login();
			}else{
				ToastUtil.show(this, R.string.no_net);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callback for HttpUtil.post in login(). Each outcome becomes a Message: what 0 carries the
	 * body decoded with the default charset, and -1 carries the error text. mHandler then handles
	 * both in one place.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = error.toString();
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity, where handleMessage's UI calls run.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			switch (msg.what) {
			case 0:
				try {
					final JSONObject jsonObject = new JSONObject(string);
					String data = "status: " + jsonObject.getInt("status")+ ", message: " 
								+ jsonObject.getString("message");
					Logger.i(TAG, data);
					final int status = jsonObject.getInt("status");
					// Only 0, 7 and 8 are handled. Any other status is just logged above, and a
					// missing key jumps to the catch below.
					switch (status) {
					case 0:
						JSONObject subJsonObject = new JSONObject(jsonObject.getString("data"));
						ToastUtil.show(LoginActivity.this, R.string.login_success);
						startActivity(new Intent(LoginActivity.this,MainActivity.class));						
						String phone =  subJsonObject.getString("mobile");
						String user_id = subJsonObject.getString("user_id");
						String sign = subJsonObject.getString("sign_key");
						SharedPreferencesUtil s = new SharedPreferencesUtil(LoginActivity.this);
						// This must run before savePhonenumber overwrites the stored phone. For
						// example, stored 1380 and returned 1390 triggers clearMac, while a repeat
						// login with 1380 does not.
						if (!phone.equals(s.getPhonenumber())) {//不同用户
							s.clearMac();
						}
						s.savePhonenumber(phone);
						s.saveUserId(user_id);
						s.saveSign(sign);
						s.saveIsLogined(true);
						finish();						
						break;
					case 7:
						ToastUtil.show(LoginActivity.this, R.string.http_error_unregistered);
						break;
					case 8:
						ToastUtil.show(LoginActivity.this, R.string.http_error_username_or_pw_wrong);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(LoginActivity.this, R.string.http_net_anormaly);
				}
				break;
			case -1:
				ToastUtil.show(LoginActivity.this, R.string.http_net_anormaly);
				Logger.e(TAG, "登录访问网络异常");
				break;
			}
		}
	};
	
	/**
	 * Checks stop at the first empty field, phone before password, with no trimming. The password
	 * is stored on every attempt, and the checkbox only sets the flag that initViewWithData reads.
	 * ModifyPasswordActivity later compares its old-password input against this stored value.
	 */
	private void login(){
		String phone = mEdtPhone.getText().toString();
		if (phone.length() == 0) {
			ToastUtil.show(LoginActivity.this, R.string.register_input_phone);
		}else{
			String password = mEdtPassword.getText().toString();
			if (password.length() == 0) {
				ToastUtil.show(LoginActivity.this, R.string.register_input_password);
			}else{
				SharedPreferencesUtil s = new SharedPreferencesUtil(LoginActivity.this);
				s.savePassword(password);
				if (rememberPassword.isChecked()) {
					s.saveIsSavedPw(true);
				}else{
					s.saveIsSavedPw(false);
				}
				s.saveIsTryUser(false);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_key", URLs.PRODUCT_KEY);
				params.put("mobile",phone);
				params.put("member_pass", password);				
				HttpUtil.post("https://api.service.example/index.php?g=Api&m=User&a=Login&",params,responseHandler);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		ToastUtil.cancel();
		super.onDestroy();
	}
}
