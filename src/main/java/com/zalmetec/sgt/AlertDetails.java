/*
 * Shows one stored alert on a Baidu map, with optional live refreshes of a device position and
 * optional tracking of the phone's own GPS. onCreate reads the "id" extra, getData loads that
 * alert row, and showAlert plots it, adds a marker with circles and opens an info bubble whose
 * address getAlertAdd fills in later off the UI thread. getLoc appends server positions to the
 * parallel lists points and pointtype and adds to the running distance mdis. The btn_run toggle
 * registers ll and statusListener through configgps, and each new fix is corrected by getPygps and
 * drawn as a second bubble. Several of these paths share popView, popViewmyloc and mInfoWindow, so
 * whichever bubble was built last is the one shown. A screen wake lock is held between onResume
 * and onPause.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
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
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.Bd_webgetpost;
import com.elvivio.sgt.GeoPoint;
import com.elvivio.sgt.TGetLoc;
import com.elvivio.sgt.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * One onClick handler serves every button registered in onCreate and tells them apart by view id.
 */
public class AlertDetails extends Activity  implements View.OnClickListener{
	MapView mapView;
	Button btn_back,btn_reload,btn_run;
	RelativeLayout Rl_bomup,Rl_myloc;
	TextView Tv_rq_sd,Tv_rq_id,Tv_rq_rq,Tv_rq_dis;
	ImageButton iv_speed,iv_mylocfocus;
	CheckBox cb_a,cb_r;
	EditText edt_username,edt_psw;
	
	/**
	 * Taken from mapView in onCreate; every overlay, zoom and info window call goes through it, so
	 * none of them can run before onCreate has set it.
	 */
	private BaiduMap mBaiduMap;
	/**
	 * Holds the info window most recently shown; getAlertAdd compares against it to decide whether
	 * its bubble is still the current one.
	 */
	private InfoWindow mInfoWindow;
	
