/*
 * Starts the app from its launcher entry the way a device would. The launcher intent is resolved
 * to an activity class and that activity is set up. The main looper is advanced eleven seconds so
 * a delayed start can fire. The next activity the intro started is then launched the same way, and
 * its name and button labels are printed.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity, its timer, then the screen it asked for. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity intro = launch(main);
		// Eleven seconds of looper time: a delayed start must come due by then, or there is no
		// next intent to launch.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		Activity next = launch(shadowOf(intro).getNextStartedActivity());
		System.out.println("Showing: " + next.getClass().getSimpleName());
		printButtons(next.getWindow().getDecorView());
	}

	private static Activity launch(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// The resolved activity's class name is loaded by reflection, so the test follows whatever
		// the manifest declares as launcher.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Walks the view tree depth first and prints each Button's text in layout order.
	 */
	private static void printButtons(View view) {
		if (view instanceof Button)
			System.out.println("Button: " + ((Button) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printButtons(((ViewGroup) view).getChildAt(i));
	}
}
