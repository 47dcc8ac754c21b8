package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void launcherShowsLoginRegisterTryAndImage() {
		Host.foreground(true);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(activity.getApplication() instanceof LocalApp);
		assertTrue(activity.findViewById(R.id.btn_welcome_login_login).isShown());
		assertTrue(activity.findViewById(R.id.btn_welcome_login_register).isShown());
		assertTrue(activity.findViewById(R.id.tv_welcome_try).isShown());
		assertTrue(activity.findViewById(R.id.iv_welcome_img).isShown());
	}
}
