package com.game.HellaUmbrella;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.joints.DistanceJointDef;

/**
 *
 * Controller for user input and update loop logic for the player object.
 *
 */
public class Player extends Stats {
    /**
     * Movement and physics tuning constants.
     */
    public static final float MAXSPEED = 15f, JUMPFORCE = 60f, WALK_SPEED = 1.27f, ESTIMATED_JUMP_HEIGHT = 16.65f, EPSILON_FEET = 1.01f, EPSILON_FAIL = 2.0f;

    /**
     * The player's bounding boxes!
     */
    private ArrayList<ArrayList<ShapeDef>> bboxes;

    /**
     * The player's hat!
     */
    private Hat curHat;

    /**
     * The current umbrella!!!
     */
    private Umbrella umbrella;

    /**
     * The handle or "god's hand" holding objects
     */
    private Body godhand;

    /**
     * Whether a grab should be retried on the next update.
     */
    private boolean tryGrab;

    /**
     * Actual physics object.
     */
    private PhysicsObject bodyObject;

    /**
     * Current direction where 0 is left and 1 is right.
     */
    private int direction;

    /**
     * Times used to tell whether to kill the player via "squishcide."
     */
    private long squishTime, currentTime;

    /**
     * Whether player is in limbo.
     */
    private boolean floating;

    private boolean wasFalling;
    private boolean jumping, wasJumping;
    
    private boolean established;

    private boolean onPlatform;
    
    private float fallDistance;

    private float fx, fy;

    public static final int SQUISH_TIME = 2500;

    public StoneVar.Int deaths;

    /**
     * Constructor.
     */
    public Player() {
        // The friction is cleared on every shape list, so whichever one becomes the body carries
        // no friction.
        bboxes = PhysicsObject.loadBoundingBoxes(new XMLParser("player", "xml"), SpriteManager.load("player", "xml"));
        for (int i = 0; i < bboxes.size(); i++) {
        	for (int k = 0; k < bboxes.get(i).size(); k++) {
        		bboxes.get(i).get(k).friction = 0f; // PLAYER SHOULDN'T SLIDE AROUND
        	}
        }
        curHat = new Hat();
        umbrella = new Umbrella();
        umbrella.loadResource("umbrella");
        coins = new HashMap<String, ArrayList<CoinID>>();
        godhand = null;
        tryGrab = false;
        bodyObject = null;
        direction = GameEngine.RIGHT;
        squishTime = 0;
        currentTime = -1;
        floating = false;
        wasFalling = false;
        jumping = false;
        wasJumping = false;
        established = false;
        onPlatform = false;
        fallDistance = 0;

        // Every death in kill() increments this counter, which is registered with the "Immortal"
        // milestone.
        deaths = StoneVar.create.new Int(0);
        deaths.registerStone(Milestones.get("Immortal"));
    }

    /**
     * Adds the player to a world.
     */
    public void addToRoom(Room room, float x, float y) {
    	// The first call creates the sprite and body. Later calls only rebuild the body in the new
    	// world, so the sprite and its animation state carry over.
    	if (bodyObject == null) {
    		// Room y runs opposite to physics y, so y is negated here, and getY() negates it back.
    		bodyObject = new PhysicsObject(room.getWorld(), SpriteManager.load("player","xml"), x, -y, PhysicsObject.DEFAULT_MASS, bboxes.get(0));
    		int color = 0x6A6A6A;
    		int mask = (int)(Math.random() * 0xFFFFFF);
    		Log.d("HellaUmbrella", "Setting Color: "+Integer.toHexString(color).toUpperCase()+Integer.toHexString(mask).toUpperCase());
    		bodyObject.getSprite().setPalette(color, mask);
    	}
    	else {
    		GameEngine engine = GameEngine.instance();
    		bodyObject.bodyFromShapes(room.getWorld(), x, -y, PhysicsObject.DEFAULT_MASS, bboxes.get(0), engine.getLevel().isTransitioning());
    	}
    	// Hold on to this data so that animation persistence works!
    	bodyObject.getSprite().getInfo().persist("walk");
    	bodyObject.getSprite().getInfo().setAllFlags(SpriteInfo.LIFESPAN);
    	if (curHat.getInfo() != null)
    		curHat.getInfo().setAllFlags(SpriteInfo.LIFESPAN);
    	umbrella.getInfo().setAllFlags(SpriteInfo.LIFESPAN);
    	// Keep reference to Player for collision filtering
		bodyObject.getBody().setUserData(this);
		// isOnGround() reports false until updateCardinal() finishes a step without the player
		// rotating.
		established = false; 
    }

