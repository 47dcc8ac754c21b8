/*
 * Runs the GPS tab and its login screen against StandInServer, which answers the app's HTTP calls.
 * AsyncTasks run inline, and their results are handed back on the main looper. openTab builds
 * MainActivity for a phone, switches tabs and waits for the first status refresh. openLoggedInTab
 * then also waits until the server has recorded this run's client id. Commands, status icons, the
 * login result and the drawer's rows are checked through toasts, SharedPreferences keys, started
 * intents and drawable ids. The server's parameters and clock outlive a test, so tests reset what
 * they change.
 */
package com.telvitor.lande.lvjia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;
import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.ui.GpsLoginActivity;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.zalmetec.sgt.Bd_map_view;
import com.zalmetec.sgt.Bd_setting;
import com.zalmetec.sgt.rebackbaidu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The GPS tab of MainActivity and GpsLoginActivity against the stand-in GPS server (tracker 123456789 of Bike.PHONE). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the window's size is Host.shot's, so the drawer slides in one frame of reference
public class GpsFragmentTest {
	/**
	 * Tracker id that the server ties to Bike.PHONE; login and automatic login are both expected
	 * to store it.
	 */
	static final String CID = "123456789";
	Context app = RuntimeEnvironment.getApplication();
	MainActivity main;
	GpsFragment gps;

