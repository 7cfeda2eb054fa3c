/*
 * Tests the win screen reached by finishing the Pineapple stage. The intent the game started for
 * WinState is used to build the screen by hand. Its counts and each button's target activity are
 * then checked. A replay is also run while the won game is stopped, to check the new run starts
 * cleanly and no thread throws.
 */
package com.game.HellaUmbrella;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class WinStateTest {

	/**
	 * Builds a fresh WinState from the same win intent, since the level select click finishes the
	 * screen it was made on.
	 */
	private static WinState open(Intent win) {
		return Robolectric.buildActivity(WinState.class, win).setup().get();
	}

	@Test
	public void showsWhatWasCollectedAndItsButtonsLeave() throws Exception {
		GameRun game = GameRun.stage("stages/Level 1 - Pineapple.xml");
		try {
			Intent win = game.started("com.game.HellaUmbrella.WinState", 40000);
			assertTrue(Milestones.get("Pineapple Express").alreadyAwarded());
			WinState state = open(win);
			// No title bar above the win screen.
			int[] at = new int[2];
			state.findViewById(android.R.id.content).getLocationOnScreen(at);
			// A content top at y 0 means nothing is drawn above it.
			assertEquals(0, at[1]);
			// Pineapple holds one drop and one hat, and both were collected.
			assertEquals("1 / 1", ((TextView) state.findViewById(R.id.winDrop)).getText().toString());
			assertEquals("1 / 1", ((TextView) state.findViewById(R.id.winHat)).getText().toString());
			state.findViewById(R.id.levelselectbutton).performClick();
			assertTrue(state.isFinishing());
			assertTrue(game.activity.isFinishing());
			assertEquals("com.game.HellaUmbrella.LevelSelect", shadowOf(state).getNextStartedActivity().getAction());
			state = open(win);
			state.findViewById(R.id.winMainMenu).performClick();
			assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(state).getNextStartedActivity().getAction());
			state = open(win);
			state.findViewById(R.id.winReplay).performClick();
			assertEquals("com.game.HellaUmbrella.HellaUmbrella", shadowOf(state).getNextStartedActivity().getAction());
			// Replay leaves the engine with no level.
			assertNull(GameEngine.instance().getLevel());
		} finally {
			game.stop();
		}
	}

	@Test
	public void replayPlaysTheLevelAgainWhileTheWonGameGoes() throws Exception {
		// Exceptions thrown on any thread without its own handler are collected here instead of
		// lost, and the list must be empty at the end.
		ArrayList<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		GameRun won = GameRun.stage("stages/Level 1 - Pineapple.xml");
		GameRun again = null;
		try {
			WinState state = open(won.started("com.game.HellaUmbrella.WinState", 40000));
			state.findViewById(R.id.winReplay).performClick();
			// Android's order: the new game is created, resumed and shown before the won one's display goes.
			again = new GameRun(shadowOf(state).getNextStartedActivity());
			// Both games run together for half a second before the won one stops.
			Thread.sleep(500);
			won.stop();
			Player player = again.landed();
			assertEquals("PINEAPPLE", GameEngine.instance().getLevel().getUID());
			// The player must be left of 128, so the level has begun again rather than continued.
			assertTrue(player.getX() < 128);
			assertEquals(GameLoop.RUNNING, GameLoop.getPauseState());
		} finally {
			if (again != null)
				again.stop();
			// Restores the previous default handler even on failure, so later tests are not
			// affected.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals("[]", died.toString());
	}
}
