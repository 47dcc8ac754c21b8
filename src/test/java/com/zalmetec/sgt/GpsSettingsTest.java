/*
 * Checks the GPS settings screen, the screens it opens and the ones no visible path reaches, each
 * started with the tracker cid against StandInServer. setUp starts the server, puts Host in the
 * foreground and stores the cid as the login does. tearDown closes the screens Host opened and
 * clears the server's now field. Most tests click a view and read the started intent, the latest
 * toast or an image's resource id. The BD_MainActivity tests poll with await for its background
 * loads. Tests that change shared state, the static news URL or the tracker password, restore it
 * before they end.
 */
package com.zalmetec.sgt;

import static com.telvitor.lande.lvjia.Host.await;
import static com.telvitor.lande.lvjia.Host.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.telvitor.lande.lvjia.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TimerTask;

import standin.StandInServer;

/** The GPS settings and the GPS screens no visible path opens, against the stand-in GPS server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsSettingsTest {

	/**
	 * The cid the server knows; opens() also expects it as the CID extra of every screen the
	 * settings screen starts.
	 */
	private static final String CID = "123456789";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		// Host.foreground is set before any screen opens; tearDown's closeAll ends every screen
		// opened through Host.
		Host.foreground(true);
		// the GPS tab's login keeps the tracker's cid
		Bd_ApplicationUtil.setSPValue("CID", CID, app);
	}

	@After
	public void tearDown() {
		Host.closeAll();
		// Tests such as the empty-news one set now, and the field is static, so it is cleared
		// after each test.
		StandInServer.now = null;
	}

	private <T extends Activity> T start(Class<T> screen) {
		// Every screen gets the cid as a CID extra, the way Bd_setting passes it on.
		return Host.open(screen, new Intent(app, screen).putExtra("CID", CID)).get();
	}

	/** Clicks the view and gives the screen it starts, or null. */
	private static Intent click(Activity activity, int id) {
		// Only the newest started activity is taken, so each click must be read before the next
		// one.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void opens(Intent intent, Class<? extends Activity> screen) {
		// A null intent, meaning the click started nothing, fails here with a NullPointerException
		// rather than an assert.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(CID, intent.getStringExtra("CID"));
	}

	private static int image(Activity activity, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView was set from, which lets
		// the alarm switches be compared by id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsOpenTheUserInfoFenceAndAlerts() throws Exception {
		Bd_setting settings = start(Bd_setting.class);
		lay(settings);
		Host.shot(settings.getWindow().getDecorView(), "gpssettings");
		// The password and alarm entries are hidden on this screen; those screens are opened
		// directly in later tests.
		assertEquals(View.GONE, settings.findViewById(R.id.bd_newpsd).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.bd_alarm).getVisibility());
		opens(click(settings, R.id.bd_wl), wlbaidu.class);
		opens(click(settings, R.id.bd_navigation), AlertList.class);
		Intent info = click(settings, R.id.bd_info);
		opens(info, Bd_userinfo.class);

		// The user info screen is opened from the intent its row started, so it gets the same
		// extras.
		Bd_userinfo user = Host.open(Bd_userinfo.class, info).get();
		ListView rows = (ListView) user.findViewById(R.id.bd_setlist);
		// Row 0 shows the cid and row 1 the phone number the server holds for it; both are read
		// from each row map's "equname" key.
		assertEquals("123456789", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("equname"));
		assertEquals("13800138000", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("equname"));
	}

	@Test
	public void newsOpensTheFirstLinkOrToastsWhenThereIsNone() throws Exception {
		Bd_setting settings = start(Bd_setting.class);
		Intent link = click(settings, R.id.bd_getnews);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://gpsservice.example/news/1.html", link.getDataString());

		String url = Bd_ApplicationUtil.URL;
		// URL is a static field shared by every screen, so the old value is kept and put back in
		// finally. With this address the fetch fails, no link is started and the no-news toast
		// shows.
		Bd_ApplicationUtil.URL = "http://127.0.0.1:1/";
		try {
			assertNull(click(settings, R.id.bd_getnews));
			assertEquals("没有最新资讯", ShadowToast.getTextOfLatestToast());
		} finally {
			Bd_ApplicationUtil.URL = url;
		}
	}

	@Test
	public void anEmptyNewsListShowsNoneAndToasts() throws Exception {
		// This value of now makes the server answer with no news, so the list is empty and the
		// settings button only toasts.
		StandInServer.now = "2024-01-01 00:00:00";
		bd_getnews news = start(bd_getnews.class);
		assertEquals(0, ((ListView) news.findViewById(R.id.newslist)).getCount());
		assertNull(click(start(Bd_setting.class), R.id.bd_getnews));
		assertEquals("没有最新资讯", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsListOpensTheTappedLink() throws Exception {
		bd_getnews news = start(bd_getnews.class);
		ListView list = (ListView) news.findViewById(R.id.newslist);
		assertEquals(3, list.getCount());
		// The ListView has no child views until it is laid out, and getChildAt needs them.
		lay(news);
		assertEquals("电池保养小知识", ((TextView) list.getChildAt(1).findViewById(R.id.newsname)).getText().toString());
		// Position 1 is the second row; its link is the second item's.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent link = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://gpsservice.example/news/2.html", link.getDataString());
	}

	@Test
	public void alarmSettingReadsAndSetsTheSwitches() throws Exception {
		AlarmSetting alarms = start(AlarmSetting.class);
		assertEquals(R.drawable.alarm_on, image(alarms, R.id.bd_short));
		alarms.findViewById(R.id.bd_short).performClick();
		assertEquals(R.drawable.alarm_off, image(alarms, R.id.bd_short));
		// Switching off is saved at once as "0" under SHORTALARM, which is what a new screen reads
		// back.
		assertEquals("0", Bd_ApplicationUtil.getSPValue("SHORTALARM", app));

		// A fresh screen shows the saved state: short off, long still on.
		AlarmSetting again = start(AlarmSetting.class);
		assertEquals(R.drawable.alarm_off, image(again, R.id.bd_short));
		assertEquals(R.drawable.alarm_on, image(again, R.id.bd_long));
		again.findViewById(R.id.bd_short).performClick();
		assertEquals(R.drawable.alarm_on, image(again, R.id.bd_short));
	}

	private static String renew(Bd_renewpsd screen, String old, String neu, String again) {
		((EditText) screen.findViewById(R.id.re_oPwd)).setText(old);
		((EditText) screen.findViewById(R.id.re_nPwd)).setText(neu);
		((EditText) screen.findViewById(R.id.re_mPwd)).setText(again);
		// The screen answers with a toast for success, failure and mismatch alike, so the latest
		// toast is the result.
		screen.findViewById(R.id.re_change).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void renewPsdChangesTheTrackerPassword() throws Exception {
		Bd_renewpsd screen = start(Bd_renewpsd.class);
		assertEquals("密码修改成功！", renew(screen, "123456", "654321", "654321"));
		assertTrue(screen.isFinishing());
		// The server now holds 654321, so the old 123456 is refused.
		assertEquals("修改失败，原密码错误", renew(start(Bd_renewpsd.class), "123456", "111111", "111111"));
		// Setting the password back to 123456 leaves the server's state as other tests expect it.
		assertEquals("密码修改成功！", renew(start(Bd_renewpsd.class), "654321", "123456", "123456"));
	}

	@Test
	public void renewPsdRejectsAMismatchedNewPassword() throws Exception {
		Bd_renewpsd screen = start(Bd_renewpsd.class);
		assertEquals("两次密码输入不一致，请重新输入", renew(screen, "123456", "654321", "654322"));
		// A mismatch clears both new-password fields and keeps the screen open.
		assertEquals("", ((EditText) screen.findViewById(R.id.re_nPwd)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.re_mPwd)).getText().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void mainScreenShowsTheStatusSendsCommandsAndOpensTheDrawersScreens() throws Exception {
		// BD_MainActivity reads its cid from a "Cid" extra, not "CID".
		ActivityController<BD_MainActivity> controller = Host.open(BD_MainActivity.class, new Intent(app, BD_MainActivity.class).putExtra("Cid", CID));
		BD_MainActivity main = controller.get();
		// State and location are loaded in the background; await polls until the equipment state
		// is 1 and a location has arrived.
		await(() -> main.equstate == 1 && main.getloc != null);
		// The status image is checked after a pause and resume of the controller.
		controller.pause().resume();
		assertEquals(R.drawable.gps_on, shadowOf(main.equ_state.getBackground()).getCreatedFromResId());

		main.findViewById(R.id.bd_findcar).performClick();
		await(() -> "电动车A: 寻车指令已发送".equals(ShadowToast.getTextOfLatestToast()));

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer position 3 opens the settings screen with the cid.
		drawer.performItemClick(null, 3, 3);
		opens(shadowOf(main).getNextStartedActivity(), Bd_setting.class);
	}

	@Test
	public void mainScreenDrawerPassesNameAndImeiOnTheFirstTap() throws Exception {
		BD_MainActivity main = Host.open(BD_MainActivity.class, new Intent(app, BD_MainActivity.class).putExtra("Cid", CID)).get();
		// fimei is filled by a background load; until then, the drawer would have no IMEI to pass.
		await(() -> main.fimei != null);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		Intent track = shadowOf(main).getNextStartedActivity();
		assertEquals("电动车A", track.getStringExtra("CNAME"));
		assertEquals("868120000000001", track.getStringExtra("CIMEI"));
	}

	@Test
	public void mainScreenOpensTheInstalledMapAppAndCancelsItsTimerWhenClosed() throws Exception {
		ComponentName maps = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main");
		// The package manager is given a launcher activity for the map app, so the screen finds
		// the app installed and starts it by package from drawer position 2.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
		BD_MainActivity main = Host.open(BD_MainActivity.class, new Intent(app, BD_MainActivity.class).putExtra("Cid", CID)).get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		assertEquals(maps.getPackageName(), shadowOf(main).getNextStartedActivity().getPackage());

		Host.closeAll();
		// After the screen is closed, its Timer has been cancelled, and scheduling on a cancelled
		// Timer throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> main.timer.schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void templateScreenBuildsItsMenu() {
		com.elvivio.sgt.MainActivity screen = Host.open(com.elvivio.sgt.MainActivity.class, new Intent()).get();
		RoboMenu menu = new RoboMenu(screen);
		// Both calls must return true: the menu is built, and its first item is handled.
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertTrue(screen.onOptionsItemSelected(menu.getItem(0)));
	}
}
