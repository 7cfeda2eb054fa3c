package com.game.HellaUmbrella;

import android.util.Log;

import java.lang.reflect.Method;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

//
//Low-level script functions operating on the CustomPhysicsObject
//	that owns them.
//Includes functions to remove shapes, kill the player, move
//	objects, and other things.
//
public class ScriptFunctionCall {
	public static final int moveArc = 0;
	public static final int killPlayer = 1;
	public static final int removeShape = 2;
	public static final int impulseOn = 3;
	public static final int setMass = 4;
	public static final int setAngularVelocity = 5;
	public static final int pinToWorld = 6;
	public static final int stabalize = 7;
	public static final int setCollisionDetection = 8;
	public static final int setCardinalAlignment = 9;
	public static final int sleep = 10;
	public static final int setCarryPassengers = 11;
	public static final int lockPassengers = 12;
	public static final int moveTo = 13;
	public static final int setAnimation = 14;
	public static final int applyForce = 15;
	public static final int setIgnoreGravity = 16;
	public static final int setPosition = 17;
	public static final int vtable_size = 18;
	/**
	 * Filled by reflection when the class loads. Each slot holds the method whose name matches the
	 * int constant with that value. A constant with no matching method leaves a null slot, and
	 * invoking that slot fails.
	 */
	public static final Method[] vtable = buildVtable(ScriptFunctionCall.class.getDeclaredMethods());
	public final int func;
	public final float[] params;
	private CustomPhysicsObject caller;
	private long timeThen;
	private int endOfStack;
	
	/**
	 * A ScriptFunctionCall is stateful: sleep keeps its start time in the instance, so each
	 * scripted call needs its own object.
	 */
	public ScriptFunctionCall(int f, float[] p, CustomPhysicsObject callr) {
		params = p;
		func = f;
		caller = callr;
		// -1 means no sleep is in progress.
		timeThen = -1;
		endOfStack = -1;
	}
	
	public final int getEnd() {
		return endOfStack;
	}
	
	public final void setEnd(int i) {
		endOfStack = i;
	}
	
	//
	//Invoke the function, passing in whatever
	//	paramaters may have also been set.
	//Returns the function's result, or false if it failed.
	//
	public boolean invoke() {
		boolean success;
		try {
			// Private methods can be invoked here without setAccessible because the call comes
			// from inside their own class. The null argument list works because every function
			// reads its inputs from params.
			success = (Boolean)vtable[func].invoke(this, (Object[])null);
		} catch (Exception e) {
			Log.d("HellaUmbrella", "Error with: " + func);
			Log.d("HellaUmbrella", "" + e);
			success = false;
		}
		return success;
	}
	
	//
	//Moves the caller along an arc until the angle of the
	//caller is within 5 degrees of the end angle.
	//Paramaters:
	//	0 - x position of center of arc's circle
	//	1 - y position of center of arc's circle
	//	2 - step added to the angle each tick, in radians
	//	3 - offset between the angle on the arc and the
	//		caller's body angle
	//	4 - end angle in radians
	//	5 - arc radius
	//
	private final boolean moveArc() {
		final float arcX = params[0];
		final float arcY = params[1];
		final float step = params[2];
		final float offset = params[3];
		final float endAngle = params[4];
		final float radius = params[5];
		
		// Wrapped into [0, 2π]. Example: angle -0.5, offset 0, step 0.1 gives end = -0.4 + 2π ≈
		// 5.88.
		float end = caller.getBody().getAngle() + offset + step;
		while (end < 0) {
			end += (float)Math.PI*2;
		}
		while (end > Math.PI*2) {
			end -= (float)Math.PI*2;
		}
		final float sinEnd = (float)Math.sin(-end);
		final float cosEnd = (float)Math.cos(-end);
		final float sin = -sinEnd;
		final float cos = cosEnd;
		//orbitFrom is the caller's position rotated by -end about its
		//center of mass
		Vec2 orbitFrom = caller.getBody().getPosition();
		final Vec2 center = caller.getBody().getWorldCenter();
		orbitFrom = new Vec2(
			cosEnd * (orbitFrom.x - center.x) - sinEnd * (orbitFrom.y - center.y) + center.x,
			sinEnd * (orbitFrom.x - center.x) + cosEnd * (orbitFrom.y - center.y) + center.y
		);
		//Point on the arc at the new angle
		final Vec2 arcPoint = new Vec2(radius * cos + arcX, radius * sin + arcY);
		//Place the body so its center of mass lies on the arc point...
		Vec2 dst = new Vec2(arcPoint.x - caller.getBody().getWorldCenter().x + orbitFrom.x,
					arcPoint.y - caller.getBody().getWorldCenter().y + orbitFrom.y);
		//...then rotate that position about the arc point
		dst = new Vec2(
			cos * (dst.x - arcPoint.x) - sin * (dst.y - arcPoint.y) + arcPoint.x,
			sin * (dst.x - arcPoint.x) + cos * (dst.y - arcPoint.y) + arcPoint.y
		);
		// The body angle is stored as end - offset, so the next tick's end advances by exactly
		// step.
		caller.getBody().setXForm(dst, end - offset);
		// end is always in [0, 2π], so endAngle must be in that range too or the arc never
		// finishes. Example: endAngle 6.25 and end 0.03 are about 6.2 apart and never count as
		// equal.
		return Math.abs(end - endAngle) < (float)Math.toRadians(5);
	}
	
