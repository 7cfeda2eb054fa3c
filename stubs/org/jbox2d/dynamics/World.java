// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics;

import java.util.ArrayList;

import org.dyn4j.dynamics.contact.ContactAdapter;
import org.dyn4j.dynamics.contact.PersistedContactPoint;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointDef;

/**
 * Steps a dyn4j world. Contacts are reported to the listener after each dyn4j step, so the
 * listener may create and destroy bodies, shapes and joints. Every change holds this world's lock,
 * so other threads wait for a step to end.
 */
public class World {
	/** Box2D 2.0's speed limits, in metres and radians per second. */
	private static final double MAX_VELOCITY = 200, MAX_ROTATION = 250;

	final org.dyn4j.dynamics.World world = new org.dyn4j.dynamics.World();
	final boolean doSleep;
	private Body bodyList;
	private ContactListener listener;
	/** Contact events of the running step: kind (0 add, 1 persist, 2 remove) and point. */
	private final ArrayList<Object[]> events = new ArrayList<Object[]>();

	public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
		this.doSleep = doSleep;
		setGravity(gravity);
		world.addListener(new ContactAdapter() {
			public boolean begin(org.dyn4j.dynamics.contact.ContactPoint point) {
				return record(0, point);
			}

			public boolean persist(PersistedContactPoint point) {
				return record(1, point);
			}

			public void end(org.dyn4j.dynamics.contact.ContactPoint point) {
				record(2, point);
			}
		});
	}

	private boolean record(int kind, org.dyn4j.dynamics.contact.ContactPoint point) {
		ContactPoint cp = new ContactPoint();
		cp.shape1 = (Shape) point.getFixture1().getUserData();
		cp.shape2 = (Shape) point.getFixture2().getUserData();
		cp.position.set((float) point.getPoint().x, (float) point.getPoint().y);
		cp.normal.set((float) point.getNormal().x, (float) point.getNormal().y);
		events.add(new Object[] {kind, cp});
		return true;
	}

	public void setContactListener(ContactListener listener) { this.listener = listener; }

	public void setGravity(Vec2 gravity) { world.setGravity(new Vector2(gravity.x, gravity.y)); }

	public synchronized void step(float dt, int iterations) {
		world.getSettings().setMaximumTranslation(MAX_VELOCITY * dt);
		world.getSettings().setMaximumRotation(MAX_ROTATION * dt);
		events.clear();
		world.step(1, dt);
		ArrayList<Object[]> happened = new ArrayList<Object[]>(events);
		events.clear();
		for (Object[] event : happened) {
			ContactPoint cp = (ContactPoint) event[1];
			if (listener == null || cp.shape1.getBody().destroyed || cp.shape2.getBody().destroyed)
				continue;
			switch ((Integer) event[0]) {
				case 0: listener.add(cp); break;
				case 1: listener.persist(cp); break;
				default: listener.remove(cp);
			}
		}
	}

	public Body getBodyList() { return bodyList; }

	public synchronized Body createBody(BodyDef def) {
		Body body = new Body(this, def);
		world.addBody(body.body);
		body.next = bodyList;
		bodyList = body;
		return body;
	}

	public synchronized void destroyBody(Body body) {
		if (body.destroyed)
			return;
		while (!body.joints.isEmpty())
			destroyJoint(body.joints.get(0));
		world.removeBody(body.body);
		body.destroyed = true;
		if (bodyList == body) {
			bodyList = body.next;
		} else {
			for (Body b = bodyList; b != null; b = b.next) {
				if (b.next == body) {
					b.next = body.next;
					break;
				}
			}
		}
	}

	public synchronized Joint createJoint(JointDef def) {
		Joint joint = new Joint(def.create(), def.body1, def.body2);
		world.addJoint(joint.joint);
		def.body1.joints.add(0, joint);
		def.body2.joints.add(0, joint);
		return joint;
	}

	public synchronized void destroyJoint(Joint joint) {
		world.removeJoint(joint.joint);
		joint.body1.joints.remove(joint);
		joint.body2.joints.remove(joint);
	}
}
