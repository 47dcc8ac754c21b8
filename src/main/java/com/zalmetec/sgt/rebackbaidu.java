/*
 * Plays back a recorded track on a Baidu map. After SettingMapTimeActivity returns a range,
 * onActivityResult resets the map with setMapView and starts getDataTask and getDatajzTask, which
 * fetch two point series in 30-minute slices and pass growing copies to the main thread. A 500 ms
 * Timer ticks handler, which, while playing, advances pitem every delaymax ticks and has MyOverlay
 * draw the track so far, the position marker, labels, stop bubbles for gaps over an hour, and
 * markers for the second series. onStop pauses and drops both series; the play button and menu
 * control playback, range and speed.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_GetLoc;
import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.GeoPoint;
import com.elvivio.sgt.TGetLoc;
import com.elvivio.sgt.TStopinfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every field is used on the main thread by the lifecycle methods, listeners, handler and task
 * callbacks; of them, the two doInBackground bodies use only fid, context and loc, and only
 * getDataTask writes loc.
 */
public class rebackbaidu extends Activity {

    Button btn_back;
    Context context;

    Button btn_rq_play;

    /**
     * Track points in load order. Index i lines up with datetimes.get(i) and speed.get(i), which
     * draw reads together for the same point. Becomes null in onStop and a fresh list in
     * setMapView.
     */
    private List<GeoPoint> points;

    private MapView mapView;
    /**
     * Time text for each track point, in the yyyy-MM-dd HH:mm:ss form that draw parses to measure
     * the gap between neighbours.
     */
    private List<String> datetimes = new ArrayList<String>();
    /**
     * Speed text for each track point; only the entry of the last drawn point is shown.
     */
    private List<String> speed = new ArrayList<String>();

    /**
     * Indexes i whose gap from point i-1 already has a stop bubble. draw runs again over the whole
     * growing prefix on every step, so this check keeps each stop from being added more than once.
     */
    private List<Integer> listpop = new ArrayList<Integer>();
    /**
     * Second point series, loaded by getDatajzTask and drawn as markers rather than step by step.
     * jzdatetimes holds the time text for the same index, and jzlistpop holds the indexes that
     * already have a marker, so repeated draws only add new ones.
     */
    private List<GeoPoint> jzpoints;
    private List<String> jzdatetimes = new ArrayList<String>();
    private List<Integer> jzlistpop = new ArrayList<Integer>();

    /**
     * Stop bubble views made by draw, kept so setMapView can remove them from mapView.
     */
    private List<View> viewsinmap = new ArrayList<View>();
    RelativeLayout Rl_ms_bomup;
    /**
     * Count of track points drawn so far and the index of the next one: a step draws points
     * 0..pitem and then increments it. When it reaches points.size() playback has ended and the
     * play button starts over from 0.
     */
    private int pitem = 0;
    /**
     * Marker at the last drawn point. Moved on each step; a new one is added when none exists yet
     * or after a reset, see isDrawAllPath.
     */
    Marker gpsMarker;
    /**
     * Handed to each getData call in getDataTask and replaced by the returned value, so it carries
     * over from slice to slice.
     */
    TGetLoc[] loc;
    /**
     * The true argument makes the timer thread a daemon, so it does not keep the process alive.
     */
    private Timer timer = new Timer(true);

    /**
     * Ticks since the last playback step. A step happens when delay reaches delaymax, so with 500
     * ms ticks the values 1, 2 and 3 give a step every 0.5, 1 and 1.5 s; 3 matches menu item 5,
     * which starts checked.
     */
    private int delay = 0;
    private int delaymax = 3;
    /**
     * Incremented on each counted tick while isShowRate holds; on the tenth such tick isShowRate
     * turns false and counting stops, so it rests at 10 about 5 s after the timer starts.
     */
    private int hiddenRate = 0;
    private boolean isShowRate = true;

    /**
     * Read by the handler on each tick. setMapView and the play button turn it on; the play button
     * and onStop turn it off.
     */
    private boolean isPlay = false;
    PowerManager.WakeLock wl = null;

    /**
     * Set after a new range is picked, when setMapView has cleared the map and with it the marker
     * gpsMarker refers to. The next draw then adds a new marker instead of moving the removed one,
     * and clears the flag.
     */
    private boolean isDrawAllPath = false;
    /**
     * True from onStop until a later onResume; the handler drops ticks while it holds.
     */
    boolean isStop = false;
    ImageView ItemImage;
    /**
     * One bubble view, inflated in onCreate and shared by the stop bubbles and marker clicks; each
     * click rewrites its title and two text lines before showing it in an InfoWindow.
     */
    View popViewinfo;
    private BaiduMap mBaiduMap;
    /**
     * Set by the map-loaded callback. setMapCenter and setMapCenterjz use it for any index above
     * 1, so the map must have loaded before playback passes its second point.
     */
    private Projection projection;
    private SeekBar sk_seekBar;

    private TextView Tv_rq_id, Tv_rq_rq, Tv_rq_sd, Tv_rq_lc, Tv_rq_time;

    /**
     * From the intent extras: fid is the id sent with every data query and fname is shown in
     * Tv_rq_id.
     */
    String fid, fname, fimei;
    /**
     * Lets onResume tell its first call, right after onCreate, from later calls that follow
     * onStop.
     */
    boolean isIni = false;

