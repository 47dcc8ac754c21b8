/*
 * Shows a map screen for viewing and setting a circular GPS fence for the item whose id arrives as
 * the "CID" intent extra. After the map finishes loading, a background task fetches the stored
 * fence and draws its centre marker and radius circle. If no fence is stored, the task fetches the
 * current location to use as the centre instead. The seek bar, its label and the switch share the
 * radius in gpsmRadius and the fence status in gpsmstatus. Saving or disabling runs an upload
 * task, and a successful upload reloads the fence so the controls match the stored values.
 */
package com.zalmetec.sgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.GeoPoint;
import com.elvivio.sgt.TGetLoc;
import com.elvivio.sgt.TWl;

/**
 * The activity handles the back, reset and save buttons itself and listens to the radius seek bar;
 * the map and its projection are ready only after the map-loaded callback has run.
 */
public class wlbaidu extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	boolean isRun = true;
	Context context;
	/**
	 * gpsmstatus holds the stored fence status as text; the code treats "1" as enabled, and any
	 * other value, such as the initial "0", as disabled.
	 */
	String fid,gpsmstatus="0";
	double moldx,moldy;
	/**
	 * Fence radius in metres, shared by the seek bar label, the drawn circle and the save upload.
	 */
	double gpsmRadius;
	GeoPoint mGeopoint;
	Point mpoint;
	Button btn_back,btn_reload,btn_save; 
	CheckSwitchButton gps_mCheckSwithcButton;
	SeekBar gps_seekBar ;
	TextView gps_tvMax;
    RelativeLayout Rl_bomup;
	MyOverlay myOverlay;
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private Projection projection;
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wlbaidu);
		int nlogo=0;
		switch(Logos.logo)
		{
		case Logos.LI_MA:
			nlogo=R.drawable.logo_lima;
			break;
		case Logos.QI_MA:
			nlogo=R.drawable.logo_qima;
			break;
		}
		ImageView iv_logo=(ImageView)findViewById(R.id.iv_logo);
		iv_logo.setImageResource(nlogo);
		
		// The thread policy only logs disk and network access on this thread, but the VM policy
		// has penaltyDeath, so a detected leaked SQLite or closeable object ends the process.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.detectLeakedClosableObjects()
		.penaltyLog()
		.penaltyDeath()
		.build());
		
		// Throws if the activity was started without extras, because getExtras() then returns null
		// before getString runs.
		fid = this.getIntent().getExtras().getString("CID");
		context = this.getApplicationContext();
		Rl_bomup=(RelativeLayout)this.findViewById(R.id.Rl_bomup);
		Rl_bomup.setVisibility(View.GONE);
		btn_back= (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		btn_reload= (Button) this.findViewById(R.id.wl_reset);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		gps_mCheckSwithcButton=(CheckSwitchButton) this.findViewById(R.id.gps_mCheckSwithcButton);
		gps_mCheckSwithcButton.setChecked(false);
		gps_seekBar=(SeekBar) this.findViewById(R.id.gps_seekBar);
		gps_tvMax=(TextView) this.findViewById(R.id.gps_tvMax);
		// The label shows progress plus 50, so an initial progress of 150 shows a 200 m radius.
		gps_seekBar.setProgress(150);
		gps_seekBar.setOnSeekBarChangeListener(this);
		btn_save= (Button) this.findViewById(R.id.wl_set);
		btn_save.setOnClickListener(this);

		mapView = (MapView) this.findViewById(R.id.MV_rl);
		mBaiduMap = mapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);// 地图缩放级别设定
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		gpsmRadius=50;
		// The projection and the first fence fetch wait for this callback, because MyOverlay.draw
		// converts positions through the projection.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() { // 地图加载完成回调函数
				projection = mBaiduMap.getProjection(); // 获取地图投影坐标
				new getgpswl().execute();
			}
		});

	}	
	/**
	 * The radius tracks the bar as progress + 50 metres; for example, progress 70 gives the label
	 * "120" and gpsmRadius 120.0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(seekBar==gps_seekBar)
		{
			gps_tvMax.setText(String.valueOf(gps_seekBar.getProgress()+50));
			if(!gps_tvMax.getText().toString().equals(""))
			{
				gpsmRadius=Double.parseDouble(gps_tvMax.getText().toString());
				if(gpsmRadius<50)
				{
					Toast.makeText(this,"GPS电子围栏设置的距离不能小于50米",Toast.LENGTH_LONG).show();			
					gpsmRadius=50;
				}
				// The map is cleared before redrawing, so the marker and circle are never stacked;
				// the overlay is reused with its last centre, and there is none to draw before a
				// centre is loaded.
				mBaiduMap.clear();
				if (myOverlay != null)
					myOverlay.draw();
			}
			
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled; it returns result code 97, as the
		// back button does, and then still passes the event to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(97, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent();
			setResult(97, intent);
			finish();
		} else if (view.getId() == R.id.wl_reset) {
			new getgpswl().execute();
		} else if (view.getId() == R.id.wl_set) {
			// With the switch on, the label value is uploaded as the radius only if it is at least
			// 50; a smaller value is reset to 50, and the switch is turned off unless the stored
			// status is already "1".
			if(gps_mCheckSwithcButton.isChecked())
			{
				if(!gps_tvMax.getText().toString().equals(""))
				{
					gpsmRadius=Double.parseDouble(gps_tvMax.getText().toString());
					if(gpsmRadius<50)
					{
						Toast.makeText(this,"gps电子围栏设置的距离不能小于50米",Toast.LENGTH_LONG).show();			
						gpsmRadius=50;
						gps_tvMax.setText("50");
						if(!gpsmstatus.equals("1"))
						{
							gps_mCheckSwithcButton.setChecked(false);
						}
					}
					else
					{
						new setgpswl().execute(1);
					}
				}
				
			}
			else
			{
				// With the switch off, the server is asked to disable the fence only when the
				// stored status says it is enabled; otherwise saving does nothing.
				if(gpsmstatus.equals("1")&&gps_mCheckSwithcButton.isChecked()==false)
				{
					new setgpswl().execute(2);
				}
				
			}
		} 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 refreshes the position and item id 1 toggles the map type;
		// onOptionsItemSelected uses these ids.
		menu.add(0, 0, 5, Bd_ApplicationUtil.getResourcesText(context, R.string.runtimebaidu_sx)).setIcon(R.drawable.wlrefresh);
		menu.add(0, 1, 5, Bd_ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms)).setIcon(R.drawable.wx);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
			case 0:
				new getLoc().execute();
				break;
			case 1:
				// The mode is read from the item's current title: the satellite-mode title
				// switches to satellite and swaps the title, and any other title switches back to
				// the normal map.
				if (item.getTitle().equals(
						Bd_ApplicationUtil.getResourcesText(context,
								R.string.carsruntimebaidu_wxms))) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					item.setTitle(Bd_ApplicationUtil.getResourcesText(context,
							R.string.carsruntimebaidu_dtms));
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					item.setTitle(Bd_ApplicationUtil.getResourcesText(context,
							R.string.carsruntimebaidu_wxms));
				}
				break;
			default:
				break;
			}
		return true;
	}

	/**
	 * Uses a flat-plane approximation with a fixed number of metres per degree on each axis; for
	 * example, a difference of 0.001 in both latitude and longitude gives a ≈ 111.7 and b ≈ 102.8,
	 * so the result is about 151.8 m.
	 */
	public static double getDis(double n1, double e1, double n2, double e2) {//计算距离，返回单位：米
		double jl_jd = 102834.74258026089; //经度1度的米数
		double jl_wd = 111712.69150641056;//纬度1度的米数
		double b = Math.abs((e1 - e2) * jl_jd);
	    double a = Math.abs((n1 - n2) * jl_wd);
	    return Math.sqrt(a * a + b * b);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Shifts the drawable's bounds left by half its width and up by its full height, so a 40×60
	 * marker with bounds (0,0,40,60) gets (-20,-60,20,0) and its bottom centre sits at the anchor
	 * point.
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();
		srcRect.offset(-markerWidth / 2, -markerHeight);
		balloon.setBounds(srcRect);
		return balloon;
	}
	 /**
	  * Keeps one fence centre; draw() adds a marker and a circle to the map each time it runs, so
	  * callers clear the map first.
	  */
	 class MyOverlay extends Overlay { // 初始化
		 
			private GeoPoint mypoints; // 画图所需属性
         public MyOverlay(GeoPoint g){
        	 super();
        	 mypoints=g;
         }
         public void draw() {//绘制覆盖物
             Paint paint=new Paint();
             paint.setStyle(Paint.Style.FILL);
             paint.setARGB(72, 43, 217, 2);
             paint.setDither(true);
             paint.setStrokeJoin(Paint.Join.ROUND);
             paint.setStrokeCap(Paint.Cap.ROUND);
             paint.setStrokeWidth(5);
             paint.setFlags(Paint.ANTI_ALIAS_FLAG);
             Paint mPaint = new Paint();
             mPaint.setAntiAlias(true);
             mPaint.setColor(Color.BLACK);
             // Coordinates are stored as integer millionths of a degree and divided by 1E6 back to
             // degrees; the screen point is kept in mpoint.
             mpoint=projection.toScreenLocation(new LatLng(mypoints.getLatitudeE6()/1E6,mypoints.getLongitudeE6()/1E6));
             mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(mypoints.getLatitudeE6()/1E6,mypoints.getLongitudeE6()/1E6))
 					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_dot)).perspective(false).zIndex(7));
 			// The circle takes its radius in metres, so the fence radius is drawn as it is.
 			mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3ADCDCDC).center(new LatLng(mypoints.getLatitudeE6()/1E6,mypoints.getLongitudeE6()/1E6)).stroke(
 							new Stroke(1, 0x3AA9A9A9)).radius((int)Math.round(gpsmRadius)));   
         }
	 }
	 /**
	  * Fetches the current position to use as the fence centre; the "0" code means success, and
	  * the controls are enabled only on success.
	  */
	 private class getLoc extends AsyncTask<Object, Object, Object>{
			@Override
			protected void onProgressUpdate(Object... progress)
			{   
			}
			@Override
			protected void onPostExecute(Object result)
			{
				try 
				{
					// The loading panel is hidden before the result is read, so it is dismissed
					// even when the result is null and the catch below swallows the exception.
					Rl_bomup.setVisibility(View.GONE);
					TGetLoc params=(TGetLoc)result;		
					if(params.getFcode().equals("0")){
						double nlat_int=Double.valueOf(params.getFlat());
						double nlon_int=Double.valueOf(params.getFlng());
						// The (int) cast truncates toward zero, so 31.2304567 is stored as
						// 31230456.
						GeoPoint point = new GeoPoint((int)(nlat_int*1E6),(int)(nlon_int*1E6));
						mBaiduMap.clear();
						myOverlay = new MyOverlay(point);
						myOverlay.draw();
						mGeopoint=point;
						LatLng cenpt = new LatLng(point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6);//定义地图状态
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
						gps_seekBar.setEnabled(true);
						gps_mCheckSwithcButton.setEnabled(true);
					}
					else{
						Toast.makeText(wlbaidu.this, params.getFerr(),Toast.LENGTH_LONG).show();	
						gps_seekBar.setEnabled(false);
						gps_mCheckSwithcButton.setEnabled(false);
					}
				} 
				catch (Exception e) {}
			}

			@Override
			protected void onPreExecute(){
				Rl_bomup.setVisibility(View.VISIBLE);			
			}
			@Override
			protected Object doInBackground(Object... args)
			{
				Bd_dataconnect getdata;
				TGetLoc loc=null;
				try{
					getdata = new Bd_dataconnect();
					// Any failure leaves loc null, and onPostExecute then ends in its catch
					// without changing the controls.
					loc=getdata.getloc2(fid,context);
				}catch(Exception e){}
				return loc;
				
			}
		}
	 
	 /**
	  * Loads the stored fence: code "0" gives centre, radius and status; code "2" resets them to
	  * defaults and falls back to the current position; any other code shows the server's error
	  * text.
	  */
	 private class getgpswl extends AsyncTask<Object, Object, Object>{
			@Override
			protected void onProgressUpdate(Object... progress)
			{   
			}
			@Override
			protected void onPostExecute(Object result)
			{
				try 
				{
					Rl_bomup.setVisibility(View.GONE);
					TWl params=(TWl)result;		
					if(params.getFcode().equals("0")){
						double nlat_int=Double.valueOf(params.getFlat());
						double nlon_int=Double.valueOf(params.getFlng());
						gpsmstatus=params.getFStaus();
						// The radius is taken from the server as text; for example, "120.6" is
						// later rounded to 121 for the label and gives seek bar progress 71.
						gpsmRadius=Double.parseDouble(params.getFrad());
						GeoPoint point = new GeoPoint((int)(nlat_int*1E6),(int)(nlon_int*1E6));
						mBaiduMap.clear();
						myOverlay = new MyOverlay(point);
						myOverlay.draw();
						mGeopoint=point;
						LatLng cenpt = new LatLng(point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6);//定义地图状态
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
					}
					else if(params.getFcode().equals("2")){
						gpsmstatus="0";
						gpsmRadius=50;
						new getLoc().execute();
					}
					else
					{
						Toast.makeText(wlbaidu.this, params.getFerr(),Toast.LENGTH_LONG).show();	
					}
					// Runs for every result code, so the label, bar and switch always reflect
					// gpsmRadius and gpsmstatus after a fetch, including the defaults set for code
					// "2".
					gps_tvMax.setText(String.valueOf(Math.round(gpsmRadius)));
					gps_seekBar.setProgress((int)(Math.round(gpsmRadius)-50));
					// Only the exact status "0" leaves the switch off; any other status text turns
					// it on.
					if(gpsmstatus.equals("0")){
						gps_mCheckSwithcButton.setChecked(false);
					}
					else{
						gps_mCheckSwithcButton.setChecked(true);
					}
					
				} catch (Exception e) {}
			}

			@Override
			protected void onPreExecute(){
				Rl_bomup.setVisibility(View.VISIBLE);			
			}
			@Override
			protected Object doInBackground(Object... args)
			{
				Bd_dataconnect getdata;
				TWl params;
				getdata = new Bd_dataconnect();
				params = getdata.getwl(fid,context);
				return params;
			}
		}
	 /**
	  * Uploads a change: argument 1 sends the radius, and argument 2 sends status "0" to disable
	  * the fence.
	  */
	 private class setgpswl extends AsyncTask<Object, Object, Object>{
			@Override
			protected void onProgressUpdate(Object... progress)
			{   
			}	    
			@Override
			protected void onPostExecute(Object result)
			{
				try 
				{
					Rl_bomup.setVisibility(View.GONE);
					String params=(String)result;		
					// Codes "0", "2" and "4" are followed by a fresh fence fetch so the controls
					// show the stored values; "1", "3" and "5" only show a message, and any other
					// text only hides the panel.
					if(params.equals("0")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wlszcg),Toast.LENGTH_LONG).show();
						new getgpswl().execute();
					}
					else if(params.equals("1")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wlszsb),Toast.LENGTH_LONG).show();
					}
					else if(params.equals("2")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wljycg),Toast.LENGTH_LONG).show();
						new getgpswl().execute();
					}
					else if(params.equals("3")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wljysb), Toast.LENGTH_LONG).show();
					}
					else if(params.equals("4")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wlqycg),Toast.LENGTH_LONG).show();
						new getgpswl().execute();
					}
					else if(params.equals("5")){
						Toast.makeText(wlbaidu.this, "GPS"+Bd_ApplicationUtil.getResourcesText(context, R.string.wlbaidu_wlqysb),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {}			
			}
			@Override
			protected void onPreExecute(){
				Rl_bomup.setVisibility(View.VISIBLE);			
			}
			@Override
			protected Object doInBackground(Object... args)
			{

				// The argument must be an Integer; any value other than 1 or 2 sends nothing and
				// returns an empty string, which matches no branch in onPostExecute.
				int nOper=(Integer)args[0];
				Bd_dataconnect getdata;
				String params ="";
				getdata = new Bd_dataconnect();
				if(nOper==1)
				{
					// The radius is sent in double form, so 200 m goes out as "200.0".
					params = getdata.setwl(fid,String.valueOf(gpsmRadius),context);
				}
				else if(nOper==2)
				{
					params = getdata.setwlstatus(fid,"0",context);
				}
				return params;
			}
		}
	    

	/**
	 * The map view's lifecycle calls follow the activity's, so the map pauses, resumes and is
	 * released together with the screen.
	 */
	@Override
	protected void onPause() { // 程序暂停时暂停百度地图
		super.onPause();
		mapView.onPause();
	} 

	@Override
	protected void onResume() {// 程序恢复时开启百度地图
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy()
	{// 退出程序时销毁百度地图
		super.onDestroy();
	    mapView.onDestroy();
	}
}
