/*
 * Drives Bd_map_view under Robolectric against StandInServer, where StandInServer.now picks which
 * tracker report and which latest alert the server answers with. open sets that time, builds and
 * sets up the activity, then idles the looper so the first position is drawn. Tests then move the
 * time and either run the activity's timer tasks task and task1 by hand or await a refresh. They
 * read the bubble, the overlay list, dialogs, toasts and notifications. tearDown destroys the
 * activity and clears the time so neither carries into the next test.
 */
package com.zalmetec.sgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import standin.StandInServer;

/** The live map of tracker 123456789 (Bd_map_view, opened by the GPS tab's drawer with CID and CNAME) against the stand-in GPS server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bd_map_viewTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can take the activity through pause, stop and destroy. A test that destroys
	 * the activity itself sets this to null.
	 */
	ActivityController<Bd_map_view> controller;
	Bd_map_view map;

	@Before
	public void setUp() {
		StandInServer.start();
		// AsyncTasks run at once; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Its timers keep running; stopped, it ignores their ticks.
		if (controller != null)
			controller.pause().stop().destroy();
		StandInServer.now = null;
	}

	/** Opens the map as the stand-in's time now is; laying it out loads it, and the first position shows. */
	void open(String now) throws Exception {
		// Set before the activity is built so that its first load already sees this time. Tests
		// pass null where the exact report does not matter.
		StandInServer.now = now;
		Intent intent = new Intent(app, Bd_map_view.class).putExtra("CID", "123456789").putExtra("CNAME", "电动车A");
		controller = Robolectric.buildActivity(Bd_map_view.class, intent).setup();
		map = controller.get();
		Host.shot(map.getWindow().getDecorView(), "gps_live_map_open");
		ShadowLooper.idleMainLooper();
	}

	String text(int id) {
		View v = map.popView.findViewById(id);
		// The bubble is searched first; ids such as Tv_rq_id and Tv_rq_sd fall back to the
		// activity's own layout.
		return ((TextView) (v != null ? v : map.findViewById(id))).getText().toString();
	}

	int image(int id) {
		// Returns the drawable resource the icon's background was created from, so status icons
		// compare as resource ids.
		return shadowOf(((ImageView) map.popView.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	List<Class<?>> overlays() {
		List<Class<?>> l = new ArrayList<Class<?>>();
		// The map keeps its overlays in a private list. The class of each overlay's private
		// options object tells marker, circle and polyline apart, in list order.
		for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(((MapView) map.findViewById(R.id.MV_rl)).getMap(), "overlays"))
			l.add(ReflectionHelpers.getField(o, "options").getClass());
		return l;
	}

	/** One tick of the 2 s alert timer: it asks for the latest alert and acts on the previous answer. */
	void alertTick() {
		// Runs the task on the test thread instead of waiting for the timer, and idling then
		// delivers what it posted.
		map.task1.run();
		ShadowLooper.idleMainLooper();
	}

	Notification notification(int id) {
		// Returns null when nothing with this id has been posted, or when it has been cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	Uri sound(int raw) {
		// Builds the android.resource URI of a raw resource, which is the form a notification's
		// sound is compared against.
		return Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
	}

	@Test
	public void refreshesMarkerTrailAndInfoWindowOnItsTimer() throws Exception {
		// Set before open, so the map's own timer refreshes soon enough for the next report to
		// show within the 5000 ms the await allows.
		Bd_ApplicationUtil.setSPValue("params_cartimer", "1", app);
		open("2024-03-05 08:25:00"); // report 08:24:05: GPS, 18 km/h, mains on, battery 5, GSM 72
		assertEquals("电动车A", text(R.id.Tv_rq_id));
		assertEquals("速度:18.0km/h", text(R.id.map_bubblespeed));
		assertEquals("2024-03-05 08:24", text(R.id.map_bubbledate));
		// Only the shape is matched, because the character after the colon is not fixed.
		assertTrue(text(R.id.map_bubbleStatus2).matches("状态:.防 通电"));
		assertEquals("广东省深圳市福田区莲花山公园,距离深圳图书馆:617米.", text(R.id.map_bubbleAdd));
		assertEquals(R.drawable.dling_5, image(R.id.DLstatus));
		assertEquals(R.drawable.gsm_3, image(R.id.GSMstatus));
		assertEquals(R.drawable.gpsdw, image(R.id.DWstatus));
		// The first report draws a marker and two circles, with no trail line yet.
		assertEquals(List.of(MarkerOptions.class, CircleOptions.class, CircleOptions.class), overlays());

		StandInServer.now = "2024-03-05 08:29:00"; // report 08:28:05, 20 km/h
		// Only the server time changes here, so the activity's own timer has to fetch the new
		// report.
		assertTrue(Bike.await(() -> text(R.id.map_bubblespeed).equals("速度:20.0km/h"), 5000));
		assertEquals("里程:0.3km", text(R.id.map_bubblelc));
		// With two positions, a polyline trail comes ahead of the marker and circles, and the
		// mileage shows 0.3 km between the two reports.
		assertEquals(List.of(PolylineOptions.class, MarkerOptions.class, CircleOptions.class, CircleOptions.class), overlays());
		Host.shot(map.getWindow().getDecorView(), "gps_live_map");
	}

	@Test
	public void reloadIntervalDialogAndSatelliteToggle() throws Exception {
		open(null);
		View loading = map.findViewById(R.id.Rl_bomup);
		map.findViewById(R.id.btn_reload).performClick();
		// The loading panel shows as soon as reload is clicked and hides once the reply is handled
		// on the main looper.
		assertEquals(View.VISIBLE, loading.getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loading.getVisibility());

		map.findViewById(R.id.iv_speed).performClick();
		// Choosing item 0 of the interval dialog changes the label shown in Tv_rq_sd.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("5秒后刷新", text(R.id.Tv_rq_sd));
		map.findViewById(R.id.iv_speed).performClick();
		assertEquals(7, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		// Item 6, the last of seven, switches refreshing off. The label is checked after the timer
		// task has run six times and the looper has idled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		for (int i = 0; i < 6; i++)
			map.task.run();
		ShadowLooper.idleMainLooper();
		assertEquals("未开启刷新", text(R.id.Tv_rq_sd));

		MapView mapView = (MapView) map.findViewById(R.id.MV_rl);
		int normal = ((ColorDrawable) mapView.getBackground()).getColor();
		// iv_mylocfocus toggles the map background between its normal color and 0xFF3A5A40, and
		// the second click restores the color saved above.
		map.findViewById(R.id.iv_mylocfocus).performClick();
		assertEquals(0xFF3A5A40, ((ColorDrawable) mapView.getBackground()).getColor());
		map.findViewById(R.id.iv_mylocfocus).performClick();
		assertEquals(normal, ((ColorDrawable) mapView.getBackground()).getColor());
	}

	@Test
	public void refreshSwitchedOffStaysOffAfterAReload() throws Exception {
		open(null);
		map.findViewById(R.id.iv_speed).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		// A reload followed by one timer run must not switch refreshing back on.
		map.findViewById(R.id.btn_reload).performClick();
		ShadowLooper.idleMainLooper();
		map.task.run();
		ShadowLooper.idleMainLooper();
		assertEquals("未开启刷新", text(R.id.Tv_rq_sd));
	}

	@Test
	public void closingTheMapCancelsBothTimers() throws Exception {
		open(null);
		// Destroying the activity cancels both java.util.Timer objects, so scheduling on either
		// one throws IllegalStateException. controller is cleared so tearDown does not destroy the
		// activity twice.
		controller.pause().stop().destroy();
		controller = null;
		assertThrows(IllegalStateException.class, () -> map.timer.schedule(new TimerTask() { public void run() {} }, 0));
		assertThrows(IllegalStateException.class, () -> map.timer1.schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void slidePanelSendsTheFourCommands() throws Exception {
		open(null);
		View panel = map.findViewById(R.id.slideArea);
		int[] buttons = { R.id.btn_lock, R.id.btn_unlock, R.id.btn_findcar, R.id.btn_start };
		String[] answers = { "设防成功", "撤防成功", "寻车指令已发送", "启动指令已发送" };
		for (int i = 0; i < buttons.length; i++) {
			// Each command hides the panel, so the slide button reopens it before every button.
			map.findViewById(R.id.slideButton).performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			map.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			// The toast puts the CNAME passed in the Intent in front of the server's answer.
			assertEquals("电动车A: " + answers[i], ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	@Test
	public void newerAlertNotifiesWithItsSoundAndOpensAlertList() throws Exception {
		open("2024-03-05 09:00:00"); // latest alert 102
		// Moving the time makes alert 103 the latest. Two ticks run so that one of them acts on
		// the 103 reply.
		StandInServer.now = "2024-03-05 09:40:00"; // alert 103: long alarm (7)
		alertTick();
		alertTick();
		// The id of the newest alert that was handled is saved in preferences under ALERTID.
		assertEquals("103", Bd_ApplicationUtil.getSPValue("ALERTID", app));
		// This alert posts notification id 3, with the alert sound and a vibration pattern of ten
		// entries.
		Notification n = notification(3);
		assertEquals(sound(R.raw.alert), n.sound);
		assertEquals(10, n.vibrate.length);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("车辆报警", shadowOf(dialog).getTitle());
		assertEquals("连续报警 2024-03-05 09:30:00 ", shadowOf(dialog).getMessage());
		// Confirming the dialog opens AlertList for the same CID and cancels notification 3.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(AlertList.class.getName(), list.getComponent().getClassName());
		assertEquals("123456789", list.getStringExtra("CID"));
		assertNull(notification(3));
	}

	@Test
	public void alertSwitchesByType() throws Exception {
		// All three type switches are turned off before open, so the first ticks suppress the
		// short alarm.
		for (String key : new String[] { "LONGALARM", "SHORTALARM", "CONTROLALARM" })
			Bd_ApplicationUtil.setSPValue(key, "0", app);
		open("2024-03-05 08:40:00"); // latest alert 101
		StandInServer.now = "2024-03-05 08:55:00"; // 102: short alarm (6), switched off
		alertTick();
		alertTick();
		assertNull(notification(4));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Bd_ApplicationUtil.setSPValue("SHORTALARM", "1", app); // the same alert passes again, now switched on
		// A single tick is enough here, because the previous reply it acts on is already held.
		alertTick();
		assertEquals(sound(R.raw.shortalarm), notification(4).sound);
		AlertDialog shortDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog, and notification 4 is cancelled as well.
		shortDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(notification(4));

		StandInServer.now = "2024-03-05 10:25:00"; // 104: controller offline (80), switched off
		alertTick();
		alertTick();
		// No dialog was created for 104, so the short alarm's dialog is still the latest.
		assertSame(shortDialog, ShadowAlertDialog.getLatestAlertDialog());
		StandInServer.now = "2024-03-05 10:45:00"; // 105: fence (91) alerts whatever the switches say
		alertTick();
		alertTick();
		// The fence alarm uses notification 3 and the alert sound, like the long alarm above.
		assertEquals(sound(R.raw.alert), notification(3).sound);
		assertEquals("电子围栏报警 2024-03-05 10:40:00 ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
