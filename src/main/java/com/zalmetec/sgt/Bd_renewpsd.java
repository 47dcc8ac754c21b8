/*
 * Changes the account password for the id passed in the "CID" extra. When re_change is tapped, the
 * new and repeated entries must match. RenewPsd is then called synchronously on the main thread
 * with the old and new text. An Fcode of "0" shows success and closes the screen, and any other
 * code shows the failure prefix followed by the returned message.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;

public class Bd_renewpsd extends Activity implements View.OnClickListener {
	Button btn_back, re_change;
	EditText opwd, npwd, mpwd;
	Context context;
	String cid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bd_renewpsd);
		int logoId = Logos.getLogoId();
		((ImageView) findViewById(R.id.iv_logo)).setImageResource(logoId);
		context = getApplicationContext();
		cid = getIntent().getExtras().getString("CID");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		re_change = (Button) findViewById(R.id.re_change);
		re_change.setOnClickListener(this);
		opwd = (EditText) findViewById(R.id.re_oPwd);
		npwd = (EditText) findViewById(R.id.re_nPwd);
		mpwd = (EditText) findViewById(R.id.re_mPwd);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.re_change) {
			String m_opwd = opwd.getText().toString();
			String m_npwd = npwd.getText().toString();
			String m_mpwd = mpwd.getText().toString();
			// Two empty new-password fields count as equal, so the request is still sent.
			if (m_npwd.equals(m_mpwd)) {
				Bd_dataconnect getdata = new Bd_dataconnect();
				Bd_TParams params = getdata.RenewPsd(cid, m_opwd, m_npwd,
						context);
				String Ret = params.getFcode();
				String Msg = params.getReturn();
				if (Ret.equals("0")) {
					Toast.makeText(this, "密码修改成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, "修改失败，" + Msg, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
				// On a mismatch only the two new-password fields are cleared; the old-password
				// entry is kept.
				npwd.setText("");
				mpwd.setText("");
			}
		}
	}

}
