/*
 * Checks the LevelSelect screen: its list of built-in stages followed by levels from external
 * storage's Levels folder, the author, drop count and preview shown for a clicked entry, the Yes
 * and No dialog, the landscape layout of the info view, and starting the chosen level in a real
 * game run. User levels are written as files before the activity opens, so the list picks them up.
 */
package com.game.HellaUmbrella;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest {

	/**
	 * The preview is the last child of the content view; it is drawn into an 800 by 480 bitmap and
	 * one pixel, at (430, 53), is read.
	 */
	private static int previewPixel(LevelSelect select) {
		ViewGroup content = (ViewGroup) select.findViewById(android.R.id.content);
		View preview = content.getChildAt(content.getChildCount() - 1);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(bitmap));
		return bitmap.getPixel(350 + 80, 5 + 48);
	}

	/** A user-made level in external storage's Levels folder. */
	private static void writeLevel(String name, String xml) throws Exception {
		// The folder is made if missing, and the file is written fresh.
		File levels = new File(Environment.getExternalStorageDirectory(), "Android/data/com.game.HellaUmbrella/Levels");
		levels.mkdirs();
		FileWriter out = new FileWriter(new File(levels, name));
		out.write(xml);
		out.close();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void theLevelInfoFitsTheLandscapeDisplayWithNoActionBar() {
		LevelSelect select = Robolectric.setupActivity(LevelSelect.class);
		shadowOf(select.getListView()).performItemClick(1);
		ViewGroup content = (ViewGroup) select.findViewById(android.R.id.content);
		View info = content.getChildAt(content.getChildCount() - 1);
		int[] at = new int[2];
		info.getLocationOnScreen(at);
		// The rain-drop count's baseline is at y 450 of the whole display.
		assertEquals(0, at[1]);
		assertEquals(480, info.getHeight());
		assertNull(select.getActionBar());
	}

	@Test
	public void anExternalLevelWithoutScriptsEndsCleanly() throws Exception {
		// A 10 by 6 room with walls, one coin and a win area, but no scripts; the run must still
		// load, land the player and stop.
		writeLevel("Plain.xml", "<level author=\"Me\" uid=\"PLAIN\"><room width=\"10\" height=\"6\" tileW=\"32\" tileH=\"32\" z=\"1\">"
				+ "<sprite r=\"tile_andrea_grass\" /><tile id=\"X\" sprite=\"0\" solid=\"true\" /><tile id=\".\" sprite=\"-1\" />"
				+ "<row tiles=\"X........X\" /><row tiles=\"X........X\" /><row tiles=\"X........X\" /><row tiles=\"X........X\" />"
				+ "<row tiles=\"X........X\" /><row tiles=\"XXXXXXXXXX\" /><spawn x=\"2\" y=\"4\" card=\"0\" />"
				+ "<obj type=\"coin\" bag=\"rain\" r=\"obj_coin_coin\" x=\"160\" y=\"140\" /><win x=\"256\" y=\"0\" w=\"32\" h=\"160\" /><end_room /></room></level>");
		LevelSelect select = Robolectric.setupActivity(LevelSelect.class);
		int plain = 0;
		// The entry is found by name instead of by a fixed index.
		while (!"Plain.xml".equals(select.getListAdapter().getItem(plain)))
			plain++;
		shadowOf(select.getListView()).performItemClick(plain);
		// Yes is clicked and the looper idled so the click's work runs and the game intent is
		// queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameRun run = new GameRun(shadowOf(select).getNextStartedActivity());
		run.landed();
		assertEquals("PLAIN", GameEngine.instance().getLevel().getUID());
		run.stop();
		// After stop, the loop must be paused and its timer thread no longer alive.
		assertEquals(GameLoop.PAUSED, GameLoop.getPauseState());
		assertFalse(GameLoop.timer.isAlive());
	}

	@Test
	public void listsTheStagesThenExternalLevelsAndStartsTheChosenOne() throws Exception {
		// Mine.xml holds two rain coins, so its drop count should be 2.
		writeLevel("Mine.xml", "<level author=\"Me\" uid=\"MINE\"><room><obj type=\"coin\" bag=\"rain\" /><obj type=\"coin\" bag=\"rain\" /></room></level>");
		LevelSelect select = Robolectric.setupActivity(LevelSelect.class);
		// The two stages come first, then the one external level.
		assertEquals(3, select.getListAdapter().getCount());
		assertEquals("Level 0 - The Beginning", select.getListAdapter().getItem(0));
		assertEquals("Level 1 - Pineapple.xml", select.getListAdapter().getItem(1));
		assertEquals("Mine.xml", select.getListAdapter().getItem(2));

		shadowOf(select.getListView()).performItemClick(2);
		assertEquals("Me", LevelSelect.author);
		assertEquals(2, LevelSelect.dropNumber);
		// A stage's preview pixel, and one of the built-in stages, share this color with the user
		// level.
		assertEquals(0xFF606060, previewPixel(select));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// No closes the dialog and keeps the select screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(select.isFinishing());

		shadowOf(select.getListView()).performItemClick(0);
		assertEquals("Hella Team", LevelSelect.author);
		assertEquals(2, LevelSelect.dropNumber);
		assertEquals(0xFF606060, previewPixel(select));

		// The second stage has one drop and a different preview color; Yes on it finishes the
		// screen and starts the game activity.
		shadowOf(select.getListView()).performItemClick(1);
		assertEquals(1, LevelSelect.dropNumber);
		assertEquals(0xFFF0D020, previewPixel(select));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(select.isFinishing());
		Intent game = shadowOf(select).getNextStartedActivity();
		assertEquals("com.game.HellaUmbrella.HellaUmbrella", game.getAction());

		GameRun run = new GameRun(game);
		try {
			GameRun.await("the level", 10000, () -> GameEngine.instance().isInit());
			assertEquals("PINEAPPLE", GameEngine.instance().getLevel().getUID());
		} finally {
			// In finally so the game is ended even when the level check fails.
			run.stop();
		}
	}
}
