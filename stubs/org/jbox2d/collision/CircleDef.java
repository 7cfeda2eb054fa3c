// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.dyn4j.geometry.Circle;
import org.dyn4j.geometry.Convex;
import org.jbox2d.common.Vec2;

public class CircleDef extends ShapeDef {
	public float radius;
	public Vec2 localPosition = new Vec2();

	public Convex toConvex() {
		Circle c = new Circle(radius);
		c.translate(localPosition.x, localPosition.y);
		return c;
	}
}
