/*
 * Follows ExtraMenu's store button into the game activity and checks it runs in credits mode on
 * the CREDITS level. The GameSurface shadow and GameRun give the game a display so its loop runs;
 * the test waits for the player to land, taps the screen, and checks the player neither jumps nor
 * leaves the floor.
 */
package com.game.HellaUmbrella;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class CreditsTest {

	@Test
	public void theStoreButtonPlaysTheCreditsAndTouchesAreIgnored() throws Exception {
		ExtraMenu menu = Robolectric.setupActivity(ExtraMenu.class);
		menu.findViewById(R.id.storeButton).performClick();
		// GameRun starts the game activity from the intent ExtraMenu queued and creates its
		// surface.
		GameRun game = new GameRun(shadowOf(menu).getNextStartedActivity());
		try {
			GameRun.await("the credits", 10000, () -> GameEngine.instance().isInit());
			GameEngine engine = GameEngine.instance();
			assertTrue(engine.isCredits());
			assertEquals("CREDITS", engine.getLevel().getUID());
			Player player = engine.getPlayer();
			// Landing is taken as the feet passing 13 rows of 32 px, that is y 416; the half
			// second after lets the player settle.
			GameRun.await("the landing", 10000, () -> player.getY() > 13 * 32);
			Thread.sleep(500);
			long t = SystemClock.uptimeMillis();
			game.activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 100, 0));
			game.activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 700, 100, 0));
			Thread.sleep(1000);
			assertFalse(player.isJumping());
			// The feet must rest at 14 times 32, y 448, within 4 px, a second after the tap.
			assertEquals(14 * 32, player.getY(), 4);
		} finally {
			// In finally so the game is ended even when an assertion above fails.
			game.stop();
		}
	}
}
