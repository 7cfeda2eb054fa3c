package com.game.HellaUmbrella;

import java.util.ArrayList;
import java.util.HashMap;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointEdge;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

/**
 * A physics object whose behaviour comes from script handlers (onUpdate, onCardinalChanged,
 * onCollision, onCollisionRemoved) loaded through ParserManager. It can also carry bodies that
 * land on it.
 */
public class CustomPhysicsObject extends PhysicsObject{
	
	// Definition of objects
	private class BodyFlag{
		/**
		 * flag is true once the body has stopped touching the platform. The body is then dropped
		 * on the next updateCardinal. Touching it again clears the flag.
		 */
		public Body body;
		public boolean flag;
		public BodyFlag(Body b,boolean f
		){
			this.body=b;
			this.flag=f;
		}
	}

	// Objects belonging to the custom physics object
	private boolean cardinalAlign;
	private boolean ignoreGravity;
	private ArrayList<BodyFlag> passengers;
	private boolean lock;
	private boolean key;
	private Vec2 deltaPos;
	private ArrayList<ScriptFunctionCall> calls;
	private ParserManager.ParserBlock parsers;
	private HashMap<String,Float> self;
	private HashMap<String,Float> vars;
	private Body otherBody;
	private Vec2 collisionPosition;
	public CustomPhysicsObject(ObjectManager.Skeleton skeleton
	){
		// Call the parent constructor
		super(skeleton.world
			,skeleton.info
			,skeleton.getXML("x")
			,skeleton.getXML("y")
			,(int)skeleton.getXML("angle")
			,NO_MASS
			,skeleton.boxes);		
		ignoreGravity=false;
		cardinalAlign=false;
		passengers=null;
		lock=false;
		key=true;
		// Position snapshot. runCallStack retakes it before running calls, and the platform's
		// movement during the calls is then applied to passengers.
		deltaPos=body.getPosition().clone();
		calls=new ArrayList<ScriptFunctionCall>();
		self=new HashMap<String,Float>();
		
		// Each animation name maps to its index, e.g. the second animation gives 1.0. fillSelfVars
		// writes later, so an animation named like one of its keys is overwritten.
		for(int i=0;i<sprite.getInfo().getAnimationCount();i++)
			self.put(sprite.getInfo().getAnimationName(i),(float)i);
		fillSelfVars();
		// Static, so it holds the xml of the most recently constructed object.
		ScriptFunction.xml=skeleton.xml;
		vars=new HashMap<String,Float>();
		otherBody=null;
		collisionPosition=null;
		// Loaded after self and vars exist, since the load receives this. Any calls queued by then
		// are run right away.
		parsers=ParserManager.load(skeleton.fromFile,skeleton.type,this);
		runCallStack();
	}
	
	// Modify ignoreGravity
	public void setIgnoreGravity(boolean bool
	){
		ignoreGravity=bool;
	}
	
	// Get ignoreGravity
	public boolean getIgnoreGravity(
	){
		return ignoreGravity;
	}
	
	// Aligns the platform with the given cardinal
	public void setCardinalAlign(boolean bool
	){
		GameEngine game=GameEngine.instance();
		// Turning alignment on adds cardinal*45 degrees to the current angle, truncated to whole
		// degrees. For example, cardinal 2 rotates a further 90. Off, or on again, keeps the angle.
		if(bool&&!cardinalAlign)
			this.setAngle((int)Math.toDegrees(body.getAngle())+(game.getCardinal()*45));
		cardinalAlign=bool;
	}
	
	// Enable or disable carrying passengers
	public void setCarryPassengers(boolean bool
	){
		// Enabling starts an empty list. Disabling destroys every joint on the platform that has
		// user data, which includes the passenger joints tagged with this.
		if(bool)
			passengers=new ArrayList<BodyFlag>();
		else{
			JointEdge j=body.getJointList();
			while(j!=null&&j.joint!=null){
				if(j.joint.getUserData()!=null)
					body.getWorld().destroyJoint(j.joint);
				j=j.next;
			}
			passengers=null;
		}
	}
	
	// Lock passengers to the platform with joints, or release them
	public void lockPassengers(boolean bool
	){
		// Locking gives each passenger lacking one a revolute joint at the last collision
		// position. Unlocking destroys those joints, stops the bodies and empties the list.
		if(passengers!=null){
			lock=bool;
			for(int i=0;i<passengers.size();i++){
				if(bool){
					boolean found=false;
					JointEdge j=passengers.get(i).body.getJointList();
					while(j!=null&&j.joint!=null){
						if(j.joint.getUserData()!=null&&j.joint.getUserData().equals(this)){
							found=true;
							break;
						}
						j=j.next;
					}
					if(!found){
						// Joint is made between the platform and the passenger
						RevoluteJointDef jointDef=new RevoluteJointDef();
						jointDef.initialize(body,passengers.get(i).body,collisionPosition);
						Joint j2=body.getWorld().createJoint(jointDef);
						j2.setUserData(this);
					}
				}else{
					// Joint is removed between the platform and the passenger
					JointEdge j=passengers.get(i).body.getJointList();
					while(j!=null&&j.joint!=null){
						if(j.joint.getUserData()!=null&&j.joint.getUserData().equals(this)){
							body.getWorld().destroyJoint(j.joint);
							passengers.get(i).body.setLinearVelocity(new Vec2(0,0));
							break;
						}
						j=j.next;
					}
					// Step back so the element shifted into slot i is not skipped.
					passengers.remove(i--);
				}
			}
		}
	}
	