	/**
	 * Assigned only in configgps; the stop branch of onClick is reached only after a start click
	 * has called configgps, and onStop uses it only while isgpsini is true.
	 */
	LocationManager lm;
	/**返回键响应*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat is acted on: it returns result code 98 to the
		// caller and finishes, then still passes the event to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(98, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**初始化参数*/
	String fid,fname,fimei,fxh,fcp;
	/**
	 * popView is the alert bubble and popViewmyloc the phone-position bubble; both are turned into
	 * bitmaps with BitmapDescriptorFactory.fromView, so their text must be set before each
	 * InfoWindow is built.
	 */
	View popView,popViewmyloc;
	/**
	 * nowtime and nspeed hold the refresh interval chosen in showseldialog; with the default 10,
	 * onCreate builds the label from the number 10 plus a resource suffix.
	 */
	int nowtime=10; 
	Timer timer;
	int nspeed=10;
	/**
	 * Cleared in onCreate, set again after each getLoc finishes and by any dialog choice other
	 * than index 6.
	 */
	boolean isRefresh=true;
	/**
	 * isStop is set in onStop and cleared by every onResume after the first; isIni only tells the
	 * first onResume apart from later ones.
	 */
	boolean isStop=false;
	boolean isIni = false;
	String sspeed="";
	/**
	 * pointloc is the raw GPS fix from ll in 1e6-scaled integers; pointlocpy is the corrected
	 * point from getPygps; both are reset to null when tracking is switched off.
	 */
	GeoPoint pointloc = null;
	GeoPoint pointlocpy = null;
	/**
	 * True while ll and statusListener are registered, so onStop unregisters them only in that
	 * case.
	 */
	boolean isgpsini = false;
	boolean isRun = true;
	/**
	 * Running distance in km added up by getLoc from consecutive differing positions.
	 */
	double mdis = 0.0;
	/**点击处理*/
	@Override
	public void onClick(View v) {
		// The on-screen back button returns the same result code 98 as the back key.
		if(v.getId()==R.id.btn_back){
			Intent intent = new Intent();
			setResult(98, intent);
			finish();
		}else if(v.getId()==R.id.iv_speed){
			showseldialog();
		}else if(v.getId()==R.id.btn_reload){
			new getLoc().execute();
		}else if(v.getId()==R.id.iv_mylocfocus){
			// Centres the map on the corrected phone position; until getPygps has produced one, a
			// toast is shown instead.
			if(pointlocpy!=null){
				LatLng point = new LatLng(pointlocpy.getLatitudeE6()/1e6,pointlocpy.getLongitudeE6()/1e6);  
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point)); 
			}else{
				Toast.makeText(this, Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_zswhqdgpssj), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId()==R.id.btn_run){
			// The button's selected state is the tracking switch: unselected means off, so a click
			// on an unselected button starts tracking and a click on a selected one stops it.
			boolean bsel = btn_run.isSelected();
			btn_run.setSelected(!bsel);
			if(!bsel){
				// openGPSSettings only offers the settings dialog when the GPS provider is off;
				// configgps registers the listeners either way.
				openGPSSettings();
				configgps();
				isgpsini = true;
				iv_mylocfocus.setVisibility(View.VISIBLE);
				Tv_rq_dis.setVisibility(View.VISIBLE);
			}else{
				// Stopping clears both points, hides the phone bubble view and unregisters both
				// listeners, so no further fixes or corrections arrive.
				pointlocpy = null;
				pointloc=null;
				popViewmyloc.setVisibility(View.GONE);
				iv_mylocfocus.setVisibility(View.INVISIBLE);
				Tv_rq_dis.setText("");
				lm.removeUpdates(ll);
				lm.removeGpsStatusListener(statusListener);
				mapView.invalidate();
				isgpsini = false;
			}
			
		}
	}
	/**其他透明页面处理*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**系统菜单*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Item 0 reloads the position through getLoc; item 1 switches map type, and its title is
	    // what tells the two modes apart.
	    menu.add(0, 0, 0, Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_dqwz)).setIcon(R.drawable.location);
	    menu.add(0, 1, 5, Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wxms)).setIcon(R.drawable.wx);
		return true;
 
	}
	/**菜单选择*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case 0:{
			new getLoc().execute();
			break;
		}
		case 1:{
			//在卫星模式与地图模式之间切换
			if(item.getTitle().equals(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wxms))){
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				item.setTitle(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_dtms));
				break;
			}
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			item.setTitle(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wxms));
			break;
		}
		default:
			break;
		}
		return true;
	}
	/**程序上下文*/
	Context context;
	/**初始化*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setContentView before any
		// findViewById below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alertdetails);
		// Also called from onResume; acquireWakeLock releases any lock it already holds first, so
		// the two calls leave a single lock held.
		acquireWakeLock();
		// The application context is kept for resource text lookups and the network helpers, which
		// run after views may have changed.
		context = getApplicationContext();
		Rl_bomup = (RelativeLayout)this.findViewById(R.id.Rl_bomup);
		Rl_bomup.setVisibility(View.GONE);
		btn_back = (Button) this.findViewById(R.id.btn_back);	 
		btn_back.setOnClickListener(this);	 
		btn_back.setSelected(true);
		btn_reload = (Button) this.findViewById(R.id.btn_reload);	 
		btn_reload.setOnClickListener(this);	 
		btn_reload.setSelected(true);	
		btn_reload.setVisibility(View.GONE);
		btn_run = (Button) this.findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);	 	
		btn_run.setVisibility(View.GONE);
		Tv_rq_sd = (TextView)  this.findViewById(R.id.Tv_rq_sd);
		
		Tv_rq_dis = (TextView) this.findViewById(R.id.Tv_rq_dis);
		
		
		if(nspeed==0){
			sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wkqsx) ;
		}else{
			sspeed = String.valueOf(nspeed) + Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_mhsx);
		}
		
		Tv_rq_id = (TextView)  this.findViewById(R.id.Tv_rq_id);
		Tv_rq_rq= (TextView)  this.findViewById(R.id.Tv_rq_rq);
		
		iv_speed = (ImageButton) this.findViewById(R.id.iv_speed);
		iv_speed.setOnClickListener(this);	 	
		iv_speed.setSelected(true);		
		iv_mylocfocus = (ImageButton) this.findViewById(R.id.iv_mylocfocus);
		iv_mylocfocus.setOnClickListener(this);	 	
		iv_mylocfocus.setSelected(true);		
		iv_mylocfocus.setVisibility(View.INVISIBLE);
		// fname is still null here; getData sets the real text later in onCreate.
		Tv_rq_id.setText(fname);
		
		mapView = (MapView) findViewById(R.id.MV_rl);
		
		mBaiduMap = mapView.getMap();
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		//初始化弹出窗口
	    popView = super.getLayoutInflater().inflate(
				R.layout.bubalertdetail, null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	    popView.setVisibility(View.GONE);
	    
	    popViewmyloc = super.getLayoutInflater().inflate(
				R.layout.bubloc, null);
		popViewmyloc.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		popViewmyloc.setVisibility(View.GONE);
	    
	    ItemImage = (ImageView ) popView.findViewById(R.id.ItemImage);
	    ItemImage.setOnClickListener(this);
	    ItemImage.setVisibility(View.GONE);
		
		// The refresh controls and speed label are hidden, so this screen starts as a static alert
		// view.
		isRefresh = false;
		Tv_rq_sd.setVisibility(View.GONE);
		
		iv_speed.setVisibility(View.GONE);
		
		
		// getData runs only when the intent carries extras; any exception while loading the alert,
		// such as a non-numeric type column, is swallowed and leaves the map empty.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			try{
				int id=bundle.getInt("id");
				getData(id);
			}catch(Exception e){
				
			}
			
		}
		
		int logoId = Logos.getLogoId();
		ImageView iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
		iv_logo.setImageResource(logoId);

	}
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**重新激活*/
	@Override
	protected void onResume() {
		// The first onResume only records that setup has happened; later ones clear the isStop
		// flag set by onStop.
		if(!isIni){
			isIni=true;
		}else{
			isStop=false;
		}
		super.onResume();
		// The MapView lifecycle calls are forwarded from onResume, onPause and onDestroy as the
		// Baidu map requires.
		mapView.onResume();
		acquireWakeLock();
	}
	
	/**停止*/
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Releasing here lets the screen dim and sleep while the activity is in the background.
		releaseWakeLock();
		
	}
	
	@Override
	protected void onStop() {
		// Listeners are removed only when tracking was started; isgpsini is left as is.
		isStop=true;
		if(isgpsini){
		lm.removeUpdates(ll);
		lm.removeGpsStatusListener(statusListener);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.destroy()，实现地图生命周期管理
		mapView.onDestroy();
	}

	
	/**显示提示框*/
	public void showseldialog(){
		// Finds the position of the current nspeed in the values array so that entry is
		// preselected; if no value matches, the first entry is used. The label array and the
		// values array must share order and length.
		String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
		int npos = 0;
		for (int i = 0;i<timervalue.length;i++){
			if(String.valueOf(nspeed).equals(timervalue[i])){
				npos = i;
				break;
			}
		}
		new AlertDialog.Builder(this).setTitle(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_sx)).setSingleChoiceItems(
				R.array.params_list_preference, npos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
						// The chosen index picks the matching value; Integer.valueOf throws if
						// that value is not numeric.
						nspeed = Integer.valueOf(timervalue[which]);
						nowtime = nspeed;
						sspeed = String.valueOf(nspeed)+ Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_hsx);
						// Index 6 is treated as the off choice: its label replaces the numeric
						// text and isRefresh turns false. For example, choosing index 2 sets
						// nspeed and nowtime to values[2] and isRefresh to true.
						if(which == 6){
							sspeed = Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wkqsx) ;
							isRefresh = false;
						}else{
							isRefresh = true;
						}
						Tv_rq_sd.setText(sspeed);
						dialog.cancel();
					}
				}).show();
		
	}
	
	
	/**获取车辆最新位置*/
	private class getLoc extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}
		@Override
		protected void onPostExecute(Object result) {
			// If doInBackground returned null, the getFcode call throws and the catch below ends
			// the update, but isRefresh is still set afterwards.
			try{
			Rl_bomup.setVisibility(View.GONE);
			mparams = (TGetLoc) result;
			// Code "0" marks a successful reply; any other code shows the server's error text in a
			// toast.
			if (mparams.getFcode().equals("0")) {
				// Remembered so the next doInBackground can reuse this address when the
				// coordinates do not change.
				mpreparams = mparams;
				// Coordinates are scaled to 1e6 integers and truncated, e.g. "22.5430961" becomes
				// 22543096.
				double nlat_int = Double.valueOf(mparams.getFlat())* 1E6;
				double nlon_int = Double.valueOf(mparams.getFlng())* 1E6;

				GeoPoint point = new GeoPoint((int) nlat_int, (int) nlon_int);

				if (points == null) {
					points = new ArrayList<GeoPoint>();
					pointtype = new ArrayList<Integer>();
				}
				if (points != null) {

					// A position equal to the last stored one is skipped entirely: no distance, no
					// new entry, so points and pointtype keep equal sizes.
					if (points.size() >= 1) {
						if (!points.get(points.size() - 1).equals(point)) {
							double doldlng = points.get(points.size() - 1).getLongitudeE6()/1e6;							
							double doldlat = points.get(points.size() - 1).getLatitudeE6()/1e6;
							
							// The distance from the previous point is divided by 1000 and later
							// shown with a km suffix, so a step of 1500 adds 1.5 to mdis.
							mdis += Bd_ApplicationUtil.getDis(doldlng,doldlat,nlon_int/1E6,nlat_int/1E6)/1000;
							//判断静止还是运动
							if (mparams.getFStaus().indexOf(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj)) >= 0) {
								pointtype.add(1);
							} else {
								pointtype.add(0);
							}
							points.add(point);
						}
					} else {
						// For the very first point, zoom is 16 for type 1 and 17 for type 0.
						points.add(point);
						if (mparams.getFStaus().indexOf(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj)) >= 0) {
							pointtype.add(1);
						} else {
							pointtype.add(0);
						}
						if(points.size()==1){
							if(pointtype.get(0)==1){
								mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
							}else{
								mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
							}							
						}
					}
					
					// Overlays are rebuilt only when the list holds exactly one point; later
					// positions only move the bubble and the map centre.
					if (points.size() == 1) { //只在首次移动创建覆盖
						mBaiduMap.clear();
						addMyOverLay(points);
						addCircleOverLay(points);
					}
				}
				
				// The bubble is hidden while its text is rewritten and shown again once the new
				// info window has been built from it.
				if(popView!=null){				
					popView.setVisibility(View.GONE);				
					TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);								
					title.setText(fid+":"+"\n\r"); 				
					TextView desc = (TextView) popView.findViewById(R.id.map_bubbleStatus);
					desc.setVisibility(View.VISIBLE);
					String sContent = mparams.getFStaus();
					// "Base Station" is shortened to "BS" so the status line stays narrow.
					sContent = sContent.replace("Base Station", "BS");
					desc.setText(sContent);
					
					TextView desc2 = (TextView) popView.findViewById(R.id.map_bubbleStatus2);
					desc2.setVisibility(View.VISIBLE);
					sContent = mparams.getFStaus2();
					desc2.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_zt)+sContent);
					
					TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
					sContent = mparams.getFadd();
					add.setText(sContent);
					
					TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
					lc.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_lc)+String.format("%.1fkm", mdis));
					
					TextView speed = (TextView) popView.findViewById(R.id.map_bubblespeed); 
					speed.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_sd)+mparams.getFSpeed());
					
					TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
					String sfdate = mparams.getFdate();
					// The last three characters are cut from strings longer than three, so a
					// 19-character timestamp is shown with 16.
					sfdate = sfdate.length()>3?sfdate.substring(0,sfdate.length() - 3):sfdate;
					fdate.setText(sfdate);
					
				
					
					LatLng popll = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);
				    // The window sits 47 pixels above the point, and tapping it hides it.
				    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
				    	
				    	 mBaiduMap.hideInfoWindow();
	  	                  
						}
	  	            });
				    mBaiduMap.showInfoWindow(mInfoWindow);  
				    
					popView.setVisibility(View.VISIBLE);
				}
				// Both branches centre on the new point; bfirst only records that the first update
				// has happened.
				if(bfirst){
					bfirst = false;
					LatLng cenpt = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);  
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
				}else{
						LatLng cenpt = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);  
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
				}					
			}else{
				Toast.makeText(AlertDetails.this,mparams.getFerr(),Toast.LENGTH_LONG).show();
			}
			}catch(Exception e){}
			// Set after every completion, successful or not.
			isRefresh = true;
		}
		@Override
		protected void onPreExecute() {				
			// The busy panel is shown for the duration of the request and hidden at the start of
			// onPostExecute.
			Rl_bomup.setVisibility(View.VISIBLE);
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// Fetches the latest position for fid; if it matches the previous reply and that reply
			// had an address, the address is copied, otherwise an empty address triggers a
			// GetAddress lookup. Any exception yields null.
			TGetLoc params=null;
			try{
			Bd_dataconnect getdata = new Bd_dataconnect();
	   	 	params = getdata.getloc(fid,context);
	   	 	//解析获取位置
	   	 	if (params.getFcode().equals("0")) {
	   	 	//获取上一次位置信息
	   	 	if(mpreparams!=null && mpreparams.getFlat().equals(params.getFlat()) && mpreparams.getFlng().equals(params.getFlng())
	   	 			&& !mpreparams.getFadd().equals("")){
	   	 	//两次经纬度相同且地址不为空
	   	 		params.setFadd(mpreparams.getFadd());
	   	 	}
	   	 	//地址为空
	   	 	if(params.getFadd().equals("")){
	   	 		Bd_dataconnect getdata1 = new Bd_dataconnect();
	   	 		String sAdd = getdata1.GetAddress(params.getFlat(), params.getFlng(), context);
	   	 		params.setFadd(sAdd);
	   	 	}
	   	 	}
			}catch(Exception e){
				params = null;
			}
			return params;			
		}
	}	
	

	/**
	 * Cleared the first time getLoc or showAlert centres the map.
	 */
	boolean bfirst = true;
	
	
	/**
	 * Parallel lists: points.get(i) is a position and pointtype.get(i) its type, 1 or 0. showAlert
	 * always adds type 1; getLoc chooses from the status text.
	 */
	private List<GeoPoint> points;
	/**与页面交互变量*/
	private List<Integer> pointtype;
	/**
	 * mparams is the reply being applied; mpreparams is the last successful reply, read by the
	 * next background fetch.
	 */
	TGetLoc mparams;
	TGetLoc mpreparams;
	/**
	 * Draws each type 1 point as a blue dot of radius 1 and joins every type 0 point, in list
	 * order, into one green polyline of width 5, added only when there are at least two of them.
	 * For types [1,0,0] this gives one dot and a two-point line. When a corrected phone position
	 * exists, a red line of width 3 then joins it to the last point.
	 */
	private void addMyOverLay(List<GeoPoint> points) {
		List<LatLng> llpoints = new ArrayList<LatLng>();
		boolean bgpsfirst = false;
		for(int i=0;i<points.size();i++){
			if(pointtype.get(i)==1){
				mBaiduMap.addOverlay(new DotOptions().center(new LatLng(points.get(i).getLatitudeE6()/1e6,points.get(i).getLongitudeE6()/1e6))
		                .radius(1).color(Color.rgb(0, 0, 255)));
			}else{
				if(!bgpsfirst){
					bgpsfirst=true;
					llpoints.add(new LatLng(points.get(i).getLatitudeE6()/1e6,points.get(i).getLongitudeE6()/1e6));
				}else{
					llpoints.add(new LatLng(points.get(i).getLatitudeE6()/1e6,points.get(i).getLongitudeE6()/1e6));
				}
			}
		}
		if(llpoints.size()>1){
			mBaiduMap.addOverlay(new PolylineOptions().width(5).color(Color.rgb(69, 139, 0)).points(llpoints));	
		}
		// The same list is emptied and reused for the two-point connector line.
		llpoints.clear();
		if(pointlocpy!=null && points.size()>=1){
			llpoints.add(new LatLng(pointlocpy.getLatitudeE6()/1e6,pointlocpy.getLongitudeE6()/1e6));
			llpoints.add(new LatLng(points.get(points.size()-1).getLatitudeE6()/1e6,points.get(points.size()-1).getLongitudeE6()/1e6));
			mBaiduMap.addOverlay(new PolylineOptions().width(3).color(Color.rgb(145, 0, 0)).points(llpoints));	
		}
	}
	/**
	 * Marks only the last point: an alert icon at zIndex 7 and translucent circles whose radius is
	 * 300 metres for type 1 and 30 metres for type 0.
	 */
	private void addCircleOverLay(List<GeoPoint> points){
		List<GeoPoint> mypoints = points;
		if(mypoints!=null && mypoints.size()>0){
			int n=mypoints.size();
			Drawable marker;
			int nr=30;
			if(pointtype.get(n-1)==1){
				nr=300;
				marker = this.getResources().getDrawable(R.drawable.alert);
			}else{
				nr=30;
				marker = this.getResources().getDrawable(R.drawable.alert);
			}
			
			boundCenterBottom(marker);
			
			OverlayOptions option = new MarkerOptions()
		    .position(new LatLng(mypoints.get(n-1).getLatitudeE6()/1e6,mypoints.get(n-1).getLongitudeE6()/1e6))
		    .icon(BitmapDescriptorFactory.fromResource(R.drawable.alert))
		    .perspective(false)
		    .zIndex(7);	
			
			mBaiduMap.addOverlay(option);
			
			mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3ADCDCDC)
				    .center(new LatLng(mypoints.get(n-1).getLatitudeE6()/1e6,mypoints.get(n-1).getLongitudeE6()/1e6))
				    .stroke(new Stroke(1, 0x3AA9A9A9))
				    .radius(nr)); // 半径以米计
			
			// This circle uses the same options as the one above, so the two translucent fills
			// overlap at the same spot.
			mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3ADCDCDC)
				    .center(new LatLng(mypoints.get(n-1).getLatitudeE6()/1e6,mypoints.get(n-1).getLongitudeE6()/1e6))
				    .stroke(new Stroke(1, 0x3AA9A9A9))
				    .radius(nr)); // 半径以米计
		}
	}
	
	/**
	 * Canvas-based drawing of the track: type 1 points become black points, type 0 points one
	 * green path, plus a red segment from the last point to the corrected phone position. The
	 * do/while(false) wrapper lets a break leave the block early.
	 */
	class MyOverlay extends OverlayOptions {

		private List<GeoPoint> mypoints;

		public MyOverlay(List<GeoPoint> list) {
			mypoints = list;

		}
		
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				do{					
					Paint paint = new Paint();			
					paint.setColor(Color.rgb(69, 139, 0));
			        paint.setDither(true);
			        paint.setStyle(Paint.Style.STROKE);
			        paint.setStrokeJoin(Paint.Join.ROUND);  
			        paint.setStrokeCap(Paint.Cap.ROUND);
			        paint.setStrokeWidth(5);
			        paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
			        
			        Paint mPaint = new Paint();
			        mPaint.setAntiAlias(true); //设置抗锯齿开启
			        mPaint.setColor(Color.BLACK);// 设置画笔颜色  

					// 将点由地理坐标（经度和纬度，浮点类型，乘上1e6以后为整数）转换为像素坐标。  
					// 这里需要下Projection这个类，它主要是处理像素和实际经纬度的转换
					Projection projection = mBaiduMap.getProjection();
					boolean bgpsfirst = false;
					Path path=new Path(); 
					for (int i = 0; i < mypoints.size(); i++) {
						Point startpoint = projection.toScreenLocation(new LatLng(mypoints.get(i).getLatitudeE6(),mypoints.get(i).getLongitudeE6()));
							if(pointtype.get(i)==1){
								canvas.drawPoint(startpoint.x, startpoint.y, mPaint);
							}else{
								// The first type 0 point starts the path and each later one
								// extends it, so type 1 points in between do not break the line.
								if(!bgpsfirst){
									bgpsfirst=true;
									path.moveTo(startpoint.x, startpoint.y); 
								}else{
									path.lineTo(startpoint.x, startpoint.y); 
								}
							}																	
					}	
			        canvas.drawPath(path,paint);
			        if(pointlocpy!=null&& mypoints.size()>=1){
			        	Paint paintloc = new Paint();			
						paintloc.setColor(Color.rgb(145, 0, 0));
						paintloc.setDither(true);
						paintloc.setStyle(Paint.Style.STROKE);
						paintloc.setStrokeJoin(Paint.Join.ROUND);  
						paintloc.setStrokeCap(Paint.Cap.ROUND);
						paintloc.setStrokeWidth(3);
						paintloc.setFlags(Paint.ANTI_ALIAS_FLAG); 
				         									
						Path pathloc=new Path(); 
						
						Point startpoint = projection.toScreenLocation(new LatLng(pointlocpy.getLatitudeE6(),pointlocpy.getLongitudeE6()));
						Point endpoint = projection.toScreenLocation(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6(),mypoints.get(mypoints.size()-1).getLongitudeE6()));
						
						// The connector runs from the last track point to the phone position.
						pathloc.moveTo(endpoint.x, endpoint.y); 
						pathloc.lineTo(startpoint.x, startpoint.y); 
	
						canvas.drawPath(pathloc,paintloc);
			        }
				}while(false);	
		}		
	}
	
	/**
	 * Canvas-based drawing of the last point's marker and radius circle; an empty or null list
	 * leaves early through the break.
	 */
	class CircleOverlay extends OverlayOptions {

		private List<GeoPoint> mypoints;

		public CircleOverlay(List<GeoPoint> list) {
			mypoints = list;

		}
		
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				do{
					if(mypoints == null || mypoints.size()==0)break;
					
					Paint paint = new Paint() ;
					paint.setStyle(Paint.Style.FILL);
					paint.setARGB(25, 58, 95, 205); 
					paint.setDither(true);
					paint.setStrokeJoin(Paint.Join.ROUND);  
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(5);
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					
					
					Paint strokePaint = new Paint() ;
      	 	        strokePaint.setStyle(Paint.Style.STROKE);
      	          	strokePaint.setARGB(100, 58, 95, 205); 
      	          	strokePaint.setDither(true);
      	          	strokePaint.setStrokeJoin(Paint.Join.ROUND);  
      	          	strokePaint.setStrokeCap(Paint.Cap.ROUND);
      	          	strokePaint.setStrokeWidth(1);
      	          	strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

					// 将点由地理坐标（经度和纬度，浮点类型，乘上1e6以后为整数）转换为像素坐标。  
					// 这里需要下Projection这个类，它主要是处理像素和实际经纬度的转换
					Projection projection = mBaiduMap.getProjection();
					//处理最后一个点
					int n=mypoints.size();
					Point p = projection.toScreenLocation(new LatLng(mypoints.get(n-1).getLatitudeE6(),mypoints.get(n-1).getLongitudeE6()));
				    // metersToEquatorPixels expects equator distances, so ground metres are
				    // divided by the cosine of latitude: at 60 degrees the cosine is 0.5 and a 30
				    // metre radius becomes 60.
				    double mercator = Math.cos(Math.toRadians(mypoints.get(n-1).getLatitudeE6()/1e6));
           	        Drawable marker;
           	        int nr=30;
           	        if(pointtype.get(n-1)==1){
           	        	nr=300;
           	        	marker = AlertDetails.this.getResources().getDrawable(R.drawable.alert);
           	        	// Bounds start at the screen point, 4 pixels lower for type 1;
           	        	// boundCenterBottom then shifts them up and left by half the icon size so
           	        	// the icon is centred on that spot.
           	        	marker.setBounds(p.x , p.y + 4, p.x + marker.getIntrinsicWidth(), p.y
								+ marker.getIntrinsicHeight() + 4);
           	        }else{
           	         	nr=30;
           	        	marker = AlertDetails.this.getResources().getDrawable(R.drawable.alert);
           	        	marker.setBounds(p.x, p.y, p.x
								+ marker.getIntrinsicWidth(), p.y
								+ marker.getIntrinsicHeight());
           	        }	
           	        
         			boundCenterBottom(marker);
         			 
	                marker.draw(canvas);
	                
				    // The outline is drawn first and the fill second with the same radius.
				    canvas.drawCircle(p.x, p.y, projection.metersToEquatorPixels(Math.round(nr/mercator)), strokePaint);
				    canvas.drawCircle(p.x, p.y, projection.metersToEquatorPixels(Math.round(nr/mercator)), paint);					    
				}while(false);	
		}		
	}
	
	/**
	 * Moves the drawable's current bounds left by half its intrinsic width and up by half its
	 * height, e.g. a 40 by 40 icon at (x,y) ends up spanning (x-20,y-20) to (x+20,y+20), then
	 * returns the same drawable.
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		int markerWidth = balloon.getIntrinsicWidth();
	    int markerHeight = balloon.getIntrinsicHeight();
	    Rect srcRect = balloon.getBounds();
	    srcRect.offset(-markerWidth/2, -markerHeight/2);
	    balloon.setBounds(srcRect);
		return balloon;
    }
	
	/**获取纠偏后的本机位置*/
	private class getPygps extends
	AsyncTask<Object, Object, Object> {
		@Override
	protected void onProgressUpdate(Object... progress) {
	}
	
	@Override
	protected void onPostExecute(Object result) {
		try{
			// Shows the phone bubble at the corrected position; this replaces mInfoWindow, so the
			// alert bubble is hidden and a pending getAlertAdd result will be dropped.
			if (pointlocpy!=null){
				
				popViewmyloc.setVisibility(View.GONE);
				LatLng ll = new LatLng(pointlocpy.getLatitudeE6()/1e6,pointlocpy.getLongitudeE6()/1e6);
			    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popViewmyloc), ll, -47, new OnInfoWindowClickListener() {
					public void onInfoWindowClick() {		    	
			    	 		mBaiduMap.hideInfoWindow();			  	                  
					}
			    });
			    mBaiduMap.showInfoWindow(mInfoWindow);  
			    popViewmyloc.setVisibility(View.VISIBLE);
			    mapView.invalidate();
				// The distance from the phone to the last track point is formatted with a resource
				// format string and shown under the map.
				if(points.size()>=1){
					double dnewlng = points.get(points.size() - 1).getLongitudeE6()/1e6;							
					double dnewlat = points.get(points.size() - 1).getLatitudeE6()/1e6;
					double doldlng = pointlocpy.getLongitudeE6()/1e6;							
					double doldlat = pointlocpy.getLatitudeE6()/1e6;
					double mdis = Bd_ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);
					Tv_rq_dis.setText(String.valueOf(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_jsbzxjl)
							+String.format(Bd_ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_fm),mdis)));	
				}
			}
		}catch(Exception e){
		}
	}
	@Override
	protected void onPreExecute() {				
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		// Sends the raw fix to getpygps and expects "lat,lng"; only a reply with exactly two parts
		// is parsed into pointlocpy, and any failure leaves the previous value. The returned
		// string is not used by onPostExecute, which reads pointlocpy.
		String gps = "";	
		try{
		if(pointloc!=null){		
			Bd_dataconnect getdata = new Bd_dataconnect();
			gps = getdata.getpygps(pointloc,context);
			if(!gps.equals("")){
				String[] sgpss = gps.split(",");
				if(sgpss.length==2){
					double nlat_int = Double.valueOf(sgpss[0])*1e6;
					double nlon_int = Double.valueOf(sgpss[1])*1e6;
					GeoPoint point = new GeoPoint((int)nlat_int,(int)nlon_int);
					pointlocpy = point;
				}
			}
		}
		}catch(Exception e){
		}
		return gps;			
		}
	}	
	
	//定位
	LocationListener ll = new LocationListener() {
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Fixes are used only while the last satellite report listed more than 3 satellites.
			// The first accepted fix is only stored; a correction request is sent only when a
			// later fix differs from the stored one.
			if(numSatelliteList.size()>3 && popViewmyloc!=null ){
				double nlat_int = location.getLatitude();
				double nlon_int = location.getLongitude();
				GeoPoint point = new GeoPoint((int)(nlat_int*1E6),(int)(nlon_int*1E6));
				if(pointloc!=null ){
					if(!pointloc.equals(point)){
						pointloc = point;
						
				  	     new getPygps().execute();	
					}
				}else{
					pointloc = point;
				}
			}
		}
	};
	
	//gps状态
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>(); 
	/**
	 * Each event fetches a fresh GpsStatus from lm and hands it on with the event code.
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
	    public void onGpsStatusChanged(int event) {
	    	GpsStatus status = lm.getGpsStatus(null);
	    	updateGpsStatus(event,status);

	    }
	};
	
	
	/**
	 * Only satellite status events change the list; it is cleared and then refilled with the
	 * satellites in the latest report.
	 */
	private void updateGpsStatus(int event, GpsStatus status) {
	    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
	        int maxSatellites = status.getMaxSatellites();

	        Iterator<GpsSatellite> it = status.getSatellites().iterator();
	        numSatelliteList.clear();
	        
	        int count = 0;
	        while (it.hasNext() && count <= maxSatellites) {
	            GpsSatellite s = it.next();
	            numSatelliteList.add(s);
	            count++;
	        }
	    }
	}
	
	ImageView ItemImage;
	/**防止休眠模式*/
	PowerManager.WakeLock wl = null;

	/**
	 * A dim-screen wake lock is created under the tag "SPT"; it is made non-reference-counted
	 * after acquire, so the single release in releaseWakeLock frees it.
	 */
	private void acquireWakeLock() {
			if (wl != null) {
			    wl.release();
			}
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
			if (wl != null) {
			    wl.acquire();
			    wl.setReferenceCounted(false);
			}
	}
	/**
	 * wl is set to null so that acquireWakeLock knows no lock is held.
	 */
	private void releaseWakeLock() {
		if (wl != null) {
		    wl.release();
		    wl = null;
			}
	}
	
