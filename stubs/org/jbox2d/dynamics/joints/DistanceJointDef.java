// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics.joints;

import org.dyn4j.dynamics.joint.DistanceJoint;
import org.dyn4j.dynamics.joint.RevoluteJoint;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class DistanceJointDef extends JointDef {
	private Vec2 anchor1, anchor2;

	public void initialize(Body body1, Body body2, Vec2 anchor1, Vec2 anchor2) {
		this.body1 = body1;
		this.body2 = body2;
		this.anchor1 = anchor1.clone();
		this.anchor2 = anchor2.clone();
	}

	public org.dyn4j.dynamics.joint.Joint create() {
		// A distance of zero pins the two anchors together, which dyn4j's revolute joint does.
		if (anchor1.sub(anchor2).length() == 0)
			return new RevoluteJoint(body1.body, body2.body, new Vector2(anchor1.x, anchor1.y));
		return new DistanceJoint(body1.body, body2.body, new Vector2(anchor1.x, anchor1.y), new Vector2(anchor2.x, anchor2.y));
	}
}
