package com.game.HellaUmbrella;

import android.content.res.Resources;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jbox2d.collision.ShapeDef;

public class ObjectManager 
{
	public class Skeleton
	{
		public String source;
		public String type;
		public String bag;
		public boolean fromFile;
		public ArrayList<ShapeDef> boxes;
		public SpriteInfo info;
		public HashMap<String,Float> xml = new HashMap<String,Float>();
		public PhysicsWorld world;
		
		public final float getXML(String prop)
		{
			// Missing properties read as 0.
			if (xml.get(prop) == null)
			{
				return 0;
			}
			return xml.get(prop);
		}
	}
	
	private ArrayList<CustomPhysicsObject> objects = new ArrayList<CustomPhysicsObject>();
	private ArrayList<CoinObject> coins = new ArrayList<CoinObject>();
	private int current = 0;
	
	//initializes a new object, and adds it to the list
	//return true if it is an object that should be loaded, false otherwise
	public boolean addObject(Skeleton info)
	{
		// "static" is treated as another name for "immobile".
		if (info.type.equals("static")) {info.type = "immobile";}
		boolean coin = info.type.equals("coin");
		
		//This is to setup the bounding boxes for collision detection
		if (!info.fromFile)
		{
			info.info = SpriteManager.load(info.source, "xml");
			// Coins skip bounding boxes, and only the first list returned is kept.
			if (!coin) {info.boxes = PhysicsObject.loadBoundingBoxes(new XMLParser(info.source, "xml"), info.info).get(0);}
		}
		else
		{
			//input is a file name
			info.info = SpriteManager.load(info.source);
			if (!coin) {info.boxes = PhysicsObject.loadBoundingBoxes(new XMLParser(info.source), info.info).get(0);}
		}
		
		GameEngine game = GameEngine.instance();
		
		if (coin)
		{
			CoinObject realObj = new CoinObject(info);
			Player player = game.getPlayer();
			// A coin the player already holds is not added, and false tells the caller not to load
			// it.
			if (player.hasCoin(realObj.getUID())) {return false;}
			else {coins.add(realObj);}
		}
		else
		{
			// A positive y is negated and moved by the sprite height in world units: y 5, height
			// 40 and SCALE 10 give -9.
			if (info.getXML("y") > 0) {info.xml.put("y", -info.getXML("y") - info.info.getHeight(0) / HellaUmbrella.SCALE);}
			//objects without a raw resource for their type fall back to immobile
			try {game.getResources().openRawResource(game.getRID(info.type, "raw")).close();}
			catch (Resources.NotFoundException ex)
			{
				info.type = "immobile";
			}
			catch (IOException ex) {}
			
			CustomPhysicsObject realObj = new CustomPhysicsObject(info);
			objects.add(realObj);
		}
		
		return true;
	}
	
	//destroy the objects list
	public void clear()
	{
		objects.clear();
		coins.clear();
	}
	
	//inform all of our children that the cardinal has changed
	public void onCardinalChanged()
	{
		for (int i = 0; i < objects.size(); i++)
		{
			objects.get(i).onCardinalChanged();
		}
	}
	
	//Our update method rips through the callstack
	public void runCallStack()
	{
		GameEngine game = GameEngine.instance();
		
		//objects that ignore gravity get a force depending on the cardinal
		for (int i = 0; i < objects.size(); i++)
		{
			if (objects.get(i).getIgnoreGravity())
			{
				// Only cardinals 0, 2, 4 and 6 apply a force of 100 along one axis; any other
				// value leaves the object alone.
				switch(game.getCardinal())
				{
					case 0:
						objects.get(i).applyForce(0, 100);
					break;
					case 2:
						objects.get(i).applyForce(-100, 0);
					break;
					case 4:
						objects.get(i).applyForce(0, -100);
					break;
					case 6:
						objects.get(i).applyForce(100, 0);
					break;
				}
			}
		}
		
		ScriptFunction.system.put("cardinal", (float)(game.getCardinal()));
		// Scripts see the player position divided by 10, with y negated.
		ScriptFunction.system.put("playerX", game.getPlayer().getX() / PhysicsWorld.SIZE);
		ScriptFunction.system.put("playerY", -game.getPlayer().getY() / PhysicsWorld.SIZE);
		
		//run the object call stacks until the timer ticks
		int since = GameLoop.timer.getTicks();
		// current carries over between calls, so work resumes where the last tick stopped; the
		// object running when the tick changed is run again next call.
		while(current < objects.size())
		{
		    //tell our objects what the cardinal state is
            objects.get(current).updateCardinal(game.getCardinal());
            
			if (objects.get(current).callStack() > 0) {objects.get(current).runCallStack();}
			if (since < GameLoop.timer.getTicks()) {break;}
			else {current++;}
		}
		
		// Wraps to the start once every object has had its turn, or after the list shrinks.
		if (current >= objects.size()) {current = 0;}
		
        for (int i = 0; i < coins.size(); i++)
        {
            coins.get(i).update();
        }
	}
	
	//run every Java Update call
	public void doOnUpdate()
	{
		for (int i = 0; i < objects.size(); i++)
		{
			if (objects.get(i).callStack() < 1)
			{
			    objects.get(i).doOnUpdate();
			    // Sleeps one frame per object with an empty call stack; with FPS 30 that is 33 ms
			    // for each such object.
			    try{Thread.sleep(1000/GameLoop.FPS);} catch (InterruptedException ex) {}
			}
			Thread.yield();
		}
	}
	
	public void drawRotate(Canvas canvas)
	{
	    int i;
	    for (i = 0; i < objects.size(); i++)
	    {
	        objects.get(i).drawRotate(canvas);
	    }
	    for (i = 0; i < coins.size(); i++)
	    {
	        coins.get(i).draw(canvas);
	    }
	}
}
