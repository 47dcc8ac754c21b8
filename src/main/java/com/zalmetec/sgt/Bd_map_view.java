/*
 * Shows one vehicle's live position on a Baidu map, fetching it from the server at a user-chosen
 * interval and drawing its trail, an accuracy circle, a status bubble and a line to the phone's
 * own fix. A one-second timer drives a countdown handler that starts getLoc. Each new result is
 * appended to the parallel points and pointtype lists, then the map is cleared and every overlay
 * is redrawn. isRefresh stays false while a fetch is in flight, so each countdown starts only one.
 * A second timer polls the newest alert every two seconds and, when its id is above the last one
 * announced, posts a notification and a modal dialog leading to the alert list. isStop, set in
 * onStop and cleared on later resumes, pauses both polls without cancelling their timers, and
 * side-panel buttons send command codes to the vehicle through MyTask.
 */
package com.zalmetec.sgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.Bd_webgetpost;
import com.elvivio.sgt.GeoPoint;
import com.elvivio.sgt.TGetLoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Bd_map_view extends Activity  implements OnClickListener
{
	private BaiduMap mBaiduMap;
	private MapView mapView;
	/**
	 * Captured in onMapLoaded and null until then; the canvas draw methods of MyOverlay and
	 * CircleOverlay convert coordinates through it.
	 */
	private  Projection projection;
	LocationManager lm;
	/**
	 * Ids handled by onCreateDialog: 1 builds the location-settings prompt and 2 the
	 * network-settings prompt.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1; // 定位 
	private static final int DIALOG_YES_NO2_MESSAGE = 2;
	GridView gridview;
	Button btn_back;	Button btn_reload;
	RelativeLayout Rl_bomup;   RelativeLayout Rl_myloc;
	View popView;  View popViewmyloc;
	/**
	 * Battery icons indexed by the reported battery level, which getLoc caps at 6; dlingArr is the
	 * set used when the second status text lacks the carsruntimebaidu_dd string.
	 */
	int[] dlArr=
			new int[]{R.drawable.dl_0,R.drawable.dl_1,R.drawable.dl_2,R.drawable.dl_3,R.drawable.dl_4,R.drawable.dl_5,R.drawable.dl_6};
	int[] dlingArr=
			new int[]{R.drawable.dling_0,R.drawable.dling_1,R.drawable.dling_2,R.drawable.dling_3,R.drawable.dling_4,R.drawable.dling_5,R.drawable.dling_6};
	/**
	 * Signal icons; getLoc picks index gsmval/20 capped at 4, so values 0 to 19 map to 0 and 80 or
	 * more map to 4.
	 */
	int[] gsmArr=
			new int[]{R.drawable.gsm_0,R.drawable.gsm_1,R.drawable.gsm_2,R.drawable.gsm_3,R.drawable.gsm_4};
	TextView Tv_rq_rq;	TextView Tv_rq_id;		TextView Tv_rq_sd;
	TextView Tv_rq_dis;	ImageView iv_mylocfocus;	ImageButton iv_speed;
	/**
	 * nowtime is the seconds left before the next automatic fetch; the refresh handler counts it
	 * down once per tick and resets it to nspeed when it reaches zero.
	 */
	int nowtime = 10;   String cid; String fname,fkind;
	/**
	 * nspeed is the refresh interval in seconds, with 0 meaning no automatic refresh; isRefresh
	 * gates the countdown and isStop makes both timer handlers ignore their ticks.
	 */
	int nspeed = 10;	boolean isRefresh = true; boolean isStop = false;
	/**
	 * Vehicle fixes in arrival order; pointtype holds one entry per point at the same index, 1
	 * when the fix's status contains the carsruntimebaidu_jzsj text and 0 otherwise, and getLoc
	 * always appends to both together.
	 */
	private List<GeoPoint> points;
	private List<Integer> pointtype;
	/**
	 * mparams is the latest server reply; mpreparams keeps the last reply with code "0" so that an
	 * unchanged position can reuse its address instead of being geocoded again.
	 */
	TGetLoc mparams;   String sspeed = "";
	TGetLoc mpreparams;
	boolean isIni = false;
	private InfoWindow mInfoWindow;
	/**
	 * pointloc is the phone's raw location fix; pointlocpy is the position getpygps returns for
	 * it, used for the phone-to-vehicle line and the distance label.
	 */
	GeoPoint pointloc = null;  GeoPoint pointlocpy = null;
	boolean isgpsini = false; boolean isRun = true;
	/**
	 * True until the first successful fetch, which centres the map on the vehicle.
	 */
	boolean bfirst = true;
	/**
	 * Held while the activity is resumed; acquireWakeLock replaces it and releaseWakeLock nulls
	 * it.
	 */
	PowerManager.WakeLock wl = null;
	/**
	 * Running trail length, increased in getLoc by a tenth of a thousand of getDis each time a
	 * distinct point is appended and shown with a "km" suffix.
	 */
	double mdis = 0; 
	/**
	 * Static counter advanced by showNotification for ids 3 and 4; once it has passed 30 it
	 * restarts from the id.
	 */
	private static int alermCodeId;
	int atype; String showtext;
	int soundid = 0;
	/**
	 * lastid is the newest alert id already dealt with, seeded by GetData; lastalertid is the
	 * newest id stored by GetAlarmId.
	 */
	int lastid; int lastalertid;
	ImageView map_navigation;
	private PendingIntent contentIntent;
	private NotificationManager notiManager;
	private Notification notification;
	LinearLayout slideArea = null;
	ImageView slideButton = null;
	boolean switchFlag = false;
	CheckBox cb_a; CheckBox cb_r;  EditText edt_username; EditText edt_psw;	
	boolean ismappic = false;
	FrameLayout btn_lock = null;   FrameLayout btn_unlock = null;   FrameLayout btn_findcar = null;
	FrameLayout btn_start = null; 
	boolean isPhoneLocation = false;
	String longalarm = "";  String shortalarm = "";  String conalarm = "";
	/**
	 * Alert switches reread from shared preferences before each new alert; only the stored value
	 * "0" turns one off.
	 */
	Boolean longopen = true;    Boolean shortopen = true;   Boolean conopen = true;
	Context context;
	Timer timer; Timer timer1;
	/**
	 * Runs on the timer's own thread, so it only posts a message; the alert work happens in
	 * handler1 on the main thread that created the activity.
	 */
	TimerTask task1 = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler1.sendMessage(message);		}	};
		
	final Handler handler1 = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: //刷新
					if (!isStop) {
						// GetAlarmId runs asynchronously, so the comparison below uses
						// lastalertid, atype and showtext stored by the previously finished poll,
						// up to one two-second tick earlier.
						new GetAlarmId().execute();
						if (lastalertid>lastid){
							// Persists the new id under ALERTID, then rereads the three switches
							// so that changes made in preferences elsewhere apply to this alert.
							Bd_ApplicationUtil.setSPValue("ALERTID",String.valueOf(lastalertid), getApplication());
							longalarm = Bd_ApplicationUtil.getSPValue("LONGALARM", getApplication());
							shortalarm = Bd_ApplicationUtil.getSPValue("SHORTALARM", getApplication());
							conalarm = Bd_ApplicationUtil.getSPValue("CONTROLALARM",getApplication());
							// A missing preference value fails the "0" check, so that switch
							// counts as on.
							if("0".equals(longalarm)) {longopen = false;} else {longopen = true;}
							 if("0".equals(shortalarm)){	shortopen = false;}  else {shortopen = true;}
							 if("0".equals(conalarm)){	conopen = false;}  else {conopen = true;}
							// The alert type picks the switch and notification id: 6 uses the
							// short switch and id 4, 7 the long switch and id 3, 80 the control
							// switch and id 3, and any other type is always announced with id 3.
							switch (atype) {
							case 6:
								if (shortopen) {
								// Id 4 gets the shortalarm sound in showNotification;
								// setCancelable(false) makes the dialog modal, so only its two
								// buttons close it.
								showNotification(4, Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_clbj), showtext, "2", "2", 0, R.drawable.alert,1,cid);
								AlertDialog alert = new AlertDialog.Builder(Bd_map_view.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
								setTitle("车辆报警").
								setMessage(showtext).
								setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Opens the alert list for this vehicle, passing its id and
									// name, and clears both alarm notifications, whichever one was
									// posted.
									Intent itent=new Intent();
									itent.putExtra("CID",cid);
									itent.putExtra("SNAME", fname);								 
									itent.setClass(context, AlertList.class); 
									startActivity(itent);							
									delnotification(3);
									delnotification(4);} }).
									setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
										delnotification(3);
										delnotification(4);} }).create(); 
										alert.setCancelable(false);
										alert.show(); 
										// lastid advances only after the dialog is shown, so the
										// same id is not announced again on the next tick.
										lastid = lastalertid;
										}
								break;
								case 7:
									if (longopen) {
									showNotification(3, Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_clbj), showtext, "2", "2", 0, R.drawable.alert,1,cid);
									AlertDialog alert = new AlertDialog.Builder(Bd_map_view.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
										setTitle("车辆报警").setMessage(showtext).
										setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										Intent itent=new Intent();
										itent.putExtra("CID",cid);
										itent.putExtra("SNAME", fname);								 
										itent.setClass(context, AlertList.class); 
										startActivity(itent);							
										delnotification(3);
										delnotification(4);} }).
										setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										delnotification(3);
										delnotification(4);} }).create(); 
										alert.setCancelable(false);
										alert.show(); 		
										lastid = lastalertid;
									}
									break;
								case 80:
									if (conopen) {
									showNotification(3, Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_clbj), showtext, "2", "2", 0, R.drawable.alert,1,cid);
									AlertDialog alert = new AlertDialog.Builder(Bd_map_view.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
										setTitle("车辆报警").setMessage(showtext).
										setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										Intent itent=new Intent();
										itent.putExtra("CID",cid);
										itent.putExtra("SNAME", fname);								 
										itent.setClass(context, AlertList.class); 
										startActivity(itent);							
										delnotification(3);
										delnotification(4);} }).
										setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										delnotification(3);
										delnotification(4);} }).create(); 
											alert.setCancelable(false);
											alert.show(); 		
											lastid = lastalertid;
										 }
								break;
								// Types without a switch are announced unconditionally.
								default:
								showNotification(3, Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_clbj), showtext, "2", "2", 0, R.drawable.alert,1,cid);
								AlertDialog alert = new AlertDialog.Builder(Bd_map_view.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
										setTitle("车辆报警").setMessage(showtext).
										setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										Intent itent=new Intent();
										itent.putExtra("CID",cid);
										itent.putExtra("SNAME", fname);								 
										itent.setClass(context, AlertList.class); 
										startActivity(itent);							
										delnotification(3);
										delnotification(4);} }). 
										setNegativeButton("取消",new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										delnotification(3);
										delnotification(4);} }).create(); 
										alert.setCancelable(false);
										alert.show(); 		
										lastid = lastalertid;
								break;
								}
								}
								}else{ return; }
						break;					}
				super.handleMessage(msg);
				}	};

	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);		}	};
	/**
	 * Receives one message per second from task. While refreshing, nowtime drops by one and the
	 * label shows the seconds left; at zero it is reset to nspeed, isRefresh is cleared so the
	 * countdown halts during the fetch, and getLoc starts. With nspeed 10 the label shows 9 down
	 * to 1, then the fetching text, and counting resumes once getLoc finishes.
	 */
	final Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //刷新
				// Only the sspeed field changes here; the label is not written in this branch.
				if (nspeed==0){ sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wkqsx);}
				if (!isStop) {				
				if (isRefresh) {
				nowtime = nowtime - 1;
				if (nowtime<=0) {
				nowtime = nspeed;isRefresh=false;
				// This local sspeed shadows the field, so the field keeps its interval text.
				String sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_zzsx);
				Tv_rq_sd.setText(sspeed);
				new getLoc().execute();				}  else {
				String s = String.valueOf(nowtime);
				s = s + Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_mhsx);
				Tv_rq_sd.setText(s);
				}} else {return;}} else {return;}
				break;
				}
			super.handleMessage(msg);		}	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
		setContentView(R.layout.bd_map_view);
		
		// The thread policy only logs disk and network use on the main thread, while the VM policy
		// ends the process when a leaked SQLite or closable object is detected.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads() .detectDiskWrites() .detectNetwork()
				.penaltyLog().build()); 
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects() .detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
			
		acquireWakeLock();
		context = getApplicationContext();
		// The starting intent must carry extras: CID, the vehicle id passed to every server call,
		// and CNAME, shown as the title and passed on to the alert list.
		Bundle bundle = getIntent().getExtras();
		cid = bundle.getString("CID");
		fname = bundle.getString("CNAME");
		// fkind indexes ListViewcarlist.drawableIds for the vehicle marker and is always "0" here.
		fkind = "0";
		// Seeds lastid with the newest existing alert id, so handler1 compares later alerts
		// against it.
		new GetData().execute();
		// The interval comes from the params_cartimer preference as whole seconds, falling back to
		// 10 when absent or empty; a non-numeric value throws from Integer.valueOf.
		String sparams_timer = Bd_ApplicationUtil.getSPValue("params_cartimer",getApplication());
		if (sparams_timer != null && !sparams_timer.equals("")) {
			nspeed = Integer.valueOf(sparams_timer);	} else {	nspeed = 10;}
		nowtime = nspeed;
		
		Rl_bomup = (RelativeLayout)findViewById(R.id.Rl_bomup);  //底部bux
		Rl_bomup.setVisibility(View.GONE);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);  //返回
		btn_back.setSelected(true);
		btn_reload = (Button)findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);  //刷新
		btn_reload.setSelected(true);
		

		btn_lock = (FrameLayout)findViewById(R.id.btn_lock);
		btn_lock.setOnClickListener(this);
	
		btn_unlock = (FrameLayout)findViewById(R.id.btn_unlock);
		btn_unlock.setOnClickListener(this);
	
		btn_findcar = (FrameLayout)findViewById(R.id.btn_findcar);
		btn_findcar.setOnClickListener(this);
	
		btn_start = (FrameLayout)findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
	
	
		Tv_rq_sd = (TextView)findViewById(R.id.Tv_rq_sd);  //刷新时间
		Tv_rq_dis = (TextView)findViewById(R.id.Tv_rq_dis);
		// sspeed is prepared here, but the label is first written by the refresh handler or the
		// interval dialog.
		if (nspeed==0){
			sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wkqsx);}  else  {
				sspeed = String.valueOf(nspeed);
				sspeed = sspeed+Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_mhsx);	}
		
		Tv_rq_id = (TextView)findViewById(R.id.Tv_rq_id);
		Tv_rq_rq = (TextView)findViewById(R.id.Tv_rq_rq);
		iv_speed = (ImageButton)findViewById(R.id.iv_speed);		
		iv_speed.setOnClickListener(this);  //刷新速度
		iv_speed.setSelected(true);
		iv_mylocfocus = (ImageView)findViewById(R.id.iv_mylocfocus);		
		iv_mylocfocus.setOnClickListener(this);
		iv_mylocfocus.setSelected(true);
		
		map_navigation = (ImageView)findViewById(R.id.map_navigation);		
		map_navigation.setOnClickListener(this);
		map_navigation.setSelected(true);
		Tv_rq_id.setText(fname);
		mapView = (MapView)findViewById(R.id.MV_rl);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Starts at zoom 16; the first fetched point later sets 16 or 17 depending on its type.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Both bubbles are inflated once and rendered into bitmaps for info windows on each
		// update, so as views they stay hidden.
		popView=super.getLayoutInflater().inflate(R.layout.bd_bubruntime, null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popView.setVisibility(View.GONE);		
		popViewmyloc=getLayoutInflater().inflate(R.layout.bd_bubloc, null);
		popViewmyloc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popViewmyloc.setVisibility(View.GONE);
		  // The countdown stays off until the first getLoc, started once the map has loaded, sets
		  // isRefresh again in its onPostExecute.
		  isRefresh = false;
		  // Daemon timers do not keep the process alive; both are cancelled in onDestroy.
		  timer = new Timer(true);
		  timer.schedule(task, 1000, 1000);    //启动定时器
		
		  mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {  
			    @Override  
			    public void onMapLoaded() {  
			    	// The first fetch waits for the map to load so that the projection is
			    	// available and the map can be centred on the result.
			    	projection = mBaiduMap.getProjection();
			    	new getLoc().execute();
			    }  
			});  
		slideArea = (LinearLayout) findViewById(R.id.slideArea);
		slideArea.setVisibility(View.GONE);
		slideButton = (ImageView) findViewById(R.id.slideButton);
		slideButton.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View view) {
			showOrHideSlideLayout(); 
			} });

		int logoId = com.zalmetec.sgt.Logos.getLogoId();
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setImageResource(logoId);
		
		// Alert polling starts immediately and repeats every 2000 ms.
		timer1 = new Timer(true);
		timer1.schedule(task1,0,2000);

		}	


	


