// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
	/** The first contact point of each pair of shapes touching after the last step. */
	private HashMap<List<Shape>, ContactPoint> touching = new HashMap<List<Shape>, ContactPoint>();
	/** The same for the running step. */
	private final HashMap<List<Shape>, ContactPoint> found = new HashMap<List<Shape>, ContactPoint>();

	public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
		this.doSleep = doSleep;
		setGravity(gravity);
		world.addListener(new ContactAdapter() {
			public boolean begin(org.dyn4j.dynamics.contact.ContactPoint point) {
				return record(point);
			}

			public boolean persist(PersistedContactPoint point) {
				return record(point);
			}
		});
	}

	private boolean record(org.dyn4j.dynamics.contact.ContactPoint point) {
		ContactPoint cp = new ContactPoint();
		cp.shape1 = (Shape) point.getFixture1().getUserData();
		cp.shape2 = (Shape) point.getFixture2().getUserData();
		cp.position.set((float) point.getPoint().x, (float) point.getPoint().y);
		// dyn4j's normal points from the second body to the first.
		cp.normal.set((float) -point.getNormal().x, (float) -point.getNormal().y);
		List<Shape> pair = Arrays.asList(cp.shape1, cp.shape2);
		if (!found.containsKey(pair))
			found.put(pair, cp);
		return true;
	}

	private static boolean resting(Body body) {
		return body.body.isAsleep() || body.body.getMass().isInfinite();
	}

	public void setContactListener(ContactListener listener) { this.listener = listener; }

	public void setGravity(Vec2 gravity) { world.setGravity(new Vector2(gravity.x, gravity.y)); }

	/**
	 * A pair of shapes is added when it starts to touch, persists on each later step and is
	 * removed when it parts; a pair of resting bodies keeps touching without reports.
	 */
	public synchronized void step(float dt, int iterations) {
		world.getSettings().setMaximumTranslation(MAX_VELOCITY * dt);
		world.getSettings().setMaximumRotation(MAX_ROTATION * dt);
		found.clear();
		world.step(1, dt);
		HashMap<List<Shape>, ContactPoint> now = new HashMap<List<Shape>, ContactPoint>(found);
		ArrayList<ContactPoint> added = new ArrayList<ContactPoint>(), persisted = new ArrayList<ContactPoint>(),
				removed = new ArrayList<ContactPoint>();
		for (List<Shape> pair : now.keySet())
			(touching.containsKey(pair) ? persisted : added).add(now.get(pair));
		for (List<Shape> pair : touching.keySet()) {
			if (now.containsKey(pair) || pair.get(0).getBody().destroyed || pair.get(1).getBody().destroyed)
				continue;
			if (resting(pair.get(0).getBody()) && resting(pair.get(1).getBody()))
				now.put(pair, touching.get(pair));
			else
				removed.add(touching.get(pair));
		}
		touching = now;
		if (listener == null)
			return;
		for (ContactPoint cp : added)
			if (live(cp)) listener.add(cp);
		for (ContactPoint cp : persisted)
			if (live(cp)) listener.persist(cp);
		for (ContactPoint cp : removed)
			if (live(cp)) listener.remove(cp);
	}

	/** Whether a callback has not yet destroyed the bodies of this point. */
	private static boolean live(ContactPoint cp) {
		return !cp.shape1.getBody().destroyed && !cp.shape2.getBody().destroyed;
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
