/*
 * Checks the ExtraMenu screen: the action each button starts, back to MainMenu, the music and
 * sound toggles with their pictures, saved settings and MenuController state, and the closet's
 * dialog when external storage is not mounted.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtraMenuTest {

	/**
	 * Each call sets up a new menu, so the intent read is the one started by this click alone.
	 */
	private static String clickAndGetAction(int button) {
		ExtraMenu menu = Robolectric.setupActivity(ExtraMenu.class);
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity().getAction();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		// Storage is set mounted first, since the closet button only opens Armory when it is; the
		// last test shows the other case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("com.game.HellaUmbrella.LevelSelect", clickAndGetAction(R.id.playButton));
		assertEquals("com.game.HellaUmbrella.Armory", clickAndGetAction(R.id.closetButton));
		assertEquals("com.game.HellaUmbrella.SocialPage", clickAndGetAction(R.id.stepButton));
		assertEquals("com.game.HellaUmbrella.Medal", clickAndGetAction(R.id.medalButton));
		// The store button starts the game activity itself.
		assertEquals("com.game.HellaUmbrella.HellaUmbrella", clickAndGetAction(R.id.storeButton));
		ExtraMenu menu = Robolectric.setupActivity(ExtraMenu.class);
		menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void togglesFlipTheirPicturePersistAndReachMenuController() {
		ExtraMenu menu = Robolectric.setupActivity(ExtraMenu.class);
		// Pictures are compared by the drawable resource id Robolectric records for each button's
		// background.
		assertEquals(R.drawable.music_on, shadowOf(menu.findViewById(R.id.musicToggle).getBackground()).getCreatedFromResId());
		menu.findViewById(R.id.musicToggle).performClick();
		menu.findViewById(R.id.sfxToggle).performClick();
		assertEquals(R.drawable.music_off, shadowOf(menu.findViewById(R.id.musicToggle).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.sound_off, shadowOf(menu.findViewById(R.id.sfxToggle).getBackground()).getCreatedFromResId());
		assertFalse(MenuController.getMusicState());
		assertFalse(MenuController.getSfxState());
		// The music toggle is also written to the GameSettings preferences under musicState; the
		// default true in the read shows the false came from the click.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("GameSettings", Context.MODE_PRIVATE).getBoolean("musicState", true));
		// A new menu shows sound off, so its picture is rebuilt from the saved setting, and one
		// more click turns MenuController's sound back on.
		ExtraMenu again = Robolectric.setupActivity(ExtraMenu.class);
		assertEquals(R.drawable.sound_off, shadowOf(again.findViewById(R.id.sfxToggle).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.sfxToggle).performClick();
		assertTrue(MenuController.getSfxState());
	}

	@Test
	public void closetAsksForStorageWhenUnmounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ExtraMenu menu = Robolectric.setupActivity(ExtraMenu.class);
		menu.findViewById(R.id.closetButton).performClick();
		// When storage is unmounted no activity starts; a dialog is shown in its place.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
