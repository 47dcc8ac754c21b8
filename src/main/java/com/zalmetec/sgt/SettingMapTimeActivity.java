package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SettingMapTimeActivity extends Activity {

	private Button btn_back;
	
    static final int BEG_DATE_DIALOG = 0;
    static final int BEG_TIME_DIALOG = 1;
    static final int END_DATE_DIALOG = 2;
    static final int END_TIME_DIALOG = 3;
    
    private TextView textBegDate;//起始时间
    private TextView textBegTime;
    private TextView textEndTime;//结束时间
    private CheckBox cb_isshowjz;//是否显示忌重
    
    /**
     * bMonth follows Calendar numbering, which starts at 0; bHour and bMinute are 24-hour clock
     * values.
     */
    private int bYear,bMonth,bDay,bHour,bMinute;//起始时间
    /**
     * eHour and eMinute come from the clock at creation or from the saved end time.
     */
    private int eYear,eMonth,eDay,eHour,eMinute;//结束时间
    
    private SelectBirthday selectDate;//日历控件
    
    private SelectTime beginSelectTime;//时间控件（开始时间）
    private SelectTime endSelectTime;//时间控件（截至时间）
    
    private Button ButSetmaptime;//确定按钮
    private Button btroomcancel;//取消按钮

	@Override
	public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.setmaptimeview);
	    getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT); 
	    
		btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingMapTimeActivity.this.finish();			
			}
		});
		
		btn_back.setSelected(true); 
	    
		final Calendar bc = Calendar.getInstance();   
        bYear = bc.get(Calendar.YEAR);   
        bMonth = bc.get(Calendar.MONTH);   
        bDay = bc.get(Calendar.DAY_OF_MONTH);   
        // A fresh screen spans from 00:00 today until the current time.
        bHour=00;
        bMinute=00;
        
        final Calendar ec = Calendar.getInstance();   
        eYear = ec.get(Calendar.YEAR);   
        eMonth = ec.get(Calendar.MONTH);   
        eDay = ec.get(Calendar.DAY_OF_MONTH);   
        eHour=ec.get(Calendar.HOUR_OF_DAY);
        eMinute=ec.get(Calendar.MINUTE);
        
        ButSetmaptime=(Button)findViewById(R.id.ButSetmaptime);//确定按钮
        btroomcancel=(Button)findViewById(R.id.btroomcancel);//取消按钮
        textBegDate=(TextView)findViewById(R.id.textBegDate);//起始时间日期
        textBegTime=(TextView)findViewById(R.id.textBegTime);//起始时间时分
        textEndTime=(TextView)findViewById(R.id.textEndTime);//结束时间时分
        cb_isshowjz = (CheckBox) findViewById(R.id.cb_isshowjz);//忌重
        
        // The checkbox is hidden, so the user cannot change it and isShowJZ in the result reflects
        // its initial checked state.
        cb_isshowjz.setVisibility(View.GONE);
	    
        
        //日期选择控件响应 
        textBegDate.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		    	
				// A new picker is built on each tap and receives the text view as its target;
				// private fields of this activity cannot be reached from that class.
				selectDate=new SelectBirthday(SettingMapTimeActivity.this, textBegDate);
				selectDate.showAtLocation((View)findViewById(R.id.root), Gravity.CENTER_VERTICAL, 0, 0);
        	}
        });
        //时间控件（开始时间）点击事件
        textBegTime.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	
        		beginSelectTime=new SelectTime(SettingMapTimeActivity.this, textBegTime);
        		beginSelectTime.showAtLocation((View)findViewById(R.id.root), Gravity.CENTER_VERTICAL, 0, 0);
        	}
        });
        //时间控件（结束时间）点击事件
        textEndTime.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        
        		endSelectTime=new SelectTime(SettingMapTimeActivity.this, textEndTime);
        		endSelectTime.showAtLocation((View)findViewById(R.id.root), Gravity.CENTER_VERTICAL, 0, 0);
        	}
        });
        
        btroomcancel.setOnClickListener(new OnClickListener() {   		
    	  @Override    	   
    	  public void onClick(View v) {   	
    	    finish();   	
    	  }   
    	});
        
        ButSetmaptime.setOnClickListener(new OnClickListener() {   	
    	  @Override   	   
    	  public void onClick(View v) {   	
    		  
    		// Saving mirrors updateDisplay, including the trailing space after the date that
    		// BindDisplay strips when parsing.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());   		
    		prefs.edit().putString("textBegDate", (String) textBegDate.getText()+" ").commit();  
    		prefs.edit().putString("textBegTime", (String) textBegTime.getText()).commit();  
    		prefs.edit().putString("textEndTime", (String) textEndTime.getText()).commit();   
    		    		
    		Intent intent=new Intent();
      		Bundle bundle = new Bundle();
      		// Date and time are joined with one space, so a date "Y-M-D" and "08:30" give "Y-M-D
      		// 08:30"; "end" also uses the begin date, so both values fall on the same day.
      		bundle.putString("beg", textBegDate.getText().toString()+" "+textBegTime.getText().toString());//开始时间
      		bundle.putString("end", textBegDate.getText().toString()+" "+textEndTime.getText().toString());//结束时间
      		bundle.putBoolean("isShowJZ", cb_isshowjz.isChecked());
      		intent.putExtras(bundle);
      		setResult(Activity.RESULT_OK, intent);
      		finish();
    	    	
    	  }   
    	});
        
        // Order matters because BindDisplay needs the views found above and the clock defaults set
        // earlier, and updateDisplay then turns whatever was loaded into the display format and
        // saves it.
        this.BindDisplay();
        this.updateDisplay();
        
        int logoId = 0;
		// Any Logos.logo value other than 0 or 1 leaves logoId at 0.
		switch (Logos.logo) {
			case 0: logoId = R.drawable.logo_lima; break;
			case 1: logoId = R.drawable.logo_qima; break;
		}
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setImageResource(logoId);
	}
	
	private void BindDisplay(){ 
		try{  
	      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication()); 
	      	
	      	String temStr = prefs.getString("textBegDate", "");
	      	if (temStr != ""){
	      		textBegDate.setText(temStr);
		      	// The saved date is "year-month-day " with a trailing space; a month part of 5
		      	// gives bMonth 4 because Calendar months start at 0, and the space is removed
		      	// before the day is parsed.
		      	bYear  = Integer.parseInt(temStr.split("-")[0]); 
		      	bMonth = Integer.parseInt(temStr.split("-")[1]) - 1;
		      	bDay   = Integer.parseInt(temStr.split("-")[2].replace(" ", ""));
	      	}
	      	
	      	temStr = prefs.getString("textBegTime", "");
	      	if (temStr != ""){
	      		textBegTime.setText(temStr);
		      	// A saved "08:30" splits into bHour 8 and bMinute 30.
		      	bHour = Integer.parseInt(temStr.split(":")[0]);
		      	bMinute = Integer.parseInt(temStr.split(":")[1]);
	      	}
	      	temStr = prefs.getString("textEndTime", "");
	      	if (temStr != ""){
	      		textEndTime.setText(temStr);
		      	eHour = Integer.parseInt(temStr.split(":")[0]);
	      		eMinute = Integer.parseInt(temStr.split(":")[1]);
	      	}
	      	// temStr now holds only the end-time value, so this check looks at the end time alone.
	      	if (temStr == ""){
		      	this.updateDisplay();
	      	}
		}catch(Exception ex){ 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
			prefs.edit().putString("textBegDate", "").commit();
			prefs.edit().putString("textBegTime", "").commit(); 
			prefs.edit().putString("textEndDate", "").commit();
			prefs.edit().putString("textEndTime", "").commit();  
			
			this.updateDisplay();
		} 
      } 
	 
	
	 //显示控件显示
	 private void updateDisplay() {   
		    // The pattern "00" pads hours and minutes to two digits, so 8 shows as "08"; the date
		    // parts get no padding.
		    DecimalFormat df = new DecimalFormat("00");  
		  //开始时间
		    textBegDate.setText(   
		        new StringBuilder()   
		                // Month is 0 based so add 1   
		                .append(bYear).append("-").append(bMonth + 1).append("-").append(bDay));
		    
		    
		    textBegTime.setText(   
		            new StringBuilder()   
		                .append(df.format(bHour) ).append(":")   
		                    .append(df.format(bMinute))   
		                    );
		    textEndTime.setText(   
		            new StringBuilder()   
		                .append(df.format(eHour) ).append(":")   
		                    .append(df.format(eMinute))   
		                    );
		    
		    // Writing the texts back here means the next BindDisplay reads exactly the format this
		    // method produced.
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());	
    		prefs.edit().putString("textBegDate", (String) textBegDate.getText()+" ").commit();  
    		prefs.edit().putString("textBegTime", (String) textBegTime.getText()).commit();  
    		prefs.edit().putString("textEndTime", (String) textEndTime.getText()).commit();    
		} 
	
	
}
