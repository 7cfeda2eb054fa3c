/*
 * Robolectric checks of the main menu: the play and extra buttons each finish the menu and start
 * one activity by action string, and the how-to button also swaps in a new GameEngine in the MENU
 * state. Back finishes the menu and starts nothing, and five screens must each have released the
 * latest wake lock once paused.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Builds a resumed menu, clicks the view with this id and returns the action of the activity
	 * it started; it fails first if the click left the menu running.
	 */
	private static String clickAndGetAction(int button) {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(button).performClick();
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity().getAction();
	}

	@Test
	public void playOpensArmory() {
		assertEquals("com.game.HellaUmbrella.Armory", clickAndGetAction(R.id.playButton));
	}

	@Test
	public void extraOpensExtraMenu() {
		assertEquals("com.game.HellaUmbrella.ExtraMenu", clickAndGetAction(R.id.extraButton));
	}

	@Test
	public void howToStartsTheGameOnANewEngine() {
		GameEngine before = GameEngine.instance();
		assertEquals("com.game.HellaUmbrella.HellaUmbrella", clickAndGetAction(R.id.howToButton));
		// assertNotSame compares references, so resetting the old engine in place would not pass.
		assertNotSame(before, GameEngine.instance());
		assertEquals(GameEngine.MENU, GameEngine.instance().getState());
	}

	@Test
	@Config(shadows = GameSurface.class)
	public void aPausedScreenHoldsNoWakeLock() {
		// Each screen is built through resume, then paused, and its simple name becomes the
		// failure message.
		for (Class<? extends Activity> screen : Arrays.asList(Intro.class, MainMenu.class, ExtraMenu.class, PedoMenu.class, HellaUmbrella.class)) {
			Robolectric.buildActivity(screen).setup().pause();
			assertFalse(screen.getSimpleName(), ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	@Test
	public void backFinishes() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		// The key-up goes straight to onKeyUp, with no dispatch through the window.
		menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
