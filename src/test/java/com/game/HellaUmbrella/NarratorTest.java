/*
 * Drives the narrator through the how-to game. Setup starts the game and takes the voice-data
 * check that the activity asked to run for a result, and each test answers it. A pass creates a
 * TextToSpeech that speaks milestones once initialized and goes quiet after Narrator.destroy. A
 * fail starts the install screen and creates no voice at all.
 */
package com.game.HellaUmbrella;

import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class NarratorTest {
	private GameRun game;
	private ShadowActivity.IntentForResult check;

	@Before
	public void start() {
		game = GameRun.howTo();
		// This must be read before anything else is started, since the shadow hands out each
		// pending request only once.
		check = shadowOf(game.activity).getNextStartedActivityForResult();
	}

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void aPassingCheckMakesTheVoiceThatSpeaksMilestones() throws Exception {
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(Narrator.CODE, check.requestCode);
		shadowOf(game.activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow does not call the listener on its own, so the test reports the engine's
		// successful init itself.
		voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Polls for up to 30 s while the game plays; the first milestone spoken must be the one
		// awarded for the Kiddy Pool.
		GameRun.await("the first drop's milestone", 30000, () -> "DING DING!, milestone".equals(voice.getLastSpokenText()));
		assertTrue(Milestones.get("Kiddy Pool").alreadyAwarded());
		Narrator.destroy();
		assertTrue(voice.isShutdown());
		// After destroy, speak must do nothing, so the last spoken text is still the milestone
		// line.
		Narrator.speak("after the end");
		assertEquals("DING DING!, milestone", voice.getLastSpokenText());
	}

	@Test
	public void aFailingCheckAsksForTheInstallAndStaysSilent() throws Exception {
		shadowOf(game.activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(game.activity).getNextStartedActivity().getAction());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		Narrator.speak("nobody hears this");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}
}
