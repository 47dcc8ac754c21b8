/*
 * Shows the signed-in account's phone number and handles the account screen's actions. The phone
 * number is read from SharedPreferencesUtil when the screen is created and again on every onStart.
 * Binding the device to a new account needs two things: the static MainActivity.bindsuccess flag
 * must be set, and the stored password must be typed into a confirmation dialog. Both logout
 * choices share one confirmation dialog. It disconnects Bluetooth, clears stored preferences and
 * the tip history, broadcasts Actions.LOGOUT, and returns to WelcomeActivity.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.dialog.TtcDialog;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferencesUtil mSharedPreferencesUtil;
	/**
	 * Snapshot of the stored account taken once in initView; onStart reads fresh values instead of
	 * relying on this copy.
	 */
	private SharedPreferencesUtil.UserInfo mInfo;

	private TextView tvPhoneNumber;

	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, otherwise Android throws
		// when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		mSharedPreferencesUtil = new SharedPreferencesUtil(this);
		// initView reads the account through mSharedPreferencesUtil, so it must run after the
		// helper is created on the line above.
		initView();
	}

	private void initView() {
		mInfo = mSharedPreferencesUtil.getUserInfo();
		tvPhoneNumber = (TextView) findViewById(R.id.txt_user_account);
		tvPhoneNumber.setText(mInfo.getPhone());

		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.user_layout_modify_pw))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.user_layout_logout))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.setting_layout_bind_to_new))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.user_layout_logout_with_clear_all))
				.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Re-reads preferences rather than the cached mInfo, so a phone number saved while another
		// screen was on top shows when this one comes back.
		tvPhoneNumber.setText(mSharedPreferencesUtil.getUserInfo().getPhone());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_layout_modify_pw:
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;

		case R.id.setting_layout_bind_to_new:
			if(MainActivity.bindsuccess){//判断是否绑定了手机号码
				showInputPasswordDialog();//输入密码
			} else{//如果没有绑定手机号码，toast手机未绑定成功
				ToastUtil.show(this, R.string.not_bind_success);
			}
			break;

		case R.id.user_layout_logout:
			showAlertDialog(false);
			break;

		case R.id.user_layout_logout_with_clear_all:
			showAlertDialog(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Built lazily on first use and then reused; later calls only replace the message text. It is
	 * not cancelable, so the back key cannot dismiss it.
	 */
	@SuppressLint("InflateParams")
	private void showProgressDialog(int msgId) {
		if (null == mProgressDialog) {
			View v = getLayoutInflater().inflate(R.layout.dialog_progress, null);

			mProgressDialog = new Dialog(this);
			mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialog_bg);
			mProgressDialog.getWindow().getAttributes().alpha = 0.6f;
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(false);
		}

		TextView txt = (TextView) mProgressDialog.findViewById(R.id.textView1);
		txt.setText(msgId);

		// Avoids calling show again when the dialog is already visible and only its text changed.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	private void showInputPasswordDialog() {
		// Read fresh from preferences each time the dialog opens; both sides are trimmed before
		// comparing, so "abc " matches "abc".
		final String pw = mSharedPreferencesUtil.getUserInfo().getPassword();

		TtcDialog dialog = TtcDialog.getInstance(UserInfoActivity.this,
				R.layout.dialog_confirm_pw, -1);
		final EditText etPassword = (EditText) dialog
				.getView(R.id.dialog_et_password);
		dialog.putClickListenerToViewArray(new TtcDialog.DialogClickListener() {
			@Override
			public void click(View v) {
				String inputPw = etPassword.getText().toString();

				// The cancel button is registered with this same listener, but only the OK button
				// has any effect here.
				if (v.getId() == R.id.dialog_btn_ok) {
					if (pw.trim().equals(inputPw.trim())) {
						startActivity(new Intent(UserInfoActivity.this,
								UserInfoBindNewAccountActivity.class));
					} else {
						ToastUtil.show(UserInfoActivity.this,
								R.string.user_confirm_pw_error);
					}
				}
			}
		}, R.id.dialog_btn_ok, R.id.dialog_btn_cancel);

		dialog.show();
	}

	/**
	 * clearAll chooses the dialog message and whether preferences are wiped with clear() or only
	 * through clearIsLogined(). The Bluetooth teardown, history wipe and logout broadcast happen
	 * in both cases.
	 */
	private void showAlertDialog(final boolean clearAll) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (clearAll) {
			builder.setMessage(R.string.user_logout_dialog_content_with_clear_all);
		} else {
			builder.setMessage(R.string.user_logout_dialog_content);
		}
		builder.setPositiveButton(android.R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Disconnect
						BluetoothUtil.getInstance().setAutoConnect(false);
						// Auto-connect is switched off before the disconnect call, so the two
						// steps run in this order.
						BluetoothUtil.getInstance().disconnect();

						// Clear sharedpreferences
						SharedPreferencesUtil prefs = new SharedPreferencesUtil(
								UserInfoActivity.this);
						// A fresh helper is built here, because this code runs inside the dialog
						// callback.
						if (clearAll) {
							prefs.clear();
						} else {
							prefs.clearIsLogined();
						}

						// Clear history
						ArsTipsHistoryDBManager dbManager = new ArsTipsHistoryDBManager(
								UserInfoActivity.this);
						// Tip history is removed in both logout modes, and the manager is closed
						// right away since it is used only here.
						dbManager.removeAll();
						dbManager.close();

						// Send logout broadcast
						LocalBroadcastManager
								.getInstance(UserInfoActivity.this)
								.sendBroadcast(
										new Intent(Actions.LOGOUT));

						Intent intent = new Intent(UserInfoActivity.this,
								WelcomeActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						startActivity(intent);
						// Finishing removes this screen, so going back from WelcomeActivity does
						// not return to the logged-out account view.
						finish();
					}
				});
		// A null listener means cancel only closes the dialog and changes nothing.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

}
