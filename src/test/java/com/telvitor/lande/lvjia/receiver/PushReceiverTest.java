/*
 * Sends push intents to the app the way the push SDK broadcasts them, then drains the main looper
 * so the receiver has run before anything is checked. Results are read back from several places:
 * alert rows in the `db` helper, acknowledgements collected in `PushManager.feedback`, posted
 * notifications by id, and the client id saved locally and on the server. `setUp` starts
 * `StandInServer`, empties the feedback list and seeds the login, device and alert values the
 * receiver reads. Each test then changes one piece of that state.
 */
package com.telvitor.lande.lvjia.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.db;
import com.igexin.sdk.PushManager;
import com.telvitor.lande.lvjia.R;
import com.zalmetec.sgt.AlertList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.GpsStandIn;
import standin.StandInServer;

/** Push messages as the push SDK broadcasts them to the app (action com.igexin.sdk.action.lvjia). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * JUnit makes a new instance per test, so both fields are fetched again for each test's
	 * application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		StandInServer.start();
		// `feedback` is static and survives between tests, so it is cleared here; otherwise the
		// equality and emptiness checks would see earlier acknowledgements.
		PushManager.feedback.clear();
		// what the GPS tab's login and the live map keep
		Bd_ApplicationUtil.setSPValue("LOGUSER", "13800138000", app);
		// `SBIDS` matches the `cid` in the alarm payload, and it is the key under which
		// `GpsStandIn.clientIds` is checked after a client id change.
		Bd_ApplicationUtil.setSPValue("SBIDS", "123456789", app);
		Bd_ApplicationUtil.setSPValue("ALERTID", "105", app);
	}

	/**
	 * The action code picks the kind of push: 10001 carries `payload` bytes and 10002 a `clientid`
	 * string. `taskid` and `messageid` come back in the acknowledgement as "task1 msg1 90001". Any
	 * value that is not a `byte[]` is cast to `String`, so other types throw `ClassCastException`.
	 */
	private void push(int action, String key, Object value) {
		Intent intent = new Intent("com.igexin.sdk.action.lvjia").putExtra("action", action).putExtra("taskid", "task1").putExtra("messageid", "msg1");
		if (value instanceof byte[])
			intent.putExtra(key, (byte[]) value);
		else
			intent.putExtra(key, (String) value);
		app.sendBroadcast(intent);
		// `sendBroadcast` only queues delivery; idling the main looper runs `onReceive` before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only `id` and `atype` vary; the device id, time and coordinates are fixed, so the
	 * notification text is predictable.
	 */
	private void alarm(int id, int atype) {
		push(10001, "payload", ("{\"type\":1,\"alarm\":{\"id\":" + id + ",\"cid\":\"123456789\",\"atype\":" + atype
				+ ",\"cretattime\":\"2024-03-05 11:00:00\",\"lat\":\"22.5394\",\"lng\":\"114.0476\",\"olat\":\"22.5394\",\"olng\":\"114.0476\","
				+ "\"blat\":\"22.5424\",\"blng\":\"114.0591\",\"spe\":\"0\"}}").getBytes());
	}

	/**
	 * Returns the cursor's row count for that alert id, which is 1 once the alarm is stored and 0
	 * otherwise. The cursor and the database are closed before returning.
	 */
	private int stored(int id) {
		db alerts = new db(app);
		alerts.open();
		Cursor c = alerts.fetchAlert(id);
		int count = c.getCount();
		c.close();
		alerts.close();
		return count;
	}

	private String sound(int raw) {
		return "android.resource://" + app.getPackageName() + "/" + raw;
	}

	@Test
	public void anAlarmIsStoredAcknowledgedAndNotifiedOpeningTheAlertList() {
		// As asserted, an `atype` 6 alarm posts notification id 4 with `R.raw.zdbj`, and an
		// `atype` 5 alarm posts id 3 with `R.raw.alert`.
		alarm(106, 6);
		assertEquals(1, stored(106));
		assertEquals(Arrays.asList("task1 msg1 90001"), PushManager.feedback);
		Notification shortAlarm = shadowOf(notifications).getNotification(4);
		assertEquals(sound(R.raw.zdbj), shortAlarm.sound.toString());
		Intent opens = shadowOf(shortAlarm.contentIntent).getSavedIntent();
		assertEquals(AlertList.class.getName(), opens.getComponent().getClassName());
		assertEquals("123456789", opens.getStringExtra("CID"));

		alarm(107, 5);
		Notification alarm = shadowOf(notifications).getNotification(3);
		assertEquals(sound(R.raw.alert), alarm.sound.toString());
		// The pattern alternates wait and vibrate times: no initial delay, then five 2000 ms
		// buzzes separated by 500 ms pauses.
		assertArrayEquals(new long[] { 0, 2000, 500, 2000, 500, 2000, 500, 2000, 500, 2000 }, alarm.vibrate);
		assertEquals("震动报警 2024-03-05 11:00:00 ", shadowOf(alarm).getContentText().toString());

		// switched off in the alarm settings: stored, not notified
		Bd_ApplicationUtil.setSPValue("SHORTALARM", "0", app);
		// Id 4 is cancelled first, so a null notification afterwards shows the new alarm posted
		// nothing rather than leaving the old one in place.
		notifications.cancel(4);
		alarm(108, 6);
		assertEquals(1, stored(108));
		assertNull(shadowOf(notifications).getNotification(4));
	}

	@Test
	public void aChangedClientIdIsSavedAndSentToTheServer() {
		push(10002, "clientid", "client-42");
		assertEquals("client-42", Bd_ApplicationUtil.getSPValue("CLIENTID", app));
		assertEquals("client-42", GpsStandIn.clientIds.get("123456789"));
	}

	@Test
	public void aPushForAUserWhoIsNotLoggedInIsDropped() {
		// An empty `LOGUSER` counts as logged out: nothing is stored, acknowledged or notified.
		Bd_ApplicationUtil.setSPValue("LOGUSER", "", app);
		alarm(108, 5);
		assertEquals(0, stored(108));
		assertFalse(PushManager.feedback.iterator().hasNext());
		assertNull(shadowOf(notifications).getNotification(3));
	}
}
