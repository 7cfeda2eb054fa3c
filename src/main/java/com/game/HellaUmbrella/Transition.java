/*
 * Slides the view from one room to the next while easing the zoom toward the next room's zoom. The
 * constructor records the current camera position and builds a camera for the next room centred on
 * the destination. It also picks a starting camera position and spawn tile from dir. Each update
 * moves a shared offset toward the target and steps the game camera's zoom, and draw uses that
 * offset to render both rooms. Once everything settles, finish moves the player and installs the
 * new camera.
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;

import java.util.ArrayList;

public class Transition
{
  private float cameraX, cameraY;
  private Camera nextCamera;
  private Room current;
  private Room next;
  private float offX, offY;
  private float nextCamX, nextCamY;
  private ArrayList<ParallaxLayer> parallax;

  public Transition(Room currentRoom, Room nextRoom, float x, float y, float destX, float destY, int dir,
          ArrayList<ParallaxLayer> layers,
          int nextCard)
  {
    GameEngine game = GameEngine.instance();
    Camera camera = game.getCamera();
    cameraX = camera.getX();
    cameraY = camera.getY();
    offX = 0;
    offY = 0;
    current = currentRoom;
    next = nextRoom;
    
    float curX = x - cameraX;  // Determine where player is on the screen
    float curY = y - cameraY;

    nextCamera = new Camera(0, 0, next.getWidth(), next.getHeight());
    nextCamera.setZ(nextRoom.getZoom());
    nextCamera.snapTo(destX - nextCamera.SCREEN_W/2, destY - nextCamera.SCREEN_H/2);

    parallax = layers;

    // Each dir puts the spawn one tile beside the destination tile and keeps the player's screen
    // position on the other axis. For example, with the player 100 units below the camera top and
    // destY 400, nextCamY becomes 300.
    switch(dir)
    {
      case 0:
        nextCamX = next.getWidth();
        nextCamY = -(curY) + destY;
        next.setSpawnPoint((int)destX/next.tileWidth() - 1, (int)destY/next.tileHeight(), nextCard);
        break;
      case 1:
        nextCamX = -Camera._S_W / camera.getZ() + 1;
        nextCamY = -(curY) + destY;
        next.setSpawnPoint((int)destX/next.tileWidth() + 1, (int)destY/next.tileHeight(), nextCard);
        break;
      case 2:
        nextCamY = next.getHeight();
        nextCamX = -(curX) + destX;
        next.setSpawnPoint((int)destX/next.tileWidth(), (int)destY/next.tileHeight() - 1, nextCard);
        break;
      case 3:
        nextCamY = -Camera._S_H / camera.getZ() + 1;
        nextCamX = -(curX) + destX;
        next.setSpawnPoint((int)destX/next.tileWidth(), (int)destY/next.tileHeight() + 1, nextCard);
        break;
    }
    next.reset(); 
  }

  public boolean update()
  {
    boolean xDone = false;
    boolean yDone = false;
    boolean zDone = false;

    GameEngine game = GameEngine.instance();
    Camera camera = game.getCamera();

    // Steps offX by regulator*15 per call until the gap nextCamX - offX is within nextCamera's x
    // (floored at zero) plus regulator*25, then pins nextCamera there. With nextCamX 1000,
    // nextCamera x 600 and regulator 1, offX stops at 375 and nextCamera snaps to 625.
    if(Math.abs(nextCamX - offX) > atLeastZero(nextCamera.getX()) + GameLoop.regulator()*25)
    {
      if(nextCamX - offX < 0)
        offX -= GameLoop.regulator() * 15;
      else
        offX += GameLoop.regulator() * 15;
    }
    else
    {
      nextCamera.absolutelySnapTo(nextCamX - offX, nextCamera.getY());
      xDone = true;
    }
    if(Math.abs(nextCamY - offY) > atLeastZero(nextCamera.getY()) + GameLoop.regulator()*25)
    {
      if(nextCamY - offY < 0)
        offY -= GameLoop.regulator() * 15;
      else
        offY += GameLoop.regulator() * 15;
    }
    else
    {
      nextCamera.absolutelySnapTo(nextCamera.getX(), nextCamY - offY);
      yDone = true;
    }
    float diffZ =  camera.getZ() - nextCamera.getZ();
    if(Math.abs(diffZ) > 0.008f * GameLoop.regulator())
    {
      camera.absolutelySetZ(camera.getZ() +
          (diffZ > 0 ? -0.006f * GameLoop.regulator() : 0.006f * GameLoop.regulator()) );
    }
    else
      zDone = true;

    // True only on the call where every axis and the zoom have settled, after finish has swapped
    // cameras.
    return (xDone && yDone && zDone) ? finish() : false;
  }

  public boolean finish()
  { 
    GameEngine game = GameEngine.instance();
    Player player = game.getPlayer();
    Camera camera = game.getCamera();

    player.removeFromRoom();
    player.addToRoom(next, 
      player.getX() - camera.getX() + nextCamera.getX(), 
      player.getY() - camera.getY() + nextCamera.getY() );
    player.preserveUmbrella();

    nextCamera.setZ(nextCamera.getZ());
    for(ParallaxLayer p : parallax)
      p.savePosition(nextCamera);

    game.setCamera(nextCamera);

    return true;
  }

  public void draw(Canvas canvas)
  {
    GameEngine game = GameEngine.instance();
    Camera camera = game.getCamera();

    // Borrows the live camera for both rooms and leaves it at the current room's shifted spot. The
    // next room is drawn first, so the current room paints over it.
    camera.absolutelySnapTo(nextCamX - offX, nextCamY - offY);
    next.draw(canvas);

    camera.absolutelySnapTo(cameraX - offX, cameraY - offY);
    current.draw(canvas);
  }

  private final float atLeastZero (float f)
  {
    return (f < 0 ? 0 : f);
  }
}
