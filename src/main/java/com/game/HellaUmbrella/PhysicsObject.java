/*
 * Joins a Box2D body to a Sprite, converting between pixels and simulation meters by
 * PhysicsWorld.SIZE and flipping y between screen and world. The constructors build the body from
 * shape definitions, set its mass, and can apply a starting angle. Later calls steer its angle,
 * apply forces, hit-test screen points, and draw the sprite at the body's transform.
 * loadBoundingBoxes builds the per-animation shape lists the constructors take. The contact
 * listener sees the object only after setCollisionDetection(true).
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.MassData;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;

public class PhysicsObject {
	
	public static final int NO_MASS = 0;
	public static final int DEFAULT_MASS = 1;
	
	/**
	 * Angular velocity, in radians per second, used by updateRotation for large turns.
	 */
	public static final int ROTATION_SPEED = 5;
	
	protected Body body;
	protected Sprite sprite;
	
	/**
	 * Degrees added to every target angle passed to updateRotation.
	 */
	protected int defaultAngle;
	
	public PhysicsObject(PhysicsWorld world, SpriteInfo info, float x, float y, int angle, int mass, ArrayList<ShapeDef> shapes){
		this(world, info, x, y, mass, shapes);
		defaultAngle = angle;
		//rotate the body to the given default angle
		Vec2 pos = body.getPosition();
		
		// The body still has angle 0 here, so its origin is rotated about pos + localCenter, which
		// stays fixed. Example: at 90 degrees with localCenter (1,2), the origin moves by (3,1).
		float rad = (float)Math.toRadians(defaultAngle);
		float sin = (float)Math.sin(rad);
		float cos = (float)Math.cos(rad);
		Vec2 diff = pos.add(body.getLocalCenter());
		Vec2 pos1 = new Vec2((pos.x - diff.x)*cos - (pos.y - diff.y)*sin, (pos.x - diff.x)*sin + (pos.y - diff.y)*cos);
		body.setXForm(pos1.add(diff), rad);
	}
	
	public PhysicsObject(PhysicsWorld world, SpriteInfo info, float x, float y, int mass, ArrayList<ShapeDef> shapes){
		// The sprite must exist before bodyFromShapes, because setMass reads its size.
		sprite = new Sprite(info);
		bodyFromShapes(world, x, y, mass, shapes);
		// Null user data makes the contact listener's instanceof checks fail, so collisions are
		// not reported yet.
		body.setUserData(null);
		defaultAngle = 0;
	}
	
	public void setAngle(int angle){
		Vec2 pos = body.getPosition();
		
		float rads = (float)Math.toRadians(angle);
		float sin = (float)Math.sin(rads-body.getAngle());
		float cos = (float)Math.cos(rads-body.getAngle());
		// Rotates the origin about the world center by the angle change, so the center keeps its
		// place while the absolute angle is set.
		pos.set((pos.x - body.getWorldCenter().x)*cos - (pos.y - body.getWorldCenter().y)*sin + body.getWorldCenter().x, (pos.x - body.getWorldCenter().x)*sin + (pos.y - body.getWorldCenter().y)*cos + body.getWorldCenter().y);
		
		body.setXForm(pos, rads);
	}
	
	public void bodyFromShapes(PhysicsWorld world, float x, float y, int mass, ArrayList<ShapeDef> shapes){
		bodyFromShapes(world, x, y, mass, shapes, false);		
	}
	
	public void bodyFromShapes(PhysicsWorld world, float x, float y, int mass, ArrayList<ShapeDef> shapes, boolean transCorrection){
		GameEngine game = GameEngine.instance();
		BodyDef bodyDef = new BodyDef();
		bodyDef.allowSleep = true;
		// Pixels to meters: x 200 becomes 20 meters at SIZE 10.
		bodyDef.position.set(new Vec2(x/PhysicsWorld.SIZE, y/PhysicsWorld.SIZE));
		bodyDef.fixedRotation = false;
		if(transCorrection){
			// 45 degrees per cardinal step: cardinal 2 gives 90 degrees and 4 gives 180 degrees.
			bodyDef.angle = (float)Math.PI/4 * game.getCardinal();
		}
		else{
			bodyDef.angle = 0;
		}
		body = world.getSimulation().createBody(bodyDef);
		
		// A null list gives a body with no shapes.
		for(int i = 0; shapes != null && i < shapes.size(); i++)
			body.createShape(shapes.get(i));
						
		setMass(mass);
	}
	
	public void setMass(int kg){
		MassData mass = new MassData();
		mass.mass = kg;
		// Center at half the sprite size, in meters: a width of 60 at SCALE 1.5 is 40 pixels, so
		// the center x is 2.
		mass.center.set(((float)sprite.getWidth()/HellaUmbrella.SCALE/2)/PhysicsWorld.SIZE, ((float)sprite.getHeight()/HellaUmbrella.SCALE/2)/PhysicsWorld.SIZE);
		body.setMass(mass);
	}
	
	public final void applyForce(float fx, float fy){
		body.applyForce(new Vec2(fx, fy), body.getWorldCenter());
	}
	
	public final void applyImpulse(float fx, float fy){
		body.applyImpulse(new Vec2(fx, fy), body.getWorldCenter());
	}
	
	public void applyRotationForce(float magnitude, float rotation){
		rotation = (float)Math.toRadians(rotation);
		// Angle is measured from +y toward +x: 0 degrees pushes along +y, and 90 degrees pushes
		// along +x.
		float fx = magnitude * (float)Math.sin(rotation);
		float fy = magnitude * (float)Math.cos(rotation);
		this.applyForce(fx, fy);
	}
	
	public boolean updateRotation(float angle){
		sprite.update();
		
		boolean rotating = false;
		
		angle += defaultAngle;
		
		// Both angles are reduced to 0..359 degrees, so the difference is how far ahead the target
		// lies, counter-clockwise.
		int degrees = (int)Math.toDegrees(body.getAngle());
		degrees %= 360;
		if(degrees < 0)
			degrees += 360;
		
		int angleDifference = (int)angle - degrees;
		angleDifference %= 360;
		if(angleDifference < 0)
			angleDifference += 360;
		
		// Within 25 degrees the body snaps to the exact angle about its world center and stops
		// spinning. A difference of 0 changes nothing and returns false. Example: target 10,
		// current 350 gives a difference of 20, so it snaps.
		if(angleDifference <= 25 ){
			if(angleDifference > 0){
				rotating = true;
				body.setAngularVelocity(0);
				Vec2 pos = body.getPosition();
				
				float rads = (float)Math.toRadians(angle);
				float sin = (float)Math.sin(rads-body.getAngle());
				float cos = (float)Math.cos(rads-body.getAngle());
				pos.set((pos.x - body.getWorldCenter().x)*cos - (pos.y - body.getWorldCenter().y)*sin + body.getWorldCenter().x, (pos.x - body.getWorldCenter().x)*sin + (pos.y - body.getWorldCenter().y)*cos + body.getWorldCenter().y);
				
				body.setXForm(pos, rads);
			}
		}
		else{
			rotating = true;
			// Turns the shorter way: target 90, current 350 gives 100, so it spins positive; a
			// difference of 300 spins negative.
			if(angleDifference < 180)
				body.setAngularVelocity(ROTATION_SPEED);
			else
				body.setAngularVelocity(-ROTATION_SPEED);
		}
		return rotating;
	}
	
	public void drawRotate(Canvas canvas){
		// Meters to pixels, with y negated because world y points up and screen y points down.
		sprite.drawRotate(canvas, body.getPosition().x*PhysicsWorld.SIZE, -body.getPosition().y*PhysicsWorld.SIZE, (float)Math.toDegrees(body.getAngle()));
	}
	
	public void drawAngleOffset(Canvas canvas, float angle){
		sprite.drawRotate(canvas, body.getPosition().x*PhysicsWorld.SIZE, -body.getPosition().y*PhysicsWorld.SIZE, (float)Math.toDegrees(body.getAngle()) + angle);
	}
	
	public boolean isAt(float x, float y){
		GameEngine game = GameEngine.instance();
		Camera camera = game.getCamera();
		// Screen point to world meters: divide by zoom times SIZE, add the camera offset, then
		// negate y before going to body-local coordinates.
		x = x / (camera.getZ() * PhysicsWorld.SIZE);
		y = y / (camera.getZ() * PhysicsWorld.SIZE);
		x += camera.getX()/PhysicsWorld.SIZE;
		y += camera.getY()/PhysicsWorld.SIZE;
		Vec2 localPoint = body.getLocalPoint(new Vec2(x, -y));
		float localX = ((float)sprite.getWidth()/PhysicsWorld.SIZE/HellaUmbrella.SCALE)/camera.getZ();
		float localY = ((float)sprite.getHeight()/PhysicsWorld.SIZE/HellaUmbrella.SCALE)/camera.getZ();
		
		if(localPoint.x < - localX/2 || localPoint.y < - localY/2)
			return false;
		return localPoint.x < localX && localPoint.y < localY;
	}
	
	public static ArrayList<ArrayList<ShapeDef>> loadBoundingBoxes(XMLParser parser, SpriteInfo info){
		ArrayList<ArrayList<ShapeDef>> boxes = new ArrayList<ArrayList<ShapeDef>>();
		for(int i = 0; i < info.getAnimationCount(); i++){
			boxes.add(new ArrayList<ShapeDef>());
		}
		int cur = 0;
		// Tags before any bbox go to animation 0. A bbox name sets the list that the following
		// shapes join.
		while(!parser.eof()){
			String tag = parser.currentTag();			
			if(tag.equals("bbox")){
				cur = info.getAnimationIndex(parser.getAttribute("name"));
			}
			else if(tag.equals("box")){
				float row = parser.getAttributeInt("row");
				float col = parser.getAttributeInt("col");
				float hx = parser.getAttributeInt("w") / 2.0f;
				float hy = parser.getAttributeInt("h") / 2.0f;				
				PolygonDef rect = new PolygonDef();
				// Row counts down from the image top, so the center y is the unscaled height - row
				// - hy. Example: row 0, w 20, h 10 on a 40-pixel image gives a center of (1, 3.5)
				// meters and half sizes (1, 0.5).
				rect.setAsBox(hx/PhysicsWorld.SIZE, hy/PhysicsWorld.SIZE, new Vec2((col + hx)/PhysicsWorld.SIZE, (info.getHeight(cur)/HellaUmbrella.SCALE - row - hy)/PhysicsWorld.SIZE), 0);
				rect.restitution = 0.0f;
				boxes.get(cur).add(rect);
			}
			else if(tag.equals("circle")){
				CircleDef circ = new CircleDef();
				circ.radius = parser.getAttributeFloat("r") / PhysicsWorld.SIZE;
				circ.localPosition.set(parser.getAttributeFloat("x") / PhysicsWorld.SIZE, (info.getHeight(cur)/HellaUmbrella.SCALE - parser.getAttributeFloat("y"))/PhysicsWorld.SIZE);
				circ.restitution = 0.0f;
				boxes.get(cur).add(circ);
			}
			parser.nextTag();
		}
		
		return boxes;
	}
	
	public void setCollisionDetection(boolean value){
		if(value)
			body.setUserData(this);
		else
			body.setUserData(null);
	}
	
	public final Body getBody(){
		return body;
	}
	
	public final Sprite getSprite(){
		return sprite;
	}
}