/**
 * Ids for showDialog; onCreateDialog builds the matching dialog, one for disabled GPS and one for
 * disabled network.
 */
private static final int DIALOG_YES_NO_MESSAGE = 1;
private static final int DIALOG_YES_NO2_MESSAGE = 2;

protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	switch (id) {
	case DIALOG_YES_NO_MESSAGE:
		dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.gpsopen)
				.setMessage(R.string.gpsopen)
				.setPositiveButton(R.string.kjadminsetnew_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the location source settings; the result is ignored by
								// onActivityResult.
								startActivityForResult(intent, 0);
							}
						})
				.setNegativeButton(R.string.kjadminsetnew_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		break;
	case DIALOG_YES_NO2_MESSAGE:
		dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.netopen)
				.setMessage(
						R.string.netopen
								)
				.setPositiveButton(R.string.kjadminsetnew_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Above SDK 10 the general settings screen opens, otherwise the
								// wireless settings screen.
								if (Build.VERSION.SDK_INT > 10) {
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								} else {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						})
				.setNegativeButton(R.string.kjadminsetnew_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		break;
	}
	return dialog;
}

/**打开GPS设置*/
private void openGPSSettings() {
	// Prompts only when the GPS provider is disabled.
	if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		showDialog(DIALOG_YES_NO_MESSAGE);
	}
}

