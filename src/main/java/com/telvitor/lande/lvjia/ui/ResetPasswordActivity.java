/*
 * Runs the password-reset screen. onClick checks the input and posts a captcha request or a reset
 * request, mMsg tags which kind was sent last, responseHandler forwards each reply or failure as a
 * Message, and mHandler interprets it on the UI thread. The reset request sends the phone, captcha
 * and new password, and a status 0 reply closes the screen without setting a result. CountdownUtil
 * shares mHandler, relabelling the captcha button each tick until the timer ends or a refusal
 * resets it.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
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

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ResetPasswordActivity.class.getSimpleName();

	private final int MSG_CAPTCHA = 0;

	private final int MSG_RESET_PW = 1;

	/**
	 * Read by responseHandler when a reply arrives, so it holds the code set by the last click
	 * that passed validation.
	 */
	private int mMsg = 0;

	private Button mBtnGetCaptcha;

	private CountdownUtil mCountdownUtil;

	private EditText mEdtPhone;

	private EditText mEdtPassword;

	private EditText mEdtPasswordAgain;

	private EditText mEdtCaptcha;

	/**
	 * Stops the countdown first so it no longer relabels the button, then enables the button and
	 * restores its label and background.
	 */
	private void resetBtnGetCaptcha() {
		mCountdownUtil.stopCountdownTimer();
		mBtnGetCaptcha.setEnabled(true);
		mBtnGetCaptcha.setText(R.string.register_get_captcha);
		mBtnGetCaptcha.setBackgroundResource(R.drawable.btn_find_password_selector);
	}

	/**
	 * Created during construction with no Looper argument, so messages are handled on that
	 * thread's Looper, where the views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A body without an integer status field, or one that is not JSON, only prints a stack
			// trace, and the screen stays as it was.
			try {
				if (msg.what == MSG_CAPTCHA) {
					String json = (String) msg.obj;
					Logger.i(TAG, json);

					// arg1: 0 = response received, -1 = network failure
					switch (msg.arg1) {
					case 0:
						JSONObject jsonObject = new JSONObject(json);

						// This branch does not read a message field, so a reply needs only status
						// to be parsed.
						int status = jsonObject.getInt("status");
						switch (status) {
						case 0:
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.register_request_success);
							break;

						// Statuses 7 and 10 reset the button so another code can be requested at
						// once; any status not listed leaves the countdown running.
						case 7:
							resetBtnGetCaptcha();
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.http_error_unregistered);
							break;

						case 10:
							resetBtnGetCaptcha();
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.http_error_failed_to_get_captcha);
							break;

						default:
							break;
						}

						break;

					// obj is the failure's text rather than JSON, so it is logged and the button
					// is reset without a toast.
					case -1:
						Logger.e(TAG, "获取验证码网络访问异常：" + json);
						resetBtnGetCaptcha();
						break;

					default:
						break;
					}
				} else if (msg.what == MSG_RESET_PW) {
					String json = (String) msg.obj;
					Logger.i(TAG, json);

					switch (msg.arg1) {
					case 0:
						JSONObject jsonObject = new JSONObject(json);

						int status = jsonObject.getInt("status");
						switch (status) {
						// return rather than break; nothing follows in this method, so both leave
						// the handler the same way after finish().
						case 0:
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.reset_pw_success);
							finish();
							return;

						// These refusals only show a toast and keep the typed values for another
						// try.
						case 5:
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.http_error_captcha_wrong);
							break;

						case 6:
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.http_error_captcha_overdue);
							break;

						case 7:
							ToastUtil.show(ResetPasswordActivity.this,
									R.string.http_error_unregistered);
							break;

						default:
							break;
						}

						break;

					// On a network failure the reset request shows a toast, whereas a failed
					// captcha request only resets the button.
					case -1:
						ToastUtil.show(ResetPasswordActivity.this,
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
						// For arg1 = 15 the label becomes the resend text followed by "(15s)"; a
						// negative arg1 ends the countdown above.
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
	 * Tags each reply with the current mMsg and arg1 0 (body as text) or -1 (error text), then
	 * hands it to mHandler.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Message msg = new Message();
			msg.what = mMsg;
			msg.arg1 = 0;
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
		setContentView(R.layout.activity_reset_pw);

		// mHandler is already built by the field initializers, so the timer can post ticks to it.
		mCountdownUtil = new CountdownUtil(mHandler);
		initView();
	}

	/**
	 * The captcha button gets its listener through mBtnGetCaptcha below rather than a direct
	 * findViewById call.
	 */
	private void initView() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);

		mBtnGetCaptcha = (Button) findViewById(R.id.btn_get_captcha);
		mEdtPhone = (EditText) findViewById(R.id.edt_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		mEdtPasswordAgain = (EditText) findViewById(R.id.edt_password_again);
		mEdtCaptcha = (EditText) findViewById(R.id.edt_captcha);

		mBtnGetCaptcha.setBackgroundResource(R.drawable.btn_find_password_selector);
		mBtnGetCaptcha.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each accepted branch fills params and url before the single post at the end; every check
		// that fails returns before anything is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = null;

		String phone = mEdtPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			return;

		case R.id.btn_submit:
			if (!NetUtil.netIsAvailable(ResetPasswordActivity.this)) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.no_net);
				return;
			}

			String password = mEdtPassword.getText().toString().trim();
			String passwordAgain = mEdtPasswordAgain.getText().toString().trim();
			String captcha = mEdtCaptcha.getText().toString();

			if (phone.length() == 0) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.register_input_phone);
				return;
			}
			if (password.length() == 0) {
				ToastUtil.show(ResetPasswordActivity.this,
						R.string.register_input_password);
				return;
			}
			if (passwordAgain.length() == 0) {
				ToastUtil.show(ResetPasswordActivity.this,
						R.string.register_input_password_again);
				return;
			}
			// Both entries were trimmed above, so trailing spaces do not make them differ.
			if (!password.equals(passwordAgain)) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.register_pw_conflicting);
				return;
			}
			if (captcha.length() == 0) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.register_input_captcha);
				return;
			}

			// Set only once every check has passed, so a rejected submit does not change how the
			// next reply is routed.
			mMsg = MSG_RESET_PW;
			params.put("product_key", URLs.PRODUCT_KEY);
			params.put("mobile", phone);
			params.put("captcha", captcha);
			params.put("member_pass", password);
			url = URLs.BASE_URL + URLs.RESET_PASSWORD_URL;
			break;

		case R.id.btn_get_captcha:
			if (!NetUtil.netIsAvailable(ResetPasswordActivity.this)) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.no_net);
				return;
			}

			if (phone.length() == 0) {
				ToastUtil.show(ResetPasswordActivity.this, R.string.register_input_phone);
				return;
			}

			mMsg = MSG_CAPTCHA;
			params.put("product_key", URLs.PRODUCT_KEY);
			params.put("mobile", phone);
			params.put("captcha_type", "2");
			url = URLs.BASE_URL + URLs.CAPTCHA_URL;
			// Disabled before any reply arrives; refusals, failures or the end of the countdown
			// enable it again.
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
		// Stops further ticks so mHandler gets no countdown messages after the screen is
		// destroyed.
		mCountdownUtil.stopCountdownTimer();
		super.onDestroy();
	}
}
