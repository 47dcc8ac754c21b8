package com.telvitor.lande.lvjia.scratchown;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.Arithmetic;
import com.telvitor.lande.lvjia.view.ColorPickerView;
import com.telvitor.lande.lvjia.view.MySwitch;
import com.telvitor.lande.lvjia.dialog.TtcDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnScratchTest {

	static void png(View v, int w, int h, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0xFFFFFFFF);
		v.draw(c);
		FileOutputStream o = new FileOutputStream("/tmp/own_" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	@Test
	public void all() throws Exception {
		assertEquals("5d41402abc4b2a76b9719d911017c592", Arithmetic.md5("hello"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MySwitch s = new MySwitch(a, null);
		final List<Boolean> got = new ArrayList<Boolean>();
		s.setOnChangeListener(new MySwitch.OnChangeListener() {
			public void onChange(MySwitch sw, boolean c) { got.add(c); }
		});
		png(s, 150, 80, "switch_off");
		s.performClick();
		png(s, 150, 80, "switch_on");
		assertEquals("[true]", got.toString());
		ColorPickerView cp = new ColorPickerView(a, 400, 500, 3);
		final List<String> cols = new ArrayList<String>();
		cp.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			public void onTouchUp(int color, float angle) { cols.add("up " + Integer.toHexString(color) + " " + angle); }
			public void onTouchMove(int color, float angle) { cols.add(Integer.toHexString(color) + " " + angle); }
		});
		png(cp, 500, 400, "picker");
		for (int deg = 0; deg < 360; deg += 15) {
			double r = Math.toRadians(deg);
			float x = (float) (250 + 150 * Math.cos(r)), y = (float) (200 + 150 * Math.sin(r));
			cp.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		cp.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 50, 0));
		System.out.println("COLS " + cols);
		png(cp, 500, 400, "picker2");
		TtcDialog d = TtcDialog.getInstance(a, R.layout.listitem_device, -1);
		final List<Integer> clicks = new ArrayList<Integer>();
		d.putClickListenerToViewArray(new TtcDialog.DialogClickListener() {
			public void click(View v) { clicks.add(v.getId()); }
		}, R.id.device_name);
		d.show();
		assertTrue(d.isShowing());
		d.getView(R.id.device_name).performClick();
		assertFalse(d.isShowing());
		assertEquals(1, clicks.size());
	}

	@Test
	public void screens() throws Exception {
		android.content.Intent i = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.telvitor.lande.lvjia.ui.WebRootActivity.class).putExtra("url", "http://www.company.example/news_list.html");
		com.telvitor.lande.lvjia.ui.WebRootActivity w = Robolectric.buildActivity(com.telvitor.lande.lvjia.ui.WebRootActivity.class, i).create().get();
		android.webkit.WebView wv = (android.webkit.WebView) w.findViewById(R.id.webView);
		System.out.println("URL " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
		w.findViewById(R.id.btn_reload).performClick();
		System.out.println("RELOADED " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
		android.support.v4.app.FragmentActivity fa = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).create().start().get();
		com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager db = new com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager(fa);
		db.insert(new com.telvitor.lande.lvjia.obj.ArsTips(1, R.string.ars_history, 1000));
		db.close();
		android.widget.FrameLayout fl = new android.widget.FrameLayout(fa);
		fl.setId(12345);
		fa.setContentView(fl);
		com.telvitor.lande.lvjia.fragment.ArsHistoryFragment f = new com.telvitor.lande.lvjia.fragment.ArsHistoryFragment();
		fa.getSupportFragmentManager().beginTransaction().add(12345, f).commit();
		fa.getSupportFragmentManager().executePendingTransactions();
		android.widget.ListView lv = (android.widget.ListView) fa.findViewById(R.id.ars_list);
		assertEquals(1, lv.getAdapter().getCount());
		fa.findViewById(R.id.ars_history_btn_clear).performClick();
		android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(); assertEquals(0, lv.getAdapter().getCount()); System.out.println("CLEARED OK " + dlg.isShowing());
	}
}
