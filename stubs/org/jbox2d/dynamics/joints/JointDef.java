// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics.joints;

import org.jbox2d.dynamics.Body;

public abstract class JointDef {
	public Body body1, body2;

	/** The dyn4j joint this definition makes. */
	public abstract org.dyn4j.dynamics.joint.Joint create();
}
