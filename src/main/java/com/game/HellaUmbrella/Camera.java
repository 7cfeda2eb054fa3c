/*
 * Tracks the top-left corner of the visible window over a map, clamping it so the view stays
 * inside the map. Movement either jumps straight to a spot, or pans there by at most the current
 * speed per call on each axis. The zoom z sets the visible width and height from the unzoomed
 * sizes in the static _S_W and _S_H, which every camera shares. The center methods take physics
 * coordinates, multiply them by PhysicsWorld.SIZE, flip y, and subtract half the screen.
 */
package com.game.HellaUmbrella;

import android.util.Log;

import org.jbox2d.common.Vec2;

public class Camera {
	
	/**
	 * Lower bound for zoom that keeps setZ from dividing by zero or a negative value.
	 */
	public static final float MIN_Z = 0.000001f;
	public static final float MIN_SPEED = 5; //Minimum speed
	public static int _S_W; //Unzoomed screen size, used for calculating the right height and width
	public static int _S_H;
	
	private Vec2 pos;
	private Vec2 speed;
	public int SCREEN_W;
	public int SCREEN_H;
	private int mapWidth, mapHeight;
	
	private float z; //Scalar zoom value. Changes SCREEN_W and SCREEN_H
	
	/**
	 * The screen size is divided by HellaUmbrella.SCALE, and the result also sets the shared
	 * unzoomed sizes that setZ uses for all cameras.
	 */
	public Camera(float _x, float _y, int w, int h, int mapW, int mapH) {
		pos = new Vec2(0, 0);
		
		speed = new Vec2(MIN_SPEED, MIN_SPEED);
		
		SCREEN_W = (int) (w / HellaUmbrella.SCALE);
		SCREEN_H = (int) (h / HellaUmbrella.SCALE);
		_S_W = SCREEN_W;
		_S_H = SCREEN_H;
		Log.d("HellaUmbrella", "SET SCREEN_H = " + SCREEN_H);
		
		mapWidth = mapW;
		mapHeight = mapH;
		// Snapped once the sizes it clamps to are set.
		snapTo(_x, _y);
		
		z = 1;
	}
	
	public Camera(float _x, float _y, int mapW, int mapH) {
		/* Leaves the screen width/height unset */
		pos = new Vec2(0, 0);
		
		speed = new Vec2(MIN_SPEED, MIN_SPEED);
		
		mapWidth = mapW;
		mapHeight = mapH;
		snapTo(_x, _y);
		
		z = 1;
	}
	
	public void setDimensions(int mapW, int mapH) {
		mapWidth = mapW;
		mapHeight = mapH;
	}
	
	public float getSpeedX() {
		return speed.x;
	}
	
	public float getSpeedY() {
		return speed.y;
	}
	
	/**
	 * Speed is made positive on each axis and raised to at least MIN_SPEED; for example, (-2, 12)
	 * becomes (5, 12).
	 */
	public void setSpeed(Vec2 v) {
		speed = v.abs();
		if (speed.x < MIN_SPEED) speed.x = MIN_SPEED;
		if (speed.y < MIN_SPEED) speed.y = MIN_SPEED;
	}
	
	/**
	 * Clamps each axis so the window fits in the map; with a map width of 1000 and SCREEN_W of
	 * 300, an x of 800 becomes 700.
	 */
	public void snapTo(float _x, float _y) {
		pos.x = _x;
		pos.y = _y;
		
		if (pos.x < 0) {
			pos.x = 0;
		} else if (pos.x + SCREEN_W > mapWidth) {
			pos.x = mapWidth - SCREEN_W;
		}
		
		if (pos.y < 0) {
			pos.y = 0;
		} else if (pos.y + SCREEN_H > mapHeight) {
			pos.y = mapHeight - SCREEN_H;
		}
	}
	
	/**
	 * Each axis moves by its speed until it is within one step of the target, then lands on it
	 * exactly; from 0 toward 12 at speed 5 the steps are 5, 10, 12.
	 */
	public void panTo(float _x, float _y) {
		float cx = pos.x;
		float cy = pos.y;
		
		if (StrictMath.abs(_x - cx) < speed.x) {
			cx = _x;
		} else if (_x > cx) {
			cx += speed.x;
		} else if (_x < cx) {
			cx -= speed.x;
		}
		
		if (StrictMath.abs(_y - cy) < speed.y) {
			cy = _y;
		} else if (_y > cy) {
			cy += speed.y;
		} else if (_y < cy) {
			cy -= speed.y;
		}
		
		snapTo(cx, cy);
	}
	
	public void centerSnapTo(float cx, float cy) {
		snapTo(cx*PhysicsWorld.SIZE - SCREEN_W/2, -cy*PhysicsWorld.SIZE - SCREEN_H/2);
	}
	
	public void centerPanTo(float cx, float cy) {
		panTo(cx*PhysicsWorld.SIZE - SCREEN_W/2, -cy*PhysicsWorld.SIZE - SCREEN_H/2);
	}
	
	public void centerSnapToReal(float cx, float cy) {
		/* For where the player exactly is, instead of level represention */
		snapTo(cx - SCREEN_W/2, cy - SCREEN_H/2);
	}
	
	/**
	 * After the clamped snap, the view is shifted so that the point (px, py), given in physics
	 * units, stays visible. The result is not clamped to the map again.
	 */
	public void snapToBut(float cx, float cy, float px, float py) {
		snapTo(cx, cy);
		
		px*=PhysicsWorld.SIZE;
		py*=-PhysicsWorld.SIZE;
		
		if (px < pos.x)
			pos.x = px;
		else if (px > (pos.x + SCREEN_W))
			pos.x = px - SCREEN_W;
		
		if (py < pos.y)
			pos.y = py;
		else if (py > (pos.y + SCREEN_H))
			pos.y = py - SCREEN_H;
	}
	
	public void absolutelySnapTo(float _x, float _y) {
		pos.set(_x, _y);
	}
	
	public void absolutelyCenterOn(float _x, float _y) {
		pos.set(_x - SCREEN_W/2, _y - SCREEN_H/2);
	}
	
	public float getX() {
		return pos.x;
	}
	
	public float getY() {
		return pos.y;
	}
	
	public float getZ() {
		return z;
	}
	
	/**
	 * If zooming out would show more than the map, it recurses with the zoom that fits the map
	 * exactly; with _S_W of 800 and mapWidth of 400, a z of 1 gives SCREEN_W 800, so setZ(2) makes
	 * it 400.
	 */
	public void setZ(float _z) {
		z = (_z < MIN_Z) ? MIN_Z : _z;
		SCREEN_W = (int) (_S_W / z);
		SCREEN_H = (int) (_S_H / z);
		
		if (SCREEN_W > mapWidth) {
			setZ((float) _S_W / mapWidth);
		}
		
		if (SCREEN_H > mapHeight) {
			setZ((float) _S_H / mapHeight);
		}
	}
	
	public void absolutelySetZ(float _z) {
		z = _z;
		SCREEN_W = (int) (_S_W / z);
		SCREEN_H = (int) (_S_H / z);
	}
	
	
}