/**
 * Toggles the command side panel and its arrow image; switchFlag records whether the panel is
 * shown.
 */
private void showOrHideSlideLayout() {
	if (!switchFlag) {
		slideButton.setImageResource(R.drawable.arrow_left);
		slideArea.setVisibility(View.VISIBLE);
		switchFlag = true;
	} else {
		slideButton.setImageResource(R.drawable.arrow_right);
		slideArea.setVisibility(View.GONE);
		switchFlag = false;
	}}

@Override 
public void onClick(View v) {
	
	// This if stands apart from the chain below, but no branch of the chain matches the back
	// button's id, so back only finishes the activity.
	if (v.getId() == R.id.btn_back) {
	this.finish();
    }
	
	if (v.getId() == R.id.iv_speed) {
		showseldialog();
    } else if (v.getId() == R.id.btn_reload){new getLoc().execute();
    } else if (v.getId() == R.id.iv_mylocfocus){	    	
    	 // Switches between satellite and normal map types, keeping ismappic and the button image
    	 // in step.
    	 if (!ismappic){
    			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
    			ismappic = true;
    	        iv_mylocfocus.setImageResource(R.drawable.mapbuttonbg);}
    	    	else{
    	    	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    	    	ismappic = false; 
    		    iv_mylocfocus.setImageResource(R.drawable.starbuttonbg);
    	}    	 }    else if (v.getId() == R.id.map_navigation){	
    	    			// Hands off to the installed Baidu Map app when the package manager knows
    	    			// it; otherwise shows a message and calls getLatestBaiduMapApp.
    	    			if (isInstallByread("com.baidu.BaiduMap")==true){
    					try {
    					         Intent intent = getPackageManager()
    					                 .getLaunchIntentForPackage("com.baidu.BaiduMap" );
    					         startActivity(intent);
    					} catch (Exception e) { e.printStackTrace();  }
    				} else {				
    				Toast.makeText(this,"您尚未安装百度地图app或app版本过低，请安装！",Toast.LENGTH_LONG).show(); 				
    				BaiduMapNavigation.getLatestBaiduMapApp(this); }
    	    
    }else if (v.getId() == R.id.btn_lock){	    	
    	 // Each command button sends its fixed command code string for this vehicle through MyTask
    	 // and then toggles the side panel.
    	 new MyTask().execute("0x31");
	     showOrHideSlideLayout();
    }  else if (v.getId() == R.id.btn_unlock){	    	
    	 new MyTask().execute("0x30");
	     showOrHideSlideLayout();
    } else if (v.getId() == R.id.btn_findcar){	    	
    	 new MyTask().execute("0x34");
	     showOrHideSlideLayout();
    } else if (v.getId() == R.id.btn_start){	    	
    	 new MyTask().execute("0x32");
	     showOrHideSlideLayout();
    }}