	@Before
	public void setUp() {
		StandInServer.start();
		// Clears a time left by an earlier test; the icon test shows that the status the server
		// reports changes with this value.
		StandInServer.now = null;
		// AsyncTasks run at once; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** MainActivity of a (trial) user with this phone, switched to the GPS tab, once its first status refresh ran. */
	void openTab(String phone) {
		// Bike.install(null) clears the app's singletons and saves no MAC, so no Bluetooth link is
		// tried while the tab is tested.
		Bike.install(null);
		SharedPreferencesUtil spu = new SharedPreferencesUtil(app);
		spu.saveIsTryUser(true);
		spu.savePhonenumber(phone);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_bottom_tab_gps).performClick();
		ShadowLooper.idleMainLooper();
		gps = (GpsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		// The status icon has no background until the first refresh has answered, so a non-null
		// background means the tab is ready.
		assertTrue(Bike.await(() -> main.findViewById(R.id.equstate).getBackground() != null, 5000));
	}

	/** The tab of the tracker's owner after its automatic login (till saveClientID sent this run's push id). */
	void openLoggedInTab() {
		// A client id that is new on each run, so the wait below cannot be met by a value an
		// earlier test left in the server's map.
		String clientId = "client" + System.nanoTime();
		Bd_ApplicationUtil.setSPValue("CLIENTID", clientId, app);
		openTab(Bike.PHONE);
		assertTrue(Bike.await(() -> clientId.equals(clientIds().get(CID)), 5000));
	}

	static Map<?, ?> clientIds() {
		try {
			// Read by reflection from the server's static map of tracker id to the client id last
			// sent by saveClientID.
			return ReflectionHelpers.getStaticField(Class.forName("standin.GpsStandIn"), "clientIds");
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	String pref(String key) {
		return Bd_ApplicationUtil.getSPValue(key, app);
	}

	/** One status refresh as the 60 s timer does it. */
	void refreshStatus() {
		// Calls the same method the 60 s timer uses, so a test needs no timer wait.
		gps.setStatus();
		ShadowLooper.idleMainLooper();
	}

	int icon() {
		// Compares by resource id because the icon is set as the view's background, not as its
		// image drawable.
		return shadowOf(((ImageView) main.findViewById(R.id.equstate)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tabLogsInByTheUsersPhone() {
		// Sets ShortAlarm to 0 on the server, so the assertion on SHORTALARM shows that login
		// copies server parameters into preferences.
		new Bd_dataconnect().SetParameter(CID, "ShortAlarm", "0", app);
		openLoggedInTab();
		assertEquals(CID, pref("CID"));
		assertEquals(CID, pref("SBIDS"));
		assertEquals(CID, pref("LOGUSER"));
		assertEquals("1", pref("LONGALARM"));
		assertEquals("0", pref("SHORTALARM"));
		assertEquals("1", pref("CONTROLALARM"));
		// Puts ShortAlarm back to 1 so later tests see the server as before.
		new Bd_dataconnect().SetParameter(CID, "ShortAlarm", "1", app);
	}

	@Test
	public void commandWithNoCidOpensLoginWhichReturnsTheCid() throws Exception {
		// A phone that has no tracker, so the tab ends with an empty CID.
		openTab("13700000000");
		assertEquals("", pref("CID"));
		main.findViewById(R.id.bd_lock).performClick();
		// With no CID, a command opens GpsLoginActivity for a result instead of sending, and it
		// shows no toast.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GpsLoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertNull(ShadowToast.getLatestToast());

		// Built from the very intent MainActivity sent, so its result goes back the way the real
		// flow returns it.
		GpsLoginActivity login = Robolectric.buildActivity(GpsLoginActivity.class, request.intent).setup().get();
		((TextView) login.findViewById(R.id.login_edtId)).setText(Bike.PHONE);
		login.findViewById(R.id.login_btnLogin).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals(CID, result.getStringExtra("CID"));
		assertEquals(CID, pref("CID"));

		// Hands the login result back to MainActivity; after this, the same lock tap reaches the
		// server and toasts its answer.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		main.findViewById(R.id.bd_lock).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("电动车A: 设防成功", ShadowToast.getTextOfLatestToast());
		// the first drawer tap after the login names the tracker
		tapDrawerRow(0);
		assertEquals("电动车A", shadowOf(main).getNextStartedActivity().getStringExtra("CNAME"));
	}

	@Test
	public void commandAnswerToastsAfterTheTabIsLeft() {
		openLoggedInTab();
		main.findViewById(R.id.bd_lock).performClick();
		// Leaves for the more tab before the answer is processed; the toast must still show once
		// the looper runs.
		main.findViewById(R.id.ll_bottom_tab_more).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		assertEquals("电动车A: 设防成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoginToastsAndStays() {
		// Started with no intent and a phone without a tracker: login must toast, stay open and
		// save neither CID nor LOGUSER.
		GpsLoginActivity login = Robolectric.buildActivity(GpsLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_edtId)).setText("13700000000");
		login.findViewById(R.id.login_btnLogin).performClick();
		assertEquals("该手机号没有绑定设备", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", pref("CID"));
		assertEquals("", pref("LOGUSER"));
	}

	@Test
	public void statusIconShowsOnlineOrOfflineByFix() throws Exception {
		Bd_ApplicationUtil.setSPValue("CID", CID, app); // kept from an earlier login
		openLoggedInTab();
		// The state seen in the four checks: tracker CID gives gps_on with no time set and bs_on
		// with one; tracker 987654321 gives bs_off with none and gps_off with one.
		assertEquals(R.drawable.gps_on, icon());
		StandInServer.now = "2024-03-05 08:31:00";
		refreshStatus();
		assertEquals(R.drawable.bs_on, icon());
		StandInServer.now = null;
		refreshStatus();
		assertEquals(R.drawable.gps_on, icon());
		Host.shot(main.getWindow().getDecorView(), "gps_tab");
		// tracker 987654321 is offline
		Bd_ApplicationUtil.setSPValue("CID", "987654321", app);
		refreshStatus();
		assertEquals(R.drawable.bs_off, icon());
		StandInServer.now = "2024-03-05 14:12:00";
		refreshStatus();
		assertEquals(R.drawable.gps_off, icon());
	}

	@Test
	public void remoteCommandsToastTheServersAnswer() {
		openLoggedInTab();
		int[] buttons = { R.id.bd_lock, R.id.bd_unlock, R.id.bd_findcar, R.id.bd_start };
		String[] answers = { "设防成功", "撤防成功", "寻车指令已发送", "启动指令已发送" };
		// Each button's answer toast must be prefixed with the tracker's name and a colon.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("电动车A: " + answers[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Lets the drawer slide: it moves while drawn (computeScroll), in two frames, and settles on the looper. */
	void slideDrawer(String shot) throws Exception {
		// Each pass moves the looper clock by 1 s and draws through Host.shot, which overwrites
		// the same file, so only the last frame is kept.
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Host.shot(main.getWindow().getDecorView(), shot);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Opens the drawer by its button and taps its row i. */
	void tapDrawerRow(int i) throws Exception {
		// The drawer opens from the end side, which is why isDrawerOpen checks Gravity.END.
		main.findViewById(R.id.right2left).performClick();
		slideDrawer("gps_drawer");
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		// Uses the row's view, with i as both position and id, as a real tap would pass them.
		list.performItemClick(list.getChildAt(i), i, i);
		slideDrawer("gps_drawer_closed");
	}

	@Test
	public void drawerOpensLivePositionTrackAndSettings() throws Exception {
		Bd_ApplicationUtil.setSPValue("CID", CID, app); // kept from an earlier login
		openLoggedInTab();
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(4, list.getAdapter().getCount());
		// Row 2 has no screen; navigationWithoutTheMapAppToastsAndFetchesIt checks it, and the
		// loop skips it.
		Class<?>[] screens = { Bd_map_view.class, rebackbaidu.class, null, Bd_setting.class };
		for (int i : new int[] { 0, 1, 3 }) {
			tapDrawerRow(i);
			// Tapping a row must also close the drawer.
			assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(CID, intent.getStringExtra("CID"));
			if (i == 0) {
				// the first tap already names the tracker on the live map
				ActivityController<Bd_map_view> map = Robolectric.buildActivity(Bd_map_view.class, intent).setup();
				assertEquals("电动车A", ((TextView) map.get().findViewById(R.id.Tv_rq_id)).getText().toString());
				map.pause().stop().destroy();
			}
		}
		// Row 1's label is read from its laid-out child, which exists only after the drawer has
		// been drawn.
		assertEquals("历史轨迹", ((TextView) list.getChildAt(1).findViewById(R.id.right_info)).getText().toString());
	}

	@Test
	public void navigationWithoutTheMapAppToastsAndFetchesIt() throws Exception {
		openLoggedInTab();
		// With no map app installed, row 2 must toast, log once under BaiduMapNavigation, and
		// start no activity.
		tapDrawerRow(2);
		assertEquals("您尚未安装百度地图app或app版本过低，请安装！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowLog.getLogsForTag("BaiduMapNavigation").size());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
