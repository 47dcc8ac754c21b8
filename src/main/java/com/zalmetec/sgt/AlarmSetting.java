/*
 * Shows and toggles three alarm flags for one vehicle, identified by the CID intent extra.
 * onCreate reads LongAlarm, ShortAlarm and ControlAlarm through Bd_dataconnect.GetParameter and
 * keeps each getFerr() value in a String field. For each flag it shows the off icon for "0" and
 * the on icon for anything else. onClick flips the tapped flag and writes the new value through
 * SetParameter and under the SHORTALARM, LONGALARM or CONTROLALARM key via
 * Bd_ApplicationUtil.setSPValue. It then updates the field and icon so the next tap starts from
 * the new value.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;

public class AlarmSetting extends Activity implements View.OnClickListener{

	/**
	 * Last known value of each flag; onClick decides from these rather than querying again, so
	 * each must be kept equal to what its icon shows.
	 */
	String cid,longalarm,shortalarm,conalarm;
	Button btn_back;
	ImageView bd_short,bd_long,bd_alarm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmsetting);  	
        int id =Logos.getLogoId();
  		ImageView iv_logo = (ImageView)findViewById(R.id.iv_logo);
  		iv_logo.setImageResource(id);
		Intent intent = getIntent();
		// The activity needs a CID extra: getExtras() returns null when the intent carries none,
		// and this line would then throw.
		cid =intent.getExtras().getString("CID");
		    
		Bd_dataconnect parameter = new Bd_dataconnect();
        Bd_TParams longa = parameter.GetParameter(cid, "LongAlarm",this.getApplication());
        Bd_TParams shorta = parameter.GetParameter(cid, "ShortAlarm",this.getApplication());
        Bd_TParams cona = parameter.GetParameter(cid, "ControlAlarm",this.getApplication());

        longalarm =longa.getFerr();
        shortalarm =shorta.getFerr();
        conalarm =cona.getFerr();
		
	    btn_back = (Button)findViewById(R.id.btn_back);
	    btn_back.setOnClickListener(this);

	    bd_short = (ImageView)findViewById(R.id.bd_short);
	    bd_short.setOnClickListener(this);
	    bd_long = (ImageView)findViewById(R.id.bd_long);
	    bd_long.setOnClickListener(this);
	    bd_alarm = (ImageView)findViewById(R.id.bd_alarm);
	    bd_alarm.setOnClickListener(this);
	    
	    // Writing "0".equals(...) rather than shortalarm.equals("0") keeps a null value from
	    // throwing; a null value is shown as on.
	    if("0".equals(shortalarm))
	    	bd_short.setImageResource(R.drawable.alarm_off);
	    else
	    	bd_short.setImageResource(R.drawable.alarm_on);
	    
	    if("0".equals(longalarm))
	    	bd_long.setImageResource(R.drawable.alarm_off);
	    else
	    	bd_long.setImageResource(R.drawable.alarm_on);
	    
	    if("0".equals(conalarm))
	    	bd_alarm.setImageResource(R.drawable.alarm_off);
	    else
	    	bd_alarm.setImageResource(R.drawable.alarm_on);
	}
	
	@Override
	public void onClick(View v) {
		Bd_dataconnect setalarm = new Bd_dataconnect();
		//返回
	    if (v.getId() == R.id.btn_back) {
		   finish();
	    }
	    if (v.getId() == R.id.bd_short) {
	    	// As for the icons, any value other than "0" counts as on, so a tap turns it off.
	    	if(!"0".equals(shortalarm)){
	    		setalarm.SetParameter(cid, "ShortAlarm", "0",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("SHORTALARM","0", this.getApplication());
	    		// Storing the new value here is what makes the next tap go the other way; the
	    		// results of the two writes are not checked, so the field and icon follow the tap.
	    		shortalarm="0";
	    		bd_short.setImageResource(R.drawable.alarm_off);
	    	} else {
	    		setalarm.SetParameter(cid, "ShortAlarm", "1",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("SHORTALARM","1", this.getApplication());
	    		shortalarm="1";
	    		bd_short.setImageResource(R.drawable.alarm_on);
	    	}
	    }
	    
	    if (v.getId() == R.id.bd_long) {
	    	// Same rule as the short alarm: anything but "0" counts as on, so a first tap on a
	    	// null or "1" value writes "0".
	    	if(!"0".equals(longalarm)){
	    		setalarm.SetParameter(cid, "LongAlarm", "0",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("LONGALARM","0", this.getApplication());
	    		longalarm="0";
	    		bd_long.setImageResource(R.drawable.alarm_off);
	    	} else {
	    		setalarm.SetParameter(cid, "LongAlarm", "1",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("LONGALARM","1", this.getApplication());
	    		longalarm="1";
	    		bd_long.setImageResource(R.drawable.alarm_on);
	    	}
	    }
	    
	    if (v.getId() == R.id.bd_alarm) {
	    	if(!"0".equals(conalarm)){
	    		setalarm.SetParameter(cid, "ControlAlarm", "0",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("CONTROLALARM","0", this.getApplication());
	    		conalarm="0";
	    		bd_alarm.setImageResource(R.drawable.alarm_off);
	    	} else {
	    		setalarm.SetParameter(cid, "ControlAlarm", "1",this.getApplication());
	    		Bd_ApplicationUtil.setSPValue("CONTROLALARM","1", this.getApplication());
	    		conalarm="1";
	    		bd_alarm.setImageResource(R.drawable.alarm_on);
	    	}
	    }
	}
}