	//
	//Kills the player and stops the player's body from spinning.
	//Paramaters:
	//	0 - (If value is > 0), passed to Player.kill() as the mute flag
	//
	private final boolean killPlayer() {
		boolean mute = false;
		if (params != null) {
			// When params is non-null it must have at least one element. A null params means not
			// muted.
			if (params[0] > 0) mute = true;
			else mute = false;
		}
		GameEngine game = GameEngine.instance();
		Player user = game.getPlayer();
		user.kill(mute);
		user.getBodyObject().getBody().setAngularVelocity(0);
		return true;
	}
	
	//
	//Destroys every shape of the calling object's body.
	//NOTE: After calling this, it is even more unsafe to do 
	//	anything with the object.
	//
	private final boolean removeShape() {
		// The head of the shape list is read again on every pass because destroying a shape
		// removes it from the list. A body with no shapes returns true at once.
		while (caller.getBody().getShapeList() != null) {
			caller.getBody().destroyShape(caller.getBody().getShapeList());
		}
		return true;
	}
	
	//
	//Applies a linear impulse to the caller's other body.
	//If that body belongs to the player, plays the jump animation
	//	and resets the umbrella.
	//Paramaters:
	//	0 - x component of the impulse
	//	1 - y component of the impulse
	//	2 - (If value is > 0), impulse will be relative, not absolute
	//
	private final boolean impulseOn() {
		float x = params[0];
		float y = params[1];
		// Rotates (x, y) by minus the caller's angle, so the impulse follows the caller's
		// orientation.
		if (params[2] > 0) {
			float sinAngle = (float)Math.sin(-caller.getBody().getAngle());
			float cosAngle = (float)Math.cos(-caller.getBody().getAngle());
			x = params[0] * cosAngle - params[1] * sinAngle;
			y = params[0] * sinAngle + params[1] * cosAngle;
		}
		GameEngine game = GameEngine.instance();
		// The y component is negated, so a positive params[1] pushes toward negative world y.
		caller.getOtherBody().applyImpulse(new Vec2(x, -y), caller.getOtherBody().getWorldCenter());
		if (caller.getOtherBody().getUserData() instanceof Player) {
			Player user = game.getPlayer();
			user.setAnimation("jump");
			user.resetUmbrella();
		}
		return true;
	}
	
	//
	//Sets the mass of the object.
	//Paramaters:
	//	0 - mass of the object (See CustomPhysicsObject.setMass())
	//
	private final boolean setMass() {
		// Truncated toward zero: 1.9 becomes 1.
		caller.setMass((int)params[0]);
		return true;
	}
	
	//
	//Sets the angular velocity of the object.
	//Paramaters:
	//	0 - new angular velocity in radians per second
	//
	private final boolean setAngularVelocity() {
		caller.getBody().setAngularVelocity(params[0]);
		return true;
	}
	
	//
	//Creates a rotational joint between the given body and the world.
	//Useful to quickly make levers and such.
	//
	private final boolean pinToWorld() {
		//Create a pin body at the caller's center and join the caller
		//to it with a revolute joint
		BodyDef b = new BodyDef();
		b.position =  caller.getBody().getWorldCenter();
		// The pin body gets no shapes or mass, so it acts as the fixed anchor. Every call adds
		// another pin and joint.
		Body pin = caller.getBody().getWorld().createBody(b);
		RevoluteJointDef joint = new RevoluteJointDef();
		// The anchor is the caller's own center of mass, so the caller spins in place.
		joint.initialize(caller.getBody(), pin, pin.getWorldCenter());
		pin.getWorld().createJoint(joint).setUserData(null);
		return true;
	}
	
	//
	//Returns true if the object is basically not spinning.
	//
	private final boolean stabalize() {
		// Threshold is 1 degree per second in either direction.
		return Math.abs(Math.toDegrees(caller.getBody().getAngularVelocity())) < 1;		
	}
	
	//
	//Sets whether or not the object detects collisions.
	//Paramaters:
	//	0 - (If value is > 0), object will detect collisions
	//
	private final boolean setCollisionDetection() {
		caller.setCollisionDetection(params[0] > 0);
		return true;
	}
	
