/*
 * Binds the connected Bluetooth device to an account. The account is either one just created in
 * RegisterActivity or an existing one checked by an HTTP login. Both paths end the same way: a
 * command headed by Data.TX_PASSWORD is sent and a progress dialog is shown. The device answers
 * with an Actions.DATA_PASSWORD local broadcast. If its six number bytes are all 0xff, the phone
 * number is resent every 500 ms until it is confirmed or ten sends have passed; otherwise the
 * bytes are compared with the number. The fields phonenumber, password and bindSuccess carry state
 * between these asynchronous callbacks.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvitor.api.DataUtil;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Data;
import com.telvitor.lande.lvjia.constants.URLs;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.Conversion;
import com.telvitor.lande.lvjia.utils.HttpUtil;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBindNewAccountActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = "UserInfoBindNewAccountActivity";

	private SharedPreferencesUtil mSharedPreferencesUtil;

	/**
	 * Request code for RegisterActivity; onActivityResult matches the returned result against it.
	 */
	private final int REQUEST_REGISTER = 1;

	private Dialog mProgressDialog;
	
	private String phonenumber;
	private String password;
	
	/**
	 * Set true only by the receiver on a matching reply. The resend timer thread reads it to stop
	 * early and to decide whether to report failure.
	 */
	private boolean bindSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info_bind_new_account);
		
		initView();
		
		mSharedPreferencesUtil = new SharedPreferencesUtil(this);
		
		// Registered here and unregistered in onDestroy; the two calls have to stay paired.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGattReceiver, makeFilter());
	}

	private IntentFilter makeFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.DATA_PASSWORD);
		return filter;
	}
	
	private void initView() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.bind_to_existing)).setOnClickListener(this);
		((Button) findViewById(R.id.bind_to_new)).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dialogs are dismissed and the timer is cancelled, so nothing touches this activity's
		// windows after it is destroyed.
		dismissLoginDialog();
		dismissProgressDialog();
		cancelSendTimer();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.bind_to_existing:
			showLoginDialog();
			break;
			
		case R.id.bind_to_new:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REGISTER:
				// RegisterActivity must return a non-null phonenumber extra, because length() is
				// called on it directly; an empty number skips binding with no message.
				phonenumber = data.getStringExtra("phonenumber");
				password = data.getStringExtra("password");
				
				if(phonenumber.length() > 0){
					// Seven ints with only the first one set; the rest stay 0, as Java initializes
					// new int arrays.
					int[] command = new int[7];
					command[0] = Data.TX_PASSWORD;
					if (BluetoothUtil
							.getInstance()
							.send(command)) {
						showProgressDialog(R.string.binding);
						// Reset so a flag left over from an earlier bind cannot stop the next
						// resend loop at its first tick.
						bindSuccess = false;
					}
				}
				
				break;
				
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InflateParams")
	private void showProgressDialog(int msgId) {
		if (null == mProgressDialog) {
			View v = getLayoutInflater().inflate(R.layout.dialog_progress, null);

			mProgressDialog = new Dialog(this);
			mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
			mProgressDialog.getWindow().getAttributes().alpha = 0.6f;
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(false);
		}
		
		TextView txt = (TextView) mProgressDialog.findViewById(R.id.textView1);
		txt.setText(msgId);
		
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private void sendPhoneNumber(String phonenumber) {
		// A non-null timer means a resend loop is already running, so a repeated all-0xff reply
		// does not start a second one.
		if(mTimer == null){
			// The number is encoded once, and the same array is resent on every tick.
			final int[] value = Conversion.getTXPhonenumberData(phonenumber);
			mTimer = new Timer();
			// The task runs on the timer thread at 0, 500, 1000 ms and so on. It stops after the
			// tenth send, about 4.5 s in, or earlier once bindSuccess is set.
			mTimer.schedule(new TimerTask() {
		        int i = 0;
		        @Override
		        public void run() {
		        	BluetoothUtil.getInstance().send(value);
		        	
		        	i++;
		        	if(i >= 10 || bindSuccess){
		        		this.cancel();
		        		// cancelSendTimer also sets mTimer to null, so a later bind can create a
		        		// fresh timer.
		        		cancelSendTimer();
		        		// Toasts and dialog changes must happen on the main thread, so the failure
		        		// check is posted to mHandler.
		        		mHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        				if (!bindSuccess) {// 设备未确认手机号
		        					dismissProgressDialog();
		        					ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.bind_failed);
		        				}
		        			}
		        		});
		        	}
		        }
		    }, 0, 500);
		}
	}
	
	private void cancelSendTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			Logger.w(TAG, "cancelSendTimer");
		}
	}
	
	/**
	 * Created only by sendPhoneNumber and cleared only through cancelSendTimer.
	 */
	private Timer mTimer = null;
	
	private final int MSG_LOGIN = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// Runs on the main thread. arg1 is 0 for an HTTP success, with the body in msg.obj, and -1
		// for a failure, with the error text in msg.obj; that error text is never shown to the
		// user.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN:
				String json = (String) msg.obj;
				
				switch (msg.arg1) {
				case -1:
					ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.http_net_anormaly);
					break;
					
				case 0:
					try {
						// The body must be a JSON object with an integer status. For status 0, the
						// data field is read as text and parsed again to reach mobile.
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						switch (status) {
						case 0://账号、密码校验成功
							dismissLoginDialog();
							
							JSONObject subJsonObject = new JSONObject(jsonObject.getString("data"));
							// The server's mobile replaces the typed number; it is what the device
							// reply is later compared against.
							phonenumber = subJsonObject.getString("mobile");
							
							int[] command = new int[7];
							command[0] = Data.TX_PASSWORD;
							if (BluetoothUtil
									.getInstance()
									.send(command)) {
								showProgressDialog(R.string.binding);
								bindSuccess = false;
							}
							break;
							
						case 7://账号未注册
							ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.http_error_unregistered);
							break;
							
						case 8://账号或者密码错误
							ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.http_error_username_or_pw_wrong);
							break;

						default:
							break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Kept between openings, so the typed values survive a failed login. dismissLoginDialog sets
	 * it back to null after a successful login, so the next opening starts with empty fields.
	 */
	Dialog mLognDialog = null;
	@SuppressLint("InflateParams")
	void showLoginDialog() {
		if (null == mLognDialog) {
			mLognDialog = new Dialog(this);
			// 填充对话框的布局
			View v = getLayoutInflater().inflate(R.layout.dialog_login, null);
			final EditText edtPhone = (EditText) v.findViewById(R.id.edt_phone);
			final EditText edtPassword = (EditText) v.findViewById(R.id.edt_password);
			// 为确定按钮添加事件
			Button btnOK = (Button) v.findViewById(R.id.btn_ok);
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_cancel:
						mLognDialog.dismiss();
						break;
					case R.id.btn_ok:
						String mobile = edtPhone.getText().toString();
						if (mobile.length() == 0) {
							ToastUtil.show(UserInfoBindNewAccountActivity.this,
									R.string.register_input_phone);
							return;
						}
						String member_pass = edtPassword.getText().toString();
						if (member_pass.length() == 0) {
							ToastUtil.show(UserInfoBindNewAccountActivity.this,
									R.string.register_input_password);
							return;
						}
						
						// Stored now because the login response returns only the mobile; this
						// typed password is what gets saved after a confirmed bind.
						password = member_pass;
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("product_key", URLs.PRODUCT_KEY);
						params.put("mobile", mobile);
						params.put("member_pass", member_pass);
						// The answer arrives on responseHandler, which forwards it to mHandler as
						// MSG_LOGIN.
						HttpUtil.post(URLs.BASE_URL + URLs.LOGIN_URL, params,
								responseHandler);
						break;

					default:
						break;
					}
				}
			};
			
			btnOK.setOnClickListener(listener);

			// 为取消按钮添加事件
			Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(listener);

			// 显示无标题栏
			mLognDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// 自定义对话框的布局
			mLognDialog.setContentView(v);
		}
		mLognDialog.show();
	}

	private void dismissLoginDialog() {
		if (mLognDialog != null) {// 解除窗口
			mLognDialog.dismiss();
			mLognDialog = null;
		}
	}
	
	/**
	 * Wraps both outcomes in an MSG_LOGIN message, so all parsing and UI work happen in mHandler.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.arg1 = 0;
			// The body is decoded with the platform default charset.
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.arg1 = -1;
			msg.obj = error.toString();
			mHandler.sendMessage(msg);
		};

	};
	
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// data must be non-null and at least 10 bytes long, since bytes 4 to 9 are read below.
			byte[] data = intent.getByteArrayExtra(Actions.EXTRA_DATA);
			if (Actions.DATA_PASSWORD.equals(intent.getAction())) {
				boolean allff = true;
				
				for (int i = 4; i < 10; i++) {					
					if (Conversion.byteToHex(data[i]) != 0xff) {
						allff = false;
					}
				}
				
				// All six bytes being 0xff is treated as no number stored on the device yet, so
				// the number is pushed to it.
				if (allff) {					
					sendPhoneNumber(phonenumber);
				}
				else {
					byte[] rxData = new byte[6];
					System.arraycopy(data, 4, rxData, 0, 6);
					// For example, the number 13812345678 is compared as 013812345678. The bytes
					// 01 38 12 34 56 78 give that string once spaces are removed, so an 11-digit
					// number fills the six bytes with a leading 0.
					String rxPhone = DataUtil.byteArrayToHex(rxData).replaceAll(" ", "");
					if(("0" + phonenumber).equals(rxPhone)){
						dismissProgressDialog();
						ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.bind_success);
						// Setting this also lets the resend timer stop at its next tick without
						// reporting failure.
						bindSuccess = true;
						
						mSharedPreferencesUtil.savePhonenumber(phonenumber);
						mSharedPreferencesUtil.savePassword(password);
						
						sendCancelCmd();
					}
					else{
						bindSuccess = false;
						dismissProgressDialog();
						ToastUtil.show(UserInfoBindNewAccountActivity.this, R.string.bind_failed);
					}
				}
			}
		}
	};
	
	/**
	 * A seven-int command with only the first element set. It is sent once after a confirmed bind,
	 * and its send result is not checked.
	 */
	void sendCancelCmd(){
		int[] command = new int[7];
		command[0] = 49;
		BluetoothUtil.getInstance().send(command);
	}

}
