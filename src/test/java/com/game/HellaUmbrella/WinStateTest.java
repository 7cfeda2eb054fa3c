package com.game.HellaUmbrella;

import android.content.Intent;
import android.widget.TextView;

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
			assertEquals(0, at[1]);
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
			assertNull(GameEngine.instance().getLevel());
		} finally {
			game.stop();
		}
	}
}
