/*
 * A collectible coin sprite placed from level data runs in three phases, all driven by update and
 * read by draw. First it bobs about its rest point until the player's body box overlaps it. Once
 * grabbed it orbits the player while a countdown runs. Then it is collected: it shows how many
 * coins of its bag the player holds, drifts, and stops existing. The fields cx and cy first hold
 * the rest point and are then reused as that countdown. Every coin shares one static Paint with a
 * loaded font.
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;

public class CoinObject extends Sprite {
   private float x;
   private float y;
   private float rotation;
   private CoinID uid;
   private boolean exists;
   private boolean grabbed;
   private boolean collected;
   private int cur;
   private boolean last;
   /**
    * Shared across all coins, so each new coin starts its bob 35 degrees further along than the
    * one built before it, wrapping at 2π.
    */
   private static float nextAngle = 0f;
   private float angle;

   /**
    * Rest position until the coin is grabbed, then a countdown that drops by 10 per update: from
    * 150 while orbiting, and from 200 after collection.
    */
   private float cx;
   private float cy;

   private static Paint coinPaint = null;

   /**
    * Only drops the shared Paint; the next coin constructed loads the font again.
    */
   public static void unloadTypeface() {
      coinPaint = null;
   }

   public CoinObject(ObjectManager.Skeleton skeleton) {
      super(skeleton.info);
      x = skeleton.getXML("x");
      y = skeleton.getXML("y");
      rotation = skeleton.getXML("angle");

      // The coordinates are truncated to ints, so coins in the same bag that sit within one unit
      // of each other get equal coordinates in their ids.
      uid = new CoinID(skeleton.bag,(int)x,(int)y);
      exists = true;
      last = false;
      cur = 0;
      grabbed = false;
      collected = false;

      angle = nextAngle;
      nextAngle += (float)Math.toRadians(35d);
      if (nextAngle > Math.PI*2) {
         nextAngle -= Math.PI*2;
      }

      cx = x;
      cy = y;

      // Only the first coin built after start-up or after unloadTypeface pays for loading the font
      // asset.
      if (coinPaint == null) {
         coinPaint = new Paint();
         coinPaint.setTextAlign(Paint.Align.CENTER);
         GameEngine game = GameEngine.instance();
         coinPaint.setTypeface(Typeface.createFromAsset(game.getContext().getAssets(), "fonts/HellaFontbrella.ttf"));
      }
   }

   public final CoinID getUID() {
      return uid;
   }

   public void draw(Canvas canvas) {
      if (exists) {

         float rot = (float)Math.toRadians(rotation);
         float sin = (float)Math.sin(rot);
         float cos = (float)Math.cos(rot);

         Vec2 pos = new Vec2(x,y);
         Vec2 center = new Vec2(x+getWidth()/HellaUmbrella.SCALE/2,y+getHeight()/HellaUmbrella.SCALE/2);
         // Rotates the top-left point (x, y) about the sprite's centre by the coin's rotation, so
         // the bitmap drawn from drawpos with the canvas rotated by the same angle lands centred
         // on its unrotated spot.
         Vec2 drawpos = new Vec2(cos * (pos.x - center.x) + sin * (pos.y - center.y),
                 -sin * (pos.x - center.x) + cos * (pos.y - center.y));

         drawpos.addLocal(center);

         Camera camera = GameEngine.instance().getCamera();

         // World units to pixels: subtract the camera origin, then multiply by SCALE; the zoom is
         // applied afterwards through canvas.scale.
         drawpos.x = (drawpos.x - camera.getX())*HellaUmbrella.SCALE;
         drawpos.y = (drawpos.y - camera.getY())*HellaUmbrella.SCALE;

         canvas.save();
         canvas.scale(camera.getZ(), camera.getZ());
         canvas.rotate(-rotation,drawpos.x,drawpos.y);
         canvas.translate(drawpos.x,drawpos.y);

         // Skips the drawing calls when the frame's box lies wholly outside the clip; save and
         // restore still run.
         if (canvas.quickReject(0,0,info.getWidth(animation),info.getHeight(animation), Canvas.EdgeType.BW) == false) {
            if (collected == false) {
               dst.right = info.getWidth(animation);
               dst.bottom = info.getHeight(animation);
               // Frames are laid side by side in one strip, so frame n starts at n times the frame
               // width.
               src.left = frame * dst.right;
               src.right = src.left + dst.right;
               src.bottom = dst.bottom;
               canvas.drawBitmap(info.getAnimation(animation), src, dst, null);
            } else {
               coinPaint.setARGB(255,0,0,0);
               // Dividing by the zoom cancels the canvas scale, so the number stays near 50 pixels
               // tall at any zoom.
               coinPaint.setTextSize(50/camera.getZ());
               // The count is drawn three times, black offset down-right, then grey up-left, then
               // the coloured face on top.
               canvas.drawText(""+cur, 2.0f, 2.0f, coinPaint);
               coinPaint.setARGB(255,128,128,128);
               canvas.drawText(""+cur, -2.0f, -2.0f, coinPaint);
               // Light blue for an ordinary coin, orange once this coin completes its bag.
               if (last == false) {
                  coinPaint.setARGB(255,128,128,255);
               } else {
                  coinPaint.setARGB(255,255,205,128);
               }
               canvas.drawText(""+cur, 0.0f, 0.0f, coinPaint);
            }
         }
         canvas.restore();
      }
   }

   @Override
   public void update() {
      GameEngine game = GameEngine.instance();
      Player player = game.getPlayer();

      // While the player is dead or floating, every phase pauses, including the drift and fade
      // after collection.
      if (player.isDead() == false && player.isFloating() == false) {

         if (grabbed == false) {
            float adx = player.getX();
            float ady = player.getY();
            float bdx = player.getBodyObject().getSprite().getWidth()/HellaUmbrella.SCALE;
            float bdy = player.getBodyObject().getSprite().getHeight()/HellaUmbrella.SCALE;
            float sin = (float)Math.sin(Math.toRadians(rotation));
            float cos = (float)Math.cos(Math.toRadians(rotation));
            float cdx = getWidth()/HellaUmbrella.SCALE;
            float cdy = getHeight()/HellaUmbrella.SCALE;

            // Axis-aligned box overlap between the coin and the player's body. For cardinals 2 and
            // 6 the body's width and height swap roles, and each cardinal anchors the body box on
            // a different side of the player's position; any other cardinal never grabs.
            switch (game.getCardinal()) {
               default:
                  break;
               case 2:
                  grabbed = (adx > x && adx-bdy < x+cdx && ady-bdx < y+cdy && ady > y);
                  break;
               case 0:
                  grabbed = (adx+bdx > x && adx < x+cdx && ady-bdy < y+cdy && ady > y);
                  break;
               case 4:
                  grabbed = (adx > x && adx-bdx < x+cdx && ady < y+cdy && ady+bdy > y);
                  break;
               case 6:
                  grabbed = (adx+bdy > x && adx < x+cdx && ady < y+cdy && ady+bdx > y);
                  break;
            }

            //animate while it's still there
            angle += (float)Math.toRadians(5d);

            // The offset runs along the (sin, cos) direction of the coin's rotation and swings up
            // to 5 units either side of the rest point.
            float dx = (float)Math.sin(angle) * 5;
            x = cx + dx*sin;
            y = cy + dx*cos;
            if (angle > Math.PI*2) {
               angle -= Math.PI*2;
            }

            // Reuses cx and cy as a 150-step countdown and resets the phase so the orbit starts at
            // angle 0.
            if (grabbed) {
               cx = 150;
               cy = 150;
               angle = 0;
               game.getSFX().playEffectID(game.getRID("bubble","raw"));
            }
         } else {
            if (exists == true) {
               if (collected == false && cx > 0 && cy > 0) {

                  angle += (float)Math.toRadians(25f);

                  // The countdown becomes a triangular radius: cx 150 gives 50, rising to 100 at
                  // cx 100, then falling back to 10 at cx 10. The orbit therefore widens and then
                  // closes onto the player over 15 updates.
                  float dx = cx,dy = cy;
                  if (dx > 100) {
                     dx = 200-dx;
                  }
                  if (dy > 100) {
                     dy = 200-dy;
                  }

                  float px,py;
                  // The orbit centre is the body's corner chosen by which 90-degree band the body
                  // angle falls in; angles of 225 degrees or more use the last branch.
                  if (player.getBodyObject().getBody().getAngle() < Math.toRadians(45)) {
                     px = player.getX()+(player.getBodyObject().getSprite().getWidth()/2)/HellaUmbrella.SCALE;
                     py = player.getY()-(player.getBodyObject().getSprite().getHeight()/2)/HellaUmbrella.SCALE;
                  } else if (player.getBodyObject().getBody().getAngle() < Math.toRadians(135)) {
                     px = player.getX()-(player.getBodyObject().getSprite().getWidth()/2)/HellaUmbrella.SCALE;
                     py = player.getY()-(player.getBodyObject().getSprite().getHeight()/2)/HellaUmbrella.SCALE;
                  } else if (player.getBodyObject().getBody().getAngle() < Math.toRadians(225)) {
                     px = player.getX()-(player.getBodyObject().getSprite().getWidth()/2)/HellaUmbrella.SCALE;
                     py = player.getY()+(player.getBodyObject().getSprite().getHeight()/2)/HellaUmbrella.SCALE;
                  } else {
                     px = player.getX()+(player.getBodyObject().getSprite().getWidth()/2)/HellaUmbrella.SCALE;
                     py = player.getY()+(player.getBodyObject().getSprite().getHeight()/2)/HellaUmbrella.SCALE;
                  }

                  x = px + (float)Math.cos(angle) * dx;
                  y = py + (float)Math.sin(angle) * dy;
                  cx -= 10;
                  cy -= 10;
               } else {
                  // Runs once, on the update where the orbit countdown reaches 0.
                  if (collected == false) {
                     collected = true;
                     player.addCoin(uid);
                     if (uid.bag.equals("hat")) {
                        player.getHat().setInfo(info);
                        player.getHats().add(info.getSauce());
                        WardrobeDemon.setHat(info.getSauce(),"xml");
                     }

                     cur = 0;
                     ArrayList<CoinID> cl = player.getCoinsFromBag(uid.bag);
                     if (cl != null) {
                        cur = cl.size();
                     }
                     // Compares the player's count for this bag with the level's total; cur stays
                     // 0 when the player has no list for the bag.
                     if (cur == game.getLevel().getCoinCount(uid.bag)) {
                        last = true;
                     }
                     // Restarts the countdown at 200, which gives 20 drift steps. The rotation
                     // snaps to the cardinal, so cardinal 2 gives 90 degrees.
                     cy = 200;
                     cx = 200;
                     rotation = game.getCardinal()*45;
                  }
                  if (cx > 0 && cy > 0) {

                     // Rotations of 0 and 180 move along y, and 90 and 270 along x. For rotation
                     // 0, y drops 5 per step while cy is above 100 and then climbs back, so the
                     // number rises 50 units and returns.
                     if (rotation < 80 || (rotation > 100 && rotation < 200)) {
                        if (cy > 100) {
                           y -= (rotation<80)? 5: -5;
                        } else {
                           y += (rotation<80)? 5: -5;
                        }
                     } else {
                        if (cx > 100) {
                           x -= (rotation<180)? 5: -5;
                        } else {
                           x += (rotation<180)? 5: -5;
                        }
                     }

                     cy -= 10;
                     cx -= 10;
                  } else {
                     // After exists is false, draw shows nothing and update does no further work
                     // for this coin.
                     exists = false;
                  }
               }
            }
         }
      }
   }
}
