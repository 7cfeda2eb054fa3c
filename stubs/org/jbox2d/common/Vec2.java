// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.common;

public class Vec2 {
	public float x, y;

	public Vec2() {}

	public Vec2(float x, float y) { this.x = x; this.y = y; }

	public Vec2 add(Vec2 v) { return new Vec2(x + v.x, y + v.y); }

	public Vec2 addLocal(Vec2 v) { x += v.x; y += v.y; return this; }

	public Vec2 sub(Vec2 v) { return new Vec2(x - v.x, y - v.y); }

	public Vec2 clone() { return new Vec2(x, y); }

	public Vec2 set(float x, float y) { this.x = x; this.y = y; return this; }

	public Vec2 set(Vec2 v) { return set(v.x, v.y); }

	public float length() { return (float) Math.sqrt(x * x + y * y); }

	public Vec2 abs() { return new Vec2(Math.abs(x), Math.abs(y)); }

	public String toString() { return "(" + x + "," + y + ")"; }
}