private boolean isInstallByread(String packageName) {
// An app is treated as installed when the package manager knows it.
try { getPackageManager().getPackageInfo(packageName, 0); return true;
} catch (PackageManager.NameNotFoundException e) { return false; }   	}	 
	

/**
 * The location-settings screen is started for a result, but nothing is done when it returns.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

/**
 * Offers the refresh intervals listed in params_list_preference, with paramsvalues_list_preference
 * holding the seconds for the entry at the same index. The current nspeed preselects its entry, or
 * the first one when none matches; picking an entry restarts the countdown from the new interval.
 */
@SuppressLint("NewApi")
public void showseldialog(){
	String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);		
	int npos=0; 
	for (int i=0;i<timervalue.length;i++) {
		if (String.valueOf(nspeed).equals(timervalue[i])){		
			npos=i; 
		    break; } }
		AlertDialog alert = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setTitle(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_sx))            
		.setSingleChoiceItems(R.array.params_list_preference,npos, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);	
			    nspeed = Integer.valueOf(timervalue[which]);
				nowtime = nspeed;
			    sspeed = String.valueOf(nspeed);
			    sspeed = sspeed+Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_hsx);

			    			
			    
			    // Choice index 6 is handled as the no-refresh entry: the label shows the wkqsx
			    // text and the countdown stops, while any other choice restarts it.
			    if (which==6) {
			sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wkqsx);
		    
				isRefresh = false; } else 
				{isRefresh = true;}
		    Tv_rq_sd.setText(sspeed);
		    dialog.cancel();}
		}).show();
		}
 

