/*
 * Logs in by phone number alone through the com.elvivio.sgt classes, stores the returned id and
 * related settings in that package's shared values, and returns the id to the caller. The password
 * field and its label are hidden, so the login button sends only the entered number. On success it
 * saves the id under three keys, fetches three alarm parameters, registers the client id with the
 * app version, clears pending command ids and finishes with RESULT_OK. On failure it blanks two
 * keys and shows the returned message.
 */
package com.telvitor.lande.lvjia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.lande.lvjia.R;

public class GpsLoginActivity extends Activity implements
		android.view.View.OnClickListener {
	EditText Edtphone;
	EditText Edtpwd;
	TextView txtpwd;
	Context context;
	Button login_btnLogin;
	String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gpslogin);
		// getVersionName and the service calls use the application context stored here, so
		// onCreate must run before any click.
		this.context = getApplicationContext();
		login_btnLogin = (Button) findViewById(R.id.login_btnLogin);
		login_btnLogin.setOnClickListener(this);
		Edtphone = (EditText) findViewById(R.id.login_edtId);
		Edtpwd = (EditText) findViewById(R.id.login_edtPwd);
		Edtpwd.setVisibility(View.GONE);

		txtpwd = (TextView) findViewById(R.id.txtpwd);
		txtpwd.setVisibility(View.GONE);

		((ImageView)findViewById(R.id.back)).setOnClickListener(this);
	}

	/**
	 * Throws if the package lookup fails; the caller then keeps the empty version name.
	 */
	private String getVersionName() throws Exception{   
        //返回应用的版本名  
            PackageManager packageManager = context.getPackageManager();      
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);      
        return packInfo.versionName;  
    } 
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btnLogin) {
			com.elvivio.sgt.Bd_dataconnect getdata = new com.elvivio.sgt.Bd_dataconnect();

			com.elvivio.sgt.Bd_TParams checkstatus = getdata
					.CheckMobileNumber(Edtphone.getText().toString(), context);
			// A code of "0" means the number was accepted, and the error field then carries the id
			// instead of an error.
			if ("0".equals(checkstatus.getFcode())) {
				cid=checkstatus.getFerr();
		        com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("CID", cid, getApplication());
		        com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("SBIDS", cid, getApplication());
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("LOGUSER", cid, getApplication());
			
				// 获取报警等级
				com.elvivio.sgt.Bd_dataconnect parameter = new com.elvivio.sgt.Bd_dataconnect();
				// Each alarm value is read from the parameter's error field, the same way the id
				// is returned.
				com.elvivio.sgt.Bd_TParams longalarm = parameter.GetParameter(
						cid, "LongAlarm", getApplication());
				com.elvivio.sgt.Bd_TParams shortalarm = parameter.GetParameter(
						cid, "ShortAlarm", getApplication());
				com.elvivio.sgt.Bd_TParams conalarm = parameter.GetParameter(cid,
						"ControlAlarm", getApplication());
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("LONGALARM", longalarm.getFerr(), getApplication());
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("SHORTALARM", shortalarm.getFerr(), getApplication());
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("CONTROLALARM", conalarm.getFerr(), getApplication());
				
				//保存Client id
				com.elvivio.sgt.Bd_dataconnect clientConnect=new com.elvivio.sgt.Bd_dataconnect();
				String versionname = "";
				String cids=com.elvivio.sgt.Bd_ApplicationUtil.getSPValue("CLIENTID", context);
				  try{
					  versionname = getVersionName();
				  }
				  catch(Exception e)
				  {
					  
				  }
				  // SBIDS was set to cid above, so the client id is saved against that same id.
				  clientConnect.saveClientId(cids, com.elvivio.sgt.Bd_ApplicationUtil.getSPValue("SBIDS", context),
	                        context, context.getPackageName(),versionname);

				//Clear cmd data
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("CMDIDS","", getApplication());
				Intent data = new Intent();
				data.putExtra("CID", cid);
				// RESULT_OK，返回结果给调用页面
				GpsLoginActivity.this.setResult(RESULT_OK, data);
				finish();
			} else {
				// A failed login clears LOGUSER and SBIDS but leaves CID as it was.
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("LOGUSER", "", getApplication());
				com.elvivio.sgt.Bd_ApplicationUtil.setSPValue("SBIDS", "", getApplication());
				Toast.makeText(this, checkstatus.getReturn(), Toast.LENGTH_LONG)
						.show();
			}
		}else if(v.getId() == R.id.back)
		{
			finish();
		}
	}
}