	// Gets the length of the callStack
	public int callStack(
	){
		return calls.size();
	}

	// Executes the onUpdate function
	public void doOnUpdate(
	){
		fillSelfVars();
		parsers.execute("onUpdate",this);
	}
	
	// Adds a call to the call stack
	public void addCall(int c
		,ScriptFunction.Block rvalue
	){
		// Arguments are evaluated now, when the call is queued. They stay null when there is no
		// rvalue.
		float args[]=null;
		if(rvalue!=null){
			args=new float[rvalue.block.size()];
			for(int i=0;i<args.length;i++)
				args[i]=rvalue.block.get(i).invoke();
		}
		calls.add(new ScriptFunctionCall(c,args,this));
	}
	
	// Runs the entire callstack
	public void runCallStack(
	){
		deltaPos=body.getPosition().clone();
		int trueI=0;
		for(int i=0;i<calls.size();i++){
			if(calls.get(i)!=null){
				// A call is removed when invoke returns true. A sleep entry can only be removed on
				// the first pass.
				if(calls.get(i).invoke()&&(calls.get(i).func!=ScriptFunctionCall.sleep||trueI==0)){
					// End indices from this entry on drop by one so they still point at the same
					// entries after the removal.
					for(int j=i;j<calls.size();j++){
						if(calls.get(j)!=null&&calls.get(j).getEnd()>=0)
							calls.get(j).setEnd(calls.get(j).getEnd()-1);
					}
					calls.remove(i--);
				}
				// After a sleep entry, the loop jumps to its end index. A negative end is first set
				// to the current last index.
				if(i>=0&&calls.get(i)!=null&&calls.get(i).func==ScriptFunctionCall.sleep){
					if(calls.get(i).getEnd()<0)
						calls.get(i).setEnd(calls.size()-1);
					i=calls.get(i).getEnd();
				}
			}else if(trueI==0)
				calls.remove(i--);
			trueI++;
		}
		// Unlocked passengers follow the platform's displacement. For example, a move from (3,5)
		// to (4,5) shifts each one by (1,0). They are also pushed with force 100 in a direction
		// set by cardinal 0, 2, 4 or 6; other cardinals push nothing.
		if(passengers!=null&&!lock){
			deltaPos=body.getPosition().sub(deltaPos);
			for(int i=0;i<passengers.size();i++){
				Body b=passengers.get(i).body;
				b.setXForm(b.getPosition().add(deltaPos),b.getAngle());
				GameEngine game=GameEngine.instance();
				switch(game.getCardinal()){
					case 0:
						b.applyForce(new Vec2(0,100),b.getWorldCenter());
						break;
					case 2:
						b.applyForce(new Vec2(-100,0),b.getWorldCenter());
						break;
					case 4:
						b.applyForce(new Vec2(0,-100),b.getWorldCenter());
						break;
					case 6:
						b.applyForce(new Vec2(100,0),b.getWorldCenter());
						break;
				}
			}
		}
	}
	
	// Fill the parser variables for the platform
	public final void fillSelfVars(
	){
		self.put("centerX",body.getWorldCenter().x);
		self.put("centerY",body.getWorldCenter().y);
		self.put("posX",body.getPosition().x);
		self.put("posY",body.getPosition().y);
		self.put("vx",body.getLinearVelocity().x);
		self.put("vy",body.getLinearVelocity().y);
		// Uses 1 and -1 as true and false, like landedOn.
		self.put("animEnded",sprite.animationOver()?1f:-1f);
	}

	// Updates the rotation of the platform
	public void updateCardinal(int cardinal
	){
		// Align if needed
		if(cardinalAlign)
			super.updateRotation(cardinal*45);
		else
			sprite.update();
		// Allow collisions again if the platform has stopped rotating
		if(Math.abs(Math.toDegrees(body.getAngularVelocity()))<1)
			key=true;
		// Drop the passengers that have left the platform
		if(passengers!=null){
			for(int i=0;i<passengers.size();i++){
				if(passengers.get(i).flag){
					JointEdge j=passengers.get(i).body.getJointList();
					while(j!=null&&j.joint!=null){
						if(j.joint.getUserData()!=null&&j.joint.getUserData().equals(this)){
							body.getWorld().destroyJoint(j.joint);
							passengers.get(i).body.setLinearVelocity(new Vec2(0,0));
							break;
						}
						j=j.next;
					}
					passengers.remove(i--);
				}
			}
		}
	}

