// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.dyn4j.geometry.Convex;

public abstract class ShapeDef {
	public float friction = 0.2f;
	public float restitution = 0f;
	public Object userData;

	public boolean isSensor() {
		return false;
	}

	/** The dyn4j shape in body coordinates. */
	public abstract Convex toConvex();
}
