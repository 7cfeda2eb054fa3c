/*
 * Saves and resumes the how-to game by destroying and recreating its surface through the
 * GameSurface shadow. After a save in the second room, the new engine is back in room 1, the
 * player's body lives in that room's world and lands on its floor, and one accelerometer listener
 * is left. With no save file, the level starts over as THE_BEGINNING.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;

import org.jbox2d.common.Vec2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class SavedGameTest {

	@Test
	public void aGameSavedInTheSecondRoomResumesThere() throws Exception {
		GameRun game = GameRun.howTo();
		try {
			Player player = game.landed();
			// Moves the body to column 57, row 28 at 3.2 m per 32 px tile; the await below shows
			// that this spot leads into room 1.
			player.getBodyObject().getBody().setXForm(new Vec2(57 * 3.2f, -28 * 3.2f), 0);
			// The save waits until the move to the new room has finished and the engine accepts
			// input again.
			GameRun.await("the second room", 30000, () -> GameEngine.instance().getLevel().currentRoomIndex() == 1
					&& !GameEngine.instance().getLevel().isTransitioning() && GameEngine.instance().acceptingInput());
			// Saving the instance state writes the temp file, whose root tag is read back to show
			// that a save happened.
			game.activity.onSaveInstanceState(new Bundle());
			XMLParser saved = new XMLParser(GameEngine.TEMP_FILE, game.activity);
			assertEquals("temp_save", saved.currentTag());
			// The surface is the content frame's first child; Shadow.extract gives its GameSurface
			// shadow, so destroy and create can be called as the platform would call them.
			GameSurface surface = Shadow.extract(((android.view.ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0));
			surface.destroy();
			surface.create();
			GameRun.await("the loaded level", 10000, () -> GameEngine.instance().isInit());
			GameEngine engine = GameEngine.instance();
			assertEquals(1, engine.getLevel().currentRoomIndex());
			Player resumed = engine.getPlayer();
			assertSame(engine.getLevel().currentRoom().getWorld().getSimulation(), resumed.getBodyObject().getBody().getWorld());
			// The floor of the second room is 14 tiles down, and the player must come to rest
			// within 4 px of it.
			GameRun.await("the landing on its floor", 30000, () -> !resumed.isFloating() && Math.abs(resumed.getY() - 14 * 32) < 4);
			// Only the engine that plays now listens to the accelerometer.
			SensorManager sensors = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
			assertEquals(1, shadowOf(sensors).getListeners().size());
		} finally {
			game.stop();
		}
	}

	@Test
	public void withoutItsSaveFileTheLoopStartsTheLevelAnew() throws Exception {
		GameRun game = GameRun.howTo();
		try {
			game.landed();
			// With the temp file gone, the surface's create has nothing to load.
			game.activity.deleteFile(GameEngine.TEMP_FILE);
			GameSurface surface = Shadow.extract(((android.view.ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0));
			surface.destroy();
			surface.create();
			game.landed();
			assertEquals("THE_BEGINNING", GameEngine.instance().getLevel().getUID());
		} finally {
			game.stop();
		}
	}
}