	// Executes the onCardinalChanged() function
	public void onCardinalChanged(
	){
		// Turns off collisionRemoved handling until updateCardinal sees the rotation stop.
		key=false;
		fillSelfVars();
		parsers.execute("onCardinalChanged",this);
	}
	
	// Executes the onCollisionRemoved() function
	public void collisionRemoved(Body _otherBody
		,Vec2 _position
		,Vec2 _normal
	){
		// Ignored while rotating or locked. A passenger is only flagged here; updateCardinal does
		// the removal.
		if(key&&!lock){
			otherBody=_otherBody;
			collisionPosition=_position;
			fillSelfVars();
			parsers.execute("onCollisionRemoved",this);
			if(passengers!=null){
				if(otherBody.getUserData() instanceof Player){
					Player player=(Player)otherBody.getUserData();
					player.setOnPlatform(false);
				}
				for(int i=0;i<passengers.size();i++){
					if(passengers.get(i).body.equals(otherBody)){
						passengers.get(i).flag=true;
						break;
					}
				}
			}
		}
	}
	
	// Executes collision() function
	public void collisionPersists(Body _otherBody
		,Vec2 _position
		,Vec2 _normal
	){
		collision(_otherBody,_position,_normal);
	}
	
	// Only called when a collision is made
	public void collision(Body _otherBody
		,Vec2 _position
		,Vec2 _normal
	){
		if(_otherBody.getUserData()!=null){
			otherBody=_otherBody;
			collisionPosition=_position;
			// Is the body ontop or on the side?
			float cos=(float)Math.cos(-body.getAngle());
			float sin=(float)Math.sin(-body.getAngle());
			// Rotates the normal by the platform's angle into its own frame. Rounding picks the
			// side and x is tested first. For example, (0.71,0.71) rounds to (1,1) and gives side
			// 1, while (0.4,0.4) gives -2.
			Vec2 norm=new Vec2(_normal.x*cos-_normal.y*sin,_normal.x*sin+_normal.y*cos);
			if(Math.round(norm.x)>0)
				self.put("side",1f);
			else if(Math.round(norm.x)<0)
				self.put("side",0f);
			else if(Math.round(norm.y)>0)
				self.put("side",2f);
			else if(Math.round(norm.y)<0)
				self.put("side",3f);
			else
				self.put("side",-2f);
			// Is the body under the platform?
			if(otherBody.getLocalPoint(collisionPosition).y<1.01f)
				self.put("landedOn",1f);
			else
				self.put("landedOn",-1f);
			// Carry the player
			if(passengers!=null&&self.get("landedOn")>0){
				boolean found=false;
				for(int i=0;i<passengers.size();i++){
					if(passengers.get(i).body.equals(otherBody)){
						found=true;
						passengers.get(i).flag=false;
						break;
					}
				}
				if(!found){
					if(otherBody.getUserData() instanceof Player){
						Player player=(Player)otherBody.getUserData();
						player.setAnimation("walk");
					}
					passengers.add(new BodyFlag(otherBody,false));
					if(lock){
						// Joint is made between the platform and the passenger
						RevoluteJointDef jointDef=new RevoluteJointDef();
						jointDef.initialize(body,otherBody,collisionPosition);
						Joint j=body.getWorld().createJoint(jointDef);
						j.setUserData(this);
					}
				}
			}
			if(otherBody.getUserData() instanceof Player){
				if(self.get("landedOn")>0){
					Player player=(Player)otherBody.getUserData();
					player.resetUmbrella();
					player.setOnPlatform(true);
					// A jumping player is released at once. collisionRemoved does not act while
					// rotating or locked, but the list entry and its lock joint are removed either way.
					if(player.isJumping()){
						collisionRemoved(otherBody,collisionPosition,_normal);
						if(passengers!=null){
							for(int i=0;i<passengers.size();i++){
								if(passengers.get(i).body.equals(otherBody)){
									JointEdge j=otherBody.getJointList();
									while(j!=null&&j.joint!=null){
										if(j.joint.getUserData()!=null&&j.joint.getUserData().equals(this)){
											body.getWorld().destroyJoint(j.joint);
											break;
										}
										j=j.next;
									}
									passengers.remove(i);
									break;
								}
							}
						}
					}
				}
			}
		}
		boolean hasNull=false;
		for(int i=0;i<calls.size();i++){
			if(calls.get(i)==null){
				hasNull=true;
				break;
			}
		}
		if(!hasNull){
			fillSelfVars();
			parsers.execute("onCollision",this);
			// A null entry blocks further onCollision calls until runCallStack removes it
			calls.add(null);
		}
	}
	
	public final ParserManager.ParserBlock getParsers(
	){
		return parsers;
	}
	
	public final HashMap<String,Float> getVars(
	){
		return vars;
	}
	
	public final HashMap<String,Float> getSelf(
	){
		return self;
	}
	
	public final Body getOtherBody(
	){
		return otherBody;
	}
	
	public final Vec2 getCollisionPosition(
	){
		return collisionPosition;
	}
	
}
