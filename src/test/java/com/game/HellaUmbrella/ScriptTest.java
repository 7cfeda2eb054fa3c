/*
 * Runs scripts in the object language on an immobile object in a room of 10 by 10 tiles, 32 px
 * each. Scripts use prefix expressions: set writes $ variables kept in the object's vars, let
 * writes % locals, and if, else and while take braced blocks. Function calls are queued on the
 * object until runCallStack works through them. Every run executes a new parser on the same
 * object, so $ values carry from one run to the next within a test.
 */
package com.game.HellaUmbrella;

import java.util.Scanner;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The object script language, run on an object of the game. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
	private CustomPhysicsObject object;
	private Room room;

	@Before
	public void setUp() {
		HellaUmbrella.SCALE = 1;
		GameEngine.newGame();
		GameEngine.instance().initialize(RuntimeEnvironment.getApplication(), 800, 480);
		room = new Room(10, 10, 32, 32, 1);
		// The speed of 42 goes into the object's xml map and is read back as xml.speed.
		object = add(100, 100, 42);
	}

	private CustomPhysicsObject add(float x, float y, float speed) {
		ObjectManager.Skeleton s = new ObjectManager().new Skeleton();
		s.type = "immobile";
		s.source = "obj_sign_arrow";
		s.xml.put("x", x);
		s.xml.put("y", y);
		s.xml.put("speed", speed);
		room.addPhysicsObject(s);
		// JBox2D puts each new body at the head of the world's body list, so this is the object
		// just added.
		return (CustomPhysicsObject) room.getWorld().getSimulation().getBodyList().getUserData();
	}

	private float run(String script, String var) {
		// endMethod is appended to mark where the script ends.
		new ScriptParser(new Scanner(script + " endMethod")).execute(object);
		Float value = object.getVars().get(var);
		// NaN stands for a variable the script never set, so an assertion on it fails instead of
		// matching 0.
		return value == null ? Float.NaN : value;
	}

	@Test
	public void arithmeticIsPrefix() {
		// "+ 1 * 2 3" is 1 + 2*3 = 7, "- 10 / 8 2" is 10 - 8/2 = 6, and the sqrt line is sqrt(9 +
		// 16) = 5.
		assertEquals(7f, run("set $a + 1 * 2 3", "a"), 0);
		assertEquals(6f, run("set $a - 10 / 8 2", "a"), 0);
		assertEquals(5f, run("set $a sqrt + * 3 3 * 4 4", "a"), 1e-5);
		assertEquals((float) Math.PI, run("set $a #PI", "a"), 0);
		assertEquals(1f, run("set $a sin toRadians 90", "a"), 1e-5);
	}

	@Test
	public void ifElseAndConditions() {
		assertEquals(1f, run("if > 2 1 { set $b 1 } else { set $b 2 }", "b"), 0);
		assertEquals(2f, run("if < 2 1 { set $b 1 } else { set $b 2 }", "b"), 0);
		assertEquals(3f, run("if and = 1 1 not < 2 1 { set $b 3 }", "b"), 0);
		assertEquals(4f, run("set $b 4 if or < 2 1 > 1 2 { set $b 5 }", "b"), 0);
	}

	@Test
	public void whileLoops() {
		// The count lives in a % local, so it is copied into $c before the run ends.
		assertEquals(5f, run("let %i 0 while < %i 5 { let %i + %i 1 } set $c %i", "c"), 0);
	}

	@Test
	public void setKeepsAndLetForgets() {
		run("set $kept 2 let %gone 3", "kept");
		assertEquals(3f, run("set $kept + $kept 1", "kept"), 0);
		// %gone from the first run is no longer there and reads as 0.
		assertEquals(0f, run("set $gone %gone", "gone"), 0);
	}

	@Test
	public void selfSystemAndXmlValues() {
		// ! reads ScriptFunction.system, @ reads the object's own body, xml. reads its xml map,
		// and # reads named constants, where FALSE is -1.
		ScriptFunction.system.put("cardinal", 4f);
		assertEquals(4f, run("set $s !cardinal", "s"), 0);
		assertEquals(object.getBody().getPosition().x, run("set $s @posX", "s"), 1e-5);
		assertEquals(42f, run("set $s xml.speed", "s"), 0);
		assertEquals(-1f, run("set $s #FALSE", "s"), 0);
	}

	@Test
	public void registerAndMethodRunOnTheRegisteredObject() {
		CustomPhysicsObject other = add(200, 100, 0);
		new ScriptParser(new Scanner("register 7 endMethod")).execute(other);
		other.getParsers().methods.put("poke", new ScriptParser(new Scanner("set $poked 1 endMethod")));
		// Number 7 was registered by the other object, so poke runs there and not on this object.
		run("method poke 7", "x");
		assertEquals(1f, other.getVars().get("poked"), 0);
		assertNull(object.getVars().get("poked"));
	}

	@Test
	public void functionsQueueCallsWithTheirArguments() {
		// The braces hold argument expressions, so setPosition gets 3 and 2 + 2 = 4; only two
		// calls are queued, leaving unknownCall out.
		run("function setMass { #DEFAULT_MASS } function setPosition { 3 + 2 2 } function unknownCall { 1 }", "x");
		assertEquals(2, object.callStack());
		object.runCallStack();
		assertEquals(0, object.callStack());
		assertFalse(object.getBody().body.getMass().isInfinite());
		assertEquals(3f, object.getBody().getPosition().x, 1e-5);
		assertEquals(4f, object.getBody().getPosition().y, 1e-5);
	}

	@Test
	public void sleepHoldsTheCallsBehindIt() throws Exception {
		// A sleep of 100 ms holds back the setPosition behind it: two passes inside the sleep
		// leave the body in place, and two more after 150 ms apply the move.
		run("function sleep { 100 } function setPosition { 5 5 }", "x");
		object.runCallStack();
		object.runCallStack();
		assertNotEquals(5f, object.getBody().getPosition().x, 0.01);
		Thread.sleep(150);
		object.runCallStack();
		object.runCallStack();
		assertEquals(5f, object.getBody().getPosition().x, 1e-5);
	}

	@Test
	public void bracesAndCommentsAtTheEdgesOfAScript() {
		// The script has no endMethod, and "1}" with no space must still close the block.
		new ScriptParser(new Scanner("if > 2 1 { set $b 1}")).execute(object);
		assertEquals(1f, object.getVars().get("b"), 0);
		assertEquals(3f, run("if > 2 1 { if > 2 1 { set $c 2 }} set $c + $c 1", "c"), 0);
		// A comment on the last line must not hide the set before it.
		new ScriptParser(new Scanner("set $d 4\n// the last line")).execute(object);
		assertEquals(4f, object.getVars().get("d"), 0);
		// The parser is only built and never run; a script ending on an open brace must not upset
		// the next run.
		new ScriptParser(new Scanner("set $e 1{"));
		assertEquals(5f, run("set $e 5", "e"), 0);
	}

	@Test
	public void moveToArrivesAlongADiagonal() {
		Vec2 at = object.getBody().getWorldCenter();
		// The target lies 3.05 m right of and below the centre, with steps of 0.3 m along each
		// axis, and the call must leave the queue within 20 passes.
		run("function moveTo { " + (at.x + 3.05f) + " " + (at.y - 3.05f) + " 0.3 -0.3 }", "x");
		for (int i = 0; i < 20 && object.callStack() > 0; i++)
			object.runCallStack();
		assertEquals(0, object.callStack());
	}

	@Test
	public void aJumperLandingOnALockedPlatformIsLetGo() {
		run("function setCarryPassengers { #TRUE } function lockPassengers { #TRUE }", "x");
		object.runCallStack();
		Player player = GameEngine.instance().getPlayer();
		player.addToRoom(room, 100, 60);
		player.setAnimation("jump");
		Body body = player.getBodyObject().getBody();
		// The jumping player touches the locked platform from above; once unlocked, the player's
		// body must hold no joint.
		object.collision(body, body.getPosition(), new Vec2(0, 1));
		run("function lockPassengers { #FALSE }", "x");
		object.runCallStack();
		assertNull(body.getJointList());
	}
}
