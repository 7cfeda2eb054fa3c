/*
 * Draws one background image that moves by a fraction of the camera's motion and, on each axis
 * whose separation is not negative, repeats that image with a gap until it fills the canvas. The
 * constructor sets the start position and the scaled gaps. Each frame, draw reads the engine
 * camera to find which image pixel sits at the canvas's top-left, then draws the first tile and
 * its copies. savePosition must run before the engine switches cameras, so that the layer keeps
 * its on-screen place.
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;
import android.graphics.Rect;

public class ParallaxLayer {
	
	private SpriteInfo sprite;
	
	/**
	 * Stored negated, because draw computes -(x - camera/speed); a positive start value therefore
	 * shifts the image the other way.
	 */
	private float x, y;
	
	/**
	 * Sums of whole periods (image size plus gap) that draw's wrapping loops have added; they
	 * persist so later frames start inside the wrapped range.
	 */
	private int offX, offY;
	
	/**
	 * Divisor of camera motion: with speed 2 the layer moves half as far as the camera. A speed of
	 * zero makes every division by it non-finite.
	 */
	private final float speed;
	
	/**
	 * Scaled like the image; a negative value turns off tiling on that axis, because draw tests
	 * each one for >= 0.
	 */
	private final int tileXSeparation;
	private final int tileYSeparation;
	
	private Rect src;
	private Rect dst;
	
	public ParallaxLayer(SpriteInfo info, float _x, float _y, float _speed, int xSeparation, int ySeparation){
		sprite = info;
		x = -_x;
		y = -_y;
		offX = 0;
		offY = 0;
		speed = _speed;
		
		tileXSeparation = (int)(xSeparation * HellaUmbrella.SCALE);
		tileYSeparation = (int)(ySeparation * HellaUmbrella.SCALE);
		
		src = new Rect();
		dst = new Rect();
	}
	
	public void savePosition(Camera nextCamera){
		GameEngine game = GameEngine.instance();
		Camera gameCam = game.getCamera();
		// Shifts x so that x - next/speed equals the old x - camera/speed. Example: camera x 100,
		// next x 40, speed 2 gives x -= 30, so the next draw lands on the same pixel.
		x -= (gameCam.getX() - nextCamera.getX())/speed;
		y -= (gameCam.getY() - nextCamera.getY())/speed;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public void setPosition(float _x, float _y){
		x = _x;
		y = _y;
	}
	
	public void draw(Canvas canvas){
		GameEngine game = GameEngine.instance();
		Camera gameCam = game.getCamera();
		// _x is the image column shown at the canvas's left edge; a negative _x is a blank gap of
		// that many pixels before the image starts.
		int _x = (int)(-(x - gameCam.getX()/speed) * HellaUmbrella.SCALE) + offX;
		int _y = (int)(-(y - gameCam.getY()/speed) * HellaUmbrella.SCALE) + offY;
		
		if(tileXSeparation >= 0){
			// Wraps _x into the range -gap to width+gap, one period at a time. Example: width 100,
			// gap 20: -150 becomes -30, and 250 becomes 10 after two steps.
			while(_x < -tileXSeparation){
				_x += sprite.getWidth(0) + tileXSeparation;
				offX += sprite.getWidth(0) + tileXSeparation;
			}
			while(_x > sprite.getWidth(0) + tileXSeparation){
				_x -= sprite.getWidth(0) + tileXSeparation;
				offX -= sprite.getWidth(0) + tileXSeparation;
			}
		}
		if(tileYSeparation >= 0){
			while(_y < -tileYSeparation){
				_y += sprite.getHeight(0) + tileYSeparation;
				offY += sprite.getHeight(0) + tileYSeparation;
			}
			while(_y > sprite.getHeight(0) + tileYSeparation){
				_y-=sprite.getHeight(0) + tileYSeparation;
				offY -= sprite.getHeight(0) + tileYSeparation;
			}
		}
		
		int xChunk = 0;
		int yChunk = 0;
		
		// A negative start draws from image column 0, with the destination pushed right by the
		// gap.
		if(_x < 0){
			xChunk = -_x;
			_x = 0;
		}
		if(_y < 0){
			yChunk = -_y;
			_y = 0;
		}
		
		int right = _x + canvas.getWidth();
		int bottom = _y + canvas.getHeight();
		
		// The source cannot extend past the image, so at most the image's remaining width is
		// drawn.
		if(right > sprite.getWidth(0))
			right = sprite.getWidth(0);
		if(bottom > sprite.getHeight(0))
			bottom = sprite.getHeight(0);
		
		if(!canvas.quickReject(xChunk, yChunk, right + xChunk - _x, bottom + yChunk - _y, Canvas.EdgeType.BW)){
			src.left = _x;
			src.top = _y;
			src.right = right;
			src.bottom = bottom;
			dst.left = xChunk;
			dst.top = yChunk;
			dst.right = right + xChunk - _x;
			dst.bottom = bottom + yChunk - _y;
			
			canvas.drawBitmap(sprite.getAnimation(0), src, dst, null);
		}
		
		// The loops below advance right and bottom; these copies restore the first tile's edges
		// before each pass.
		int bCopy = bottom;
		int rCopy = right;
		// Fills the area below and to the right of the first tile with copies whose source starts
		// at 0,0 and is cut to the space left on the canvas.
		if(tileYSeparation >= 0 && tileXSeparation >= 0){
			src.top = 0;
			src.left = 0;
			while(bottom - _y < canvas.getHeight() - tileYSeparation){
				int nBottom = canvas.getHeight() - bottom + _y;
				if(nBottom > sprite.getHeight(0))
					nBottom = sprite.getHeight(0);
				right = rCopy;
				while(right - _x < canvas.getWidth() - tileXSeparation){
					// Remaining canvas width past this copy, capped at the image width. Example:
					// canvas 480, image 300, gap 20, _x 50: the first tile covers 0..250 and a
					// copy goes at 270 with width 230. The span then reaches 500, and the loop
					// ends.
					int nRight = canvas.getWidth() - right + _x;
					if(nRight > sprite.getWidth(0))
						nRight = sprite.getWidth(0);
					if(!canvas.quickReject(right + xChunk - _x + tileXSeparation, bottom + yChunk - _y + tileYSeparation, right + xChunk - _x + tileXSeparation + nRight, bottom + yChunk - _y + tileYSeparation + nBottom, Canvas.EdgeType.BW)){
						src.right = nRight;
						src.bottom = nBottom;
						dst.left = right + xChunk - _x + tileXSeparation;
						dst.top = bottom + yChunk - _y + tileYSeparation;
						dst.right = dst.left + nRight;
						dst.bottom = dst.top + nBottom;
						canvas.drawBitmap(sprite.getAnimation(0), src, dst, null);
					}
					right += tileXSeparation + nRight;
				}
				bottom += tileYSeparation + nBottom;
			}
		}
		bottom = bCopy;
		right = rCopy;
		// The top strip: copies go to the right of the first tile and show the same image rows as
		// that tile.
		if(tileXSeparation >= 0){
			src.top = _y;
			src.left = 0;
			src.bottom = bottom;
			dst.top = yChunk;
			dst.bottom = bottom + yChunk - _y;
			while(right - _x < canvas.getWidth() - tileXSeparation){
				int nRight = canvas.getWidth() - right + _x;
				if(nRight > sprite.getWidth(0))
					nRight = sprite.getWidth(0);
				if(!canvas.quickReject(right + xChunk - _x + tileXSeparation, yChunk, right + xChunk - _x + tileXSeparation + nRight, bottom + yChunk - _y, Canvas.EdgeType.BW)){
					src.right = nRight;
					dst.left = right + xChunk - _x + tileXSeparation;
					dst.right = dst.left + nRight;
					canvas.drawBitmap(sprite.getAnimation(0), src, dst, null);
				}
				right += tileXSeparation + nRight;
			}
		}
		right = rCopy;
		// The left strip: copies go below the first tile and show the same image columns as that
		// tile.
		if(tileYSeparation >= 0){
			src.left = _x;
			src.top = 0;
			src.right = right;
			dst.left = xChunk;
			dst.right = right + xChunk - _x;
			while(bottom - _y < canvas.getHeight() - tileYSeparation){
				int nBottom = canvas.getHeight() - bottom + _y;
				if(nBottom > sprite.getHeight(0))
					nBottom = sprite.getHeight(0);
				if(!canvas.quickReject(xChunk, bottom + yChunk - _y + tileYSeparation, right + xChunk - _x, bottom + yChunk - _y + tileYSeparation + nBottom, Canvas.EdgeType.BW)){
					src.bottom = nBottom;
					dst.top = bottom + yChunk - _y + tileYSeparation;
					dst.bottom = dst.top + nBottom;
					canvas.drawBitmap(sprite.getAnimation(0), src, dst, null);
				}
				bottom += tileYSeparation + nBottom;
			}
		}
	}

}