@Override  
protected void onResume() {  
	// The first resume follows onCreate, so only later resumes clear isStop and let the two timer
	// handlers work again; the wake lock is reacquired on every resume and released in onPause.
	if (!isIni){ isIni = true;
	} else {
		isStop = false;
		
	}
	super.onResume();
	mapView.onResume();  
	 acquireWakeLock();
}  

@Override  
protected void onPause() {  
	super.onPause();
	mapView.onPause();
	releaseWakeLock();
}  

@Override  
protected void onStop() {  
	// Timers keep firing while stopped; isStop makes both handlers ignore their ticks. GPS
	// listeners are removed only when isgpsini is set.
	isStop = true;
	if (isgpsini){
		lm.removeUpdates(ll);
		lm.removeGpsStatusListener(statusListener); 
	}
	super.onStop();
}  

@Override  
protected void onDestroy() {  
	// Cancelling before super.onDestroy stops both timers from posting to the handlers of a
	// finished activity.
	timer.cancel();
	timer1.cancel();
	super.onDestroy();
	mapView.onDestroy();  
}

/**
 * Moves the drawable's current bounds left by half its intrinsic width and up by half its
 * intrinsic height, centring it on its former top-left corner, and returns the same drawable. A
 * 40×60 drawable bounded at (100,200,140,260) ends at (80,170,120,230).
 */
protected Drawable boundCenterBottom(Drawable balloon) {
	int markerWidth = balloon.getIntrinsicWidth();
	int markerHeight = balloon.getIntrinsicHeight();
	Rect srcRect = balloon.getBounds();
    srcRect.offset(-markerWidth /2, -markerHeight/2);
	balloon.setBounds(srcRect);
	return balloon;
	}

private void acquireWakeLock() {
	// Any held lock is released first, so repeated resumes keep a single lock; turning reference
	// counting off means one release frees it whatever the number of acquires.
	if (wl!=null){
	    wl.release();
		}
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
        if (wl != null) {
               wl.acquire();
               wl.setReferenceCounted(false);
        }
 }

/**
 * Nulling wl after release makes a second call do nothing and lets acquireWakeLock start fresh.
 */
private void releaseWakeLock() {
		if (wl != null) {
			        wl.release();
	        	    wl = null;
		}
	    }


@Override 
protected Dialog onCreateDialog(int id) { 
	Dialog dialog = null; 
	switch (id) { 
	case DIALOG_YES_NO_MESSAGE: 
    dialog = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon).setTitle(R.string.gpsopen).setMessage(R.string.gpsopen) 
				.setPositiveButton(R.string.kjadminsetnew_ok, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					Intent intent=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,0); } }) 
	
					.setNegativeButton(R.string.kjadminsetnew_close, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
				} })
           .create();
    break;	
	case DIALOG_YES_NO2_MESSAGE: 
    dialog = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon).setTitle(R.string.netopen).setMessage(R.string.netopen) 
				.setPositiveButton(R.string.kjadminsetnew_ok, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					// Above API level 10 the general settings screen opens; older systems open the
					// wireless settings.
					if (Build.VERSION.SDK_INT > 10 ) {
					    startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
					    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}} }) 				
					.setNegativeButton(R.string.kjadminsetnew_close, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
				} })
           .create();
    break;		}  
return dialog; 
}

/**
 * 创建通知
 */ 

private void showNotification(int id, String sTitle,String sText,String Flag,String info,int nShow,int icon,int nUnread,String cid) 
{
 
// Posts notification id with the given title and text, replacing any earlier one with that id.
// When nShow is 0 it clears on tap and its sound follows the id: 3 plays the alert sound with five
// two-second vibrations, 4 the shortalarm sound, any other id the msg sound. Any other nShow shows
// it as an ongoing event without sound.
notiManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
notification = new Notification(icon,sTitle, System.currentTimeMillis());   
if (nShow==0){
     notification.flags = Notification.FLAG_AUTO_CANCEL; //点击后自动清除
     if (id==3){//长音报警
     String LONGALARMsound = "android.resource://" + getPackageName() + "/" + R.raw.alert;    
     notification.sound = Uri.parse(LONGALARMsound);
	 notification.vibrate = new long[] { 0, 2000, 500, 2000 ,500,2000,500,2000,500,2000};   
     }   else 
     if (id==4)	{//短音频报警
     String SHORTALARMsound = "android.resource://" + getPackageName() + "/" + R.raw.shortalarm;    
     notification.sound = Uri.parse(SHORTALARMsound);      		
		}
     else 
     {
     String NOLMALALARMsounds = "android.resource://" + getPackageName() + "/" + R.raw.msg;    
     notification.sound = Uri.parse(NOLMALALARMsounds);
     }
     notification.number = nUnread;
} else {
    notification.flags = Notification.FLAG_ONGOING_EVENT; //将此通知放到通知栏的"正在运行"组中
    }
Intent intent=null;
if (id==3) { //点击通知跳转到报警列表
 // Ids 3 and 4 advance the counter by the id and restart it once it has passed 30: from 0,
 // repeated id 3 alerts give 3, 6 and so on up to 33, then 3 again. Both lead to AlertList.
 if (alermCodeId > 30) {  
  	    alermCodeId=id;  
  	    intent = new Intent(this,AlertList.class);  
	    } else  
	     { 
  	    alermCodeId += id;  
  	    intent = new Intent(this,AlertList.class);  
	    }}  else 
	      if (id==4) { //点击通知跳转到报警列表
 if (alermCodeId > 30) {  
  	    alermCodeId=id;  
  	    intent = new Intent(this,AlertList.class);  
	    } else  
	     { 
  	    alermCodeId += id;  
  	    intent = new Intent(this,AlertList.class);  
		    }}
    	
// FLAG, INFO and CID reach the alert list as extras.
Bundle bundle = new Bundle();
bundle.putString("FLAG",Flag);
bundle.putString("INFO",info);
bundle.putString("CID",cid);

intent.putExtras(bundle);
// PendingIntent类似Intent的封装类
intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);  
// The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras of an
// earlier pending intent made with the same id.
contentIntent =PendingIntent.getActivity(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT); 
//设置notification的标题，内容和intent
notification.setLatestEventInfo(context,sTitle,sText,contentIntent); // 把Notification传递给NotificationManager
notiManager.notify(id, notification); }  

/**
 * Removes the notification posted under id; handler1's dialogs clear both 3 and 4 because the
 * alert type decides which one was posted.
 */
public void delnotification(int id) {  
	   NotificationManager	 notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
       // 取消通知 
        notificationManager .cancel(id);
}

