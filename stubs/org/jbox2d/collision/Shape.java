// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.collision;

import org.dyn4j.dynamics.BodyFixture;
import org.jbox2d.dynamics.Body;

public class Shape {
	private final Body body;
	public final BodyFixture fixture;

	public Shape(Body body, BodyFixture fixture) {
		this.body = body;
		this.fixture = fixture;
		fixture.setUserData(this);
	}

	public Body getBody() { return body; }
}
