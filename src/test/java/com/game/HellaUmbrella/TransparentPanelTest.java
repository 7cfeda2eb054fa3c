/*
 * Tests the pause panel opened from a running how-to game. Before each test the music, sound and
 * vibrator settings are switched on, the game lands, and the menu key pauses it. The panel is then
 * built from the intent the game started. Tests click its views and check the game state, the
 * activities started, the MenuController settings and the volumes on shadow media players.
 * Confirmations go through the latest shadow alert dialog, and the game is stopped after each
 * test.
 */
package com.game.HellaUmbrella;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pause panel that the menu key opens over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class TransparentPanelTest {
	private GameRun game;
	private ActivityController<TransparentPanel> controller;
	private TransparentPanel panel;

	@Before
	public void pause() throws Exception {
		MenuController.setMusicState(true);
		MenuController.setSfxState(true);
		MenuController.setVibratorState(true);
		game = GameRun.howTo();
		game.landed();
		// The menu key must set game state 0 before the panel exists.
		game.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(0, GameEngine.getGameState());
		// The intent that launched TransparentPanel is returned within 1 s. The panel must be
		// built from it here, since Robolectric does not start activities by itself.
		Intent intent = game.started("com.game.HellaUmbrella.TransparentPanel", 1000);
		controller = Robolectric.buildActivity(TransparentPanel.class, intent).setup();
		panel = controller.get();
	}

	@After
	public void stop() throws Exception {
		game.stop();
	}

	private void click(int id) {
		panel.findViewById(id).performClick();
	}

	private static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the yes button posts to the main looper before the test checks its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resumeGoesBackToTheGame() {
		// Right after landing, the panel shows none of the level's 2 drops collected.
		assertEquals("0 / 2", ((TextView) panel.findViewById(R.id.dropNumbers)).getText().toString());
		click(R.id.pauseResume);
		assertTrue(panel.isFinishing());
		assertEquals(1, GameEngine.getGameState());
		// A panel built with no intent must also resume on the back key, moving the state from 0
		// to 1.
		GameEngine.setGameState(0);
		TransparentPanel other = Robolectric.buildActivity(TransparentPanel.class).setup().get();
		other.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
		assertEquals(1, GameEngine.getGameState());
	}

	@Test
	public void mainMenuAndQuitAskFirst() {
		// Main menu and quit each open a dialog first, and nothing finishes until yes is pressed.
		click(R.id.pauseMenu);
		assertFalse(panel.isFinishing());
		answerYes();
		assertTrue(panel.isFinishing());
		assertTrue(game.activity.isFinishing());
		assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(panel).getNextStartedActivity().getAction());
		TransparentPanel other = Robolectric.buildActivity(TransparentPanel.class).setup().get();
		// Empties the activities the fresh panel started on setup, so the final null check sees
		// only what quit starts.
		while (shadowOf(other).getNextStartedActivity() != null)
			continue;
		other.findViewById(R.id.pauseQuit).performClick();
		assertFalse(other.isFinishing());
		answerYes();
		assertTrue(other.isFinishing());
		// Quit finishes the panel without starting another activity.
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	/** The player of the song that the level is playing. */
	private static MediaPlayer playingSong() throws Exception {
		Field song = Sounds.class.getDeclaredField("currentSong"), player = SoundManager.class.getDeclaredField("player");
		song.setAccessible(true);
		player.setAccessible(true);
		return (MediaPlayer) player.get(song.get(GameEngine.instance().getLevel().getMusic()));
	}

	@Test
	public void optionsToggleAndTheBarsSetVolumes() throws Exception {
		assertEquals(View.GONE, panel.findViewById(R.id.pauseMusic).getVisibility());
		click(R.id.pauseOptions);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.pauseMusic).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.pauseSfx).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.pauseVibrator).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.pauseResume).getVisibility());

		SeekBar music = panel.findViewById(R.id.seek), sound = panel.findViewById(R.id.seek2);
		// Both bars run 0 to 10. So progress 7 gives volume 0.7 on the song, and 3 gives 0.3 on a
		// new effect player.
		assertEquals(10, music.getMax());
		assertEquals(10, sound.getMax());
		music.setProgress(7);
		sound.setProgress(3);
		assertEquals(7, MenuController.getMusicVol());
		assertEquals(3, MenuController.getSfxVol());
		ShadowMediaPlayer song = shadowOf(playingSong());
		assertEquals(0.7f, song.getLeftVolume(), 1e-6f);
		assertEquals(0.7f, song.getRightVolume(), 1e-6f);
		List<MediaPlayer> made = new ArrayList<>();
		// Records each media player made from here on; the last one made is taken as the effect's
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		GameEngine.instance().getSFX().playEffectID(GameEngine.instance().getRID("bubble", "raw"));
		assertEquals(0.3f, shadowOf(made.get(made.size() - 1)).getLeftVolume(), 1e-6f);

		// Turning music off asks first, while turning it back on does not. Off hides the bar and
		// sets the grey background.
		click(R.id.pauseMusic);
		assertTrue(MenuController.getMusicState());
		answerYes();
		assertFalse(MenuController.getMusicState());
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.seek).getVisibility());
		assertEquals(R.drawable.pausemenu_music_g, shadowOf(panel.findViewById(R.id.pauseMusic).getBackground()).getCreatedFromResId());
		click(R.id.pauseMusic);
		assertTrue(MenuController.getMusicState());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.seek).getVisibility());

		click(R.id.pauseSfx);
		answerYes();
		assertFalse(MenuController.getSfxState());
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.seek2).getVisibility());

		// The vibrator toggles with no dialog.
		click(R.id.pauseVibrator);
		assertFalse(MenuController.getVibratorState());
		assertEquals(R.drawable.pausemenu_vibrate_g, shadowOf(panel.findViewById(R.id.pauseVibrator).getBackground()).getCreatedFromResId());

		// Pausing the panel writes the settings to GameSettings. Each default passed to getInt and
		// getBoolean is the opposite of the expected value, so a missing key fails the check.
		controller.pause();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GameSettings", Context.MODE_PRIVATE);
		assertEquals(7, prefs.getInt("musicVol", -1));
		assertEquals(3, prefs.getInt("sfxVol", -1));
		assertFalse(prefs.getBoolean("vibratorState", true));
		assertFalse(prefs.getBoolean("sfxState", true));
		assertTrue(prefs.getBoolean("musicState", false));
	}
}
