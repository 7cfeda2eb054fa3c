// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics;

import java.util.ArrayList;

import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.geometry.Mass;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.MassData;
import org.jbox2d.collision.Shape;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointEdge;

/** A body whose position is its origin; a body with no mass set, or mass 0, does not move. */
public class Body {
	public final org.dyn4j.dynamics.Body body = new org.dyn4j.dynamics.Body();
	private final World world;
	Body next;
	boolean destroyed;
	private Object userData;
	private final ArrayList<Shape> shapes = new ArrayList<Shape>();
	final ArrayList<Joint> joints = new ArrayList<Joint>();

	Body(World world, BodyDef def) {
		this.world = world;
		body.getTransform().setTranslation(def.position.x, def.position.y);
		body.getTransform().setRotation(def.angle);
		body.setAutoSleepingEnabled(world.doSleep && def.allowSleep);
		body.setUserData(this);
	}

	private static Vec2 vec(Vector2 v) {
		return new Vec2((float) v.x, (float) v.y);
	}

	private static Vector2 vector(Vec2 v) {
		return new Vector2(v.x, v.y);
	}

	private boolean moves() {
		return !body.getMass().isInfinite();
	}

	public Vec2 getPosition() { return vec(body.getTransform().getTranslation()); }

	public Vec2 getWorldCenter() { return vec(body.getWorldCenter()); }

	public Vec2 getLocalCenter() { return vec(body.getLocalCenter()); }

	public float getAngle() { return (float) body.getTransform().getRotationAngle(); }

	public Vec2 getLinearVelocity() { return vec(body.getLinearVelocity()); }

	public void setLinearVelocity(Vec2 v) {
		if (moves()) {
			body.setLinearVelocity(v.x, v.y);
			body.setAsleep(false);
		}
	}

	public float getAngularVelocity() { return (float) body.getAngularVelocity(); }

	public void setAngularVelocity(float w) {
		if (moves()) {
			body.setAngularVelocity(w);
			body.setAsleep(false);
		}
	}

	public void setXForm(Vec2 position, float angle) {
		synchronized (world) {
			Transform t = body.getTransform();
			t.setTranslation(position.x, position.y);
			t.setRotation(angle);
			body.setAsleep(false);
		}
	}

	public Shape createShape(ShapeDef def) {
		synchronized (world) {
			BodyFixture fixture = new BodyFixture(def.toConvex());
			fixture.setFriction(def.friction);
			fixture.setRestitution(def.restitution);
			fixture.setSensor(def.isSensor());
			body.addFixture(fixture);
			// Setting the mass again measures the fixtures for the swept box that continuous
			// detection tests, so a fast body finds this one within a step.
			body.setMass(body.getMass());
			world.world.getBroadphaseDetector().add(body, fixture);
			Shape shape = new Shape(this, fixture);
			shapes.add(0, shape);
			return shape;
		}
	}

	public void destroyShape(Shape shape) {
		synchronized (world) {
			if (shapes.remove(shape)) {
				world.world.getBroadphaseDetector().remove(body, shape.fixture);
				body.removeFixture(shape.fixture);
				// Box2D wakes a body whose touching contacts go away.
				body.setAsleep(false);
			}
		}
	}

	public Shape getShapeList() { return shapes.isEmpty() ? null : shapes.get(0); }

	public void setMass(MassData data) {
		synchronized (world) {
			if (data.mass > 0) {
				body.setMass(new Mass(vector(data.center), data.mass, data.I));
			} else {
				body.setMass(new Mass(vector(data.center), 0, 0));
				body.setLinearVelocity(0, 0);
				body.setAngularVelocity(0);
			}
		}
	}

	public void applyForce(Vec2 force, Vec2 point) {
		body.applyForce(vector(force), vector(point));
		body.setAsleep(false);
	}

	public void applyImpulse(Vec2 impulse, Vec2 point) {
		if (moves()) {
			body.applyImpulse(vector(impulse), vector(point));
			body.setAsleep(false);
		}
	}

	public Vec2 getLocalPoint(Vec2 worldPoint) { return vec(body.getTransform().getInverseTransformed(vector(worldPoint))); }

	public Vec2 getWorldPoint(Vec2 localPoint) { return vec(body.getTransform().getTransformed(vector(localPoint))); }

	public Object getUserData() { return userData; }

	public void setUserData(Object data) { userData = data; }

	/**
	 * Each call builds new edges that carry only the joint and the next link. JBox2D's body
	 * instead keeps one lasting edge per joint that also names the other body.
	 */
	public JointEdge getJointList() {
		JointEdge head = null;
		for (int i = joints.size() - 1; i >= 0; i--) {
			JointEdge edge = new JointEdge();
			edge.joint = joints.get(i);
			edge.next = head;
			head = edge;
		}
		return head;
	}

	public World getWorld() { return world; }

	public Body getNext() { return next; }

	public void wakeUp() { body.setAsleep(false); }
}
