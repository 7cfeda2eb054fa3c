// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics.joints;

import org.dyn4j.dynamics.joint.RevoluteJoint;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class RevoluteJointDef extends JointDef {
	private Vec2 anchor;

	public void initialize(Body body1, Body body2, Vec2 anchor) {
		this.body1 = body1;
		this.body2 = body2;
		this.anchor = anchor.clone();
	}

	public org.dyn4j.dynamics.joint.Joint create() {
		return new RevoluteJoint(body1.body, body2.body, new Vector2(anchor.x, anchor.y));
	}
}
