/*
 * Boots the app as a launcher tap would, for a look by hand rather than a check. StandInServer is
 * started first and the app is put in front. WelcomeActivity is then built from a MAIN/LAUNCHER
 * intent and its decor view is saved as target/start.png through Host.shot. Every shown, non-empty
 * TextView under that view is printed. The test has no assertions, so it fails only if a step
 * throws.
 */
package com.telvitor.lande.lvjia;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.lande.lvjia.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the program: the stand-in server, then the launcher screen as the system starts it (through
 * LocalApp), and writes target/start.png with the texts it shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// Makes the shadowed ActivityManager list the app's own package as the top task before the
		// screen starts.
		Host.foreground(true);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
		// Runs what setup() left posted on the main looper, so the screenshot and the printed
		// texts show the settled first state.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Host.shot(root, "start");
		System.out.println("Started " + activity.getApplication().getClass().getSimpleName() + " / " + activity.getClass().getSimpleName() + ", screenshot target/start.png");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is hidden, or has a hidden ancestor, fails isShown(), so its text is skipped
		// even though the walk still visits it.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
