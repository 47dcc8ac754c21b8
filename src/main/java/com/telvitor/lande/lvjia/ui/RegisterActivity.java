/*
 * Runs the sign-up screen. onClick checks the form and posts either a captcha request or a
 * registration request through HttpUtil, and records in mMsg which one it sent. responseHandler
 * wraps each reply or failure in a Message whose what is mMsg and whose arg1 is 0 or -1. mHandler
 * then shows a toast, resets the captcha button, or returns the phone number and password to the
 * caller. The same handler also receives CountdownUtil's ticks, which relabel the captcha button
 * until the timer ends.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.URLs;
import com.telvitor.lande.lvjia.utils.CountdownUtil;
import com.telvitor.lande.lvjia.utils.HttpUtil;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.NetUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = RegisterActivity.class.getSimpleName();

	private final int MSG_CAPTCHA = 0;

	private final int MSG_REGISTER = 1;

	/**
	 * Message code of the last request that passed validation. responseHandler reads it when a
	 * reply arrives, not when the request was sent, so it holds whatever the latest accepted click
	 * set.
	 */
	private int mMsg = 0;

	private Button mBtnGetCaptcha;

	private CountdownUtil mCountdownUtil;

	private EditText mEdtPhone;

	private EditText mEdtPassword;

	private EditText mEdtPasswordAgain;

	private EditText mEdtCaptcha;

	/**
	 * Password kept from the last accepted submit, so it can be put in the result Intent once
	 * registration succeeds.
	 */
	private String password;

	/**
	 * Returns the captcha button to its idle state. The countdown is stopped so it no longer
	 * relabels the button, then the button is enabled again and its text and background are
	 * restored.
	 */
	private void resetBtnGetCaptcha() {
		mCountdownUtil.stopCountdownTimer();
		mBtnGetCaptcha.setEnabled(true);
		mBtnGetCaptcha.setText(R.string.register_get_captcha);
		mBtnGetCaptcha
				.setBackgroundResource(R.drawable.btn_find_password_selector);
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so it handles messages on
	 * that thread's Looper, where touching the views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that is not JSON, or lacks a message or integer status field, ends in this
			// catch. Only a stack trace is printed: no toast appears and the countdown keeps
			// running.
			try {
				if (msg.what == MSG_CAPTCHA) {
					String json = (String) msg.obj;
					Logger.i(TAG, json);

					// arg1: 0 = response received, -1 = network failure
					switch (msg.arg1) {
					case 0:
						JSONObject jsonObject = new JSONObject(json);
						Logger.e(TAG, jsonObject.getString("message"));

						// Only statuses 0, 4 and 10 get a reaction; any other value leaves the
						// button disabled until the countdown ends.
						int status = jsonObject.getInt("status");
						switch (status) {
						case 0:
							ToastUtil.show(RegisterActivity.this,
									R.string.register_request_success);
							break;

						// On a refusal the button is reset, so the user can ask again at once
						// instead of waiting out the countdown.
						case 4:
							ToastUtil.show(RegisterActivity.this,
									R.string.http_error_registered);
							resetBtnGetCaptcha();
							break;

						case 10:
							ToastUtil.show(RegisterActivity.this,
									R.string.http_error_failed_to_get_captcha);
							resetBtnGetCaptcha();
							break;

						default:
							break;
						}

						break;

					// Transport failure: obj holds the Throwable's text, not JSON, so it is only
					// logged, and the button is reset without a toast.
					case -1:
						resetBtnGetCaptcha();
						Logger.e(TAG, "获取验证码网络访问异常：" + json);
						break;

					default:
						break;
					}
				} else if (msg.what == MSG_REGISTER) {
					String json = (String) msg.obj;
					Logger.i(TAG, json);

					switch (msg.arg1) {
					case 0:
						JSONObject jsonObject = new JSONObject(json);
						Logger.e(TAG, jsonObject.getString("message"));

						int status = jsonObject.getInt("status");
						switch (status) {
						// On success, data.mobile from the reply (not the typed field) and the
						// stored password go back to the caller as RESULT_OK before the screen
						// closes.
						case 0:
							ToastUtil.show(RegisterActivity.this,
									R.string.register_success);
							JSONObject subJsonObject = jsonObject
									.getJSONObject("data");
							Intent data = new Intent();
							data.putExtra("phonenumber",
									subJsonObject.getString("mobile"));
							data.putExtra("password", password);
							setResult(Activity.RESULT_OK, data);
							finish();
							break;

						// Refusals only show a toast. The form stays filled so the user can
						// correct it and submit again.
						case 4:
							ToastUtil.show(RegisterActivity.this,
									R.string.http_error_registered);
							break;

						case 5:
							ToastUtil.show(RegisterActivity.this,
									R.string.http_error_captcha_wrong);
							break;

						case 6:
							ToastUtil.show(RegisterActivity.this,
									R.string.http_error_captcha_overdue);
							break;

						default:
							break;
						}

						break;

					case -1:
						ToastUtil.show(RegisterActivity.this,
								R.string.http_net_anormaly);
						Logger.e(TAG, "注册网络访问异常：" + json);
						break;

					default:
						break;
					}
				} else if (msg.what == CountdownUtil.MSG_COUNTDOWN) {// countdown tick
					if (msg.arg1 < 0) {// 倒计时结束
						resetBtnGetCaptcha();
					} else {
						// arg1 carries the remaining seconds; for arg1 = 42 the label reads the
						// resend text followed by "(42s)".
						String time = getString(R.string.register_resend)
								+ "(" + msg.arg1 + "s)";
						mBtnGetCaptcha.setText(time);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns the HTTP callbacks into Messages for mHandler, so all JSON parsing and view changes
	 * happen in handleMessage.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Message msg = new Message();
			msg.what = mMsg;
			msg.arg1 = 0;
			// The body is decoded with the platform default charset.
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			error.printStackTrace();
			Message msg = new Message();
			msg.what = mMsg;
			msg.arg1 = -1;
			msg.obj = error.toString();
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// The timer needs mHandler, which already exists because field initializers run before
		// onCreate.
		mCountdownUtil = new CountdownUtil(mHandler);
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_get_captcha)).setOnClickListener(this);

		mBtnGetCaptcha = (Button) findViewById(R.id.btn_get_captcha);
		mEdtPhone = (EditText) findViewById(R.id.edt_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		mEdtPasswordAgain = (EditText) findViewById(R.id.edt_password_again);
		mEdtCaptcha = (EditText) findViewById(R.id.edt_captcha);

		mBtnGetCaptcha.setOnClickListener(this);
		mBtnGetCaptcha.setBackgroundResource(R.drawable.btn_find_password_selector);
	}

	@Override
	public void onClick(View v) {
		// Both request branches fill params and url, then break to the single post at the end.
		// Back and every failed check return early, so nothing is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = null;

		String phone = mEdtPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			return;

		case R.id.btn_submit:
			if (!NetUtil.netIsAvailable(RegisterActivity.this)) {
				ToastUtil.show(RegisterActivity.this, R.string.no_net);
				return;
			}

			String password = mEdtPassword.getText().toString().trim();
			String passwordAgain = mEdtPasswordAgain.getText().toString().trim();
			// The captcha is not trimmed, unlike the other fields, so it is sent exactly as typed.
			String captcha = mEdtCaptcha.getText().toString();

			if (phone.length() == 0) {
				ToastUtil.show(RegisterActivity.this, R.string.register_input_phone);
				return;
			}

			if (password.length() == 0) {
				ToastUtil.show(RegisterActivity.this, R.string.register_input_password);
				return;
			}
			if (passwordAgain.length() == 0) {
				ToastUtil.show(RegisterActivity.this,
						R.string.register_input_password_again);
				return;
			}
			// Compared after trimming, so "abc " and "abc" count as equal.
			if (!password.equals(passwordAgain)) {
				ToastUtil.show(RegisterActivity.this, R.string.register_pw_conflicting);
				return;
			}
			if (captcha.length() == 0) {
				ToastUtil.show(RegisterActivity.this, R.string.register_input_captcha);
				return;
			}

			// Shared state is set only after every check has passed, so a rejected click leaves
			// mMsg and password unchanged.
			this.password = password;
			mMsg = MSG_REGISTER;
			params.put("member_name", "sample-member");
			params.put("mobile", phone);
			params.put("member_pass", password);
			params.put("captcha", captcha);
			params.put("product_key", URLs.PRODUCT_KEY);
			url = URLs.BASE_URL + URLs.REGISTER_URL;
			break;

		case R.id.btn_get_captcha:
			if (!NetUtil.netIsAvailable(RegisterActivity.this)) {
				ToastUtil.show(RegisterActivity.this, R.string.no_net);
				return;
			}

			if (phone.length() == 0) {
				ToastUtil.show(RegisterActivity.this, R.string.register_input_phone);
				return;
			}

			mMsg = MSG_CAPTCHA;
			params.put("product_key", URLs.PRODUCT_KEY);
			params.put("mobile", phone);
			params.put("captcha_type", "1");
			url = URLs.BASE_URL + URLs.CAPTCHA_URL;
			// The button is disabled and the countdown started as the request goes out, before any
			// reply. A refusal or failure reply enables it again through resetBtnGetCaptcha.
			mBtnGetCaptcha.setEnabled(false);
			mCountdownUtil.startCountdownTimer();
			break;

		default:
			break;
		}

		HttpUtil.post(url, params, responseHandler);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so it posts no more ticks to mHandler after the screen is destroyed.
		mCountdownUtil.stopCountdownTimer();
		super.onDestroy();
	}
}
