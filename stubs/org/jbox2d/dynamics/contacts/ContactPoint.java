// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics.contacts;

import org.jbox2d.collision.Shape;
import org.jbox2d.common.Vec2;

public class ContactPoint {
	public Shape shape1;
	public Shape shape2;
	public Vec2 position = new Vec2();
	/** Points from shape1 to shape2. */
	public Vec2 normal = new Vec2();
}
