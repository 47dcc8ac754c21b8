/*
 * Drives the wlbaidu fence screen end to end. open() reaches the screen from Bd_setting for a cid,
 * lays it out so its map loads, and waits for its server calls with TrackTest.settle(). The tests
 * then move the radius bar, flip the on/off box and click set or reset. They check the toast, the
 * restored bar and label, the map centre and the drawn circle. StandInServer keeps each cid's
 * fence from test to test, so cid 123456789 is set in each test before it is checked, and no test
 * gives 987654321 a fence.
 */
package com.zalmetec.sgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.telvitor.lande.lvjia.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

/** Electronic fence (wlbaidu) on the stand-in GPS server; its fences live as long as the server's class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FenceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Built by open(), or directly in the test that skips layout; every helper below reads views
	 * from it.
	 */
	private wlbaidu fence;

	@Before
	public void setUp() {
		StandInServer.start();
		// now is a static field that other test classes set; clearing it keeps an earlier test's
		// value from changing what the server answers here.
		StandInServer.now = null;
	}

	/** Opens the fence screen for the cid from the GPS settings, and waits for the fence to load with the map. */
	private void open(String cid) throws Exception {
		Bd_ApplicationUtil.setSPValue("CID", cid, app); // as the GPS login keeps it
		// The fence screen is started the way a user reaches it: by the settings screen's bd_wl
		// button, then built from the intent that click started.
		Bd_setting settings = Robolectric.buildActivity(Bd_setting.class, new Intent().putExtra("CID", cid)).setup().get();
		settings.findViewById(R.id.bd_wl).performClick();
		fence = Robolectric.buildActivity(wlbaidu.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Layout gives the map a size, which loads it; settle then waits for the fence query and
		// any task its result starts.
		TrackTest.layOut(fence);
		TrackTest.settle();
	}

	private CheckBox toggle() {
		return (CheckBox) fence.findViewById(R.id.gps_mCheckSwithcButton);
	}

	private SeekBar bar() {
		return (SeekBar) fence.findViewById(R.id.gps_seekBar);
	}

	private String radius() {
		return ((TextView) fence.findViewById(R.id.gps_tvMax)).getText().toString();
	}

	/** Switches the fence on or off with a tap when it is not so already. */
	private void switchTo(boolean on) {
		// A tap always flips the box, so tapping when it already matches would undo it; the assert
		// fails if a tap did not switch it.
		if (toggle().isChecked() != on)
			toggle().performClick();
		assertEquals(on, toggle().isChecked());
	}

	private void click(int id) throws Exception {
		fence.findViewById(id).performClick();
		// Set and disable go to the server on AsyncTasks, so the toast and reload are only seen
		// after settle.
		TrackTest.settle();
	}

	private String toast(String result) {
		// "set" picks the set-success string and any other word the disable one; both are prefixed
		// with "GPS".
		return "GPS" + app.getString(result.equals("set") ? R.string.wlbaidu_wlszcg : R.string.wlbaidu_wljycg);
	}

	/** The map's centre, rounded to 4 places. */
	private String centre() {
		MapView map = (MapView) fence.findViewById(R.id.MV_rl);
		// getProjection() stays null until the map has been laid out, so centre() only works after
		// open().
		LatLng c = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
		return String.format("%.4f,%.4f", c.latitude, c.longitude);
	}

	@Test
	public void setsRadiusRedrawsAndResets() throws Exception {
		open("123456789");
		switchTo(true);
		// The label shows progress plus 50 metres: 283 gives 333, 450 gives 500, 70 gives 120, 0
		// gives 50.
		bar().setProgress(283);
		assertEquals("333", radius());
		click(R.id.wl_set);
		assertEquals(toast("set"), ShadowToast.getTextOfLatestToast());
		// Reloaded: the fence is on, at the car's last position (Baidu 22.5424,114.0591), 333 m.
		assertTrue(toggle().isChecked());
		assertEquals("333", radius());
		assertEquals(283, bar().getProgress());
		assertEquals("22.5424,114.0591", centre());
		Host.shot(fence.getWindow().getDecorView(), "fence");

		bar().setProgress(450);
		assertEquals("500", radius());
		// Reset goes back to what the server holds, so the unsaved 500 is dropped for the saved
		// 333 at progress 283.
		click(R.id.wl_reset);
		assertEquals("333", radius());
		assertEquals(283, bar().getProgress());
	}

	@Test
	public void switchOnSetsFenceSwitchOffDisablesIt() throws Exception {
		// Same cid as the previous test, whose fence the server may still hold, so the fence is
		// set here before anything is checked.
		open("123456789");
		switchTo(true);
		bar().setProgress(70);
		click(R.id.wl_set);
		assertEquals(toast("set"), ShadowToast.getTextOfLatestToast());
		assertTrue(toggle().isChecked());

		switchTo(false);
		click(R.id.wl_set);
		assertEquals(toast("disable"), ShadowToast.getTextOfLatestToast());
		assertFalse(toggle().isChecked());
		assertEquals("120", radius());

		// Off with the fence already off sends nothing; on again sets it anew.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.wl_set);
		assertEquals(toasts, ShadowToast.shownToastCount());
		switchTo(true);
		click(R.id.wl_set);
		assertEquals(toast("set"), ShadowToast.getTextOfLatestToast());
		assertTrue(toggle().isChecked());
		assertEquals("120", radius());
	}

	@Test
	public void noFenceCentresOnCarAtFiftyMetres() throws Exception {
		// No test sets a fence for this cid, so the screen opens with the box off and the bar at
		// 0.
		open("987654321");
		assertFalse(toggle().isChecked());
		assertEquals("50", radius());
		assertEquals(0, bar().getProgress());
		// Without a fence, the map centres on the car's position as the server reports it.
		assertEquals("22.5534,114.0781", centre());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void circleIsDrawnWithTheRadiusInMetres() throws Exception {
		open("987654321");
		int radius = 0;
		// Reads BaiduMap's package-private overlays list by reflection. The last circle found sets
		// radius, and radius stays 0 if no circle was drawn.
		for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(((MapView) fence.findViewById(R.id.MV_rl)).getMap(), "overlays"))
			if (ReflectionHelpers.getField(o, "options") instanceof CircleOptions)
				radius = ReflectionHelpers.getField(ReflectionHelpers.getField(o, "options"), "radius");
		assertEquals(50, radius);
	}

	@Test
	public void radiusBarMovesBeforeTheMapHasLoaded() {
		// Built without layOut or settle, so the map never loads; moving the bar must still update
		// the label (100 gives 150).
		fence = Robolectric.buildActivity(wlbaidu.class, new Intent().putExtra("CID", "123456789")).setup().get();
		bar().setProgress(100);
		assertEquals("150", radius());
	}
}