/**打开网络设置*/
private void openNetSettings() {
	// Same check for the network provider, using the second dialog.
	if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		showDialog(DIALOG_YES_NO2_MESSAGE);
	}
}

/**开启GPS定位监听*/
private void configgps() {
	// Requests GPS fixes at most every 5000 ms and only after 10 metres of movement, and adds the
	// satellite status listener that ll depends on.
	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10.0F, ll);
	lm.addGpsStatusListener(statusListener);
}

/**数据库操作*/
private void getData(Integer id){
	// Loads the alert row for id, reads every column by name, maps the numeric type to a label and
	// passes the values to showAlert; the finally block closes the cursor and _dbalert whether or
	// not reading succeeded.
	db _dbalert = new db(this);
	_dbalert.open();
	
	Cursor cursor= _dbalert.fetchAlert(id);
	try{
	if(cursor!=null && cursor.moveToFirst()){
		int iid=cursor.getColumnIndex("id");
		cursor.getString(iid);
		int icid=cursor.getColumnIndex("cid");
		String scid = cursor.getString(icid);
		// The cid column becomes the title text, fid and fname at once.
		Tv_rq_id.setText(fid = fname = scid);
		int icretattime=cursor.getColumnIndex("cretattime");
		String scretattime = cursor.getString(icretattime);
		int ispe=cursor.getColumnIndex("spe");
		String sspe = cursor.getString(ispe);
		int iatype=cursor.getColumnIndex("atype");
		// parseInt throws on a non-numeric type; the finally block still runs and onCreate's catch
		// absorbs the exception.
		int atype = Integer.parseInt(cursor.getString(iatype));
		int ilat = cursor.getColumnIndex("lat");
		String slat = cursor.getString(ilat);
		int ilng = cursor.getColumnIndex("lng");
		String slng = cursor.getString(ilng);
		int iolat = cursor.getColumnIndex("olat");
		String solat = cursor.getString(iolat);
		int iolng = cursor.getColumnIndex("olng");
		String solng = cursor.getString(iolng);
		int iblat = cursor.getColumnIndex("blat");
		String sblat = cursor.getString(iblat);
		int iblng = cursor.getColumnIndex("blng");
		String sblng = cursor.getString(iblng);
		String satype = new String();
		// Type codes without a case, such as 8, leave the label empty.
		switch(atype){
			case 91:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dzwl);
				break;
			case 99:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_cjbj);
				break;
			case 100:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_sqbj);
				break;
			case 80:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_lxbj);
				break;
			case 7:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_fdbj);
				break;
			case 6:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_fftd);
				break;
			case 5:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyd);
				break;
			case 4:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dwbj);
				break;
			case 3:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdydd);
				break;
			case 2:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyqy);
				break;	
			case 1:
				satype = Bd_ApplicationUtil.getResourcesText(context,R.string.RuntimeService_csbj);
				break;
		
		}
		showAlert(scid, scretattime, sspe, satype,slat,slng,solat,solng,sblat,sblng);
		
	}
	}finally{
	cursor.close();
	_dbalert.close();
	}
}