    /**
     * Drops the player into a room in "reverse gravity."
     */
    public void floatInto(Room room) {
    	GameEngine engine = GameEngine.instance();
    	Camera camera = engine.getCamera();
		// Launch ourselves into the room if we are not already floating in
		if (!floating) {
			// floatInto() runs every update while floating is set. This block only runs on the
			// first call of a float-in.
			float spawnX = room.getSpawnX(), spawnY = room.getSpawnY();
			// Snap camera to the spawn location in the new room
			camera.centerSnapToReal(spawnX, spawnY);
			// Inject back into the new room as its own physics object
			addToRoom(room, spawnX, spawnY);
			if (!engine.isCredits()) {
				// Adjust current spawn position based on transition cardinal
				switch (room.getSpawnCardinal()) {
				// Each cardinal is a multiple of 45 degrees. 0, 2, 4 and 6 move the spawn point
				// one sprite size past the matching screen edge. Other values leave it at the room
				// spawn.
				case 0:
					spawnY = camera.getY() - bodyObject.getSprite().getHeight()/HellaUmbrella.SCALE;
					break;
				case 2:
					spawnX = camera.getX() - bodyObject.getSprite().getHeight()/HellaUmbrella.SCALE;
					break;
				case 4:
					spawnY = camera.getY() + camera.SCREEN_H + bodyObject.getSprite().getHeight()/HellaUmbrella.SCALE;
					break;
				case 6:
					spawnX = camera.getX() + camera.SCREEN_W + bodyObject.getSprite().getHeight()/HellaUmbrella.SCALE;
					break;
				}
				// Inject again into the new room!!!
				removeFromRoom();
				addToRoom(room, spawnX, spawnY);
				// Set physics object rotation depending on cardinal direction
				bodyObject.setAngle(45*room.getSpawnCardinal());
				// Render player massless while floating in (no pushing rigid bodies around)
				bodyObject.setMass(PhysicsObject.NO_MASS);
				setAnimation("falling");
				floating = true;
			}
			
		}
		// Float the player into the room based on a "target" 
		// Push player toward the "target" if he hasn't quite entered the room yet
		if (room.getSpawnCardinal() == 0 && -bodyObject.getBody().getPosition().y*PhysicsWorld.SIZE < room.getSpawnY() + room.tileHeight()/HellaUmbrella.SCALE/2.0f) {
			// Each step moves the player 0.275 divided by camera zoom, scaled by the loop
			// regulator. It stops half a tile past the spawn point, with position times SIZE in
			// room units.
			bodyObject.getBody().setXForm(bodyObject.getBody().getPosition().add(new Vec2(0.0f, -0.275f/camera.getZ()*GameLoop.regulator())), bodyObject.getBody().getAngle());
		}
		else if (room.getSpawnCardinal() == 2 && bodyObject.getBody().getPosition().x*PhysicsWorld.SIZE < room.getSpawnX() + room.tileWidth()/HellaUmbrella.SCALE/2.0f) {
			bodyObject.getBody().setXForm(bodyObject.getBody().getPosition().add(new Vec2(0.275f/camera.getZ()*GameLoop.regulator(), 0.0f)), bodyObject.getBody().getAngle());
		}
		else if (room.getSpawnCardinal() == 4 && -bodyObject.getBody().getPosition().y*PhysicsWorld.SIZE > room.getSpawnY() + room.tileHeight()/HellaUmbrella.SCALE/2.0f) {
			bodyObject.getBody().setXForm(bodyObject.getBody().getPosition().add(new Vec2(0.0f, 0.275f/camera.getZ()*GameLoop.regulator())), bodyObject.getBody().getAngle());
		}
		else if (room.getSpawnCardinal() == 6 && bodyObject.getBody().getPosition().x*PhysicsWorld.SIZE > room.getSpawnX() + room.tileWidth()/HellaUmbrella.SCALE/2.0f) {
			bodyObject.getBody().setXForm(bodyObject.getBody().getPosition().add(new Vec2(-0.275f/camera.getZ()*GameLoop.regulator(), 0.0f)), bodyObject.getBody().getAngle());
		}
		// When the player has reached his "target," stop and allow user input
		else {
			// When the target is reached, the player gets mass again. resetUmbrella() also kills
			// the player if the umbrella arrived broken.
			floating = false;
			bodyObject.setMass(PhysicsObject.DEFAULT_MASS);
			resetUmbrella();
		}
    }