    /**
     * Sets up the views, map and stored range, opens SettingMapTimeActivity and starts the timer;
     * no data is loaded here, only after that activity returns to onActivityResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gmapviewsbaidu);
        context = this.getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getExtras is used without a null check, so the starting intent must carry extras.
        Bundle bundle = this.getIntent().getExtras();
        fid = bundle.getString("CID");
        fname = bundle.getString("CNAME");
        fimei = bundle.getString("CIMEI");

        Rl_ms_bomup = (RelativeLayout) this.findViewById(R.id.Rl_bomup);
        // The bottom panel is the loading indicator: getDataTask shows it in onPreExecute and
        // hides it on progress "2" and in onPostExecute.
        Rl_ms_bomup.setVisibility(View.GONE);
        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(button_listener);
        btn_back.setSelected(true);
        btn_rq_play = (Button) this.findViewById(R.id.btn_rq_play);
        btn_rq_play.setOnClickListener(button_listener);
        Tv_rq_id = (TextView) this.findViewById(R.id.Tv_rq_id);
        Tv_rq_rq = (TextView) this.findViewById(R.id.Tv_rq_rq);
        Tv_rq_sd = (TextView) this.findViewById(R.id.Tv_rq_sd);
        Tv_rq_lc = (TextView) this.findViewById(R.id.Tv_rq_lc);
        Tv_rq_time = (TextView) this.findViewById(R.id.Tv_rq_time);
        sk_seekBar = (SeekBar) this.findViewById(R.id.sk_seekBar);
        // Display only: the handler sets its progress to pitem + 1, and getDataTask sets its
        // maximum to the count from getCount.
        sk_seekBar.setEnabled(false);
        mapView = (MapView) this.findViewById(R.id.mvmapview);
        mBaiduMap = mapView.getMap();
        // The projection is only available once the map has loaded, so it is taken in this
        // callback.
        mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                projection = mBaiduMap.getProjection();
            }
        });
        // Writes textBegDate and textEndTime from Bd_ApplicationUtil.getDate and getTime and
        // textBegTime as 00:00, each with its own commit; draw later reads these three back to
        // label the range.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplication());
        prefs.edit()
                .putString("textBegDate", Bd_ApplicationUtil.getDate()).commit();
        prefs.edit().putString("textBegTime", "00:00")
                .commit();
        prefs.edit()
                .putString("textEndTime", Bd_ApplicationUtil.getTime()).commit();
        prefs.edit().putString("isChecked", "").commit();

        final Intent intent = new Intent(this,
                SettingMapTimeActivity.class);
        // Request code 1; onActivityResult looks only at the result code.
        startActivityForResult(intent, 1);
        // The timer starts 500 ms after creation and ticks every 500 ms. It is cancelled in
        // onDestroy.
        timer.schedule(task, 500, 500);

        popViewinfo = super.getLayoutInflater().inflate(R.layout.bubinfo, null);
        popViewinfo
                .setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until a stop or marker click fills and shows it.
        popViewinfo.setVisibility(View.GONE);
        ItemImage = (ImageView) popViewinfo.findViewById(R.id.ItemImage);
        // Here the close icon only hides the bubble; the click handlers in draw later replace this
        // listener with one that hides the map's info window.
        ItemImage.setOnClickListener(button_listener);
        // Creates the empty lists, so points is non-null but empty until a load adds to it, and
        // until then the play button shows its fewer-points toast.
        setMapView();

        // Logos.logo picks the header image; any value other than 0 or 1 leaves logoId at 0.
        int logoId = 0;
        switch (Logos.logo) {
            case 0:
                logoId = R.drawable.logo_lima;
                break;
            case 1:
                logoId = R.drawable.logo_qima;
                break;
        }
        ImageView img = (ImageView) findViewById(R.id.iv_logo);
        img.setImageResource(logoId);
    }

    /**
     * Handles three views by id: the back button, the bubble's close icon and the play button.
     */
    private OnClickListener button_listener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                Intent intent = new Intent();
                // Result code 97 is also what the back key sends from onKeyDown.
                rebackbaidu.this.setResult(97, intent);
                rebackbaidu.this.finish();
            } else if (v.getId() == R.id.ItemImage) {
                popViewinfo.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_rq_play) {
                // With no list, or fewer than two points, only a toast is shown and the play state
                // stays as it was.
                if (points == null) {
                    Toast.makeText(
                            rebackbaidu.this,
                            Bd_ApplicationUtil
                                    .getResourcesText(
                                            context,
                                            R.string.jzrebackbaidu_wsjqcxxz),
                            Toast.LENGTH_LONG).show();
                } else {
                    if ((points.size() == 0) || (points.size() == 1)) {
                        Toast.makeText(
                                rebackbaidu.this,
                               Bd_ApplicationUtil
                                        .getResourcesText(
                                                context,
                                                R.string.rebackbaidu_csjdnwgpssj),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (points != null) {
                            // Playback has finished: start again from the first point with play
                            // forced on; the handler redraws from point 0 on its next step.
                            if (pitem >= points.size()) {
                                pitem = 0;
                                if (isPlay == false) {
                                    isPlay = true;
                                }
                                btn_rq_play
                                        .setBackgroundResource(R.drawable.pausebutton);

                            } else {
                                // Mid-track: toggle play and show the icon for the next action,
                                // pause while playing and play while paused.
                                isPlay = (isPlay == true) ? false : true;
                                if (isPlay == true) {
                                    btn_rq_play
                                            .setBackgroundResource(R.drawable.pausebutton);
                                } else {
                                    btn_rq_play
                                            .setBackgroundResource(R.drawable.playbutton);
                                }
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * Only the first back-key event (repeat count 0) sets result 97 and finishes; every key event
     * is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            rebackbaidu.this.setResult(97, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    /**
     * Recenters on points.get(n) when n is 0 or 1, and after that only when the point has left a
     * box inset 60 px from each edge of the view, so the map does not jump on every step.
     * Coordinates are degrees times a million, so an E6 value of 39904200 becomes 39.9042 for
     * LatLng.
     */
    private void setMapCenter(int n) {
        if (n <= 1) {
            LatLng cenpt = new LatLng(
                    points.get(n).getLatitudeE6() / 1E6,
                    points.get(n).getLongitudeE6() / 1E6);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLng(cenpt));


        } else {
            // Pixels (60, 60) and (width - 60, height - 60) give the top-left and bottom-right
            // corners of the box; on a north-up map lat0 is its top edge, lat1 its bottom, lng0
            // its left and lng1 its right.
            LatLng ll = projection.fromScreenLocation(new Point(
                    60, 60));
            GeoPoint gp = new GeoPoint(ll.latitude,ll.longitude);
            int lat0 = gp.getLatitudeE6();
            int lng0 = gp.getLongitudeE6();
            ll = projection.fromScreenLocation(new Point(
                    mapView.getWidth() - 60, mapView.getHeight() - 60));
            GeoPoint gp1 = new GeoPoint(ll.latitude,ll.longitude);
            int lat1 = gp1.getLatitudeE6();
            int lng1 = gp1.getLongitudeE6();
            boolean isInvieMap = false;
            // Example: on a 1080 x 1920 view the box runs from pixel (60, 60) to (1020, 1860); a
            // point drawn at x = 1050 has a longitude above lng1, fails the test and the map
            // recenters on it. A point exactly on an edge also counts as outside.
            if ((points.get(n).getLatitudeE6() > lat1)
                    && (points.get(n).getLatitudeE6() < lat0)
                    && (points.get(n).getLongitudeE6() > lng0)
                    && (points.get(n).getLongitudeE6() < lng1)) {
                isInvieMap = true;
            }
            if (isInvieMap == false) {
                LatLng cenpt = new LatLng(
                        points.get(n).getLatitudeE6() / 1E6,
                        points.get(n).getLongitudeE6() / 1E6);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(cenpt));

            }

        }
    }

    /**
     * Same box test as setMapCenter, applied to jzpoints; the handler calls it only with 0, which
     * takes the first branch.
     */
    private void setMapCenterjz(int n) {
        if (n <= 1) {
            LatLng cenpt = new LatLng(
                    jzpoints.get(n).getLatitudeE6() / 1E6,
                    jzpoints.get(n).getLongitudeE6() / 1E6);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLng(cenpt));

        } else {
            LatLng ll = projection.fromScreenLocation(new Point(60, 60));
            GeoPoint gp = new GeoPoint(ll.latitude, ll.longitude);
            int lat0 = gp.getLatitudeE6();
            int lng0 = gp.getLongitudeE6();
            ll = projection.fromScreenLocation(new Point(
                    mapView.getWidth() - 60, mapView.getHeight() - 60));
            GeoPoint gp1 = new GeoPoint(ll.latitude, ll.longitude);
            int lat1 = gp1.getLatitudeE6();
            int lng1 = gp1.getLongitudeE6();
            boolean isInvieMap = false;
            if ((jzpoints.get(n).getLatitudeE6() > lat1)
                    && (jzpoints.get(n).getLatitudeE6() < lat0)
                    && (jzpoints.get(n).getLongitudeE6() > lng0)
                    && (jzpoints.get(n).getLongitudeE6() < lng1)) {
                isInvieMap = true;
            }
            if (isInvieMap == false) {
                LatLng cenpt = new LatLng(
                        jzpoints.get(n).getLatitudeE6() / 1E6,
                        jzpoints.get(n).getLongitudeE6() / 1E6);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(cenpt));
            }
        }
    }

    /**
     * Resets everything a load fills: both point lists (emptied, or created if null), all index
     * and text lists, jzpointsLL, stop views, map overlays and both MyOverlay references. pitem
     * returns to 0 and isPlay is set so that drawing starts as soon as data arrives.
     */
    private void setMapView() {
        mapView.setClickable(true);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        if (points != null) {
            points.clear();
        } else {
            points = new ArrayList<GeoPoint>();
        }
        if (jzpoints != null) {
            jzpoints.clear();
        } else {
            jzpoints = new ArrayList<GeoPoint>();
        }

        pitem = 0;
        datetimes.clear();
        jzdatetimes.clear();
        listpop.clear();
        jzlistpop.clear();
        jzpointsLL.clear();
        speed.clear();
        // Removes the map's overlays, including track lines, jz markers and the marker gpsMarker
        // refers to; the gpsMarker field itself keeps its value, which is why onActivityResult
        // sets isDrawAllPath.
        mBaiduMap.clear();
        // Stop views are removed from the MapView one by one before the list is emptied.
        if (viewsinmap.size() > 0) {
            for (int i = 0; i < viewsinmap.size(); i++) {
                mapView.removeView(viewsinmap.get(i));
            }

        }
        viewsinmap.clear();
        popViewinfo.setVisibility(View.GONE);
        myOverlayjz = null;
        myOverlaygps = null;
        isPlay = true;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Shifts the drawable's bounds left by half its intrinsic width and up by half its intrinsic
     * height. Example: a 40 x 60 drawable with bounds (0, 0, 40, 60) ends at (-20, -30, 20, 30),
     * centred on the origin.
     */
    protected Drawable boundCenterBottom(Drawable balloon) {

        int markerWidth = balloon.getIntrinsicWidth();
        int markerHeight = balloon.getIntrinsicHeight();
        Rect srcRect = balloon.getBounds();
        Rect destRect = srcRect;
        destRect.offset(-markerWidth / 2, -markerHeight / 2);
        balloon.setBounds(destRect);
        return balloon;

    }

    /**
     * Only RESULT_OK with a non-null Intent starts a load; any other result, including the range
     * activity being cancelled, goes to super and leaves the current map as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    if (!"".equals(data)) {
                        // Rebuilds the map reference if it is missing, with the same projection
                        // callback as onCreate.
                        if (mapView == null) {
                            mapView = (MapView) this
                                    .findViewById(R.id.mvmapview);
                            mBaiduMap = mapView.getMap();
                            mBaiduMap
                                    .setOnMapLoadedCallback(new OnMapLoadedCallback() {

                                        @Override
                                        public void onMapLoaded() {
                                            projection = mBaiduMap
                                                    .getProjection();
                                        }
                                    });
                        }
                        // If the extras bundle is missing, getString throws and the break leaves
                        // without touching the map.
                        try {
                            Bundle b = data.getExtras();
                            beg = b.getString("beg");
                            end = b.getString("end");
                        } catch (Exception ex) {
                            break;
                        }
                        // The map is reset before both loads begin, because both tasks refill the
                        // fields that setMapView empties.
                        setMapView();
                        // Set only after setMapView, so the first draw of the new load creates a
                        // fresh position marker.
                        isDrawAllPath = true;
                        // The leading 1 is the only operation the tasks handle. beg and end must
                        // read as yyyy-MM-dd HH:mm, because each task appends :00 before parsing
                        // them with yyyy-MM-dd HH:mm:ss.
                        new getDataTask().execute(1, beg, end);
                        new getDatajzTask().execute(1, beg, end);

                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        // The first call only sets isIni; later calls clear isStop so the handler acts on ticks
        // again. Playback stays paused, because onStop cleared isPlay and dropped the series.
        if (isIni == false) {
            isIni = true;
        } else {
            isStop = false;
        }
        super.onResume();
        // The Baidu MapView is given the activity's resume, pause and destroy calls, as its SDK
        // expects; the else branch rebuilds the map reference if it is missing.
        if (mapView != null) {
            mapView.onResume();
        } else {
            mapView = (MapView) this.findViewById(R.id.mvmapview);
            mBaiduMap = mapView.getMap();
            mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    projection = mBaiduMap.getProjection();
                }
            });
            setMapView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        } else {
            mapView = (MapView) this.findViewById(R.id.mvmapview);
            mBaiduMap = mapView.getMap();
            mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    projection = mBaiduMap.getProjection();
                }
            });
            setMapView();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before anything else, so no further ticks are posted to handler while the
        // activity and map are torn down.
        timer.cancel();
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        // Pauses playback and drops both series. points stays null until setMapView runs again,
        // which happens when a new range comes back from SettingMapTimeActivity; until then the
        // play button only shows its no-data toast.
        isStop = true;
        try {
            isPlay = false;
            pitem = 0;
            datetimes.clear();
            speed.clear();
            jzdatetimes.clear();
            if (points != null) {
                points = null;
            }
            if (jzpoints != null) {
                jzpoints = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item 0 reopens the range activity. Submenu 1 holds items 3, 4 and 5 in group 1, made
        // single-choice by setGroupCheckable, to pick the step rate; item 5 starts checked to
        // match the default delaymax of 3.
        menu
                .add(
                        Menu.NONE,
                        0,
                        0,
                        Bd_ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_qj))
                .setIcon(R.drawable.menu_batch_sit);
        SubMenu pu = menu.addSubMenu(Menu.NONE, 1, 1,
                Bd_ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sd)).setIcon(
                R.drawable.menu_batch_speed);
        pu.add(1, 3, 0, Bd_ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_ksbf)).setCheckable(true)
                .setChecked(false);
        pu.add(1, 4, 1, Bd_ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_zcbf)).setCheckable(true)
                .setChecked(false);
        pu.add(1, 5, 2, Bd_ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_msbf)).setCheckable(true)
                .setChecked(true);
        pu.setGroupCheckable(1, true, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items 3 to 5 only change delaymax; the handler uses the new value from its next tick.
        // true is returned for every id, marking the selection handled.
        final int item_id = item.getItemId();
        switch (item_id) {
            case 0:
                // A range chosen here goes through onActivityResult like the first one, which
                // resets the map and starts both loads again.
                final Intent intent = new Intent(this,
                        SettingMapTimeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case 2:
                finish();
            case 3:
                delaymax = 1;
                item.setChecked(true);
                break;
            case 4:
                delaymax = 2;
                item.setChecked(true);
                break;
            case 5:
                delaymax = 3;
                item.setChecked(true);
                break;
        }
        return true;
    }

    /**
     * Runs on the main thread, where the map and views may be changed. Each tick with what == 1
     * either takes one playback step over points or, with no track, redraws the jz markers.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks are ignored between onStop and the next onResume.
                    if (isStop == true) {
                        return;
                    }
                    if (isShowRate == true) {
                        hiddenRate++;
                        if (hiddenRate == 10) {
                            isShowRate = false;
                        }
                        if (hiddenRate > 100) {
                            hiddenRate = 100;
                        }
                    }
                    if (isPlay == true) {
                        // Example with delaymax 3: delay becomes 1 and 2 on two ticks that return
                        // here, reaches 3 on the third, is reset to 0 and a step follows, so one
                        // step per 1.5 s.
                        delay++;
                        if (delay < delaymax) {
                            return;
                        }
                        delay = 0;
                        // A non-empty track takes priority; the else branch draws the jz series
                        // only when there is no track, and otherwise the jz part of draw handles
                        // it on each step.
                        if ((points != null) && (points.size() > 0)) {
                            // All points drawn: show the reload icon and wait; the play button
                            // resets pitem to restart.
                            if (pitem >= points.size()) {
                                btn_rq_play
                                        .setBackgroundResource(R.drawable.runreloadbutton);
                                return;
                            }
                            btn_rq_play
                                    .setBackgroundResource(R.drawable.pausebutton);
                            // Recentered before drawing, using pitem as the index of the point
                            // about to be added.
                            setMapCenter(pitem);
                            List<GeoPoint> poly = new ArrayList<GeoPoint>();
                            double mdis = 0;
                            // The seek bar counts points drawn, so it shows pitem + 1 once point
                            // pitem is added.
                            sk_seekBar.setProgress(pitem + 1);
                            // Rebuilds the whole prefix 0..pitem and its length each step.
                            // Distance: each getDis result between neighbours is divided by 1000
                            // and summed; for example results 1500 and 700 give 1.5 + 0.7 = 2.2,
                            // shown as 2.2km.
                            for (int i = 0; i <= pitem; i++) {
                                poly.add(points.get(i));
                                double dnewlng = points.get(i).getLongitudeE6() / 1e6;
                                double dnewlat = points.get(i).getLatitudeE6() / 1e6;
                                double doldlng;
                                double doldlat;
                                if (i > 0) {
                                    doldlng = points.get(i - 1)
                                            .getLongitudeE6() / 1e6;
                                    doldlat = points.get(i - 1)
                                            .getLatitudeE6() / 1e6;
                                    mdis += Bd_ApplicationUtil.getDis(doldlng,
                                            doldlat, dnewlng, dnewlat) / 1000;
                                }
                            }
                            Tv_rq_lc
                                    .setText(Bd_ApplicationUtil.getResourcesText(
                                            context,
                                            R.string.jzrebackbaidu_lc)
                                            + String
                                            .format("%.1fkm",
                                                    mdis));
                            // Incremented before the draw; poly already holds the points up to the
                            // old value.
                            pitem++;
                            // A fresh MyOverlay over poly draws the track prefix and, in the same
                            // call, any new jz markers.
                            myOverlaygps = new MyOverlay(poly);
                            myOverlaygps.draw();

                        } else if ((jzpoints != null) && (jzpoints.size() > 0)) {
                            // A null myOverlayjz marks the first jz draw since setMapView; only
                            // then is the map centred on the first jz point. Both branches build a
                            // MyOverlay with no track list, so draw goes straight to the jz part.
                            if (myOverlayjz == null) {
                                myOverlayjz = new MyOverlay(null);
                                if ((points == null) || (points.size() == 0)) {
                                    setMapCenterjz(0);
                                }
                            } else {
                                myOverlayjz = new MyOverlay(null);
                            }
                            myOverlayjz.draw();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the timer's own thread, so it only posts a message; all drawing happens in handler
     * on the main thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * Latest MyOverlay of each handler branch; setMapView nulls both, and myOverlayjz being null
     * is what triggers centring on the jz series.
     */
    private MyOverlay myOverlaygps, myOverlayjz;

    /**
     * Works through mBaiduMap calls rather than a canvas. With a non-empty list it draws that list
     * as the track prefix (line, stop bubbles, position marker, labels); with null or an empty
     * list that part is skipped. The jz part runs on every call and adds only points not yet in
     * jzlistpop.
     */
    class MyOverlay extends Overlay {
        private List<GeoPoint> mypoints;

        public MyOverlay(List<GeoPoint> list) {
            mypoints = list;
        }

        public void draw() {

            // Filled with every point of mypoints, in degrees, for the track polyline.
            List<LatLng> llpoints = new ArrayList<LatLng>();
            if ((mypoints != null) && (mypoints.size() > 0)) {
                final Paint paint = new Paint();
                paint.setColor(Color.rgb(69, 139, 0));
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(5);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.BLACK);
                Path path = new Path();
                // Either branch of the 2 km distance test appends the same point, so llpoints
                // keeps every point in order.
                for (int i = 0; i < mypoints.size(); i++) {
                    if (i == 0) {
                        llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6() / 1e6, mypoints.get(i).getLongitudeE6() / 1e6));
                    } else {

                        double dnewlng = mypoints.get(i).getLongitudeE6() / 1e6;
                        double dnewlat = mypoints.get(i).getLatitudeE6() / 1e6;
                        double doldlng = mypoints.get(i - 1).getLongitudeE6() / 1e6;
                        double doldlat = mypoints.get(i - 1).getLatitudeE6() / 1e6;
                        if ((Bd_ApplicationUtil.getDis(doldlng, doldlat,
                                dnewlng, dnewlat) / 1000) > 2) {
                            llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6() / 1e6, mypoints.get(i).getLongitudeE6() / 1e6));
                        } else {
                            llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6() / 1e6, mypoints.get(i).getLongitudeE6() / 1e6));
                        }
                    }
                    // Parses the times of points i-1 and i; a gap over one hour (3,600,000 ms) at
                    // an index not yet in listpop becomes a stop bubble at point i. Indexes into
                    // datetimes match mypoints because mypoints is a prefix of points.
                    if (i > 0) {
                        String sbg = datetimes.get(i - 1);
                        String sed = datetimes.get(i);
                        ParsePosition pos1 = new ParsePosition(0);
                        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date dbeg = simpledateformat.parse(sbg, pos1);
                        ParsePosition pos2 = new ParsePosition(0);
                        Date ded = simpledateformat.parse(sed, pos2);
                        long ln = ded.getTime() - dbeg.getTime();
                        if ((ln > 1000 * 60 * 60)
                                && (listpop.indexOf(i) < 0)) {

                            listpop.add(i);
                            // Splits the gap into whole hours, minutes and seconds. Example: ln =
                            // 5,430,000 ms gives 5430 s, so nhour = 1, nminu = 1830 / 60 = 30 and
                            // nsec = 30.
                            int nhour = Math.round(ln / 1000 / 60 / 60);
                            int nminu = Math.round((ln / 1000) % 3600 / 60);
                            int nsec = Math.round((ln / 1000) % 60);
                            String sdis = Bd_ApplicationUtil
                                    .getResourcesText(context,
                                            R.string.jzrebackbaidu_tl)
                                    + String.valueOf(nhour)
                                    + Bd_ApplicationUtil
                                    .getResourcesText(context,
                                            R.string.jzrebackbaidu_xs)
                                    + String.valueOf(nminu)
                                    + Bd_ApplicationUtil
                                    .getResourcesText(context,
                                            R.string.jzrebackbaidu_f)
                                    + String.valueOf(nsec)
                                    + Bd_ApplicationUtil
                                    .getResourcesText(context,
                                            R.string.jzrebackbaidu_m);
                            // Each stop gets its own bubble view, tagged with a TStopinfo holding
                            // the point and its three texts; viewsinmap keeps it for removal by
                            // setMapView.
                            View stopView = getLayoutInflater().inflate(
                                    R.layout.bubpoint, null);
                            viewsinmap.add(stopView);
                            stopView
                                    .setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));

                            Bundle bd = new Bundle();
                            bd.putString("sdis", sdis);
                            bd.putString(
                                    "sjm",
                                    Bd_ApplicationUtil
                                            .getResourcesText(context,
                                                    R.string.rebackbaidu_sjm));
                            bd.putString("datetime", datetimes.get(i));
                            // The stop's bundle is also put on gpsMarker, so once the jz part
                            // below has set a marker click listener, clicking the position marker
                            // shows the latest stop's text.
                            if (gpsMarker != null) {
                                gpsMarker.setExtraInfo(bd);
                            }
                            TStopinfo stopinfo = new TStopinfo();
                            stopinfo.setPoint(mypoints.get(i));
                            stopinfo.setStayText(sdis);
                            stopinfo
                                    .setBeginText(Bd_ApplicationUtil
                                            .getResourcesText(
                                                    context,
                                                    R.string.jzrebackbaidu_ks)
                                            + sbg);

                            stopinfo
                                    .setEndText(Bd_ApplicationUtil
                                            .getResourcesText(
                                                    context,
                                                    R.string.jzrebackbaidu_js)
                                            + sed);

                            stopView.setTag(stopinfo);
                            stopView.setVisibility(View.VISIBLE);
                            // Reads the stop back from the view's tag, fills the shared bubble and
                            // shows it at the stop's position; the close icon is given a listener
                            // that hides the map's info window.
                            stopView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    TStopinfo stop = (TStopinfo) v.getTag();
                                    GeoPoint p = stop.getPoint();
                                    String stayText = stop.getStayText();
                                    String beginText = stop.getBeginText();
                                    String endText = stop.getEndText();

                                    TextView title = (TextView) popViewinfo
                                            .findViewById(R.id.map_bubbleTitle);
                                    title.setText(stayText);
                                    TextView map_bubblebg = (TextView) popViewinfo
                                            .findViewById(R.id.map_bubblebg);
                                    map_bubblebg.setText(beginText);
                                    TextView map_bubbleed = (TextView) popViewinfo
                                            .findViewById(R.id.map_bubbleed);
                                    map_bubbleed.setText(endText);
                                    ImageView ItemImage = (ImageView) popViewinfo
                                            .findViewById(R.id.ItemImage);
                                    ItemImage
                                            .setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    mBaiduMap
                                                            .hideInfoWindow();
                                                }
                                            });
                                    InfoWindow mInfoWindow = new InfoWindow(
                                            popViewinfo, new LatLng(p
                                            .getLatitudeE6() / 1e6,
                                            p.getLongitudeE6() / 1e6),
                                            -47);
                                    mBaiduMap.showInfoWindow(mInfoWindow);
                                    popViewinfo.setVisibility(View.VISIBLE);

                                }

                            });
                            // The stop bubble itself is shown in an info window anchored at point
                            // i with offset 0.
                            InfoWindow mInfoWindow = new InfoWindow(
                                    stopView, new LatLng(mypoints.get(i)
                                    .getLatitudeE6() / 1e6, mypoints
                                    .get(i).getLongitudeE6() / 1e6),
                                    0);
                            mBaiduMap.showInfoWindow(mInfoWindow);

                        }
                    }
                }
                // A line needs at least two points, so a one-point prefix adds none. A new
                // polyline for the whole prefix is added on each step.
                if(llpoints.size()>1) {
                    mBaiduMap.addOverlay(new PolylineOptions().width(6).color(
                            Color.rgb(0, 191, 255)).points(llpoints));
                }
                if ((mypoints != null) && (mypoints.size() > 0)) {
                    // No marker yet, or a reset flagged by isDrawAllPath: add a new marker at the
                    // newest point and clear the flag; otherwise just move the existing one.
                    if ((gpsMarker != null) && (isDrawAllPath == false)) {
                        gpsMarker
                                .setPosition(new LatLng(mypoints
                                        .get(mypoints.size() - 1)
                                        .getLatitudeE6() / 1e6,
                                        mypoints
                                                .get(mypoints.size() - 1)
                                                .getLongitudeE6() / 1e6));

                    } else {
                        isDrawAllPath = false;
                        OverlayOptions ooF = new MarkerOptions()
                                .position(
                                        new LatLng(mypoints.get(
                                                mypoints.size() - 1)
                                                .getLatitudeE6() / 1e6,
                                                mypoints.get(mypoints.size() - 1)
                                                        .getLongitudeE6() / 1e6))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.locicon))
                                .perspective(false).zIndex(7);
                        gpsMarker = (Marker) mBaiduMap.addOverlay(ooF);
                    }
                    Paint.FontMetrics fm = mPaint.getFontMetrics();
                    int i = (int) Math.ceil(fm.descent - fm.top);
                    // The range label reads the stored preferences, not the beg and end fields:
                    // textBegDate with '-' changed to '/', directly followed by textBegTime with
                    // no separator, then '-' and textEndTime.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
                    String sbgdate = prefs.getString("textBegDate",
                            "");
                    sbgdate = sbgdate.replace('-', '/');
                    String beg = sbgdate
                            + prefs.getString("textBegTime", "");
                    String end = prefs.getString("textEndTime", "");
                    Tv_rq_id.setText(fname);

                    Tv_rq_rq.setText(beg + "-" + end);
                    // Speed and time are those of the newest drawn point, at index size - 1 in the
                    // parallel lists.
                    Tv_rq_sd.setText(Bd_ApplicationUtil.getResourcesText(context,
                            R.string.jzrebackbaidu_sdm)
                            + speed.get(mypoints.size() - 1));
                    String sDate = datetimes.get(mypoints.size() - 1);
                    // Keeps the text from the first space on, so a yyyy-MM-dd HH:mm:ss value shows
                    // as its time with a leading space; text with no space, or a space at index 0,
                    // is shown whole.
                    int npos1 = sDate.indexOf(" ");
                    if (npos1 > 0) {
                        sDate = sDate.substring(npos1, sDate.length());
                    }
                    Tv_rq_time.setText(sDate);
                }

            }

            // For each jz point not yet drawn, adds a marker, a position for the line and its
            // index to jzlistpop, so each draw only adds points that arrived since the last one.
            if ((jzpoints != null) && (jzpoints.size() > 0)) {
                for (int i = 0; i < jzpoints.size(); i++) {
                    if (jzlistpop.indexOf(i) < 0) {
                            jzpointsLL.add(new LatLng(jzpoints.get(i).getLatitudeE6() / 1e6, jzpoints.get(i).getLongitudeE6() / 1e6));
                        jzlistpop.add(i);
                        String sdis = Bd_ApplicationUtil.getResourcesText(
                                context, R.string.rebackbaidu_jzdw);
                        OverlayOptions oojz = new MarkerOptions()
                                .position(
                                        new LatLng(jzpoints.get(i)
                                                .getLatitudeE6() / 1e6,
                                                jzpoints.get(i)
                                                        .getLongitudeE6() / 1e6))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.gray_01))
                                .perspective(false).zIndex(7);
                        Marker mMarker = (Marker) mBaiduMap.addOverlay(oojz);
                        Bundle bd = new Bundle();
                        bd.putString("sdis", sdis);
                        bd.putString("sjm", Bd_ApplicationUtil
                                .getResourcesText(context,
                                        R.string.rebackbaidu_sjm));
                        bd.putString("datetime", jzdatetimes.get(i));
                        mMarker.setExtraInfo(bd);
                        // Set again for each new marker; the listener reads the clicked marker's
                        // own bundle, so it serves every marker that carries one, gpsMarker
                        // included.
                        mBaiduMap
                                .setOnMarkerClickListener(new OnMarkerClickListener() {

                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        String titleText;
                                        String timeLabel;
                                        String datetime;
                                        // A marker whose bundle cannot be read leaves the click
                                        // unhandled by returning false.
                                        try {
                                            Bundle db = marker.getExtraInfo();
                                            titleText = db.getString("sdis");
                                            timeLabel = db.getString("sjm");
                                            datetime = db.getString("datetime");
                                        } catch (Exception ex) {
                                            return false;
                                        }
                                        TextView title = (TextView) popViewinfo
                                                .findViewById(R.id.map_bubbleTitle);
                                        title.setText(titleText);
                                        TextView map_bubblebg = (TextView) popViewinfo
                                                .findViewById(R.id.map_bubblebg);
                                        map_bubblebg.setText(timeLabel);
                                        TextView map_bubbleed = (TextView) popViewinfo
                                                .findViewById(R.id.map_bubbleed);
                                        map_bubbleed.setText(datetime);
                                        ImageView ItemImage = (ImageView) popViewinfo
                                                .findViewById(R.id.ItemImage);
                                        ItemImage
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        mBaiduMap
                                                                .hideInfoWindow();
                                                    }
                                                });
                                        // The shared bubble opens at the clicked marker's
                                        // position, offset by -47 as in the stop-bubble click.
                                        InfoWindow mInfoWindow = new InfoWindow(
                                                popViewinfo,
                                                marker.getPosition(),
                                                -47);
                                        mBaiduMap
                                                .showInfoWindow(mInfoWindow);
                                        popViewinfo
                                                .setVisibility(View.VISIBLE);
                                        return true;
                                    }

                                });
                    }
                }
                // Draws the line through all jz positions once there are at least two; the list is
                // emptied only by setMapView.
                if(jzpointsLL.size()>1) {
                    mBaiduMap.addOverlay(new PolylineOptions().width(5).color(
                            Color.rgb(69, 139, 0)).points(jzpointsLL));
                }
            }
        }
    }
    /**
     * Positions of jz points already given a marker, in the order they were added; setMapView
     * empties it together with jzlistpop.
     */
    List<LatLng> jzpointsLL = new ArrayList<LatLng>();
    /**
     * Loads the track for the range (1, beg, end). Progress codes: "0" passes the count from
     * getCount, used as the seek bar maximum; "1" passes the slice number and is not acted on
     * here; "2" hides the loading panel; "3" passes copies of the track. The panel goes after the
     * first slice that succeeds, so playback can start while later slices load.
     */
    private class getDataTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onProgressUpdate(Object... progress) {
            String sOper = (String) progress[0];
            if (sOper.equals("0")) {
                String sCount = (String) progress[1];
                int ncount = Integer.parseInt(sCount);
                sk_seekBar.setMax(ncount);
            } else if (sOper.equals("2")) {
                Rl_ms_bomup.setVisibility(View.GONE);
            } else if (sOper.equals("3") && points != null) {
                // "3" passes copies of the track loaded so far, so the handler only ever sees
                // lists of equal length that no other thread changes. A track dropped by onStop
                // stays dropped.
                points = (List<GeoPoint>) progress[1];
                datetimes = (List<String>) progress[2];
                speed = (List<String>) progress[3];
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Rl_ms_bomup.setVisibility(View.GONE);
                final Bd_TParams params = (Bd_TParams) result;
                if (!params.getFcode().equals("0")) {
                    Toast.makeText(rebackbaidu.this,
                            params.getFerr(), Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            Rl_ms_bomup.setVisibility(View.VISIBLE);

        }

        @Override
        protected Object doInBackground(Object... args) {
            final Bd_TParams params = new Bd_TParams();
            try {
                int nOper = (Integer) args[0];
                if (nOper == 1) {

                    String sbeg = (String) args[1];
                    sbeg += ":00";
                    String send = (String) args[2];
                    send += ":00";
                    // The track is loaded into this task's own lists; the screen gets copies of
                    // them through progress "3".
                    List<GeoPoint> points = new ArrayList<GeoPoint>();
                    List<String> datetimes = new ArrayList<String>();
                    List<String> speed = new ArrayList<String>();

                    // pos is reset to 0 so the second parse starts at the beginning of send; a
                    // string that does not match the pattern parses to null.
                    ParsePosition pos = new ParsePosition(0);
                    SimpleDateFormat simpledateformat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date dbeg = simpledateformat.parse(sbeg, pos);
                    pos.setIndex(0);
                    Date dend = simpledateformat.parse(send, pos);
                    params.setFcode("0");
                    int nCount = 0;
                    // Asks for the count at most twice: any value from 0 up ends the loop, a
                    // negative one is retried once.
                    for (int i = 0; i <= 1; i++) {
                        Bd_dataconnect getdata = new Bd_dataconnect();
                        nCount = getdata.getCount(fid, sbeg, send, context);
                        if (nCount >= 0) {
                            break;
                        }

                    }

                    // Positive count: load the range. Example: 08:00 to 09:10 gives slices
                    // 08:00-08:30 and 08:30-09:00 in full, then 09:30 passes the end and the last
                    // slice is 09:00-09:10. At most 48 half-hour slices are asked for, covering 24
                    // hours from the start; a range ending exactly on a slice boundary ends with
                    // an empty slice such as 09:00-09:00.
                    if (nCount > 0) {
                        Date datetempbeg, datetempend;
                        long lbeg, lend, lbt;
                        lbeg = dbeg.getTime();
                        lend = dend.getTime();
                        lbt = lbeg;
                        publishProgress("0", String.valueOf(nCount));
                        for (int i = 0; i < 48; i++) {
                            long lbtold = lbt;
                            lbt += (long) 30 * 60 * 1000;

                            publishProgress("1", String.valueOf(i));

                            // Slice fits inside the range: it runs from lbtold to lbt.
                            if (lbt <= lend) {
                                datetempbeg = new Date(lbtold);
                                datetempend = new Date(lbt);
                                String sdatetempbeg = simpledateformat
                                        .format(datetempbeg);
                                String sdatetempend = simpledateformat
                                        .format(datetempend);
                                Bd_GetLoc sliceResult = new Bd_GetLoc();
                                // Each slice is asked for at most twice: code "0" ends the tries
                                // and hides the panel, "1" tries again and "-1" gives up on this
                                // slice. Every try first passes its lists on as a "3" copy,
                                // whatever its code.
                                for (int j = 0; j <= 1; j++) {
                                    Bd_dataconnect getdata = new Bd_dataconnect();
                                    sliceResult = getdata.getData(fid, sdatetempbeg,
                                            sdatetempend, loc, points,
                                            datetimes, speed, context);
                                    // Every part of the result replaces the task's state, so the
                                    // next try and the next slice start from what this call
                                    // returned.
                                    loc = sliceResult.getLoc();
                                    points = sliceResult.getPoints();
                                    datetimes = sliceResult.getDatetimes();
                                    speed = sliceResult.getSpeed();
                                    publishProgress("3", new ArrayList<GeoPoint>(points), new ArrayList<String>(datetimes), new ArrayList<String>(speed));
                                    if (sliceResult.getFcode().equals("0")) {
                                        publishProgress("2", String.valueOf(i));
                                        break;
                                    } else if (sliceResult.getFcode()
                                            .equals("1")) {

                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {
                                        break;
                                    }
                                }
                                // A slice still at "1" after both tries ends the whole load with
                                // code "-1" and an error text; a "-1" slice is skipped and the
                                // next one is asked for.
                                if (!sliceResult.getFcode().equals("0")) {
                                    if (sliceResult.getFcode().equals("1")) {
                                        params
                                                .setFcode("-1");
                                        params
                                                .setFerr(Bd_ApplicationUtil
                                                        .getResourcesText(
                                                                context,
                                                                R.string.jzrebackbaidu_hqsjccqcs));
                                        return params;
                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {

                                    }
                                }

                            } else {
                                // Last, partial slice from lbtold to lend, with the same tries;
                                // codes "0", "1" and "-1" then end the loop, "1" with an error
                                // result.
                                datetempbeg = new Date(lbtold);
                                datetempend = new Date(lend);
                                String sdatetempbeg = simpledateformat
                                        .format(datetempbeg);
                                String sdatetempend = simpledateformat
                                        .format(datetempend);

                                Bd_GetLoc sliceResult = new Bd_GetLoc();
                                for (int j = 0; j <= 1; j++) {
                                    Bd_dataconnect getdata = new Bd_dataconnect();
                                    sliceResult = getdata.getData(fid, sdatetempbeg,
                                            sdatetempend, loc, points,
                                            datetimes, speed, context);
                                    loc = sliceResult.getLoc();
                                    points = sliceResult.getPoints();
                                    datetimes = sliceResult.getDatetimes();
                                    speed = sliceResult.getSpeed();
                                    publishProgress("3", new ArrayList<GeoPoint>(points), new ArrayList<String>(datetimes), new ArrayList<String>(speed));
                                    if (sliceResult.getFcode().equals("0")) {
                                        publishProgress("2", String.valueOf(i));
                                        break;
                                    } else if (sliceResult.getFcode()
                                            .equals("1")) {

                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {
                                        break;
                                    }

                                }
                                if (sliceResult.getFcode().equals("0")) {
                                    params.setFcode("0");
                                    publishProgress("2", String.valueOf(i));
                                    break;
                                } else if (sliceResult.getFcode().equals("1")) {
                                    params.setFcode("-1");
                                    params.setFerr(Bd_ApplicationUtil
                                            .getResourcesText(context,
                                                    R.string.jzrebackbaidu_hqsjccqcs));
                                    break;
                                } else if (sliceResult.getFcode().equals(
                                        "-1")) {

                                    break;
                                }
                            }
                        }
                        // Hides the panel once the loop ends, also when no slice returned "0".
                        publishProgress("2", "");
                    } else if (nCount == 0) {
                        // A count of 0 ends with code "1" and a message that onPostExecute toasts;
                        // a count of -1 gets code "-1" and an error text.
                        params.setFcode("1");
                        params
                                .setFerr(Bd_ApplicationUtil
                                        .getResourcesText(context,
                                                R.string.rebackbaidu_csjdnwgpssj));
                        return params;
                    } else if (nCount == -1) {
                        params.setFcode(String.valueOf(nCount));
                        params.setFerr(Bd_ApplicationUtil
                                .getResourcesText(context,
                                        R.string.jzrebackbaidu_hqsjccqcs));
                    }

                }
            } catch (Exception e) {
                // Any exception is printed and its message stored as the error text; the result
                // code keeps whatever value it had by then.
                e.printStackTrace();
                params.setFerr(e.getMessage());
            }
            return params;
        }
    }
    /**
     * Last range returned by SettingMapTimeActivity, passed to both tasks as yyyy-MM-dd HH:mm
     * text.
     */
    private String beg, end;

    /**
     * This is the same sliced loading as getDataTask, but for the jz point series (jzpoints and
     * jzdatetimes, without speed). It runs alongside getDataTask. Of its progress messages only
     * "3" is used, which passes copies of the jz points and times loaded so far.
     */
    private class getDatajzTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onProgressUpdate(Object... progress) {
            // The copy is taken unless onStop has set jzpoints to null.
            if (progress[0].equals("3") && jzpoints != null) {
                jzpoints = (List<GeoPoint>) progress[1];
                jzdatetimes = (List<String>) progress[2];
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Bd_TParams params = (Bd_TParams) result;

                // On code "0" the map view is invalidated; other codes show nothing, unlike
                // getDataTask.
                if (params.getFcode().equals("0")) {


                    mapView.invalidate();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... args) {
            // Same steps as getDataTask.doInBackground, using getjzCount and getjzData, with no
            // loc or speed, and a different message for a zero count.
            Bd_TParams params = new Bd_TParams();
            try {
                int nOper = (Integer) args[0];
                if (nOper == 1) {

                    String sbeg = (String) args[1];
                    sbeg += ":00";
                    String send = (String) args[2];
                    send += ":00";
                    // Loaded into this task's own lists, as in getDataTask.
                    List<GeoPoint> jzpoints = new ArrayList<GeoPoint>();
                    List<String> jzdatetimes = new ArrayList<String>();


                    ParsePosition pos = new ParsePosition(0);
                    SimpleDateFormat simpledateformat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date dbeg = simpledateformat.parse(sbeg, pos);
                    pos.setIndex(0);
                    Date dend = simpledateformat.parse(send, pos);
                    params.setFcode("0");
                    int nCount = 0;
                    // Count asked for at most twice, as in getDataTask.
                    for (int i = 0; i <= 1; i++) {
                        Bd_dataconnect getdata = new Bd_dataconnect();
                        nCount = getdata.getjzCount(fid, sbeg, send, context);
                        if (nCount >= 0) {
                            break;
                        }
                    }
                    if (nCount > 0) {
                        Date datetempbeg, datetempend;
                        long lbeg, lend, lbt;
                        lbeg = dbeg.getTime();
                        lend = dend.getTime();
                        lbt = lbeg;
                        publishProgress("0", String.valueOf(nCount));
                        // Up to 48 half-hour slices, the same slicing and per-slice tries as
                        // getDataTask.
                        for (int i = 0; i < 48; i++) {
                            long lbtold = lbt;
                            lbt += (long) 30 * 60 * 1000;

                            publishProgress("1", String.valueOf(i));

                            if (lbt <= lend) {
                                datetempbeg = new Date(lbtold);
                                datetempend = new Date(lbt);
                                String sdatetempbeg = simpledateformat
                                        .format(datetempbeg);
                                String sdatetempend = simpledateformat
                                        .format(datetempend);
                                Bd_GetLoc sliceResult = new Bd_GetLoc();
                                for (int j = 0; j <= 1; j++) {
                                    Bd_dataconnect getdata = new Bd_dataconnect();
                                    sliceResult = getdata.getjzData(fid,
                                            sdatetempbeg, sdatetempend,
                                            jzpoints, jzdatetimes, context);
                                    jzpoints = sliceResult.getPoints();
                                    jzdatetimes = sliceResult.getDatetimes();
                                    publishProgress("3", new ArrayList<GeoPoint>(jzpoints), new ArrayList<String>(jzdatetimes));
                                    if (sliceResult.getFcode().equals("0")) {
                                        publishProgress("2", String.valueOf(i));
                                        break;
                                    } else if (sliceResult.getFcode()
                                            .equals("1")) {

                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {
                                        break;
                                    }
                                }
                                // A slice still at "1" after both tries ends the load with code
                                // "-1"; a "-1" slice is skipped.
                                if (!sliceResult.getFcode().equals("0")) {
                                    if (sliceResult.getFcode().equals("1")) {
                                        params.setFcode("-1");
                                        params
                                                .setFerr(Bd_ApplicationUtil
                                                        .getResourcesText(
                                                                context,
                                                                R.string.jzrebackbaidu_hqsjccqcs));
                                        return params;
                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {

                                    }
                                }

                            } else {
                                datetempbeg = new Date(lbtold);
                                datetempend = new Date(lend);
                                String sdatetempbeg = simpledateformat
                                        .format(datetempbeg);
                                String sdatetempend = simpledateformat
                                        .format(datetempend);

                                Bd_GetLoc sliceResult = new Bd_GetLoc();
                                for (int j = 0; j <= 1; j++) {
                                    Bd_dataconnect getdata = new Bd_dataconnect();
                                    sliceResult = getdata.getjzData(fid,
                                            sdatetempbeg, sdatetempend,
                                            jzpoints, jzdatetimes, context);
                                    jzpoints = sliceResult.getPoints();
                                    jzdatetimes = sliceResult.getDatetimes();
                                    publishProgress("3", new ArrayList<GeoPoint>(jzpoints), new ArrayList<String>(jzdatetimes));
                                    // Same order as the other try loops: "0" ends the tries, "1"
                                    // tries again, "-1" gives up on the slice.
                                    if (sliceResult.getFcode().equals("0")) {
                                        publishProgress("2", String.valueOf(i));
                                        break;
                                    }
                                    if (sliceResult.getFcode().equals("1")) {

                                    } else if (sliceResult.getFcode().equals(
                                            "-1")) {
                                        break;
                                    }

                                }
                                // After the last, partial slice, codes "0", "1" and "-1" end the
                                // loop, "1" with an error result.
                                if (sliceResult.getFcode().equals("0")) {
                                    params.setFcode("0");
                                    publishProgress("2", String.valueOf(i));
                                    break;
                                } else if (sliceResult.getFcode().equals("1")) {
                                    params.setFcode("-1");
                                    params.setFerr(Bd_ApplicationUtil
                                            .getResourcesText(context,
                                                    R.string.jzrebackbaidu_hqsjccqcs));
                                    break;
                                } else if (sliceResult.getFcode().equals(
                                        "-1")) {
                                    break;
                                }
                            }
                        }
                        publishProgress("2", "");
                    } else if (nCount == 0) {
                        params.setFcode("1");
                        params
                                .setFerr(Bd_ApplicationUtil
                                        .getResourcesText(context,
                                                R.string.jzrebackbaidu_csjdnwsj));
                        return params;
                    } else if (nCount == -1) {
                        params.setFcode(String.valueOf(nCount));
                        params.setFerr(Bd_ApplicationUtil.getResourcesText(
                                context, R.string.jzrebackbaidu_hqsjccqcs));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                params.setFerr(e.getMessage());
            }
            return params;
        }

    }
}
