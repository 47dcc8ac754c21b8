/*
 * Exercises AlertList and AlertDetails under Robolectric against StandInServer. The list fetches a
 * tracker's alerts and shows them newest first, marks an alert read when it is opened, and deletes
 * rows by long press or through the options menu after a confirm dialog. Read state is kept in the
 * local db that the list fills, so isread and the db helpers check it directly. AlertDetails is
 * given the exact Intent the list started; its map bubble shows the alert, then an address that
 * arrives later, then the car's current position on request.
 */
package com.zalmetec.sgt;

import static com.telvitor.lande.lvjia.Host.await;
import static com.telvitor.lande.lvjia.Host.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvivio.sgt.db;
import com.telvitor.lande.lvjia.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The alert list and an alert's details, against the stand-in GPS server (tracker 123456789, alerts 101-105). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		Host.foreground(true);
	}

	@After
	public void tearDown() {
		Host.closeAll();
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		return Host.open(screen, intent).get();
	}

	private AlertList list(String cid, int rows) throws InterruptedException {
		AlertList list = start(AlertList.class, new Intent(app, AlertList.class).putExtra("CID", cid));
		// Alerts arrive asynchronously, so this waits until the adapter's rows reach the expected
		// count. lay(list) then runs before any row view is taken with getChildAt.
		await(() -> list.lv_note.listItems.size() == rows);
		lay(list);
		return list;
	}

	private static Object row(AlertList list, int position, String key) {
		return list.lv_note.listItems.get(position).get(key);
	}

	private static List<Object> ids(AlertList list) {
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < list.lv_note.listItems.size(); i++)
			ids.add(row(list, i, "id"));
		return ids;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the positive button, such as the delete
		// and its toast, finish before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private static int isread(int id) {
		db alerts = new db(RuntimeEnvironment.getApplication());
		alerts.open();
		android.database.Cursor c = alerts.fetchAlert(id);
		// -1 marks an alert that has no stored row, which sets it apart from the read value 1 the
		// tests expect.
		int read = c.moveToFirst() ? c.getInt(c.getColumnIndex("isread")) : -1;
		c.close();
		alerts.close();
		return read;
	}

	@Test
	public void listFetchesTheAlertsOpensOneAndDeletesOnLongPress() throws Exception {
		AlertList list = list("123456789", 5);
		Host.shot(list.getWindow().getDecorView(), "alertlist");
		// Ids come back as strings, ordered newest first from 105 down to 101.
		assertEquals(Arrays.asList("105", "104", "103", "102", "101"), ids(list));
		assertEquals("123456789", row(list, 0, "title"));
		assertEquals("2024-03-05 10:40:00", row(list, 0, "fdate"));
		assertEquals("电子围栏报警", row(list, 0, "fmsg"));
		assertEquals(R.drawable.msg_unread, row(list, 0, "image"));

		// Opening row 0 passes the alert's id as an int extra and writes isread = 1 for alert 105
		// in the db.
		list.lv_note.performItemClick(list.lv_note.getChildAt(0), 0, 0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(AlertDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(105, details.getIntExtra("id", 0));
		assertEquals(1, isread(105));

		// The listener is called directly on row 1, alert 104, which the confirm below removes
		// while 105 stays first.
		list.lv_note.getOnItemLongClickListener().onItemLongClick(list.lv_note, list.lv_note.getChildAt(1), 1, 1);
		assertEquals(app.getString(R.string.msg_sfqrsc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(app.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("105", "103", "102", "101"), ids(list));
	}

	@Test
	public void aDuplicateAlertIdKeepsItsReadState() throws Exception {
		AlertList list = list("123456789", 5);
		// Opening alert 104 and then reloading checks that a re-fetched alert keeps its stored
		// read state and does not come back unread.
		list.lv_note.performItemClick(list.lv_note.getChildAt(1), 1, 1);
		ListAdapter before = list.lv_note.getAdapter();
		list.findViewById(R.id.btn_reload).performClick();
		// The reload swaps in a new adapter, so waiting for a different adapter with five rows
		// avoids asserting on the old one.
		await(() -> list.lv_note.getAdapter() != before && list.lv_note.listItems.size() == 5);
		// Row 0, alert 105, was never opened in this test, so it stays unread.
		assertEquals(R.drawable.msg_unread, row(list, 0, "image"));
		assertEquals(R.drawable.msg_read, row(list, 1, "image"));
		assertEquals(1, isread(104));
	}

	@Test
	public void theMenuDeletesTheCheckedRows() throws Exception {
		AlertList list = list("123456789", 5);
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		lay(list);
		// Ticking rows 0 and 2 (alerts 105 and 103) and then choosing menu item 2 deletes just
		// those two.
		list.lv_note.getChildAt(0).findViewById(R.id.ItemSel).performClick();
		list.lv_note.getChildAt(2).findViewById(R.id.ItemSel).performClick();
		list.onOptionsItemSelected(menu.findItem(2));
		confirm();
		assertEquals(Arrays.asList("104", "102", "101"), ids(list));

		// Item 0 followed by item 1 leaves nothing checked, so delete shows the select-first toast
		// and all three rows remain.
		list.onOptionsItemSelected(menu.findItem(0));
		list.onOptionsItemSelected(menu.findItem(1));
		list.onOptionsItemSelected(menu.findItem(2));
		confirm();
		assertEquals(app.getString(R.string.msg_qxzscxx), ShadowToast.getTextOfLatestToast());
		assertEquals(3, ids(list).size());

		// Item 0 alone checks every row, so the delete that follows empties the list.
		list.onOptionsItemSelected(menu.findItem(0));
		list.onOptionsItemSelected(menu.findItem(2));
		confirm();
		assertEquals(0, ids(list).size());
	}

	@Test
	public void eachAlertTypeHasItsLabel() throws Exception {
		int[] types = { 1, 2, 3, 4, 5, 6, 7, 80, 91, 99, 100, 42 };
		db alerts = new db(app);
		alerts.open();
		// Ids count down from 12, so the first alert inserted has the highest id. Row i is
		// expected to carry the label for types[i], and the type 42 gets an empty label.
		for (int i = 0; i < types.length; i++)
			alerts.insertAlert(types.length - i, "111111111", "2024-03-05 08:00:00", "0", String.valueOf(types[i]), "22.5", "114.0", "22.5", "114.0", "22.5", "114.0");
		alerts.close();
		AlertList list = list("111111111", types.length);
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < types.length; i++)
			labels.add(row(list, i, "fmsg"));
		assertEquals(Arrays.asList("超速报警", "主电源欠压", "主电源断电", "位移报警", "震动报警", "非法拖动", "防盗报警", "离线报警", "电子围栏报警", "超级报警", "失窃报警", ""), labels);
	}

	@Test
	public void detailsShowTheAlertAndTheCarsCurrentPosition() throws Exception {
		AlertList list = list("123456789", 5);
		list.lv_note.performItemClick(list.lv_note.getChildAt(0), 0, 0);
		// Starting AlertDetails with the Intent the list issued gives it the id extra that opening
		// row 0 produced.
		AlertDetails details = start(AlertDetails.class, shadowOf(list).getNextStartedActivity());
		lay(details);
		Host.shot(details.getWindow().getDecorView(), "alertdetails");
		assertEquals("123456789", ((TextView) details.findViewById(R.id.Tv_rq_id)).getText().toString());
		View bubble = details.popView;
		// The info bubble is added as the map view's first child.
		assertEquals(bubble, ((com.baidu.mapapi.map.MapView) details.findViewById(R.id.MV_rl)).getChildAt(0));
		assertEquals("123456789:\n\r", text(bubble, R.id.map_bubbleTitle));
		assertEquals("速度:16 km/h", text(bubble, R.id.map_bubbleStatus));
		assertEquals("报警类别:电子围栏报警", text(bubble, R.id.map_bubbleStatus2));
		assertEquals("2024-03-05 10:40", text(bubble, R.id.map_bubbledate));
		// The address fills in later than the other fields, so the test waits for it.
		await(() -> text(bubble, R.id.map_bubbleAdd).equals("广东省深圳市福田区市民中心附近"));
		assertEquals("经纬度:22.54540,114.05480", text(bubble, R.id.map_bubblelc));

		RoboMenu menu = new RoboMenu(details);
		details.onCreateOptionsMenu(menu);
		// Menu item 0 asks for the car's current position, and the newer report replaces the
		// alert's status, speed and time in the bubble.
		details.onOptionsItemSelected(menu.findItem(0));
		await(() -> text(bubble, R.id.map_bubbleStatus).equals("GPS定位"));
		assertEquals("速度:0.0km/h", text(bubble, R.id.map_bubblespeed));
		assertEquals("2024-03-05 10:50", text(bubble, R.id.map_bubbledate));

		View map = details.findViewById(R.id.MV_rl);
		// Menu item 1 switches the map mode: its title changes to the other string and the map
		// background turns 0xFF3A5A40. A second press changes the title back.
		details.onOptionsItemSelected(menu.findItem(1));
		assertEquals(app.getString(R.string.carsruntimebaidu_dtms), menu.findItem(1).getTitle());
		assertEquals(0xFF3A5A40, ((ColorDrawable) map.getBackground()).getColor());
		details.onOptionsItemSelected(menu.findItem(1));
		assertEquals(app.getString(R.string.carsruntimebaidu_wxms), menu.findItem(1).getTitle());
	}

	@Test
	public void detailsOpenWithoutWaitingForTheAddress() throws Exception {
		AlertList list = list("123456789", 5);
		list.lv_note.performItemClick(list.lv_note.getChildAt(0), 0, 0);
		AlertDetails details;
		// While this lock is held, start must return with the alert's fields already shown, so
		// creating AlertDetails does not wait on the address reply.
		synchronized (StandInServer.class) { // the server answers nothing meanwhile
			details = start(AlertDetails.class, shadowOf(list).getNextStartedActivity());
			assertEquals("速度:16 km/h", text(details.popView, R.id.map_bubbleStatus));
		}
		// Once the lock is released, the pending address request completes.
		await(() -> text(details.popView, R.id.map_bubbleAdd).equals("广东省深圳市福田区市民中心附近"));
	}

	@Test
	public void alertIdsAreStoredAndReadNewestFirst() {
		db ids = new db(app);
		ids.open();
		// insertalertid returns a positive row id when the insert succeeds.
		assertTrue(ids.insertalertid(105) > 0);
		ids.insertalertid(106);
		android.database.Cursor c = ids.fetchAid();
		// getInt is called without moveToFirst, so the cursor from fetchAid is expected to be on
		// its first row already, and that row holds 106, the id inserted last.
		assertEquals(106, c.getInt(c.getColumnIndex("aid")));
		c.close();
		ids.close();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
