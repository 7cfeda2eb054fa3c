// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class AABB {
	public Vec2 lowerBound = new Vec2();
	public Vec2 upperBound = new Vec2();
}
