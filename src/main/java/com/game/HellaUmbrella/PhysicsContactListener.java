package com.game.HellaUmbrella;

import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

/**
 * This class implements methods necesary to react to physics object collisions. To use this class properly,
 * provide a new instance when instantiating a new world.
 */
public class PhysicsContactListener implements ContactListener {
	
	/**
	 * This function is called whenever two bodies are about to touch for the first time
	 */
	public void add(ContactPoint point) {
		// Only a body with user data set gets callbacks, and setCollisionDetection(true) sets it.
		// If both bodies qualify, only shape1's object is told, with shape2's body passed as the
		// other side.
		if(point.shape1.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape1.getBody().getUserData();
			obj.collision(point.shape2.getBody(), point.position, point.normal);
		}
		else if(point.shape2.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape2.getBody().getUserData();
			obj.collision(point.shape1.getBody(), point.position, point.normal);
		}
	}
	
	/**
	 * This function is called whenever two bodies are still touching each other
	 */
	public void persist(ContactPoint point) {
		// Same dispatch as add, for contacts that continue from the previous step.
		if(point.shape1.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape1.getBody().getUserData();
			obj.collisionPersists(point.shape2.getBody(), point.position, point.normal);
		}
		else if(point.shape2.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape2.getBody().getUserData();
			obj.collisionPersists(point.shape1.getBody(), point.position, point.normal);
		}
	}
	
	/**
	 * This function is called whenever two bodies are no longer touching
	 */
	public void remove(ContactPoint point) {
		// Same dispatch as add; here the object hears that contact has ended.
		if(point.shape1.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape1.getBody().getUserData();
			obj.collisionRemoved(point.shape2.getBody(), point.position, point.normal);
		}
		else if(point.shape2.getBody().getUserData() instanceof PhysicsObject){
			CustomPhysicsObject obj = (CustomPhysicsObject)point.shape2.getBody().getUserData();
			obj.collisionRemoved(point.shape1.getBody(), point.position, point.normal);
		}
	}
	
	/**
	 * Resultant reaction forces from a contact are reported
	 */
	public void result(ContactResult point) {}

}
