// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.Rectangle;
import org.jbox2d.common.Vec2;

public class PolygonDef extends ShapeDef {
	private float hx, hy, angle;
	private Vec2 center = new Vec2();

	public void setAsBox(float hx, float hy, Vec2 center, float angle) {
		this.hx = hx;
		this.hy = hy;
		this.center = center.clone();
		this.angle = angle;
	}

	/** A box with no positive extent collides with nothing. */
	public boolean isSensor() {
		return hx <= 0 || hy <= 0;
	}

	public Convex toConvex() {
		Rectangle r = new Rectangle(2 * Math.max(Math.abs(hx), 0.01f), 2 * Math.max(Math.abs(hy), 0.01f));
		r.rotate(angle);
		r.translate(center.x, center.y);
		return r;
	}
}