private void showAlert(
		String cid, String cretattime,String spe,String atype,String lat,String lng
		,String olat,String olng
		,String blat, String blng
		) {
	
	
	// The map point comes from blat/blng, e.g. "39.915" becomes 39915000; lat/lng are only shown
	// as text and olat/olng are used for the address lookup.
	double nlat_int = Double.valueOf(blat)* 1E6;
	double nlon_int = Double.valueOf(blng)* 1E6;
	
	
	GeoPoint point = new GeoPoint((int) nlat_int, (int) nlon_int);

	if (points == null) {
		points = new ArrayList<GeoPoint>();
		pointtype = new ArrayList<Integer>();
	}
	if (points != null) {
		points.add(point);
		// Added as type 1, so addCircleOverLay picks the 300 metre radius for the alert.
		pointtype.add(1);
		
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
		
		// Overlays are drawn only when this is the first point in the list.
		if (points.size() == 1) {
			mBaiduMap.clear();
			addMyOverLay(points);
			addCircleOverLay(points);
		}
		
	}
	if(popView!=null){
		popView.setVisibility(View.GONE);
		TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
		title.setText(cid+":"+"\n\r");
				
		TextView desc = (TextView) popView.findViewById(R.id.map_bubbleStatus);			
		desc.setVisibility(View.VISIBLE);
		// The spe column is shown with a km/h suffix.
		desc.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_sd)+spe+" km/h");
				
		TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
		String sfdate = cretattime.length()>3?cretattime.substring(0,cretattime.length() - 3):cretattime;
		fdate.setText(sfdate);
		
		TextView desc2 = (TextView) popView.findViewById(R.id.map_bubbleStatus2);
		desc2.setVisibility(View.VISIBLE);
		desc2.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.AlertDetails_bjlb)+atype);
		
		// The address is looked up off the UI thread by getAlertAdd, which redraws the bubble.
		TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
		add.setText("");

		TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
		// The raw lat and lng strings are shown as one comma-joined coordinate line.
		lc.setText(Bd_ApplicationUtil.getResourcesText(context,R.string.AlertDetails_jwd)+lat+","+lng);
		
		LatLng popll = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);
	    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
	    	
	    	 	mBaiduMap.hideInfoWindow();
		  	                  
			}
		});
	    mBaiduMap.showInfoWindow(mInfoWindow);  
		popView.setVisibility(View.VISIBLE);
		// The lookup uses olat/olng while the bubble sits at the blat/blng point.
		new getAlertAdd(mInfoWindow, popll).execute(olat, olng);
	}

	if(bfirst){
		bfirst = false;
		LatLng cenpt = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);  
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	}else{
			LatLng cenpt = new LatLng(point.getLatitudeE6()/1e6,point.getLongitudeE6()/1e6);  
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	}
}

