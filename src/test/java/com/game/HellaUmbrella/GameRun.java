package com.game.HellaUmbrella;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the game activity from an intent, with the host's display, media and accelerometer. */
final class GameRun {
	final HellaUmbrella activity;
	private final GameSurface surface;
	/** The engine this game's loop runs. */
	private final GameEngine engine;

	GameRun(Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = Robolectric.buildActivity(HellaUmbrella.class, intent).setup().get();
		surface = Shadow.extract(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		engine = GameEngine.instance();
		surface.create();
	}

	/** The game as MainMenu's How To starts it. */
	static GameRun howTo() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.howToButton).performClick();
		return new GameRun(shadowOf(menu).getNextStartedActivity());
	}

	/** The game on a stage, as LevelSelect's Yes starts it. */
	static GameRun stage(String file) {
		GameEngine.newGame();
		GameEngine.instance().setLevel(-1, file);
		return new GameRun(new Intent("com.game.HellaUmbrella.HellaUmbrella"));
	}

	/** Ends the game as the display does when it goes away, once the loop has started it. */
	void stop() throws Exception {
		await("the game's start", 20000, () -> engine.isInit());
		surface.destroy();
	}

	/** Waits until the player has floated in and takes input. */
	Player landed() throws Exception {
		await("the level", 20000, () -> GameEngine.instance().isInit());
		Player player = GameEngine.instance().getPlayer();
		await("landing", 30000, () -> !player.isFloating() && GameEngine.instance().acceptingInput());
		return player;
	}

	/** Waits for the game to start an activity with this action. */
	Intent started(String action, long ms) throws Exception {
		await(action, ms, () -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && action.equals(next.getAction());
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	static void await(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
