/*
 * Feeds status frames with fault bits to a bound bike on the main screen, takes the `ArsActivity`
 * intent it starts and builds that screen. It then moves the main looper clock forward to step
 * through the tips, with the Choreographer paused. The tests check the shown tip name, count,
 * image and sound, the rows written to `ArsTipsHistoryDBManager`, the newest-first history list
 * and clearing it through a confirm dialog. The last test checks that a new fault is shown again
 * after the tips ended while the app was in the background.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.obj.ArsTips;
import com.telvitor.lande.lvjia.utils.AlarmUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** ARS fault tips and history (ArsActivity, opened by MainActivity on fault frames). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArsActivityTest {


	/** Status frame with ARS bits: [5] and [19] as given. */
	static byte[] faults(int data5, int data18, int data19) {
		// `data5`, `data18` and `data19` fill bytes 1, 14 and 15 of the frame payload, which the
		// tests call [5], [18] and [19]. The other payload bytes are fixed.
		return Bike.frame(0x30, 0, data5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, data18, data19);
	}

	/** Main screen with a bound bike; the fault frame opens the tips page. */
	private ArsActivity open(byte[] frame) {
		Bike.install(Bike.MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bike.connect();
		Bike.bind();
		Bike.receive(frame);
		// Robolectric only records the start, so the screen is built by hand from the same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArsActivity.class.getName(), intent.getComponent().getClassName());
		ArsActivity ars = Robolectric.buildActivity(ArsActivity.class, intent).setup().get();
		// the tips blink endlessly: from here frames come only as the clock is advanced
		ShadowChoreographer.setPaused(true);
		return ars;
	}

	private static String text(ArsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<ArsTips> history(ArsActivity a) {
		ArsTipsHistoryDBManager db = new ArsTipsHistoryDBManager(a);
		List<ArsTips> list = db.queryAll();
		db.close();
		return list;
	}

	@Test
	public void faultsShowInTurnWithTheirSound() throws Exception {
		// right signal ([5] bit 0) and GPS ([19] bit 0)
		byte[] frame = faults(0x01, 0, 0x01);
		ArsActivity a = open(frame);
		// Sending the same frame again delivers it to the now-running `ArsActivity`.
		Bike.receive(frame);
		// Two fault bits give two tips, and the first one is shown.
		assertEquals("2", text(a, R.id.tv_ars_breakdown_count));
		assertEquals("1", text(a, R.id.tv_ars_breakdown_current_num));
		assertEquals(a.getString(R.string.ars_tips_02_signal_right), text(a, R.id.tv_ars_tips_name));
		View tip = a.findViewById(R.id.iv_ars_tips_img);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(shadowOf(((android.widget.ImageView) tip).getDrawable()).getCreatedFromResId(), R.drawable.ars_tips_02_signal_right);
		// The `SoundPool` is read by reflection from the `AlarmUtil` singleton to learn which
		// sound resources were played.
		SoundPool pool = ReflectionHelpers.getField(AlarmUtil.getIntance(a), "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ars_tips_02_signal_right));
		// Each fault adds one history row.
		assertEquals(2, history(a).size());
		for (int i = 0; i < 50; i++) // the part fades in, frame by frame
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		Host.shot(a.getWindow().getDecorView(), "ars_tips");

		// with the ring setting the next fault rings the alarm
		new SharedPreferencesUtil(a).saveAlarmType(AlarmUtil.ALARM_RING);
		// 4.4 s brings up the second tip; another 5.2 s ends the sequence and hides the image.
		ShadowLooper.idleMainLooper(4400, TimeUnit.MILLISECONDS);
		assertEquals("2", text(a, R.id.tv_ars_breakdown_current_num));
		assertEquals(a.getString(R.string.ars_tips_11_gps), text(a, R.id.tv_ars_tips_name));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm));
		ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void historyListsNewestFirstAndClears() throws Exception {
		// ECU fault ([18] bit 3), later a GPS fault
		ArsActivity a = open(faults(0, 0x08, 0));
		Bike.receive(faults(0, 0x08, 0));
		// 6 s lets the single tip end before the next fault arrives.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// History times have one-second resolution. Without a real second between the faults both
		// rows could share a time, and the newest-first order would not be fixed.
		Thread.sleep(1100); // history dates are in (real) seconds
		Bike.receive(faults(0, 0, 0x01));
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

		// the tips have ended: frames may run freely again
		ShadowChoreographer.setPaused(false);
		((android.widget.RadioButton) a.findViewById(R.id.ars_radio_history)).setChecked(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = (ListView) a.findViewById(R.id.ars_list);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the later GPS fault comes before the controller fault.
		assertEquals(R.string.ars_tips_11_gps, ((ArsTips) list.getAdapter().getItem(0)).getArsTipsNameId());
		assertEquals(R.string.ars_tips_00_controller, ((ArsTips) list.getAdapter().getItem(1)).getArsTipsNameId());

		a.findViewById(R.id.ars_history_btn_clear).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ars_history_dialog_msg), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog empties both the list and the database.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, history(a).size());
	}

	@Test
	public void faultsShowAgainAfterTipsEndedInTheBackground() throws Exception {
		ArsActivity a = open(faults(0, 0x08, 0));
		Bike.receive(faults(0, 0x08, 0));
		// The tips run out while the app is in the background; the frame after returning must
		// still show the new GPS tip.
		Host.foreground(false);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Host.foreground(true);
		Bike.receive(faults(0, 0, 0x01));
		assertEquals(a.getString(R.string.ars_tips_11_gps), text(a, R.id.tv_ars_tips_name));
	}
}
