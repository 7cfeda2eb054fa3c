package com.game.HellaUmbrella;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game from MainMenu's How To, run by its own game loop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class GameTest {
	private HellaUmbrella activity;
	private GameSurface surface;

	@Before
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.howToButton).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		activity = Robolectric.buildActivity(HellaUmbrella.class, intent).setup().get();
		surface = Shadow.extract(activity.findViewById(android.R.id.content) == null ? null : ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		surface.create();
	}

	@After
	public void stop() {
		surface.destroy();
	}

	static void await(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	@Test
	public void thePlayerFloatsInAndLands() throws Exception {
		await("the level", 10000, () -> GameEngine.instance().isInit());
		GameEngine game = GameEngine.instance();
		Player player = game.getPlayer();
		assertEquals("THE_BEGINNING", game.getLevel().getUID());
		await("landing", 15000, () -> !player.isFloating() && player.getBodyObject().getSprite().getAnimationName().equals("walk"));
		assertEquals(928, player.getY(), 4);
		await("a frame", 5000, () -> GameSurface.posted != null);
	}
}
