package com.game.HellaUmbrella;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.jbox2d.common.Vec2;

/**
 * Class containing single instance and animation information for one specific sprite
 * Uses SpriteInfo to specify the set of information that defines the character type
 * @see SpriteInfo SpriteInfo.java
 */
public class Sprite
{
	/**
	 * Sprite Info container 
	 */
	protected SpriteInfo info;
	/**
	 * Time of the last update() call
	 * */
	private long lastTime;
	/**
	 * The current tick in an animation
	 */
	private int tick; 
	/**
	 * Current frame index in current animation
	 */
	protected int frame;
	/**
	 * Current playing animation
	 */
	protected int animation;
	/**
	 * True if frame is to be flipped horizontally on draw, false otherwise
	 */
	private boolean flipped;
	/**
	 * RGB tint state
	 */
	private int rgbMul, rgbAdd;
	/**
	 * end state
	 */
	private boolean ended;
	/**
	 * Paint used to draw the sprites
	 */
	protected Paint paint;
	/**
	 * Matrix used for flipping
	 */
	protected Matrix flipMatrix;
	/**
	 * Rect used to define what part of a spritesheet to use
	 */
	protected Rect src;
	/**
	 * Rect used to define where the frame is drawn
	 */
	protected Rect dst;
	/** 
	 * Create a new Sprite without SpriteInfo 
	 */ 
	public Sprite()
	{ 
		this(null);
	}
	/** 
	 * Create a new Sprite with SpriteInfo 
	 * */
	public Sprite(SpriteInfo si)
	{ 
		info = si; 
		tick = 0;
		frame = 0; 
		animation = 0; 
		flipped = false; 
		// A multiply of 0xffffff and an add of 0 make LightingColorFilter leave colors unchanged.
		rgbMul = 0xffffff; 
		rgbAdd = 0; 
		paint = new Paint();
		paint.setColorFilter(new LightingColorFilter(rgbMul,rgbAdd));
		flipMatrix = new Matrix();
		src = new Rect();
		dst = new Rect();
		lastTime = System.currentTimeMillis();
	}
	/** 
	 * Sets RGB tint settings for this sprite 
	 */
	public final void setPalette(int mul, int add)
	{ 
		rgbMul = mul; 
		rgbAdd = add; 
		paint.setColorFilter(new LightingColorFilter(rgbMul,rgbAdd));
	}
	/**
	 * @return Current RGB multiply of the sprites
	 */
	public final int getRGBMul() { return rgbMul; }
	/**
	 * @return Current RGB addition of the sprites
	 */
	public final int getRGBAdd() { return rgbAdd; }
	/**
	 * Sets the next frame of the current animation
	 */
	public void update()
	{
		// update frame
		int aniLength = info.getFrameLength(animation, frame);
		// Frames with a length of 0 or less never advance, and lastTime is not updated while on
		// them.
		if(aniLength > 0)
		{
			long nowTime = System.currentTimeMillis();
			tick += (int)(nowTime - lastTime);
			// Time past the frame length is dropped and at most one frame advances per call. For
			// example, with a length of 100 and a tick of 130, the next frame starts at 0, not 30.
			if (tick > aniLength)
			{
				tick = 0;

				frame ++;
				// getAnimationLength gives 0 while the bitmap is unloaded, so the frame wraps to 0
				// and ended is set until a draw loads it.
				if (frame >= info.getAnimationLength(animation))
				{
					frame = 0;
					ended = true;
				}
			}
			lastTime = nowTime;
			
		}
	}
	/**
	 * Changes the animation to play
	 * @param name of the animation, check the XML SpriteInfo file for the Name attribute 
	 * of the specific &lt;anim&gt; tag for a name of an animation. Unknown names are ignored
	 */
	public void setAnimation(String name)
	{
		int index = info.getAnimationIndex(name);
		// An unknown name gives -1 and changes nothing. Choosing the current animation again keeps
		// its frame and tick running.
		if(index >= 0) //If the animation name was valid and we are not seting the same animation twice
		{
			if(animation!= index)
			{
				animation = info.getAnimationIndex(name);
				tick = 0;
				frame = 0;
				ended = false;
				lastTime = System.currentTimeMillis();
			}
		}
	}
	/**
	 * Changes the animation to play
	 * @param aniNum Index number that corresponds to the order in the XML SpriteInfo file obeys 
	 * classic indexing methods
	 * @see SpriteInfo.getAnimationCount for an animation count
	 */
	public void setAnimation(int aniNum)
	{
		// No range check; aniNum must be a valid animation index in info.
		if (aniNum != animation)
		{
			animation = aniNum;
			tick = 0;
			frame = 0;
			ended = false;
			lastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Draws the sprite
	 * @param c the canvas used for rendering
	 * @param _x World x
	 * @param _y World y
	 */
	public void draw(Canvas c, float _x, float _y)
	{
		// offY equals the height, which cancels the height subtracted later, so (_x, _y) becomes
		// the top-left corner. With zero offsets it would be the bottom-left.
		drawRotateOffset(c, _x, _y, 0f, 0f, info.getHeight(animation));
	}
	
	/**
	 * Draw rotated around the center of the sprite
	 * @param c the canvas used for rendering
	 * @param _x World x
	 * @param _y World y
	 * @param angle Angle of rotation in degrees
	 */
	public void drawRotate(Canvas c, float _x, float _y, float angle)
	{
		// The pivot is the display point of (_x, _y), which with zero offsets is the sprite's
		// bottom-left corner.
		drawRotateOffset(c, _x, _y, angle, 0, 0);
	}
	
	/**
	 * Draw rotated around a determined offset
	 * @param c the canvas used for rendering
	 * @param _x World x
	 * @param _y World y
	 * @param angle Angle of rotation in degrees
	 * @param offX Offset x
	 * @param offY Offset y
	 */
	public void drawRotateOffset(Canvas c, float _x, float _y, float angle, float offX, float offY)
	{
		GameEngine game = GameEngine.instance();
		Camera camera = game.getCamera();
		// Transform World into Display coordinates
		float x = (_x - camera.getX()) * HellaUmbrella.SCALE;
		float y = (_y - camera.getY()) * HellaUmbrella.SCALE;
		c.save();

		// Zoom is applied about the canvas origin before rotating and translating, so x and y are
		// scaled by it too.
		c.scale(camera.getZ(), camera.getZ());
		// Rotate so the canvas is aligned with the sprite
		c.rotate(-angle, x, y);
		if (flipped)
		{
			// The second preScale undoes this one, returning flipMatrix to its earlier state for
			// reuse. The extra width in translate keeps the mirrored image in the same box.
			flipMatrix.preScale(-1, 1);
			c.translate(x + offX + info.getWidth(animation), y - info.getHeight(animation) + offY);
			c.concat(flipMatrix);
			flipMatrix.preScale(-1, 1);
		}
		else
			c.translate(x + offX, y - info.getHeight(animation) + offY);
		// The test runs in the transformed coordinates, so the box is 0 to width and 0 to height.
		if(!c.quickReject(0, 0,  info.getWidth(animation), info.getHeight(animation), Canvas.EdgeType.BW))
		{
			dst.right = info.getWidth(animation); dst.bottom = info.getHeight(animation);
			// Frames sit side by side in the sheet; for example, a width of 32 and frame 3 give a
			// source of 96 to 128. Both rects keep their left and top at 0.
			src.left = dst.right*(frame);
			src.right = src.left + dst.right;
			src.bottom = dst.bottom;
			c.drawBitmap(info.getAnimation(animation), src, dst, paint);
		}//Doesn't draw if sprite is offscreen 	
		c.restore();
	}
	/**
	 * @return Width of the current animation
	 */
	public final int getWidth(){ return info.getWidth(animation);}
	/**
	 * @return Height of the current animation
	 */
	public final int getHeight(){ return info.getHeight(animation);}
	/**
	 * Sets the flip value of the sprite
	 * @param value false normal, true horizontal flip
	 */
	public final void setFlip(boolean value) {flipped = value;}
	/**
	 * @return whether the sprite is flipped or not
	 */
	public final boolean getFlip() {return flipped;}
	/**
	 * @return Current playing animation index
	 */
	public final int currentAnimation(){ return animation;}
	/**
	 * @return Name of current animation
	 */
	public final String getAnimationName()
	{
		return info.getAnimationName(animation);
	}
	/**
	 * @return Current frame index
	 */
	public final int getCurrentFrameIndex(){ return frame;}
	/**
	 * @return True if the animation finished it's cycle and back to start, false otherwise
	 */
	public final boolean animationOver(){ return ended;}
	/**
	 * @return The sprite's information container
	 */
	public final SpriteInfo getInfo(){ return info;}
	/**
	 * @return The vec2 info of where to place a hat if applicable
	 * */
	public final Vec2 getHatSpot()
	{
		return info.getHatSpot(animation, flipped);
	}
	
	/**
	 * @return The hat angle information if applicable
	 * */
	public final int getHatAngle()
	{
		return info.getHatAngle(animation, flipped);
	}
}
