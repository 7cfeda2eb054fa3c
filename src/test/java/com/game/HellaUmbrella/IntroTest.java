/*
 * Checks the Intro screen: after its timer it opens MainMenu and copies four licence files into
 * external storage; a touch opens MainMenu at once and only once; back finishes with no menu; and
 * on pause it pushes the settings saved in its preferences to MenuController, with defaults when
 * nothing is saved.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void timerOpensMainMenuAndCopiesLicences() {
		// The Android/data folder is made first; the licence files are then looked for in its
		// com.game.HellaUmbrella folder.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		Intro intro = Robolectric.setupActivity(Intro.class);
		// Nothing starts before the timer runs out.
		assertNull(shadowOf(intro).getNextStartedActivity());
		// Eleven seconds of looper time are run so the timer fires.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(intro).getNextStartedActivity().getAction());
		assertTrue(intro.isFinishing());
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.game.HellaUmbrella");
		// Each licence file must exist and be non-empty.
		for (String name : new String[] {"jbox2d", "facebook", "twitter4j", "signpost"})
			assertTrue(name, new File(dir, name + "-license.txt").length() > 0);
	}

	@Test
	public void touchOpensMainMenuAtOnceAndOnlyOnce() {
		Intro intro = Robolectric.setupActivity(Intro.class);
		long now = SystemClock.uptimeMillis();
		intro.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		intro.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(intro).getNextStartedActivity().getAction());
		// After the touch, the timer firing later starts nothing more.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void backClosesWithoutMenu() {
		Intro intro = Robolectric.setupActivity(Intro.class);
		assertTrue(intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		intro.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(intro.isFinishing());
		// After back, even the timer firing later starts no menu.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void settingsReachMenuControllerOnPause() {
		// sfxVol is not saved here, so it must come back at its default of 50.
		RuntimeEnvironment.getApplication().getSharedPreferences(Intro.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putInt("musicVol", 7).putBoolean("sfxState", false).putBoolean("pedoState", true)
				.putLong("stepNumber", 42).putLong("totalSteps", 5).commit();
		// The total is read before the activity starts, since MenuController keeps it across
		// tests.
		long total = MenuController.getTotalSteps();
		ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
		controller.pause();
		assertEquals(7, MenuController.getMusicVol());
		assertEquals(50, MenuController.getSfxVol());
		assertFalse(MenuController.getSfxState());
		assertTrue(MenuController.getMusicState());
		assertTrue(MenuController.getPedoState());
		assertEquals(42, MenuController.getStepNumber());
		assertTrue(MenuController.getVibratorState());
		// The saved total is added once, though the settings are pushed again on destroy.
		controller.stop().destroy();
		assertEquals(total + 5, MenuController.getTotalSteps());
	}

	@Test
	public void defaultsWhenNothingIsSaved() {
		// With empty preferences, pause leaves volumes at 50, music and sound on, the pedometer
		// off and the step count at 0.
		Robolectric.buildActivity(Intro.class).setup().pause();
		assertEquals(50, MenuController.getMusicVol());
		assertEquals(50, MenuController.getSfxVol());
		assertTrue(MenuController.getSfxState());
		assertTrue(MenuController.getMusicState());
		assertFalse(MenuController.getPedoState());
		assertEquals(0, MenuController.getStepNumber());
	}
}
