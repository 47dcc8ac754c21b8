/*
 * Changes the account password. A submit click trims and checks the three inputs and compares the
 * old one with the password SharedPreferencesUtil holds. It then posts user_id, both passwords and
 * a signature built from the stored sign key. responseHandler forwards the result to mHandler as a
 * Message. On status 0, mHandler stores the new password kept in the password field and closes the
 * screen.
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
import com.telvitor.lande.lvjia.utils.Arithmetic;
import com.telvitor.lande.lvjia.utils.HttpUtil;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.NetUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = ModifyPasswordActivity.class.getSimpleName();
	private EditText mEdtPasswordOld;
	private EditText mEdtPasswordNew;
	private EditText mEdtPasswordAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pw);
		initView();
	}

	private void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(this);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		mEdtPasswordOld = (EditText) findViewById(R.id.edt_password_old);
		mEdtPasswordNew = (EditText) findViewById(R.id.edt_password_new);
		mEdtPasswordAgain = (EditText) findViewById(R.id.edt_password_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// All three inputs are trimmed. The checks stop at the first failure, in this order:
			// empty old, empty new, empty repeat, then new and repeat differing.
			if (NetUtil.netIsAvailable(this)) {				
				HashMap<String, String> params = new HashMap<String, String>();
				String old_pass = mEdtPasswordOld.getText().toString().trim();
				String member_pass = mEdtPasswordNew.getText().toString().trim();
				String passwordAgain = mEdtPasswordAgain.getText().toString().trim();
				if (old_pass.length() == 0) {// 原始密码
					ToastUtil.show(this, R.string.modify_pw_input_old);
				} else if (member_pass.length() == 0) {//	新密码
					ToastUtil.show(this, R.string.modify_pw_input_new);
				} else if (passwordAgain.length() == 0) {// 再次输入新密码
					ToastUtil.show(this, R.string.modify_pw_input_new_again);
				} else if (!member_pass.equals(passwordAgain)) {
					ToastUtil.show(this, R.string.register_pw_conflicting);
				} else {
					// Kept in a field because mHandler runs later and saves it as the stored
					// password only when the server replies with status 0.
					password = member_pass;
					SharedPreferencesUtil s = new SharedPreferencesUtil(this);
					// The old password is checked locally against the trimmed stored one before
					// any request. On a mismatch, break leaves the switch, so nothing is sent.
					if (!s.getPassword().trim().equals(old_pass)) {
						ToastUtil.show(this, R.string.modify_pw_old_not_correct);
						break;
					}
					String user_id = s.getUserId();
					// The signature is the MD5 of the stored sign key with the fixed prefix in
					// front. For example, a key k is hashed as smartphonek.
					String str = "smartphone"+s.getSign();// 签名前加上固定前缀
					String sign = Arithmetic.md5(str);
					params.put("user_id", user_id);
					params.put("old_pass", old_pass);
					params.put("member_pass", member_pass);
					params.put("sign", sign);
					String url = "https://api.service.example/index.php?g=Api&m=User&a=Changepass&";
					HttpUtil.post(url,params,responseHandler);
				}
			} else {
				ToastUtil.show(this, R.string.network_is_not_connected);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private String password;
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			error.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = error.toString();
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			Logger.i(TAG, string);
			// A JSONException from the reply is only printed, so a malformed body shows nothing to
			// the user.
			try {
				switch (msg.what) {
				case 0:
					JSONObject jsonObject = new JSONObject(string);
					int status = jsonObject.getInt("status");
					// Status 0 saves the new password and closes the screen, 2 and 3 are only
					// logged, and 9 shows a wrong-password message. Any other status does nothing.
					switch (status) {
					case 0:
						SharedPreferencesUtil s = new SharedPreferencesUtil(ModifyPasswordActivity.this);
						s.savePassword(password);
						ToastUtil.show(ModifyPasswordActivity.this, R.string.modify_pw_success);
						finish();
						break;
					case 2:
						Logger.e(TAG, "签名错误，登录失效");
						break;
					case 3:
						Logger.e(TAG, "user_id不存在");
						break;
					case 9:
						ToastUtil.show(ModifyPasswordActivity.this, R.string.http_error_wrong_pass);
						break;
					}
					break;
				case -1:
					ToastUtil.show(ModifyPasswordActivity.this, R.string.http_net_anormaly);
					Logger.e(TAG, "修改密码网络访问异常："+string);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
