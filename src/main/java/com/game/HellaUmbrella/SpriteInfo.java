package com.game.HellaUmbrella;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.jbox2d.common.Vec2;

/**
 * class for storing sprite information 
 * i.e. animation names, frame information, hat spot, etc
 */
public class SpriteInfo
{
	/**
	 * Number of freeUnused passes a bitmap may go untouched. With 2, the first pass counts down to
	 * 1 and the second destroys it. getAnimation and persist reset the count.
	 */
	public static final short LIFESPAN = 2;//defined lifespan in game loops of a bitmap
	//arrays that hold all information for a specific sprite
	private ArrayList<Bitmap> bitmaps; //bitmap sprite sheet to be used
	/**
	 * All lists are parallel, indexed by the order of anim tags. bitmaps holds null until sauce
	 * loads the entry on first use.
	 */
	private ArrayList<SourcePair> sauce;
	private ArrayList<Short> flags; //lifespan count for bitmaps from 0-frames allowed of unused 
	private ArrayList<String> animationNames; //names of the animations
	private ArrayList<ArrayList<Integer>> frameLength; //frame duration in ticks
	private ArrayList<Vec2> hatSpots; //hat positions (Hat.java)
	private ArrayList<Integer> hatAngles;
	private ArrayList<Integer> animationWidth;
	private ArrayList<Integer> animationHeight;
	/**
	 * Loads picture information from an xml
	 */
	public SpriteInfo(String filename, String id)
	{
		bitmaps = new ArrayList<Bitmap>();
		sauce = new ArrayList<SpriteInfo.SourcePair>();
		flags = new ArrayList<Short>();
		animationNames = new ArrayList<String>();
		frameLength = new ArrayList<ArrayList<Integer>>();
		hatSpots = new ArrayList<Vec2>();
		hatAngles = new ArrayList<Integer>();
		animationWidth = new ArrayList<Integer>();
		animationHeight = new ArrayList<Integer>();
		XMLParser sprites = new XMLParser(filename);
		parseXML(sprites);
	}
	/**
	 * Loads picture information from an resource
	 */
	public SpriteInfo(int rid, String id)
	{
		// A resource id of 0 ends the process.
		if(rid==0)
		{
			Log.e("HellaUmbrella", "Could not load sprite info resource: " + id);
			System.exit(-1);
		}
		bitmaps = new ArrayList<Bitmap>();
		sauce = new ArrayList<SpriteInfo.SourcePair>();
		flags = new ArrayList<Short>();
		animationNames = new ArrayList<String>();
		frameLength = new ArrayList<ArrayList<Integer>>();
		hatSpots = new ArrayList<Vec2>();
		hatAngles = new ArrayList<Integer>();
		animationWidth = new ArrayList<Integer>();
		animationHeight = new ArrayList<Integer>();
		XMLParser sprites = new XMLParser(rid);
		parseXML(sprites);
	}
	public SpriteInfo(SpriteInfo other, String id)
	{
		// Shares the other instance's lists rather than copying them, so loading or destroying a
		// bitmap through one affects both.
		animationNames = other.animationNames;
		frameLength = other.frameLength;
		hatSpots = other.hatSpots;
		hatAngles = other.hatAngles;
		animationWidth = other.animationWidth;
		animationHeight = other.animationHeight;
		bitmaps = other.bitmaps;
		sauce = other.sauce;
		flags = other.flags;
	}
	private void parseXML(XMLParser sprites)
	{
		String aniName;
		String r;
		String f;
		String temp;
		// Follows the last anim tag. A frame tag before any anim tag would index -1 and throw.
		int index = -1;
		while (!sprites.eof())
		{
			temp = sprites.currentTag();
			if (temp.equals("anim"))
			{
				aniName = sprites.getAttribute("name");
				animationNames.add(aniName);
				frameLength.add(new ArrayList<Integer>());
				++index;
				r = sprites.getAttribute("r");
				f = sprites.getAttribute("f");
				GameEngine game = GameEngine.instance();
				sauce.add(new SourcePair(f, game.getRID(r, "drawable")));
				bitmaps.add(null);
				flags.add(LIFESPAN);
				int width = sprites.getAttributeInt("w");
				int height = sprites.getAttributeInt("h");
				// Sizes are stored scaled by SCALE, but the hat spot uses raw values divided by
				// 10, measured up from the bottom. For example, a height of 64 and hatY of 20 give
				// y = 4.4.
				animationWidth.add((int) (width * HellaUmbrella.SCALE));
				animationHeight.add((int) (height * HellaUmbrella.SCALE));
				hatSpots.add(
					new Vec2(
						sprites.getAttributeInt("hatX")/10.0f, 
						(height)/10.0f - sprites.getAttributeInt("hatY")/10.0f
						)
					);
				hatAngles.add(sprites.getAttributeInt("hatAngle"));
			}
			else if (temp.equals("frame"))
			{
				frameLength.get(index).add(sprites.getAttributeInt("t"));
			}
			sprites.nextTag();
		}
	}
	/**
	 * Finds the animation and returns it's corresponding Bitmap
	 * @param anim Animation index
	 * @return Bitmap corresponding to animation
	 * */
	public final Bitmap getAnimation(int anim)
	{
		if(bitmaps.get(anim)==null)
			bitmaps.set(anim, sauce.get(anim).load());
		flags.set(anim, LIFESPAN);
		return bitmaps.get(anim);
	}
	/**
	 * Marks the bitmap as needing to be persisted
	 * @param animation
	 */
	public final void persist(String animation)
	{
		int anim = getAnimationIndex(animation);
		if(anim!=-1)
		{
			if(bitmaps.get(anim)==null)
				bitmaps.set(anim, sauce.get(anim).load());
			flags.set(anim, LIFESPAN);
		}
	}
	/**
	 * Finds the location of the hat "slot" on the sprite 
	 * @param anim Animation name
	 * @param flipped
	 * @return Vec2 with the hat spot location
	 * @see Vec2 Vec2.java
	 */
	public final Vec2 getHatSpot(String anim, boolean flipped)
	{
		return getHatSpot(getAnimationIndex(anim), flipped);
	}
	/**
	 * Finds the location of the hat "slot" on the sprite 
	 * @param anim Animation index
	 * @param flipped
	 * @return Vec2 with the hat spot location
	 * @see Vec2 Vec2.java
	 */
	public final Vec2 getHatSpot(int anim, boolean flipped)
	{
		// Mirrors x across the frame width, undoing SCALE to match the units in hatSpots. For
		// example, a raw width of 40 and hatX of 12 give 4 - 1.2 = 2.8. When not flipped, the
		// stored Vec2 itself is returned.
		return flipped ?
			(new Vec2(getWidth(anim)/10.0f/HellaUmbrella.SCALE - hatSpots.get(anim).x, hatSpots.get(anim).y)) : 
			hatSpots.get(anim);
	}
	/**
	 * Get the angle the hat should be placed on for the sprite in degrees
	 * @param anim Animation name
	 * @param flipped
	 * @return Angle in degrees
	 */
	public final int getHatAngle(String anim, boolean flipped)
	{
		return getHatAngle(getAnimationIndex(anim), flipped);
	}
	/**
	 * Get the angle the hat should be placed on for the sprite in degrees
	 * @param anim Animation index
	 * @param flipped
	 * @return Angle in degrees
	 */
	public final int getHatAngle(int anim, boolean flipped)
	{
		// Mirrors the angle; for example, 30 becomes 330 and 0 becomes 360.
		return flipped ? (360 - (hatAngles.get(anim))) : hatAngles.get(anim);
	}
	/**
	 * @param animation Animation name
	 * @return Index of animation, -1 if not found
	 */
	public final int getAnimationIndex(String animation)
	{
		for(int i = 0; i < animationNames.size(); i++)
			if(animationNames.get(i).equalsIgnoreCase(animation))
				return i;
		return -1;
	}
	/**
	 * Gets the count of the frames in an animation
	 * @param n animation index
	 * @return the number of frames in an animation represented by index
	 */
	public final int getAnimationLength(int n)
	{
		// Sheet width divided by frame width; for example, 256 / 32 gives 8 frames. Gives 0 while
		// the bitmap is unloaded.
		return bitmaps.get(n)==null?0:bitmaps.get(n).getWidth()/animationWidth.get(n);
	}
	/**
	 * @return number of animations
	 */
	public final int getAnimationCount(){ return bitmaps.size(); }
	/**
	 * @param n animation index
	 * @return the name of the animation represented by the index
	 */
	public final String getAnimationName(int n) { return animationNames.get(n); }
	/**
	 * @param n animation index
	 * @param n1 frame index
	 * @return length of frame for time
	 */
	public final int getFrameLength(int n, int n1) { return frameLength.get(n).get(n1); }
	/**
	 * @param n animation index
	 * @return height of animation represented by index
	 */
	public final int getHeight(int n) { return animationHeight.get(n); }
	/**
	 * @param n animation index
	 * @return width of animation represented by index
	 */
	public final int getWidth(int n) { return animationWidth.get(n); }
	/**
	 * Set lifespan of loaded content
	 */
	public final void setAllFlags(short length)
	{
		for(int i = 0; i < flags.size(); i++)
			flags.set(i, length);
	}
	/**
	 * get to-be-deleted flag
	 */
	public final boolean getFlag(int n)
	{
		// Counts down once per call and stays at 0. True means the bitmap may be destroyed.
		if(flags.get(n) > 0)
			flags.set(n, (short) (flags.get(n)-1));
		return flags.get(n) <= 0;
	}
	/**
	 * destroy bitmap
	 */
	public  void destroy(int n)
	{
		if(bitmaps.get(n) != null)
		{
			Log.d("HellaUmbrella", "DESTROYING BITMAP: " + animationNames.get(n));
			// Only the reference is dropped; the next getAnimation loads it again.
			bitmaps.set(n, null);
		}
	}
	public String getSauce()
	{
		return animationNames.get(0);
	}
	public class SourcePair
	{
		public String filename;
		public int rid;
		public SourcePair(String f, int r)
		{
			filename = f;
			rid = r;
		}
		public Bitmap load()
		{
			Log.d("HellaUmbrella", "LOADING BITMAP: " + filename + "/" + rid);
			GameEngine game = GameEngine.instance();
			Bitmap b;
			// A null filename loads the drawable by rid; otherwise the app's private file is
			// decoded.
			if(filename == null)
				b = BitmapFactory.decodeResource(game.getResources(),rid,null);
			else
			{
				try
				{
					FileInputStream file = game.openFileInput(filename);

					b = BitmapFactory.decodeStream(file);
					try {file.close();} catch(IOException e) {}
				}
				catch(FileNotFoundException e)
				{
					Log.d("HellaUmbrella", "couldn't find bitmap: " + e);
					// A missing file ends the process.
					System.exit(-1);
					return null;
				}
			}
			Log.d("HellaUmbrella", "size: " + b.getRowBytes() * b.getHeight() + " bytes");
			return b;
		}
	}
}
