package com.game.HellaUmbrella;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

/** The JBox2D stand-in through the game's own physics classes, and the coins and tiles of a room. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {
	private GameEngine game;
	private Room room;

	@Before
	public void setUp() {
		HellaUmbrella.SCALE = 1;
		GameEngine.newGame();
		game = GameEngine.instance();
		game.initialize(RuntimeEnvironment.getApplication(), 800, 480);
		// Ten by ten tiles of 32 px with a solid bottom row.
		room = new Room(10, 10, 32, 32, 1);
		for (int x = 0; x < 10; x++)
			room.createTile(x, 9, null, true, 0, 0, 0);
		room.buildBoundingBoxes();
	}

	private void step(int steps) {
		for (int i = 0; i < steps; i++)
			room.getWorld().updateCardinal(0);
	}

	private CustomPhysicsObject immobile(float x, float y) {
		ObjectManager.Skeleton s = new ObjectManager().new Skeleton();
		s.type = "immobile";
		s.source = "player";
		s.xml.put("x", x);
		s.xml.put("y", y);
		room.addPhysicsObject(s);
		return (CustomPhysicsObject) s.world.getSimulation().getBodyList().getUserData();
	}

	/** A body with the player's sprite and box, at x 100 px and this y. */
	private PhysicsObject playerBox(float y) {
		return new PhysicsObject(room.getWorld(), SpriteManager.load("player", "xml"), 100, y, 1,
				PhysicsObject.loadBoundingBoxes(new XMLParser("player", "xml"), SpriteManager.load("player", "xml")).get(0));
	}

	/** The floor's top in metres: the room's height less one tile. */
	private static final float FLOOR = -28.8f;

	@Test
	public void objectFallsAndRestsOnSolidTiles() {
		PhysicsObject box = playerBox(-50);
		step(100);
		Body body = box.getBody();
		assertEquals(FLOOR, body.getPosition().y, 0.3f);
		assertEquals(0, body.getLinearVelocity().y, 0.5f);
		assertEquals(10, body.getPosition().x, 0.01f);
	}

	@Test
	public void aFastFallAtTheSlowestFrameRateLandsOnTheTiles() {
		// One step of 1/10 s ends 2.8 m above the floor's top, and the next 13 m further down.
		PhysicsObject box = playerBox(-140);
		box.getBody().setLinearVelocity(new Vec2(0, -110));
		GameLoop.FPS = GameLoop.MIN_FPS;
		try {
			step(40);
		} finally {
			GameLoop.FPS = GameLoop.MAX_FPS;
		}
		assertEquals(FLOOR, box.getBody().getPosition().y, 0.3f);
		assertEquals(0, box.getBody().getLinearVelocity().y, 0.5f);
	}

	@Test
	public void contactsReachTheObjectAsThePlayerLandsRestsAndLeaves() {
		CustomPhysicsObject stone = immobile(100, 240);
		assertSame(stone, stone.getBody().getUserData());
		Player player = game.getPlayer();
		player.addToRoom(room, 105, 100);
		step(60);
		assertEquals(1f, stone.getSelf().get("landedOn"), 0);
		float side = stone.getSelf().get("side");
		assertTrue("side " + side, side == 2f || side == 3f);
		assertSame(player, stone.getOtherBody().getUserData());
		float y = player.getY();
		step(10);
		assertEquals(y, player.getY(), 0.5f);
		// Leaving: the player is lifted away, and the removal reports the player's body.
		player.getBodyObject().getBody().setXForm(new Vec2(60, -5), 0);
		stone.getSelf().put("landedOn", 0f);
		step(2);
		assertSame(player, stone.getOtherBody().getUserData());
		assertEquals(0f, stone.getSelf().get("landedOn"), 0);
	}

	@Test
	public void grabHoldsThePlayerAndUnhandFreesIt() {
		Player player = game.getPlayer();
		player.addToRoom(room, 150, 50);
		player.grab();
		assertTrue(player.isGrabbed());
		float y = player.getY();
		step(50);
		assertEquals(y, player.getY(), 2f);
		player.unhand();
		assertFalse(player.isGrabbed());
		step(50);
		assertTrue(player.getY() > y + 100);
	}

	@Test
	public void bodyWithoutShapesFallsThroughTheFloor() {
		CustomPhysicsObject stone = immobile(100, 100);
		new ScriptFunctionCall(ScriptFunctionCall.setMass, new float[] {1}, stone).invoke();
		step(100);
		assertEquals(FLOOR, stone.getBody().getPosition().y, 0.3f);
		assertTrue(new ScriptFunctionCall(ScriptFunctionCall.removeShape, null, stone).invoke());
		assertNull(stone.getBody().getShapeList());
		step(20);
		assertTrue(stone.getBody().getPosition().y < FLOOR - 5);
	}

	@Test
	public void onlySolidTilesMakeBoxes() {
		// The solid bottom row is one box; the nine empty rows above it make none.
		assertEquals(1, room.getWorld().getSimulation().getBodyList().body.getFixtureCount());
	}

	@Test
	public void walkingOffALedgeOnASideWallKeepsTheWalkingDirection() {
		Player player = game.getPlayer();
		player.addToRoom(room, 150, 50);
		Body body = player.getBodyObject().getBody();
		// Gravity along +x (cardinal 2): the player stands on a wall and walks right, along +y.
		body.setXForm(body.getPosition(), (float) Math.PI / 2);
		body.setLinearVelocity(new Vec2(5, 0));
		player.resetUmbrella();
		player.updateCardinal(2);
		assertEquals(GameEngine.RIGHT, player.getDirection());
		assertTrue(body.getLinearVelocity().y > 0);
	}

	@Test
	public void aGrabbedCoinCirclesACornerOfThePlayerInWorldUnits() {
		// The grab plays its sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		HellaUmbrella.SCALE = 2;
		Player player = game.getPlayer();
		player.addToRoom(room, 150, 100);
		ObjectManager.Skeleton s = new ObjectManager().new Skeleton();
		s.info = SpriteManager.load("obj_coin_coin", "xml");
		s.bag = "rain";
		s.xml.put("x", player.getX());
		s.xml.put("y", player.getY() - 10);
		CoinObject coin = new CoinObject(s);
		coin.update();
		coin.update();
		// The first step of the orbit: radius 50 about the corner of the player.
		Sprite sprite = player.getBodyObject().getSprite();
		float angle = ReflectionHelpers.getField(coin, "angle"), x = ReflectionHelpers.getField(coin, "x"), y = ReflectionHelpers.getField(coin, "y");
		assertEquals(player.getX() + sprite.getWidth() / 2 / 2f, x - (float) Math.cos(angle) * 50, 0.01f);
		assertEquals(player.getY() - sprite.getHeight() / 2 / 2f, y - (float) Math.sin(angle) * 50, 0.01f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTurnedTileWithACardinalStaysInItsCell() {
		// Half a turn, with cardinal 2 in the bits above.
		Tile tile = new Tile(SpriteManager.load("tile_andrea_grass", "xml"), 64, 64, 0, true, (2 << 4) | 2, 0);
		Bitmap frame = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(frame));
		assertNotEquals(0, Color.alpha(frame.getPixel(80, 80)));
		assertEquals(0, Color.alpha(frame.getPixel(48, 48)));
	}
}
