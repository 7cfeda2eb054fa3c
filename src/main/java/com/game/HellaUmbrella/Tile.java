/*
 * Holds one fixed map tile with a world position, exit value, solidity flag and packed rotation,
 * and draws one animation frame of it relative to the game camera. The low three bits of rotation
 * give quarter turns for drawing, while getCardinal reads the bits from 4 upward.
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;

public class Tile extends Sprite
{
  private float x, y;
  private int exit;
  private boolean solid;
  private int rotation;

  public Tile(SpriteInfo _info, float _x, float _y, int _exit, boolean _solid, int _rot, int _frame)
  {
    super(_info);
    x = _x;
    y = _y;
    exit = _exit;
    solid = _solid;
    rotation = _rot;
    frame = _frame;
  }

  public void draw(Canvas canvas)
  {
    if(info != null)
    {
      GameEngine game = GameEngine.instance();
      Camera camera = game.getCamera();
      
      float _x = (x - camera.getX()) * HellaUmbrella.SCALE;
      float _y = (y - camera.getY()) * HellaUmbrella.SCALE;

      int offX = 0;
      int offY = 0;
      // The cases fall through. With tile height h, 1 nets offX 0 and offY -h, 2 gives offX -h and
      // offY -h, and 3 gives offX -h. Any other value adds no offset.
      switch(rotation & 7)
      {
        case 1: offX += info.getHeight(animation);
        case 2: offY -= info.getHeight(animation);
        case 3: offX -= info.getHeight(animation);
      }

      // Scale, rotation about the tile's screen point, and translation hold only until restore, so
      // later drawing is not affected.
      canvas.save();
      canvas.scale(camera.getZ(), camera.getZ());
      canvas.rotate((rotation & 7) * 90, _x, _y);
      canvas.translate(offX + _x, offY + _y);
      
      // Skips drawing when the tile's bounds, after the transforms, fall entirely outside the
      // clip.
      if(!canvas.quickReject(0, 0, info.getWidth(animation), info.getHeight(animation), Canvas.EdgeType.BW))
      {
      	dst.right = info.getWidth(animation);
      	dst.bottom = info.getHeight(animation);
      	
      	// Frames sit side by side, so frame 2 of a 32-wide animation reads source x 64 to 96.
      	src.left = (frame) * dst.right;
      	src.right = src.left + dst.right;
      	src.bottom = dst.bottom;
      	
      	canvas.drawBitmap( info.getAnimation(animation), src, dst, null);
      }
      canvas.restore();
    }
  }

  public final int getExit() {return exit;}

  public final boolean isSolid() {return solid;}
  
  public final float getX() {return x;}
  public final float getY() {return y;}
  public final int getCardinal() {return rotation >> 4;}

}