	//
	//Sets whether or not the object aligns itself to face
	//	up, down, left, or right.
	//Paramaters:
	//	0 - (If value is > 0), object will align to cardinal points
	//
	private final boolean setCardinalAlignment() {
		caller.setCardinalAlign(params[0] > 0);
		return true;
	}
	
	//
	//Halts execution of an event for a certain amount of time.
	//Paramaters:
	//	0 - milliseconds in which to stall event
	//
	private final boolean sleep() {
		// The first call only records the start time and returns false. Even a 0 ms sleep
		// therefore takes at least two calls.
		if (timeThen < 0) {
			timeThen = System.currentTimeMillis();
		}
		else if (System.currentTimeMillis() - timeThen > params[0]) {
			// Reset so the same instance can sleep again the next time it is used.
			timeThen = -1;
			return true;
		}
		return false;
	}
	
	//
	//Sets whether or not the object should carry passengers with it.
	//Paramaters:
	//	0 - (If value is > 0), will carry passengers
	//
	private final boolean setCarryPassengers() {
		caller.setCarryPassengers(params[0] > 0);
		return true;
	}
	
	//
	//Sets the passengers to either have no control or all control.
	//Paramaters:
	//	0 - (If value is > 0), passengers cannot control themselves
	//
	private final boolean lockPassengers() {
		caller.lockPassengers(params[0] > 0);
		return true;
	}
	
	//
	//Moves the object by (dx, dy) each tick until its center is
	//	within |dx| + |dy| of point (x, y).
	//Paramaters:
	//	0 - x coordinate of point to reach
	//	1 - y coordinate of point to reach
	//	2 - distance to move along the x-axis in a single tick
	//	3 - distance to move along the y-axis in a single tick
	//
	private final boolean moveTo() {
		final float x = params[0];
		final float y = params[1];
		float dx = params[2];
		float dy =  params[3];
		Vec2 dst = new Vec2(x, y);
		Body me = caller.getBody();
		// Direction is fixed by (dx, dy), not aimed at the target, so a step that misses never
		// finishes.
		Vec2 between = me.getWorldCenter().sub(dst);
		
		boolean ret = false;
		// Tolerance is |dx| + |dy|. Example: dx 0.3 and dy 0.4 give 0.7, and dx 0.5 and dy -0.5
		// give 1.
		if (between.length() <= Math.abs(dx)+Math.abs(dy)) ret = true;
		else {
			me.setXForm(me.getPosition().add(new Vec2(dx, dy)), me.getAngle());
			between = me.getWorldCenter().sub(dst);
			// Checked again after moving so arrival is reported in the same tick.
			if (between.length() <= Math.abs(dx)+Math.abs(dy)) ret = true;
			else ret = false;
		}
		
		return ret;
	}
	
	//
	//Sets the current animation to play for this object.
	//Paramaters:
	//	0 - index of animation to play
	//
	private final boolean setAnimation() {
		caller.getSprite().setAnimation((int)params[0]);
		return true;
	}
	
	//
	//Call the applyForce function for the object.
	//Paramaters:
	//	0 - x component of applied force
	//	1 - y component of applied force
	//
	private final boolean applyForce() {
		caller.applyForce(params[0], params[1]);
		return true;
	}
	
	//
	//Sets whether or not an object should fall with gravity.
	//Paramaters:
	//	0 - (If value is > 0), object will ignore gravity
	//
	private final boolean setIgnoreGravity() {
		caller.setIgnoreGravity(params[0] > 0);
		return true;
	}
	
	//
	//Sets the position of the object's body, keeping its angle.
	//Paramaters:
	//	0 - new x position of the body
	//	1 - new y position of the body
	//
	private final boolean setPosition() {
		caller.getBody().setXForm(new Vec2(params[0], params[1]), caller.getBody().getAngle());
		return true;
	}
	
	//
	//SCRIPT HELP FUNCTIONS DOWN THERE ------------------>
	//
	
	//
	//Returns an array mapping each function identifier to the
	//	method of the same name, using the int constant named
	//	after that method as the index.
	//Allows functions to be ordered in any way without ever
	//	having to know which two functions are swapped.
	//
	private static final Method[] buildVtable(Method[] all) {
		final Method[] vtable = new Method[vtable_size];
		for (int i = 0; i < all.length; i++) {
			try {
				// Non-int fields and methods with no field of the same name throw here and are
				// skipped. For a static field, getInt ignores its object argument.
				final int index = ScriptFunctionCall.class.getDeclaredField(all[i].getName()).getInt(ScriptFunctionCall.class);
				vtable[index] = all[i];
			}
			catch (Exception e) {
				continue;
			}
		}
		return vtable;
	}
}
