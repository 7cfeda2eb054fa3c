/*
 * Wraps the Box2D World: it sets the world bounds from the level size and the player's jump-frame
 * height, and points gravity along the engine's cardinal direction. updateCardinal is the
 * per-frame step. It resets gravity only when the engine reports a change, then advances one 1/FPS
 * step. wakeUp wakes every body so that sleeping ones respond again.
 */
package com.game.HellaUmbrella;

import org.jbox2d.collision.AABB;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.World;

public class PhysicsWorld {
	
	//number of graphics pixels in one meter of simulation
	public static final int SIZE = 10;
	
	//set higher if you want more precise physics
	public static final int ITERATIONS = 1;
	
	private float gravity;
	
	private World world;
	
	public PhysicsWorld(float upperX, float upperY, float gravitymag, boolean doSleep, ContactListener listener){
		gravity = gravitymag;
		AABB worldAABB = new AABB();

		//extend the world bounds by twice the player's jump height on each side
		SpriteInfo playerInfo = SpriteManager.load("player", "xml");
		// Jump-frame height in meters (pixels divided by SIZE).
		float playerH = playerInfo.getHeight(playerInfo.getAnimationIndex("jump"))/SIZE;
		// The level lies in negative y. Example: upperX 800, upperY 480, playerH 3 gives x from -6
		// to 86 and y from -54 to 6.
		worldAABB.upperBound.set(new Vec2((upperX/SIZE) + 2 * playerH, 2 * playerH));
		worldAABB.lowerBound.set(new Vec2(-2 * playerH, (-upperY/SIZE) - 2 * playerH));
		Vec2 gravity;

		GameEngine game = GameEngine.instance();
		// Cardinal 0 pulls toward -y, 2 toward +x, 4 toward +y, and any other value toward -x.
		switch(game.getCardinal()){
			case 0:
				gravity = new Vec2(0f, -this.gravity);
				break;
			case 2:
				gravity = new Vec2(this.gravity, 0f);
				break;
			case 4:
				gravity = new Vec2(0f, this.gravity);
				break;
			default:
				gravity = new Vec2(-this.gravity, 0f);
				break;
		}
		
		world = new World(worldAABB, gravity, doSleep);
		world.setContactListener(listener);
	}
	
	public void updateCardinal(int cardinal){
		GameEngine game = GameEngine.instance();
		// Uses the cardinal passed in, not the engine's, though the change flag comes from the
		// engine.
		if(game.cardinalChanged()){
			Vec2 newGrav;
			switch(cardinal){
			case 0:
				newGrav = new Vec2(0f, -gravity);
				break;
			case 2:
				newGrav = new Vec2(gravity, 0f);
				break;
			case 4:
				newGrav = new Vec2(0f, gravity);
				break;
			default:
				newGrav = new Vec2(-gravity, 0f);
				break;
			}
			world.setGravity(newGrav);
		}
		
		// Steps once per call, even when gravity did not change.
		world.step(1f/GameLoop.FPS, ITERATIONS);
	}
	
	public void wakeUp(){
		// Box2D leaves sleeping bodies still until they are woken, even after gravity changes.
		for(Body b = world.getBodyList(); b != null; b = b.getNext())
			b.wakeUp();
	}
	
	public final World getSimulation(){
		return world;
	}

}