/**
 * Draws the trail: points whose pointtype is 1 become single dots, and the rest are joined in
 * order into one green polyline when there are at least two. Every index of mypoints is read from
 * pointtype, so the lists must match in length. A dark red line then joins pointlocpy to the
 * newest vehicle point when both exist.
 */
private void addMyOverLay(List<GeoPoint> mypoints) {
	boolean bgpsfirst = false;
	List<LatLng> llpoints = new ArrayList<LatLng>();
	for(int i=0;i<mypoints.size();i++) {
	    // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 39912345 becomes
	    // 39.912345.
	    LatLng llp = new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6);
	    if (pointtype.get(i)==1) {
	        mBaiduMap.addOverlay(new DotOptions().center(llp).radius(1).color(255));
	    } else {
	        if (!bgpsfirst){
	            bgpsfirst = true;
	            llpoints.add(llp); }
	        else
	        {
	            llpoints.add(llp); }
	    }
	}
	if (llpoints.size()>1) {
	    mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.rgb(69,139,0)).points(llpoints));
	}
	// The emptied list is reused for the two-point phone line.
	llpoints.clear();
	//本机位置到车辆最后位置的连线
	if (pointlocpy!=null && mypoints.size()>=1){
	    llpoints.add(new LatLng(pointlocpy.getLatitudeE6()/1E6,pointlocpy.getLongitudeE6()/1E6));
	    llpoints.add(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6()/1E6,mypoints.get(mypoints.size()-1).getLongitudeE6()/1E6));
	    mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.rgb(145,0,0)).points(llpoints));
	}
}

/**
 * Marks the newest point with the vehicle icon at z-index 7 and a translucent grey circle whose
 * radius is 300 m when that point's type is 1 and 30 m otherwise; null or empty input draws
 * nothing.
 */
private void addCircleOverLay(List<GeoPoint> mypoints) {
	if (mypoints ==null) return; 	
	if (mypoints.size()<=0) return;
	int n = mypoints.size(); int nr;
	Drawable mdrawable;
	LatLng lastll = new LatLng(mypoints.get(n-1).getLatitudeE6()/1E6,mypoints.get(n-1).getLongitudeE6()/1E6);
	//pointtype为1时使用较大的圆半径
	if (pointtype.get(n-1)==1){ 
		nr = 300;
		// Both branches load the same icon, so only the radius depends on the point type.
		mdrawable =  getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
	} else {
		nr = 30;
		mdrawable =  getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
	}
	boundCenterBottom(mdrawable);
	mBaiduMap.addOverlay(new MarkerOptions().position(lastll)
			.icon(BitmapDescriptorFactory.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]))
			.perspective(false).zIndex(7));
	// The circle takes its radius in metres.
	int radius = nr;
	mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3ADCDCDC).center(lastll).stroke(new Stroke(1, 0x3AA9A9A9)).radius(radius));
	mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3ADCDCDC).center(lastll).stroke(new Stroke(1, 0x3AA9A9A9)).radius(radius));
}


/**
 * Canvas drawing of the same trail that addMyOverLay builds, converting each point to screen
 * pixels through projection, so it needs onMapLoaded to have run.
 */
class MyOverlay extends OverlayOptions{
	private  List<GeoPoint> mypoints;
	
	public MyOverlay(List<GeoPoint> list) {
		this.mypoints = list;	
	}
	

	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		//画一条线
			Paint paint = new Paint();
			
			paint.setColor(Color.rgb(69,139,0));
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			boolean bgpsfirst = false;
		    Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);   
            Path path = new Path();
            // Type-1 points become black pixels; the first other point starts the path and each
            // later one extends it, so gaps left by type-1 points are bridged by straight
            // segments.
            for(int i=0;i<mypoints.size();i++) {
            Point screenPoint = projection.toScreenLocation(new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6));
            if (pointtype.get(i)==1) {
	            canvas.drawPoint(screenPoint.x,screenPoint.y, mPaint);     
            } else {
             
	          	if (!bgpsfirst){
	            bgpsfirst = true;
	            path.moveTo(screenPoint.x, screenPoint.y); }
	            else
	            {
	              path.lineTo(screenPoint.x, screenPoint.y); } 
	        
            }
            
           }
            canvas.drawPath(path, paint);	
             // The phone line runs from the newest vehicle point to pointlocpy; with no points the
             // method returns before drawing it.
             if (pointlocpy!=null){
			    if (mypoints.size()<1) return;  		
			      Paint paintloc = new Paint();
                  paintloc.setColor(Color.rgb(145,0,0));
				  paintloc.setDither(true);
				  paintloc.setStyle(Paint.Style.STROKE);
				  paintloc.setStrokeJoin(Paint.Join.ROUND);
				  paintloc.setStrokeCap(Paint.Cap.ROUND);
				  paintloc.setStrokeWidth(3);
				  paintloc.setFlags(Paint.ANTI_ALIAS_FLAG);
                Path pathloc = new Path();
		    	
				Point phonePoint = projection.toScreenLocation(new LatLng(pointlocpy.getLatitudeE6()/1E6,pointlocpy.getLongitudeE6()/1E6));
				Point carPoint = projection.toScreenLocation(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6()/1E6,mypoints.get(mypoints.size()-1).getLongitudeE6()/1E6));
	            pathloc.moveTo(carPoint.x, carPoint.y); 
                pathloc.lineTo(phonePoint.x, phonePoint.y);
                canvas.drawPath(pathloc, paintloc);	
          }    	
		    
		    
	}

}

/**
 * Canvas version of the accuracy marker: the vehicle icon at the newest point plus a translucent
 * blue filled circle with a thin outline.
 */
class CircleOverlay extends OverlayOptions{
   private  List<GeoPoint> mypoints;

	public CircleOverlay(List<GeoPoint> list) {
		mypoints = list;
	}
	
public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	
	if (mypoints ==null) return; 	
	if (mypoints.size()<=0) return;
	Paint paint = new Paint();
	paint.setStyle(Paint.Style.FILL);	
	paint.setARGB(25, 58, 95, 205);
	paint.setDither(true);
	paint.setStrokeJoin(Paint.Join.ROUND);
	paint.setStrokeCap(Paint.Cap.ROUND);
	paint.setStrokeWidth(5);
	paint.setFlags(Paint.ANTI_ALIAS_FLAG);

	Paint strokePaint = new Paint();
	strokePaint.setStyle(Paint.Style.STROKE);
	strokePaint.setARGB(100, 58, 95, 205);
	strokePaint.setDither(true);
	strokePaint.setStrokeJoin(Paint.Join.ROUND);
	strokePaint.setStrokeCap(Paint.Cap.ROUND);
	strokePaint.setStrokeWidth(1);
	strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	int nr;
	Drawable mdrawable;
	
