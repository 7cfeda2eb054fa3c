// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class MassData {
	public float mass;
	public Vec2 center = new Vec2();
	public float I;
}
