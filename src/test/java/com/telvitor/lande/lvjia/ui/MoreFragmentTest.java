/*
 * Checks that each row on the main screen's More tab starts its screen, and that the product info
 * screen's scan button starts the barcode capture screen. It also holds two helpers that other UI
 * tests reuse. more taps a row and returns the intent it started. open installs the saved bike,
 * connects and binds it when asked, then builds the screen from that intent.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	/** Opens the More tab of the main screen and taps the row; gives the screen it starts. */
	static Intent more(MainActivity main, int row) {
		main.findViewById(R.id.ll_bottom_tab_more).performClick();
		// The looper is idled after the tab tap so the More fragment's rows exist before the row
		// is looked up.
		ShadowLooper.idleMainLooper();
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts the main screen (with a bound bike when bound) and from its More tab the row's screen. */
	static <T extends Activity> T open(Class<T> screen, int row, boolean bound) {
		// Bike.MAC is installed even when bound is false, so the opened screen always sees a saved
		// bike; it is just not connected.
		Bike.install(Bike.MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (bound) {
			Bike.connect();
			Bike.bind();
		}
		Intent intent = more(main, row);
		// Fails at once if the row started a different screen. The screen is then built from the
		// row's intent so it gets the extras the row put in.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void rowsOpenTheirScreens() {
		// No bike is saved, because none of these rows needs one to start its screen.
		Bike.install(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Account.opens(more(main, R.id.more_llay_user), UserInfoActivity.class));
		assertTrue(Account.opens(more(main, R.id.more_llay_ars), ArsActivity.class));
		assertTrue(Account.opens(more(main, R.id.more_llay_setting), SettingActivity.class));
		assertTrue(Account.opens(more(main, R.id.more_llay_product), CaptureActivity.class));
		// The help intent is kept so its url extra can be checked as well as its target.
		Intent help = more(main, R.id.more_llay_help);
		assertTrue(Account.opens(help, WebRootActivity.class));
		assertTrue(help.getStringExtra("url").startsWith("http://www.company.example/comcontent_detail3/"));
		assertEquals("http://www.company.example/news_list.html", more(main, R.id.more_llay_info).getStringExtra("url"));
	}

	@Test
	public void productInfoScans() {
		Bike.install(null);
		ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class).setup().get();
		product.findViewById(R.id.btn_scan_bar_code).performClick();
		assertTrue(Account.opens(shadowOf(product).getNextStartedActivity(), CaptureActivity.class));
	}
}
