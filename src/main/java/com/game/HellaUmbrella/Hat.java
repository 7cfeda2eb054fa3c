package com.game.HellaUmbrella;

import android.graphics.Canvas;

import org.jbox2d.common.Vec2;

/**
 * A wearable sprite that is drawn on the hat spot of a PhysicsObject and
 * can bounce while worn.
 */
public class Hat extends Sprite {

  /** Used to bounce the the hat */
  private int bouncer = 0;

  /** Bounce the hat? */
  private boolean allowBouncing = true;

  /**
   * Update this hat's bouncer
   * 
   * @function update
   */
  @Override
  public void update() {
    if (info != null) {
      super.update();

      if (allowBouncing) {
        // Only counts while bouncing is allowed, so the wave pauses instead of jumping when
        // re-enabled.
        bouncer++;
      }
    }
  }

  /**
   * Removes (nullifies) the hat
   * 
   * @function removeHat
   */
  public final void removeHat() {
    // With info null, update and both draw methods do nothing.
    info = null;
  }

  /**
   * Sets whether to allow the hat to bounce or not
   * 
   * @function setBouncing
   * @param b - sets bouncing to be allowed or not
   */
  public final void setBouncing(final boolean b) {
    allowBouncing = b;
  }

  /**
   * Loads file (xml) resource
   * 
   * @function loadResource
   * @param name - loads the file resource with that name
   */
  public final void loadResource(final String name) {
    info = SpriteManager.load(name, "xml");
  }

  /**
   * Loads the hat's file.
   * 
   * @function loadFile
   * @param name - hat's file name
   */
  public final void loadFile(final String name) {
    info = SpriteManager.load(name);
  }

  /**
   * Sets a new hat by assigning (overwriting!) its SpriteInfo
   * 
   * @function setInfo
   * @param i - the new SpriteInfo
   */
  public final void setInfo(final SpriteInfo i) {
    // Zeroes every flag on the previous SpriteInfo before it is replaced.
    if (info != null) {
      info.setAllFlags((short) 0);
    }

    info = i;
  }

  /**
   * Draw this hat relative to a body that is generating it in absolute
   * coordinates.
   * 
   * @function draw
   * @param canvas - given canvas
   * @param poBody - given PhysicsObject (presumably the Hat user)
   * @param direction - direction the wearer is facing
   * @param ang - angle specified in terms of degrees, not radians
   */
  public void draw(final Canvas canvas, final PhysicsObject poBody,
      final int direction, final float ang) {
    if (info != null) {
      Vec2 poBodyHatSpot = poBody.getSprite().getHatSpot();
      Vec2 hatOffset = getHatSpot();
      
      final int userAngle = poBody.getSprite().getHatAngle();

      // Combines the body angle (radians converted to degrees), the wearer's hat angle and the
      // caller's extra angle, all in degrees.
      float newHatAngle = (float) Math.toDegrees(poBody.getBody()
          .getAngle())
          + userAngle + ang;
      
      if (userAngle > 0 && userAngle < 360) {
        double angle = Math.toRadians(userAngle);
        float sin = (float)Math.sin(angle);
        float cos = (float)Math.cos(angle);
        // Standard 2D rotation of the hat's own anchor by userAngle. At 0 or 360 it is skipped,
        // which gives the same result.
        hatOffset = new Vec2(
            hatOffset.x * cos - hatOffset.y * sin,
            hatOffset.x * sin + hatOffset.y * cos);
        
        if (userAngle > 180) {
          // An extra leftward shift past 180 degrees. For example, width 120 at SCALE 2 gives
          // 120/2/6/10 = 1.0.
          hatOffset.x -= getWidth()/HellaUmbrella.SCALE/6/PhysicsWorld.SIZE;
        }
        
      }
      final Vec2 hatBPos = poBodyHatSpot.sub(hatOffset);
      // The anchor difference is in body-local space. The world point is scaled by 10 and its y
      // sign flipped before drawing.
      poBodyHatSpot = poBody.getBody().getWorldPoint(hatBPos);
      poBodyHatSpot.set(poBodyHatSpot.x * PhysicsWorld.SIZE, -poBodyHatSpot.y * PhysicsWorld.SIZE);

      drawFromRealCoords(canvas, poBodyHatSpot, direction, newHatAngle);
    }
  }

  /**
   * Draw the body from absolute coordinates at a direction and an angle.
   * 
   * @function drawFromRealCoords
   * @param canvas - our main canvas
   * @param pos - position of the object from absolute coordinates
   * @param direction - direction of the object
   * @param ang - angle of the hat placed on our Player
   */
  public void drawFromRealCoords(final Canvas canvas, final Vec2 pos,
      final int direction, final float ang) {
    if (info != null) {
      float angle = ang;
      if (allowBouncing) {
        // bounce the hat up and down at varying intervals
        angle = ang + (direction == 0 ? 1 : -1)
            * (float) Math.sin(2 * Math.PI / 10 * 
                (bouncer / 2 - 2));
      }

      drawRotate(canvas, pos.x, pos.y, angle);
    }
  }

  /**
   * Get the bounce counter
   * 
   * @function getBouncer
   * @return bounce counter
   */
  public final int getBouncer() {
    return bouncer;
  }
}
