/*
 * Checks that switching music off and back on leaves the current song playing. The shadow media
 * player is told every source lasts 200 ms with no preparation delay. Music is loaded and started
 * from one path and then toggled. The main looper is run before the private player is read by
 * reflection.
 */
package com.game.HellaUmbrella;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The level's music with a song read from a file. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	@Test
	public void musicTurnedBackOnPlaysTheSongAgain() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		MenuController.setMusicState(true);
		Sounds music = new Sounds();
		music.loadMusicPath("/sdcard/song.ogg");
		music.startMusicPath("/sdcard/song.ogg");
		music.musicEnabled(false);
		music.musicEnabled(true);
		// Runs the playback work posted to the main looper, so the toggles have taken effect
		// before the player is checked.
		shadowOf(Looper.getMainLooper()).idle();
		SoundManager song = ReflectionHelpers.getField(music, "currentSong");
		MediaPlayer player = ReflectionHelpers.getField(song, "player");
		assertTrue(player.isPlaying());
	}
}