/**后台获取报警地址，取得后重画仍在显示的气泡*/
private class getAlertAdd extends AsyncTask<String, Object, String> {
	/**
	 * shown is the window this task belongs to and popll its position, both needed to rebuild the
	 * bubble after the lookup.
	 */
	InfoWindow shown;
	LatLng popll;
	getAlertAdd(InfoWindow shown, LatLng popll) {
		this.shown = shown;
		this.popll = popll;
	}
	@Override
	protected String doInBackground(String... ll) {
		// The parameter named ll hides the listener field ll here; ll[0] is the latitude and ll[1]
		// the longitude passed to execute.
		return new Bd_dataconnect().GetAddress(ll[0], ll[1], context);
	}
	@Override
	protected void onPostExecute(String addr) {
		// If another bubble replaced mInfoWindow in the meantime, for example the phone bubble
		// from getPygps, the address is dropped so it does not overwrite that bubble.
		if (mInfoWindow != shown)
			return;
		TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
		add.setText(addr);
		// The info window holds a bitmap taken when it was built, so the bubble is rebuilt and
		// shown again to display the new address, and becomes the new mInfoWindow.
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
}

/**获取逆地址*/
private String getadd(String sid,String slat,String slng){
	// sAdd starts empty, so the check always passes and the result of getaddbyweb is returned.
	String sAdd = "";
	if (sAdd.equals("")){
	//在线
		sAdd = getaddbyweb(sid, slat,slng);
	}
	
	return sAdd;
}
/**通过百度获取地址*/
private String getAddbybaidu(String lat,String lng){
	String sAdd = "";
	double nlat= Double.parseDouble(lat);
	double nlng =Double.parseDouble(lng);
	
	return sAdd;
}
/**通过GE地址*/
private String getaddbyweb(String sid,String slat,String slng){
	String sAdd = "";
	// Sends a GET to Bd_ApplicationUtil.GGADD asking for csv output with the query "lat,lng".
	Bd_webgetpost wp = new Bd_webgetpost(getApplicationContext());
	HashMap<String, Object> map = new HashMap<String, Object>();
	map.put("output","csv");
	map.put("key","abcdef");
	map.put("q",slat+","+slng);
	
	String result = wp.doGet(
			Bd_ApplicationUtil.GGADD, map);
	// A reply of "E" gives an empty address. Otherwise the text between the first two double
	// quotes is taken, so 200,8,"Main Street" yields Main Street; with fewer than two quotes the
	// whole reply is returned.
	if (!result.equals("E")) {
		int n1 = result.indexOf("\"",0);
		int n2 = result.indexOf("\"",n1+1);
		if(n2>n1){
			sAdd= result.substring(n1+1,n2);
		}else{
			sAdd= result;
		}
	}
	
	return sAdd;
}

}
