// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics.joints;

import org.jbox2d.dynamics.Body;

public class Joint {
	public final org.dyn4j.dynamics.joint.Joint joint;
	public final Body body1, body2;
	private Object userData;

	public Joint(org.dyn4j.dynamics.joint.Joint joint, Body body1, Body body2) {
		this.joint = joint;
		this.body1 = body1;
		this.body2 = body2;
	}

	public Object getUserData() { return userData; }

	public void setUserData(Object data) { userData = data; }
}