	public void kill(boolean isDrown) {
		// The "pop" animation is what isDead() tests, so this call marks the player dead.
		setAnimation("pop");
		deaths.set(deaths.get()+1);
		GameEngine engine = GameEngine.instance();
		if (!isDrown) engine.getSFX().playEffectID(engine.getRID("death_pop", "raw"));
		if (MenuController.getVibratorState()) {
			// The pattern alternates 100 ms off and 100 ms on. A repeat index of -1 plays it once.
			long[] pattern = {100,100,100,100,100,100,100,100,100};
			((Vibrator)engine.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
		}
	}

    /**
     * Sets the facing direction of the player and flips its sprites.
     * @param dir 0 for left or 1 for right
     */
    public void setDirection(int dir) {
    	// Facing is locked while grabbed. Only 0 flips the sprites; any other value faces right.
    	if (godhand == null) {
    		direction = dir;
    		boolean flip = false;
    		if (direction == GameEngine.LEFT) flip = true;
    		bodyObject.getSprite().setFlip(flip);
    		curHat.setFlip(flip);
    		umbrella.setFlip(flip);
    	}
    }

    /**
     * Level respawn, usually after player death.
     */
    public void respawn() {
        GameEngine engine = GameEngine.instance();
        // This must come before floatInto(). While "pop" is showing, setAnimation() ignores every
        // name except "pop-dead", which switches to "walk". Without it the "falling" animation set
        // by floatInto() would be dropped.
        setAnimation("pop-dead");
        umbrella.setUsing(false);
        onPlatform = false;
        ((Vibrator)engine.getContext().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        engine.getLevel().currentRoom().reset();
        bodyObject.getBody().setLinearVelocity(new Vec2(0,0));
        floatInto(engine.getLevel().currentRoom());
        // The frame rate is reset to its maximum on every respawn.
        GameLoop.FPS = GameLoop.MAX_FPS;
    }

    /**
     * Destroys the player momentarily for a level transition.
     */
    public final void removeFromRoom() {
    	// Only the body is destroyed. bodyObject and its sprite stay, so addToRoom() can rebuild
    	// the body later.
    	bodyObject.getBody().getWorld().destroyBody(bodyObject.getBody());
    }

	/**
	 * @return the direction
	 */
	public final int getDirection() {
		return direction;
	}

    /**
     * Updates only proximity and health and other statistics which MUST be updated no matter the orientation.
     */
    public void update() {
        bodyObject.getSprite().update();
        GameEngine engine = GameEngine.instance();
        if (isDead()) {
        	if (bodyObject.getSprite().animationOver()) {
        		respawn();
        	}
        	else {
        		// Destroy shapes at the last frame of the death animation
	    		if (bodyObject.getSprite().getCurrentFrameIndex() == bodyObject.getSprite().getInfo().getAnimationLength(bodyObject.getSprite().currentAnimation())-1) {
	        		unhand();
	        		while (bodyObject.getBody().getShapeList() != null) bodyObject.getBody().destroyShape(bodyObject.getBody().getShapeList());
	        	}
        	}
        }
        else if (floating){
        	setAnimation("falling");
        	floatInto(engine.getLevel().currentRoom());
        	umbrella.setUsing(true);
        }
        if (!isDead()) {
        	curHat.update();
        	umbrella.update(0.0f);
        }
    }

    public void updateCardinal(int cardinal) {
    	boolean rotating = bodyObject.updateRotation(45*cardinal);
    	curHat.update();
    	GameEngine engine = GameEngine.instance();
        // Movement runs only when angular velocity, truncated to whole degrees, is 0. Otherwise
        // the player is held still below.
        if ((int)Math.toDegrees(bodyObject.getBody().getAngularVelocity()) == 0) {
        	if (tryGrab) {
        		grab();
        	}
        	if (godhand == null) {
        		Vec2 v = bodyObject.getBody().getLinearVelocity().clone();
        		float theta;
        		// theta is the speed along the walking axis: x for cardinals 0 and 4, y for 2 and
        		// 6.
        		switch (cardinal) {
        			case 0:
        			case 4: theta = v.x; break;
        			default: theta = v.y;
        		}
        		// (x, y) is the unit vector of the cardinal. For example, cardinal 4 gives (-1,
        		// about 0), so dir*x+dir*y is -dir.
        		float x = (float)Math.cos(cardinal*Math.PI/4), y = (float)Math.sin(cardinal*Math.PI/4);
        		if (!umbrella.getUsing()) {
	        		int dir = direction == GameEngine.RIGHT ? 1 : -1;
	        		// While the umbrella is closed, the player walks on its own. It gets a
	        		// WALK_SPEED impulse each step until theta reaches MAXSPEED (15), then the
	        		// speed is clamped.
	        		if ((dir*x+dir*y > 0 && (theta < MAXSPEED)) || (dir*x+dir*y < 0 && (theta > -MAXSPEED))) {
		        		bodyObject.applyImpulse(dir*x*WALK_SPEED, dir*y*WALK_SPEED);
		        	}
		        	else {
		        		if (cardinal == 0 || cardinal == 4)
		        			bodyObject.getBody().setLinearVelocity(new Vec2((dir*x+dir*y)*MAXSPEED, v.y));
		        		else
		        			bodyObject.getBody().setLinearVelocity(new Vec2(v.x, (dir*x+dir*y)*MAXSPEED));
		        	}
        		}

        		// Idle and walking states
        		v.y = -v.y;
        		boolean falling = false;
	        	switch(cardinal) {
	        		case 0: falling = (v.y > 2.0f); break;
	        		case 2: falling = (v.x > 2.0f); break;
	        		case 4: falling = (v.y < -2.0f); break;
	        		case 6: falling = (v.x < -2.0f); break;
	        	}
	        	if (falling && !rotating) {
	        		float nx = bodyObject.getBody().getPosition().x;
	        		float ny = -bodyObject.getBody().getPosition().y;
	        		// fx below 0 means no fall start has been recorded yet. resetUmbrella(),
	        		// landing and rotation set it to -1.
	        		if (fx < 0.0f) { 
	        			fx = nx; fy = ny;
	        			// When the player walks off an edge without jumping, the walking speed is
	        			// cut to WALK_SPEED.
	        			if (!wasJumping && !jumping && !wasFalling && !onPlatform) {
		        			switch (cardinal) {
			        			case 0:	bodyObject.getBody().setLinearVelocity(new Vec2(direction == GameEngine.LEFT ? -WALK_SPEED : WALK_SPEED, bodyObject.getBody().getLinearVelocity().y)); break;
			        			case 2: bodyObject.getBody().setLinearVelocity(new Vec2(bodyObject.getBody().getLinearVelocity().x, direction == GameEngine.LEFT ? -WALK_SPEED : WALK_SPEED)); break;
			        			case 4: bodyObject.getBody().setLinearVelocity(new Vec2(direction == GameEngine.LEFT ? WALK_SPEED : -WALK_SPEED, bodyObject.getBody().getLinearVelocity().y)); break;
			        			case 6: bodyObject.getBody().setLinearVelocity(new Vec2(bodyObject.getBody().getLinearVelocity().x, direction == GameEngine.LEFT ? WALK_SPEED : -WALK_SPEED)); break;
		        			}
	        			}
	        		}
	        		// Keep track of fall distance for purposes of breaking the umbrella
	        		float deltaFall;
	        		if (cardinal == 0 || cardinal == 4) deltaFall = Math.abs(fy-ny);
	        		else deltaFall = Math.abs(fx-nx);
	        		fallDistance += deltaFall;
	        		fx = nx; fy = ny;
	        		
	        		boolean wasBroken = umbrella.isBroken();
	        		umbrella.update(deltaFall);
	        		// After a fall of more than 16.65 units, the umbrella opens. On opening, fall
	        		// speed is zeroed and the walking component is scaled by 0.65.
	        		if (fallDistance > ESTIMATED_JUMP_HEIGHT) {
	        			// Using Umbrella!
	        			if (!umbrella.getUsing()) {
		        			if (cardinal == 0 || cardinal == 4)	bodyObject.getBody().setLinearVelocity(new Vec2(v.x*0.65f, 0));
		        			else bodyObject.getBody().setLinearVelocity(new Vec2(0, -v.y*0.65f));
	        				engine.getSFX().playEffectID(engine.getRID("umbrella_open", "raw"));
	        			}
	        			umbrella.setUsing(true);
	        		}
	        		if (umbrella.isBroken()) {
	        			setAnimation("fast_falling");
	        			// Boost the fall along the cardinal direction
	        			bodyObject.applyForce(100.0f*y*0.5f, -100.0f*x*0.5f);
	        			curHat.setBouncing(false);
	        			if (!wasBroken) engine.getSFX().playEffectID(engine.getRID("umbrella_break", "raw"));
	        			else engine.getSFX().playEffectID(engine.getRID("fall_swift", "raw"));
	        		}
	        		else if (umbrella.getUsing()) {
	        			setAnimation("falling");
	        			// Slow the descent while the umbrella is open
	        			bodyObject.applyForce(-100.0f*y*0.75f, 100.0f*x*0.75f);
	        			engine.getSFX().playEffectID(engine.getRID("fall_gentle", "raw"));
	        		}
	        		else if (jumping) {
	        			setAnimation("jump");
	        		}
	        	}
	        	else {
	        		// Landing is handled only once the previous step was also not falling, one
	        		// step after the fall ends. Touching down with a broken umbrella is fatal.
	        		if (!wasFalling && !jumping) {
	        			if (umbrella.isBroken()) {
	        				kill(false);
	        			}
	        			else {
			        		if (isOnGround(cardinal) && Math.abs(theta) < 0.1f && !onPlatform) {
			        			if (!bodyObject.getSprite().getAnimationName().equals("idle"))
			        				engine.getSFX().playEffectID(engine.getRID("hit_wall", "raw"));
			        			setAnimation("idle");
			        		}
			        		else {
			        			setAnimation("walk");
			        			engine.getSFX().playEffectID(engine.getRID("walk", "raw"));
			        		}
			        		// Reset stats related to dropping from a height
			        		if (fallDistance > 0.1f) engine.getSFX().playEffectID(engine.getRID("land", "raw"));
			        		fallDistance = 0;
			        		fx = -1;
			        		umbrella.setUsing(false);
			        		curHat.setBouncing(true);
	        			}
	        		}
	        	}
	        	// Reset stats related to player translation.
	        	if (rotating) {
	        		fx = -1;
	        	}
	        	// Track player walked distance
	        	if (!falling) {
	        		// Each step adds |theta| / 10 / FPS to the distance walked.
	        		distanceWalked.set(distanceWalked.get()+Math.abs(theta)/10.0f/GameLoop.FPS);
	        	}
	        	// Store booleans to detect state changes at the next update
	        	wasFalling = falling;
	        	// wasJumping is stored before jumping is cleared, so the next step still sees that
	        	// a jump just ended.
	        	wasJumping = jumping;
	        	if (jumping && isOnGround(cardinal))
	        		jumping = false;
        	}
        	else {
        		// The squish timer adds the wall-clock time since the last grabbed step. After
        		// 2500 ms the animation switches to "squishblue". When that animation ends, the
        		// suffocation is counted and the player dies.
        		long curr = System.currentTimeMillis();
        		squishTime += curr-currentTime;
        		currentTime = curr;
        		if (squishTime > SQUISH_TIME) {
	        		if (bodyObject.getSprite().getAnimationName().equals("squishblue") && bodyObject.getSprite().animationOver()) {
	        			suffocations.set(suffocations.get()+1);
	        			kill(false);
	        		}
	        		else setAnimation("squishblue");
        		}
        		bodyObject.getBody().setLinearVelocity(new Vec2(0,0));
        	}
        	// The first completed non-rotating step enables isOnGround().
        	established = true;
        }
        else {
        	bodyObject.getBody().setLinearVelocity(new Vec2(0,0));
        }
    }

    /**
     * Draw to device canvas.
     */
    public void draw(Canvas can) {
    	// The walk and idle animation data is marked to persist on every draw.
    	bodyObject.getSprite().getInfo().persist("walk");
    	bodyObject.getSprite().getInfo().persist("idle");
    	float sway = 0.0f;
    	if (umbrella.getUsing()) {
    		sway = umbrella.getSway(direction);
    		bodyObject.drawAngleOffset(can, sway);
    	}
    	else bodyObject.drawRotate(can);
    	curHat.draw(can, bodyObject, direction, sway);
    	umbrella.draw(can, bodyObject, direction);
    }

    /**
     * Returns the player object.
     */
    public final PhysicsObject getBodyObject() {
        return bodyObject;
    }

    public final float getY() {
    	// Physics y is negated and scaled by SIZE into room units, the inverse of addToRoom().
    	return -bodyObject.getBody().getPosition().y*PhysicsWorld.SIZE;
    }

    /**
     * Applies a joint onto the player and the handle's body for "grabbing" physics objects in the world.
     */
    public void grab() {
    	if (godhand == null) {
    		BodyDef b = new BodyDef();
    		b.position = bodyObject.getBody().getWorldCenter().clone();
	    	// JBox2D returns null from createBody while the world is locked. In that case tryGrab
	    	// retries from updateCardinal().
	    	godhand = bodyObject.getBody().getWorld().createBody(b);
	    	if (godhand != null) {
	    		DistanceJointDef joint = new DistanceJointDef();
	    		// Both anchors are the same point, so the joint has length 0 and pins the player's
	    		// centre to the hand.
	    		joint.initialize(bodyObject.getBody(), godhand, godhand.getWorldCenter(), godhand.getWorldCenter());
	    		godhand.getWorld().createJoint(joint);
	    		setAnimation("squish");
	    		tryGrab = false;
	    		currentTime = System.currentTimeMillis();
	    		squishTime = 0;
	    	}
	    	else tryGrab = true;
    	}
    }

    public final float getX() {
    	return bodyObject.getBody().getPosition().x*PhysicsWorld.SIZE;
    }

    /**
     * Deletes the player's object handle so it will no longer connect body objects to the player.
     */
    public void unhand() {
        if (godhand != null) {
            godhand.getWorld().destroyJoint(godhand.getJointList().joint); // There could be more than one joint so be aware.
            godhand.getWorld().destroyBody(godhand);
            godhand = null;
            // Ground checks wait for the next settled step after release.
            established = false;
        }
    }

    public final boolean isGrabbed() {
    	return godhand != null;
    }

    /**
     * Jump function applies force to the player to simulate jump physics.
     */
    public void jump(int cardinal) {
    	if (!jumping && (!wasFalling || onPlatform)) {
    		float x = (float)Math.cos(cardinal*Math.PI/4), y = (float)Math.sin(cardinal*Math.PI/4);
	    	Vec2 v = bodyObject.getBody().getLinearVelocity();
	        // A jump needs the speed across the walking axis to truncate to 0. For cardinal 0,
	        // |v.y| must be below 1, unless the player is on a platform.
	        if (onPlatform || ((int)(v.x*y) == 0 && (int)(v.y*x) == 0)) {
	            // For cardinal 0 this impulse is (0, 60), which points up in physics space.
	            bodyObject.applyImpulse(-JUMPFORCE*y, JUMPFORCE*x);
	            setAnimation("jump");
	            resetUmbrella();
	            GameEngine engine = GameEngine.instance();
	            engine.getSFX().playEffectID(engine.getRID("jump", "raw"));
	        }
    	}
    }

    public final boolean isJumping() {
    	return jumping;
    }

    /**
     * The ground test is the truncated cross-axis speed from jump(), and it is false until the
     * first settled step.
     */
    public final boolean isOnGround(int cardinal) {
    	boolean onGround = false;
    	if (established) {
    		float x = (float)Math.cos(cardinal*Math.PI/4), y = (float)Math.sin(cardinal*Math.PI/4);
    		Vec2 v = bodyObject.getBody().getLinearVelocity();
    		onGround = (int)(v.x*y) == 0 && (int)(v.y*x) == 0;
    	}
    	return onGround;
    }

    public final boolean isFloating() {
    	return floating;
    }

    public final Hat getHat() {
		return curHat;
	}

	/**
     * Execute a canned animation on the player.
     */
    public final void setAnimation(String anim) {
    	// While dead, every animation is ignored except "pop-dead". "jump" sets jumping and clears
    	// onPlatform only when it is actually applied.
    	if (!bodyObject.getSprite().getAnimationName().equals("pop")) {
	        bodyObject.getSprite().setAnimation(anim);
	        if (anim.equals("jump")) {
	            jumping = true;
	            onPlatform = false;
	        }
    	}
    	else if (anim.equals("pop-dead")) {
    		bodyObject.getSprite().setAnimation("walk");
    	}
    }

    /**
     * Forget about the old umbrella.
     */
    public final void resetUmbrella() {
    	// A broken umbrella kills the player at any reset: on a jump, at the end of a float-in, or
    	// from callers.
    	if (umbrella.isBroken()) {
    		kill(false);
    	}
    	umbrella.setUsing(false);
    	fallDistance = 0.0f;
    	fx = -1;
    }

    public final void preserveUmbrella() {
    	// Only the fall start point is reset. fallDistance and the umbrella state are kept.
    	fx = -1;
    }

    /**
     * Is the player dead?
     */
    public final boolean isDead() {
    	return bodyObject.getSprite().getAnimationName().equals("pop");
    }

	/**
	 * @return the umbrella
	 */
	public final Umbrella getUmbrella() {
		return umbrella;
	}

	public void setOnPlatform(boolean onPlatform) {
		this.onPlatform = onPlatform;
	}

	
	public void saveStats(boolean success) {
		PlayerStats stats = PlayerStats.instance();
		// Coins are merged into the saved totals only on success.
		stats.load(GameEngine.instance().getContext());
		stats.copy(this);
		if (success) {
			stats.combineCoins(coins);
		}
		stats.save();
		// The singleton is dropped, so the next instance() call builds a fresh one and calls
		// Milestones.init() again.
		stats.destroy();
	}

	@Override
	public void addCoin(CoinID c) {
		super.addCoin(c);
		// Coins in the "rain" bag also count as collected drops.
		if (c.bag.equals("rain")) {
			dropsCollected.set(dropsCollected.get()+1);
		}
	}
}