	int n = mypoints.size();
	Point p = projection.toScreenLocation(new LatLng(mypoints.get(n-1).getLatitudeE6()/1E6,mypoints.get(n-1).getLongitudeE6()/1E6));   
    // Dividing the radius by the cosine of the latitude turns ground metres into the equatorial
    // metres that metersToEquatorPixels takes: at 60° latitude 300 m becomes 600.
    double mercator = Math.cos(Math.toRadians(mypoints.get(n-1).getLatitudeE6()/1E6));
    if (pointtype.get(n-1)==1){ 
    	nr = 300;
    	mdrawable =  getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
    	// Type-1 points place the icon 4 px lower before boundCenterBottom centres it on the
    	// point.
    	mdrawable.setBounds(p.x , p.y+4, p.x + mdrawable.getIntrinsicWidth(), p.y +mdrawable.getIntrinsicHeight() +4);
    	} else
    	{
    	nr = 30;
    	mdrawable =  getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
    	mdrawable.setBounds(p.x , p.y, p.x + mdrawable.getIntrinsicWidth(), p.y +mdrawable.getIntrinsicHeight());
    	
    	}
    boundCenterBottom(mdrawable);
    mdrawable.draw(canvas);

	// The outline and the fill share the same radius, so the fill sits inside the stroke.
	canvas.drawCircle(p.x,p.y,projection.metersToEquatorPixels(Math.round(nr/mercator)),strokePaint);
	canvas.drawCircle(p.x,p.y,projection.metersToEquatorPixels(Math.round(nr/mercator)),paint);
}  

	
}


/**
 * Sends the phone's raw fix to getpygps and expects a "lat,lng" reply in degrees; a reply with
 * exactly two parts becomes pointlocpy in microdegrees, while an empty, malformed or failed reply
 * leaves pointlocpy as it was.
 */
