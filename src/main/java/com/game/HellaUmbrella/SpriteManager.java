/*
 * Caches parsed sprite descriptions by filename in one static map, so each is built once, and
 * frees their bitmaps by per-animation lifespan counters. initialize must run before any other
 * method, because the map starts null.
 */
package com.game.HellaUmbrella;

import java.util.HashMap;

public class SpriteManager
{
	private static HashMap<String, SpriteInfo> sprites;
	public static void initialize()
	{
		sprites = new HashMap<String, SpriteInfo>();
	}
	public static void setFlags(short life)
	{
		for(SpriteInfo i: sprites.values())
			i.setAllFlags(life);
	}
	public static SpriteInfo load(String filename, String ext)
	{
		SpriteInfo s = sprites.get(filename);
		if(s != null)
		{
			// Zero counters mean the next freeUnused destroys these bitmaps unless getAnimation
			// restores the lifespan first.
			s.setAllFlags((short) 0);
			return s;
		}
		else
		{
			GameEngine game = GameEngine.instance();
			int r = game.getRID(filename, ext);
			sprites.put(filename, new SpriteInfo(r, filename));
			return sprites.get(filename);
		}
	}
	public static SpriteInfo load(String filename)
	{
		SpriteInfo s = sprites.get(filename);
		if(s != null)
		{
			s.setAllFlags((short) 0);
			return s;
		}
		else
		{
			sprites.put(filename, new SpriteInfo(filename, filename));
			return sprites.get(filename);
		}
	}
	
	public static void freeUnused()
	{
		// getFlag decrements each counter, so with LIFESPAN 2 an undrawn bitmap survives one call
		// and is destroyed on the second.
		for(String i:sprites.keySet())
			for(int j = 0; j < sprites.get(i).getAnimationCount(); j++)
				if(sprites.get(i).getFlag(j))
					sprites.get(i).destroy(j);
	}
	public static void destroy()
	{
		for(String i:sprites.keySet())
			for(int j = 0; j < sprites.get(i).getAnimationCount(); j++)
				sprites.get(i).destroy(j);
		sprites.clear();
	}
}
