/*
 * Tests the SettingMapTimeActivity span picker and rebackbaidu track playback. pick() sets the
 * picker's date and time wheels through its popups, confirms, and returns the result intent.
 * open() starts playback with the screen's own Timer cancelled. span() answers the picker that
 * playback starts, and load() delivers that result, then waits with settle() for the server's
 * points. tick() then runs the playback task by hand, one timer step per call. settle() and
 * layOut() are package-private, and FenceTest uses them too.
 */
package com.zalmetec.sgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvitor.lande.lvjia.Host;
import com.zalmetec.sgt.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Time span picker and track playback (rebackbaidu) on the stand-in GPS server's day, 2024-03-05. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private rebackbaidu track;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.now = null;
	}

	/** Waits until the AsyncTasks started so far have run, then delivers their results; twice, for tasks their results start. */
	static void settle() throws InterruptedException {
		// Two rounds: a result delivered in the first round may start another task, and the second
		// round waits for that one and delivers its result.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown only runs after
			// every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			// Results are posted to the main looper, so idling it runs their onPostExecute.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Lays the screen out at 480x800, so that its map loads. */
	static void layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever the layout asks for. The map loads on its first
		// layout with a size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The map's loaded callback is posted to the main thread, so the looper is idled to run
		// it.
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and gives the content of the popup it shows. */
	private View popup(Activity a, int id) {
		a.findViewById(id).performClick();
		// The popup is taken from the application shadow as the latest one shown, so each click
		// must be read before the next.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void wheels(View popup, int first, int firstItem, int second, int secondItem) {
		((WheelView) popup.findViewById(first)).setCurrentItem(firstItem);
		((WheelView) popup.findViewById(second)).setCurrentItem(secondItem);
	}

	/** Picks 2024-3-d, the start and the end time on the picker's wheels and confirms. */
	private Intent pick(SettingMapTimeActivity p, int day, int bh, int bm, int eh, int em) {
		View w = popup(p, R.id.textBegDate);
		// Item 2024 - 1970 = 54 is 2024 if the year wheel starts at 1970. The month item 2 is
		// March, and the day item is day - 1, as both count from 0.
		wheels(w, R.id.year, 2024 - 1970, R.id.month, 2);
		((WheelView) w.findViewById(R.id.day)).setCurrentItem(day - 1);
		w.findViewById(R.id.submit).performClick();
		w = popup(p, R.id.textBegTime);
		wheels(w, R.id.hour, bh, R.id.minute, bm);
		w.findViewById(R.id.submit).performClick();
		w = popup(p, R.id.textEndTime);
		wheels(w, R.id.hour, eh, R.id.minute, em);
		w.findViewById(R.id.submit).performClick();
		p.findViewById(R.id.ButSetmaptime).performClick();
		assertTrue(p.isFinishing());
		// Confirming finishes the picker; its result intent carries the span as "beg" and "end".
		return shadowOf(p).getResultIntent();
	}

	/** Opens playback as the drawer's track item does; the test drives its 500 ms ticks itself. */
	private void open() throws Exception {
		Intent intent = new Intent(app, rebackbaidu.class).putExtra("CID", "123456789").putExtra("CNAME", "电动车A").putExtra("CIMEI", "868120000000001");
		track = Robolectric.buildActivity(rebackbaidu.class, intent).setup().get();
		// The screen's Timer is private, so reflection is used to cancel it; only tick() then
		// advances playback, which keeps the counts exact.
		Field timer = rebackbaidu.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(track)).cancel();
		layOut(track);
	}

	/** Answers the picker that playback started (on open or from the menu) with this span on 2024-3-5. */
	private void span(int bh, int bm, int eh, int em) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(track).getNextStartedActivityForResult();
		assertEquals(SettingMapTimeActivity.class.getName(), next.intent.getComponent().getClassName());
		SettingMapTimeActivity p = Robolectric.buildActivity(SettingMapTimeActivity.class, next.intent).setup().get();
		// next.intent is handed back with the result, so the screen matches it to its own request.
		load(next.intent, pick(p, 5, bh, bm, eh, em));
	}

	private void load(Intent request, Intent result) throws InterruptedException {
		shadowOf(track).receiveResult(request, Activity.RESULT_OK, result);
		settle();
	}

	private void tick(int n) {
		for (int i = 0; i < n; i++) {
			// The task posts its view updates to the main thread; idling after each run applies
			// them before the next tick.
			track.task.run();
			ShadowLooper.idleMainLooper();
		}
	}

	private int progress() {
		return ((SeekBar) track.findViewById(R.id.sk_seekBar)).getProgress();
	}

	/** Plays fast to the end of the loaded track. */
	private void playToEnd() {
		shadowOf(track).clickMenuItem(3);
		// i == 0 forces at least one tick, since a track played earlier still shows the reload
		// image. The loop stops at 100 ticks, and the assert then fails if the end was not
		// reached.
		for (int i = 0; i < 100 && (i == 0 || !shows(R.drawable.runreloadbutton)); i++)
			tick(1);
		assertTrue(shows(R.drawable.runreloadbutton));
	}

	private boolean shows(int drawable) {
		// Backgrounds are compared by constant state, since each getDrawable call returns a new
		// object.
		return track.findViewById(R.id.btn_rq_play).getBackground().getConstantState().equals(app.getDrawable(drawable).getConstantState());
	}

	private MapView map() {
		return (MapView) track.findViewById(R.id.mvmapview);
	}

	private static String bubble(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void pickerReturnsSpanFromWheelsAndCancelReturnsNothing() {
		SettingMapTimeActivity p = Robolectric.buildActivity(SettingMapTimeActivity.class).setup().get();
		Intent data = pick(p, 5, 8, 30, 10, 20);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("2024-3-5 08:30", data.getStringExtra("beg"));
		assertEquals("2024-3-5 10:20", data.getStringExtra("end"));
		// The saved date text keeps a trailing space; the next picker shows it trimmed.
		assertEquals("2024-3-5 ", PreferenceManager.getDefaultSharedPreferences(app).getString("textBegDate", ""));

		// The next picker starts from the saved span; a popup's cancel and the screen's cancel change nothing.
		SettingMapTimeActivity q = Robolectric.buildActivity(SettingMapTimeActivity.class).setup().get();
		// A new picker starts from the saved span, with the hour wheel already on item 8.
		assertEquals("2024-3-5", text(q, R.id.textBegDate));
		View w = popup(q, R.id.textBegTime);
		assertEquals(8, ((WheelView) w.findViewById(R.id.hour)).getCurrentItem());
		wheels(w, R.id.hour, 9, R.id.minute, 0);
		w.findViewById(R.id.cancel).performClick();
		assertEquals("08:30", text(q, R.id.textBegTime));
		q.findViewById(R.id.btroomcancel).performClick();
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
		assertNull(shadowOf(q).getResultIntent());
	}

	@Test
	public void playsPausesAndRestartsTrackWithStopAndBaseStations() throws Exception {
		open();
		span(8, 30, 10, 20);
		// Max 13: the span's last point is index 13, and playToEnd stops there.
		assertEquals(13, ((SeekBar) track.findViewById(R.id.sk_seekBar)).getMax());
		shadowOf(track).clickMenuItem(3); // fast: a point each tick
		tick(1);
		assertEquals(1, progress());
		assertEquals(" 08:34:05", text(track, R.id.Tv_rq_time));
		shadowOf(track).clickMenuItem(5); // slow: a point each third tick
		// At slow speed a point moves only every third tick, so two ticks leave progress at 1 and
		// the third gives 2.
		tick(2);
		assertEquals(1, progress());
		tick(1);
		assertEquals(2, progress());

		playToEnd();
		assertEquals(13, progress());
		assertEquals("电动车A", text(track, R.id.Tv_rq_id));
		assertEquals("2024/3/5 08:30-10:20", text(track, R.id.Tv_rq_rq));
		assertEquals("速度:22.0km/h", text(track, R.id.Tv_rq_sd));
		assertEquals(" 10:18:05", text(track, R.id.Tv_rq_time));
		assertTrue(text(track, R.id.Tv_rq_lc).matches("里程:[1-9]\\d*\\.\\dkm"));
		Host.shot(track.getWindow().getDecorView(), "track");

		// The stop of 1 h 22 min shows a bubble; tapping it shows its start and end, the close icon hides it.
		assertEquals(1, map().getChildCount());
		// Tapping the stop marker replaces it with the info bubble, still the map's only child.
		map().getChildAt(0).performClick();
		View info = map().getChildAt(0);
		assertEquals("停留:1小时22分0秒", bubble(info, R.id.map_bubbleTitle));
		assertEquals("开始:2024-03-05 08:48:05", bubble(info, R.id.map_bubblebg));
		assertEquals("结束:2024-03-05 10:10:05", bubble(info, R.id.map_bubbleed));
		info.findViewById(R.id.ItemImage).performClick();
		assertEquals(0, map().getChildCount());

		// A base-station point (m=c) is a marker; tapping it shows its time.
		android.graphics.Point p = map().getMap().getProjection().toScreenLocation(new LatLng(22.5525, 114.075));
		long t = SystemClock.uptimeMillis();
		// The tap lands 12 px above the point's projected location, on the marker drawn there.
		map().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 12, 0));
		map().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 12, 0));
		info = map().getChildAt(0);
		assertEquals("基站定位", bubble(info, R.id.map_bubbleTitle));
		assertEquals("2024-03-05 08:30:05", bubble(info, R.id.map_bubbleed));

		// Play restarts a finished track; play again pauses it.
		track.findViewById(R.id.btn_rq_play).performClick();
		// Play on a finished track starts over, so one fast tick gives progress 1.
		tick(1);
		assertEquals(1, progress());
		assertTrue(shows(R.drawable.pausebutton));
		track.findViewById(R.id.btn_rq_play).performClick();
		assertTrue(shows(R.drawable.playbutton));
		tick(3);
		assertEquals(1, progress());
	}

	@Test
	public void menuSpanGoesToServerAsPicked() throws Exception {
		open();
		span(8, 30, 10, 20);
		shadowOf(track).clickMenuItem(0);
		span(10, 30, 10, 50);
		// The count (m=hc) and the points (m=h) are of [10:30, 10:50): the report at 10:50:05 is past the end.
		assertEquals(10, ((SeekBar) track.findViewById(R.id.sk_seekBar)).getMax());
		shadowOf(track).clickMenuItem(3);
		tick(1);
		assertEquals(" 10:30:05", text(track, R.id.Tv_rq_time));
		playToEnd();
		assertEquals(10, progress());
		assertEquals(" 10:48:05", text(track, R.id.Tv_rq_time));
	}

	@Test
	public void longSpanIsLoadedIn48HalfHourSlicesOnly() throws Exception {
		open();
		Intent request = shadowOf(track).getNextStartedActivityForResult().intent;
		load(request, new Intent().putExtra("beg", "2024-3-4 10:00").putExtra("end", "2024-3-5 11:00"));
		// The count covers the whole span, the slices only its first 24 h, up to 2024-3-5 10:00.
		assertEquals(44, ((SeekBar) track.findViewById(R.id.sk_seekBar)).getMax());
		playToEnd();
		assertEquals(23, progress());
		assertEquals(" 08:48:05", text(track, R.id.Tv_rq_time));
		assertEquals("里程:3.7km", text(track, R.id.Tv_rq_lc));
	}

	@Test
	public void onlyGapsOverAnHourAreStops() throws Exception {
		open();
		// Neither gap is over an hour, so no stop marker is drawn.
		span(8, 0, 8, 50); // gaps of 2 and 6 minutes
		playToEnd();
		assertEquals(23, progress());
		assertEquals(0, map().getChildCount());
		shadowOf(track).clickMenuItem(0);
		span(8, 40, 10, 12); // 08:48:05 to 10:10:05
		playToEnd();
		assertEquals(1, map().getChildCount());
		map().getChildAt(0).performClick();
		assertEquals("停留:1小时22分0秒", bubble(map().getChildAt(0), R.id.map_bubbleTitle));
	}

	@Test
	public void closingPlaybackCancelsItsTimer() throws Exception {
		Intent intent = new Intent(app, rebackbaidu.class).putExtra("CID", "123456789");
		// Running the whole lifecycle to destroy must cancel the Timer; scheduling on it then
		// throws.
		track = Robolectric.buildActivity(rebackbaidu.class, intent).setup().pause().stop().destroy().get();
		Field timer = rebackbaidu.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Timer.schedule throws IllegalStateException once the Timer has been cancelled.
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(track)).schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void noDataOrFailedLoadToasts() throws Exception {
		open();
		span(12, 0, 13, 0);
		assertEquals(app.getString(R.string.rebackbaidu_csjdnwgpssj), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		track.findViewById(R.id.btn_rq_play).performClick();
		// With no points loaded, play only shows another toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		shadowOf(track).clickMenuItem(0);
		// With the server stopped, the load fails and shows the error toast instead of the no-data
		// one.
		StandInServer.stop();
		try {
			span(8, 0, 9, 0);
		} finally {
			// Restarted in finally so a failed assert does not leave the server down for later
			// tests.
			StandInServer.start();
		}
		assertEquals(app.getString(R.string.jzrebackbaidu_hqsjccqcs), ShadowToast.getTextOfLatestToast());
	}
}
