package com.telvitor.lande.lvjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device gives the app in the tests: its task in front (or another app's), and screenshots
 * of what it shows (written under target/, for looking at).
 */
public class Host {

	/**
	 * Static and shared by all tests, so a test that uses open() has to call closeAll().
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Puts the app's task in front, or another app's when inFront is false. */
	public static void foreground(boolean inFront) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the top activity's package counts here; "com.android.launcher" is simply a package
		// other than the app's.
		task.topActivity = new ComponentName(inFront ? context.getPackageName() : "com.android.launcher", "Top");
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/** Starts the screen as the system would; closeAll() ends it after the test. */
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller;
	}

	/** Ends the screens that open() started, which stops their timers. */
	public static void closeAll() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		screens.clear();
	}

	/** Idles the main looper until the condition holds, at most 5 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 250 polls of 20 ms give the 5 s limit; unlike Bike.await, this fails the test when the
		// limit is reached.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Lays the screen out at 480x800, as the window would, so lists have their rows and maps load. */
	public static void lay(Activity activity) {
		layout(activity.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
	}

	private static void layout(View root) {
		// EXACTLY forces the root to 480x800 whatever its content asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Lays the view out at 480x800 and writes it to target/NAME.png (needs GraphicsMode NATIVE). */
	public static void shot(View root, String name) throws Exception {
		layout(root);
		// Same size as the layout, so the whole window fits the image.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