private class getPygps  extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... args) {
			 String gps = ""; 
	 	  try {
	 		  if (pointloc!=null){
	 	      Bd_dataconnect getdata = new Bd_dataconnect();  	     
 	          gps = getdata.getpygps(pointloc,context);
 	          if (!gps.equals("")){
  	          String[] sgpss=gps.split(",");
  	          if (sgpss.length==2) {
  	        	 double nlat_int = Double.valueOf(sgpss[0]); 
                 double nlon_int = Double.valueOf(sgpss[1]); 
                 GeoPoint point = new GeoPoint((int)(nlat_int*1E6), (int)(nlon_int*1E6)); 
                 pointlocpy = point; 
  	          }}} 
	 		        	  

	 	  } catch(Exception e1) { ;
	 	  } 
 	 	   return gps;
		}

		@Override
        protected void onPreExecute() {
		
		   } 
		@Override 
		protected void onProgressUpdate(Object... progress) { 
		 
		} 
		@Override
		protected void onPostExecute(Object result) {
		    	   // Shows the phone bubble at pointlocpy, then writes the distance from it to the
		    	   // newest vehicle point using the runtimebaidu_fm format; any exception ends the
		    	   // update silently.
		    	   try{
		    		if (pointlocpy != null) {
		    	    popViewmyloc.setVisibility(View.GONE);
		    	    LatLng ll = new LatLng(pointlocpy.getLatitudeE6()/1E6,pointlocpy.getLongitudeE6()/1E6);
		    	    // The -47 is the info window's vertical pixel offset, which raises the bubble
		    	    // above the point.
		    	    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popViewmyloc),ll, -47, new OnInfoWindowClickListener() {  
		                public void onInfoWindowClick() {  
		                	mBaiduMap.hideInfoWindow();  
		                }  
		            });  
		    	    mBaiduMap.showInfoWindow(mInfoWindow);
		    	    popViewmyloc.setVisibility(View.VISIBLE);
		        	mapView.invalidate();
		        	 
		        	if (points.size()>=1){
				    	double dnewlng,dnewlat,doldlng,doldlat,mdis;
				    	dnewlng = points.get(points.size()-1).getLongitudeE6()/1E6;
					    dnewlat = points.get(points.size()-1).getLatitudeE6()/1E6;
				    	doldlng = pointlocpy.getLongitudeE6()/1E6;
					    doldlat = pointlocpy.getLatitudeE6()/1E6;		        		
		        	    mdis = Bd_ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);	
		        	    Tv_rq_dis.setText(String.valueOf(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_jsbzxjl))+String.format(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_fm),mdis)); 
		        	}} } catch(Exception e) { 
		    }}
}

	    
	    protected boolean isRouteDisplayed() { return false;  }
	    
	    private class getLoc  extends AsyncTask<Object, Object, Object> {
			@Override
			protected Object doInBackground(Object... args) {
		 	  // Fetches the vehicle's latest status with getloc1. For a reply with code "0" the
		 	  // address is reused from mpreparams when Fglat and Fglng match it and it had one; an
		 	  // address still empty is looked up with GetAliyunAddress. Any exception returns
		 	  // null.
		 	  TGetLoc params = null;
		 	  try {		 		  
		 	  Bd_dataconnect getdata = new Bd_dataconnect();  	
		 	
		 	     params = getdata.getloc1(cid,context);
				 if (params.getFcode().equals("0")) {
					 if (mpreparams!=null) { 
						 if (mpreparams.getFglat().equals(params.getFglat())&&
						     mpreparams.getFglng().equals(params.getFglng())) { 
						    if (!mpreparams.getFadd().equals("")){						   
						    params.setFadd(mpreparams.getFadd());} }}	
                     if (params.getFadd().equals("")){
				     String sAdd  = GetAliyunAddress(params.getFglat(),params.getFglng());
					 params.setFadd(sAdd); 
                     }	} 
		 	  } catch(Exception e1) { params = null;
		 	  }
		 	   return params;
			}
			
			@Override
            protected void onPreExecute() {        	
				// Rl_bomup is visible only while a fetch is in flight and onPostExecute hides it;
				// a missing network only produces a message and the fetch still runs.
				Rl_bomup.setVisibility(View.VISIBLE);   
				if (!isConnectNet()) {
				Toast.makeText(Bd_map_view.this, R.string.carsruntimebaidu_wlwlj,Toast.LENGTH_LONG).show();    
				}
			   } 
			@Override 
			protected void onProgressUpdate(Object... progress) { 
			 
			} 
			@Override
			protected void onPostExecute(Object result) {
		    	   try{
		    		  Rl_bomup.setVisibility(View.GONE);      //底部bux	    		    
		    		  mparams = (TGetLoc)result;
		    	      if (mparams.getFcode().equals("0")) {
		    		   mpreparams = mparams;		    		 
		    		   // The map position uses Flat and Flng, not the Fglat and Fglng pair that
		    		   // the address lookup uses.
		    		   double nlat_int = Double.valueOf(mparams.getFlat()); 
	                   double nlon_int = Double.valueOf(mparams.getFlng()); 
	                   GeoPoint point = new GeoPoint((int)(nlat_int*1E6), (int)(nlon_int*1E6)); 
	                   LatLng cenpt = new LatLng(point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6);
	                   if (bfirst) {bfirst = false;
	      				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
	    				mBaiduMap.setMapStatus(u);}				
	                  // Both lists are created together on the first success, so they always grow
	                  // in step.
	                  if (points==null) { points = new ArrayList<GeoPoint>();
	                  pointtype = new ArrayList<Integer>();
	      					    }    	
				if (points!=null) {
					if (points.size()>=1) {
						// A point that equals the last one is not appended, so the trail,
						// pointtype and mdis stay unchanged while the vehicle has not moved.
						if (!points.get(points.size()-1).equals(point)){
							double doldlng,doldlat;
							doldlng= points.get(points.size()-1).getLongitudeE6()/1E6;
							doldlat = points.get(points.size()-1).getLatitudeE6()/1E6;
							mdis = mdis+Bd_ApplicationUtil.getDis(doldlng,doldlat,nlon_int,nlat_int)/1000;
							if (mparams.getFStaus().indexOf(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj))>=0) {
							pointtype.add(1);} else {
							pointtype.add(0);	}
							
							points.add(point);} }  else {
		    		                		points.add(point);
		    		                		if (mparams.getFStaus().indexOf(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj))>=0) {
		    		                		pointtype.add(1);} else {
		    		                		pointtype.add(0);	}
		    		                		// The first point sets the zoom: 16 for a type-1
		    		                		// point, 17 otherwise.
		    		                		if (points.size()==1) {
		    		                		if (pointtype.get(0)==1) {
		    		                		//显示精度                		
		    		                		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
		                				    	} else  { 
		                				   //显示精度                		
		    					        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));  }
		    				     }} 
		                	if (points.size()>0){ 
		                		// Every update clears all overlays and redraws the whole trail and
		                		// circle from the lists.
		                		mBaiduMap.clear();
		                       	addMyOverLay(points);						
			    				addCircleOverLay(points);
			    				}
				   } 	                
	                   
	    		 
	    		    if (popView != null){
	    		    popView.setVisibility(View.GONE);
	       		    ImageView DLstatus = (ImageView)popView.findViewById(R.id.DLstatus);
	       		    // Battery levels above 6 use the last icon; for signal, 65 gives index 3 and
	       		    // 100 gives 5, capped to 4.
	       		    int dlval = Integer.parseInt(mparams.getFDLstaus());
		            if (mparams.getFStaus2().indexOf(Bd_ApplicationUtil.getResourcesText(getApplicationContext(),R.string.carsruntimebaidu_dd))>=0){
		    		DLstatus.setBackgroundResource(dlArr[dlval>6?6:dlval]);  //电量状态
		            } else {
		              DLstatus.setBackgroundResource(dlingArr[dlval>6?6:dlval]);  //充电量状态
			         }
		      	    ImageView GSMstatus = (ImageView)popView.findViewById(R.id.GSMstatus);
		      	    int gsmval = Integer.parseInt(mparams.getGsmStaus());
		      	    GSMstatus.setBackgroundResource(gsmArr[(gsmval/20)<5?(gsmval/20):4]);  //信号状态
		      	    
		            String sContent = mparams.getFStaus();
		            sContent =sContent.trim();
		            sContent = sContent.replace("Base Station","BS");
		      	    ImageView DWstatus = (ImageView)popView.findViewById(R.id.DWstatus);
		      	    
		            // After trimming and shortening "Base Station" to "BS", only a status exactly
		            // equal to the jzsj text selects the jzdw icon; any other text, even one
		            // containing it, selects gpsdw.
		            if (sContent.equals(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj))){
		     		DWstatus.setBackgroundResource(R.drawable.jzdw);  //定位状态
		            } else {
		            DWstatus.setBackgroundResource(R.drawable.gpsdw);  //定位状态
			         }	    	
		      	    TextView desc2 = (TextView)popView.findViewById(R.id.map_bubbleStatus2);  //点位状态2
				    desc2.setVisibility(View.VISIBLE);
				    String sState = mparams.getFStaus2();
				    desc2.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_zt)+sState);
				    
				        	      		     
				    TextView add = (TextView)popView.findViewById(R.id.map_bubbleAdd);             
					sContent = mparams.getFadd(); 
					add.setText(sContent);   
					TextView lc = (TextView)popView.findViewById(R.id.map_bubblelc);             
					String mdisText = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_lc);
					mdisText = mdisText+String.format("%.1fkm", mdis);						
					lc.setText(mdisText);   
					
					TextView speed = (TextView)popView.findViewById(R.id.map_bubblespeed);             
					mdisText = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_sd);
					mdisText = mdisText+mparams.getFSpeed();						
					speed.setText(mdisText);   
				    
				    TextView fdate = (TextView)popView.findViewById(R.id.map_bubbledate);
				    String sfdate = mparams.getFdate();            
				    // Drops the last three characters of the date text when it is longer than
				    // three, so a 19-character value keeps its first 16.
				    if (sfdate.length()>3){
				    sfdate = sfdate.substring(0,sfdate.length()-3); }
					fdate.setText(sfdate);  
					
					LatLng popll = new LatLng(point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6);
					 mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView),popll, -47, new OnInfoWindowClickListener() {  
			                public void onInfoWindowClick() {  
			                	mBaiduMap.hideInfoWindow();  
			                }  
			            });  
			    	    mBaiduMap.showInfoWindow(mInfoWindow);
					
					popView.setVisibility(View.VISIBLE); }
	    		    // Each successful fetch recentres the map on the vehicle, not only the first
	    		    // one.
	    		    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		    	    } else {
		    	    // A reply with a non-zero code shows the server's error text, and the map
		    	    // keeps its overlays.
		    	    Toast.makeText(Bd_map_view.this,mparams.getFerr(), Toast.LENGTH_LONG).show();
		    	    }
		    	    } catch(Exception e) { 
		    		 e.printStackTrace();				    			    	 
		    }   
		    	    // Runs after success, an error reply or an exception alike, so the countdown
		    	    // resumes unless refresh is off (interval 0).
		    	    isRefresh = nspeed != 0;
	   }}
	    
			/**
			 * Sends the command code passed to execute for vehicle cid and shows the outcome as a
			 * toast on the main thread; a missing network only warns and the send is still
			 * attempted.
			 */
			private class MyTask extends AsyncTask<String, Integer, String> {  
				@Override
	            protected void onPreExecute() {
					if (!isConnectNet()) {
					Toast.makeText(Bd_map_view.this, R.string.carsruntimebaidu_wlwlj,Toast.LENGTH_LONG).show();    
					}
				   } 
			    @Override  
			    protected String doInBackground(String... params) {  
			    	Bd_TParams reply = null; 
			    	String cmds = null;
			    	try {
			  	     	Bd_dataconnect getdata = new Bd_dataconnect();  	
			   		    reply = getdata.sendCommand(cid,params[0],context);
			   		// Any exception shows the same failure text.
			   		if (reply.getFcode().equals("0")) {
			   		 // On success the server's return text is shown as it is.
			   		 cmds = reply.getReturn();
			    	} else { cmds = "发送失败!";}
			    	
			    	} catch(Exception e) { cmds = "发送失败!";
			    	}
			        return cmds;  
			    }  
			    
			    @Override  
			    protected void onProgressUpdate(Integer... progress) {  
			   
			    }  
			    @Override  
			    protected void onPostExecute(String result) {  
			        Toast.makeText(Bd_map_view.this, result, Toast.LENGTH_LONG).show();    
			    }    
		}
	

	    
	    /**
	     * Reverse-geocodes lat and lng by posting to the Aliyun regeocoding service and reading
	     * its addrList. Entries with an empty admName are skipped; the first usable entry gives
	     * its admName with commas removed followed by its name, and the second appends its name
	     * and distance, then stops. Any failure, a missing addrList included, returns an empty
	     * string.
	     */
	    public String GetAliyunAddress(String lat,String lng){
	        String address = "";
	        try {   
			      
				  Bd_webgetpost wp = new Bd_webgetpost(getApplicationContext());
				  List<NameValuePair> params = new ArrayList<NameValuePair>();
				  String result = wp.doPost("http://gc.ditu.aliyun.com/regeocoding?l="+lat+","+lng+"&type=111", params);   
				  if (!result.equals("")){
				  JSONObject json_obj = new JSONObject(result);
				  JSONArray jsList =(JSONArray) json_obj.get("addrList");
				  for(int i=0;i<jsList.length();i++){
					    JSONObject addobj = (JSONObject) jsList.get(i);
					    String name = addobj.getString("name").toString();
					    String admName = addobj.getString("admName").toString();
					    String sdistance = addobj.getString("distance").toString();
					    // The cast truncates, so a distance of 120.7 shows as 120 metres.
					    int distance = (int)Double.parseDouble(sdistance);
					    if (admName==null||admName.equals("")){ continue;} else {
					    if (address==null||address.equals("")) {
					    address = address+admName.replace(",","")+name;} else {
						address = address+",距离"+name+":"+distance+"米.";	break;} }}} 
				  return address;
		        }   
				  catch (Exception   ex)   {   
			      address = "";
			      return address;
			           }   
	    }  
	    
	    /**
	     * Reports the network as usable only when an active network exists and says it is
	     * available; no active network gives false.
	     */
	    private boolean isConnectNet()
	    {
	         ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	         NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
	          if (mNetworkInfo != null) 
	              return   mNetworkInfo.isAvailable(); 
	         else 
	        	 return false; }
	    
	    
	    /**
	     * Satellites from the latest status event; the location listener ignores fixes unless more
	     * than three are listed.
	     */
	    private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	    private void updateGpsStatus(int event, GpsStatus status) {
	        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
	            int maxSatellites = status.getMaxSatellites();
	            Iterator<GpsSatellite> it = status.getSatellites().iterator();
	            numSatelliteList.clear();
	            int count = 0;
	            // count is checked before each add, so at most maxSatellites + 1 satellites are
	            // kept.
	            while (it.hasNext() && count <= maxSatellites) {
	                GpsSatellite s = it.next();
	                numSatelliteList.add(s);
	                count++;
	            }
	        }
	    }
	    
	    /**
	     * Each GPS status change reads the current status from lm and rebuilds the satellite list.
	     */
	    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
	        @Override
	        public void onGpsStatusChanged(int event) {
	            GpsStatus status = lm.getGpsStatus(null);
	            updateGpsStatus(event, status);
	        }
	    };
	    



	// 监听事件  
	   LocationListener ll = new LocationListener() {  
	           public void onStatusChanged(String provider, int status, Bundle extras) {  
	           }  
	   
	           public void onProviderEnabled(String provider) {  
	        	  
	           }  
	   
	           public void onProviderDisabled(String provider) {  
	        	  
	           }  
	           public void onLocationChanged(Location newLocation) {  
	        	  // Fixes count only when more than three satellites are listed and the phone
	        	  // bubble exists. The first accepted fix is only stored; later ones start
	        	  // getPygps only when the point is not equal to pointloc, so an unchanged
	        	  // position sends no new request.
	        	  if(numSatelliteList.size() > 3&&popViewmyloc!=null) {  
		        	   
	 	               double nlat_int = newLocation.getLatitude(); 
	                   double nlon_int = newLocation.getLongitude();   	 
	                   GeoPoint point = new GeoPoint((int)(nlat_int*1E6), (int)(nlon_int*1E6)); 		  
	 				   if (pointloc!=null) {
	                    //判断newPoint系统当前定位位置是否和之前的一致
	 					if (!pointloc.equals(point)) {  
	 			           pointloc = point;	 			           
							new getPygps().execute();   }}
	 				   else {pointloc = point; }	}      
	           }  
	   
	   };  
	   
	    /**
	     * Runs once from onCreate and stores the newest alert's code as lastid, so alerts that
	     * already exist are not announced; if the call or the parse fails, lastid keeps its
	     * earlier value.
	     */
	    @SuppressLint("NewApi")
		private class GetData  extends AsyncTask<String, Integer, String> {
	    	@Override
            protected void onPreExecute() {
				if (!isConnectNet()) {
				Toast.makeText(Bd_map_view.this, R.string.carsruntimebaidu_wlwlj,Toast.LENGTH_LONG).show();    
				}
			   } 
			@Override
			protected String doInBackground(String ... params) {
	    	  String currentid = null;
	    	  try {
	    	  Bd_dataconnect getdata = new Bd_dataconnect();  		   		 
	    	  Bd_TParams mparams = getdata.getLastAlert1(cid,context);
	    	     currentid = mparams.getFcode();
	    	   } catch(Exception e) { 
	    	}
			return currentid;
  	 }
			@SuppressLint("NewApi")
			@Override 
			protected void onProgressUpdate(Integer... progress) { 
			 
			} 
			@Override
			protected void onPostExecute(String result) {
		    	   try{	
		    	   lastid =Integer.parseInt(result);
	    	 	   
	    	   } catch(Exception e) { ;
				 
	 }}}
	    
	    /**
	     * Fetches the newest alert for handler1: Fcode becomes lastalertid, Return becomes atype
	     * and Ferr becomes showtext. A null reply or an unparsable code leaves all three as they
	     * were, so handler1 finds nothing new.
	     */
	    private class GetAlarmId  extends AsyncTask<String, Integer, Bd_TParams> {
	    	@Override
            protected void onPreExecute() {
				if (!isConnectNet()) {
				Toast.makeText(Bd_map_view.this, R.string.carsruntimebaidu_wlwlj,Toast.LENGTH_LONG).show();    
				}
			   } 
			@Override
			protected Bd_TParams doInBackground(String ... params) {
	    	  Bd_TParams mparams = null;
	    	  try {
	    	  Bd_dataconnect getdata = new Bd_dataconnect();  		   		 
	    	         mparams = getdata.getLastAlert1(cid,context);
	    	  } catch(Exception e) { ;	}
			return mparams;
  	 }
		
		@Override 
			protected void onProgressUpdate(Integer... progress) { 
			 
			} 
			@Override
			protected void onPostExecute(Bd_TParams result) {
		    	   try{
		    	   lastalertid=  Integer.parseInt(result.getFcode());
	    	 	   // Parsed after lastalertid is set, so an unparsable type keeps the new id but
	    	 	   // the previous type and text.
	    	 	   atype = Integer.parseInt(result.getReturn());   
	    	 	   showtext =  result.getFerr();   
	    	   } catch(Exception e) { ;
				 
	 }}
	    }}
