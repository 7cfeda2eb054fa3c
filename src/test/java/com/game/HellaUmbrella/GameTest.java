/*
 * Runs the How To level under its own game loop, with GameSurface as its display, and checks play
 * as it happens. Each test polls live state through GameRun.await, which idles the main looper
 * between checks, and drives the player by touches, an accelerometer event, or by moving its
 * physics body straight to a spot. start launches the game before each test and stop ends it after
 * each, also when the test fails.
 */
package com.game.HellaUmbrella;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game from MainMenu's How To, run by its own game loop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	private GameRun game;
	private HellaUmbrella activity;

	@Before
	public void start() {
		// The game is started as MainMenu's How To button starts it.
		game = GameRun.howTo();
		activity = game.activity;
	}

	@After
	public void stop() throws Exception {
		// stop waits for the engine to finish starting before destroying the surface.
		game.stop();
	}

	private static void await(String what, long ms, Callable<Boolean> condition) throws Exception {
		GameRun.await(what, ms, condition);
	}

	@Test
	public void thePlayerFloatsInAndLands() throws Exception {
		await("the level", 10000, () -> GameEngine.instance().isInit());
		GameEngine game = GameEngine.instance();
		Player player = game.getPlayer();
		assertEquals("THE_BEGINNING", game.getLevel().getUID());
		// Landing means no longer floating and the body sprite playing its walk animation.
		await("landing", 15000, () -> !player.isFloating() && player.getBodyObject().getSprite().getAnimationName().equals("walk"));
		// 928 is 29 rows of 32 px: the feet rest on top of the floor row, within 4 px.
		assertEquals(928, player.getY(), 4);
		await("a frame", 5000, () -> GameSurface.posted != null);
	}

	@Test
	public void walkingThroughTheLevelCollectsMovesOnAndWins() throws Exception {
		await("the level", 10000, () -> GameEngine.instance().isInit());
		GameEngine game = GameEngine.instance();
		Player player = game.getPlayer();
		// No input is sent, so the player must walk into the second room by itself, collecting one
		// coin from each of the rain and hat bags on the way.
		await("the second room", 60000, () -> game.getLevel().currentRoomIndex() == 1);
		assertEquals(1, player.coinsFromLevel("THE_BEGINNING", "rain"));
		assertEquals(1, player.coinsFromLevel("THE_BEGINNING", "hat"));
		// Then the player goes on to win: WinState must start within a minute.
		this.game.started("com.game.HellaUmbrella.WinState", 60000);
	}

	private Player landed() throws Exception {
		return game.landed();
	}

	/** Puts the player's feet at a pixel of the room, as if it had walked there. */
	private static void put(Player player, float x, float y) {
		// Pixels map to physics units at 10 px per unit with y flipped, so x 352, y 704 becomes
		// (35.2, -70.4); velocity is cleared so no earlier motion carries over.
		org.jbox2d.dynamics.Body body = player.getBodyObject().getBody();
		body.setLinearVelocity(new org.jbox2d.common.Vec2(0, 0));
		body.setXForm(new org.jbox2d.common.Vec2(x / 10, -y / 10), 0);
	}

	private static CustomPhysicsObject object(String animation) {
		// Returns the first body in the current room's simulation whose CustomPhysicsObject has
		// this first animation name, or null if none matches.
		for (org.jbox2d.dynamics.Body b = GameEngine.instance().getLevel().currentRoom().getWorld().getSimulation().getBodyList(); b != null; b = b.getNext())
			if (b.getUserData() instanceof CustomPhysicsObject
					&& ((CustomPhysicsObject) b.getUserData()).getSprite().getInfo().getAnimationName(0).equals(animation))
				return (CustomPhysicsObject) b.getUserData();
		return null;
	}

	private void touch(int action, float x, float y, long down, long at) {
		activity.onTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** The screen point of the player's middle. */
	private static float[] onScreen(Player player) {
		Camera camera = GameEngine.instance().getCamera();
		// World to screen is (world minus camera) times zoom; the middle is 16 px right of the
		// player's x and 24 px above its feet.
		return new float[] {(player.getX() + 16 - camera.getX()) * camera.getZ(), (player.getY() - 24 - camera.getY()) * camera.getZ()};
	}

	@Test
	public void aTapJumpsAndAFlingTurns() throws Exception {
		Player player = landed();
		assertEquals(GameEngine.RIGHT, player.getDirection());
		// A tap lands only while the player walks on the ground, as a player would see.
		await("the jump", 10000, () -> {
			long at = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, 700, 100, at, at);
			touch(MotionEvent.ACTION_UP, 700, 100, at, at + 50);
			Thread.sleep(300);
			return player.isJumping() && player.getBodyObject().getBody().getLinearVelocity().y > 5;
		});
		long t = SystemClock.uptimeMillis();
		// A fast leftward fling from x 600 to 200 in 30 ms turns the player to face left.
		touch(MotionEvent.ACTION_DOWN, 600, 300, t, t);
		touch(MotionEvent.ACTION_MOVE, 500, 300, t, t + 10);
		touch(MotionEvent.ACTION_MOVE, 300, 300, t, t + 20);
		touch(MotionEvent.ACTION_UP, 200, 300, t, t + 30);
		await("the turn", 3000, () -> player.getDirection() == GameEngine.LEFT);
	}

	@Test
	public void aTouchOnThePlayerGrabsAndAScrollDragsTheCamera() throws Exception {
		Player player = landed();
		float[] at = onScreen(player);
		long t = SystemClock.uptimeMillis();
		// A down on the player's middle grabs it; moving 60 and then 120 px left must move the
		// camera, and lifting the finger lets go.
		touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
		await("the grab", 3000, () -> player.isGrabbed());
		Camera camera = GameEngine.instance().getCamera();
		float x = camera.getX();
		touch(MotionEvent.ACTION_MOVE, at[0] - 60, at[1], t, t + 100);
		touch(MotionEvent.ACTION_MOVE, at[0] - 120, at[1], t, t + 200);
		await("the drag", 3000, () -> camera.getX() != x);
		touch(MotionEvent.ACTION_UP, at[0] - 120, at[1], t, t + 300);
		await("the release", 3000, () -> !player.isGrabbed());
	}

	@Test
	public void aTiltTurnsGravityAndThePlatformThatFollowsIt() throws Exception {
		landed();
		CustomPhysicsObject rotater = object("rotater");
		assertEquals(0, rotater.getBody().getAngle(), 0.01);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// Gravity reported along the device's y axis must switch the engine to cardinal 2, turn
		// the rotater platform to a quarter turn, and make the player fall along +x.
		SensorEvent tilt = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 9.8f, 0}).build();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		await("the new cardinal", 3000, () -> GameEngine.instance().getCardinal() == 2);
		await("the turned platform", 10000, () -> Math.abs(object("rotater").getBody().getAngle() - Math.PI / 2) < 0.05);
		Player player = GameEngine.instance().getPlayer();
		await("a fall along +x", 3000, () -> player.getBodyObject().getBody().getLinearVelocity().x > 5);
	}

	@Test
	public void dropsOpenTheUmbrellaOrBreakItAndKill() throws Exception {
		Player player = landed();
		// Dropped from tile (11, 22), the umbrella opens and the player lands safely below y 900.
		put(player, 11 * 32, 22 * 32);
		await("the open umbrella", 5000, () -> player.getUmbrella().getUsing());
		await("a safe landing", 10000, () -> !player.getUmbrella().getUsing() && player.getY() > 900);
		assertFalse(player.isDead());
		int deaths = player.deaths.get();
		// Dropped from tile (23, 4), much higher up, the umbrella breaks and the fall kills.
		put(player, 23 * 32, 4 * 32);
		await("the broken umbrella", 8000, () -> player.getUmbrella().isBroken());
		await("the death", 10000, () -> player.isDead());
		assertTrue(player.deaths.get() > deaths);
		// The respawn floats in with a whole umbrella and lands near x 80, the spawn tile's
		// middle, within 40 px.
		await("the respawn", 10000, () -> player.isFloating());
		assertFalse(player.getUmbrella().isBroken());
		await("the landing at the spawn", 15000, () -> !player.isFloating() && GameEngine.instance().acceptingInput());
		assertEquals(2 * 32 + 16, player.getX(), 40);
	}

	@Test
	public void spikesKill() throws Exception {
		Player player = landed();
		// Tile (4, 15) is expected to hold spikes that kill on contact.
		put(player, 4 * 32, 15 * 32);
		await("the death", 8000, () -> player.isDead());
	}

	@Test
	public void theLiftCarriesThePlayerAndTheTrampolineThrowsIt() throws Exception {
		Player player = landed();
		CustomPhysicsObject lift = object("elevator");
		// The player is put on the lift at x 1768, feet at y 616.
		put(player, 54 * 32 + 40, 20 * 32 - 24);
		// The lift's top starts at 624 px and rides up 80.
		await("the ride up", 10000, () -> lift.getBody().getPosition().y > -57.5f && player.getY() < 570);
		// While riding, the feet stay about 16 px above the lift body's centre in pixels, within
		// 20.
		assertEquals(-lift.getBody().getPosition().y * 10 - 16, player.getY(), 20);
		// Tile 49, row 11 is where the trampoline is expected; it must throw the player up faster
		// than 20.
		put(player, 49 * 32 + 16, 11 * 32);
		await("the throw", 5000, () -> player.getBodyObject().getBody().getLinearVelocity().y > 20);
	}

	@Test
	public void theFrameDrawsTheHatOnTheHead() throws Exception {
		// The top hat is chosen before the player lands, so the drawn frames show it.
		WardrobeDemon.setHat("tophat", "xml");
		Player player = landed();
		await("a frame", 5000, () -> GameSurface.posted != null);
		Camera camera = GameEngine.instance().getCamera();
		// The old frame is dropped and a new one awaited so the pixels are read from a frame drawn
		// after the camera was read.
		GameSurface.posted = null;
		await("a new frame", 5000, () -> GameSurface.posted != null);
		// The floor's dirt under the player.
		int floor = GameSurface.posted.getPixel((int) (player.getX() - camera.getX()) * 1, (int) ((29 * 32 + 8) - camera.getY()));
		assertEquals(0xFF7A4A20, floor);
		// The top hat's red just above the head, whose top is 48 px above the feet.
		int hat = GameSurface.posted.getPixel((int) (player.getX() + 16 - camera.getX()), (int) (player.getY() - 56 - camera.getY()));
		assertEquals(0xFFA02020, hat);
	}
}
