package com.game.HellaUmbrella;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles all game looping to support phone pause and resume,
 * timing control, and FPS scaling.
 */
public class GameLoop extends Thread {
    
  /* Constants to be used globally for current pause state of the game */
  public static final int RUNNING = 1;
  public static final int PAUSED = 2;

  // These are internal ticker information //
  private SurfaceHolder surfaceHolder;
  private Context context;
  private static int state = RUNNING;

  /* Constants used for FPS rate */
  public final static int MAX_FPS = 25;
  public final static int MIN_FPS = 10;
  public static int FPS = MAX_FPS;
  
  public static ScriptParser objectParser;
  
  public static Timer timer;

  // Public access to current status of game and regulation of speed //
  public static int getPauseState() {
    return state;
  }

  public static void setPauseState(int newState) {
    state = newState;
  }

  public static final float regulator() {
    // Scale factor for per-tick movement, so game speed holds as FPS drops: 1.0 at 25 FPS, 2.5 at
    // 10 FPS.
    return 25.0f / FPS;
  }

  
  /**
   * Class Constructor.
   * 
   * @param surfaceHolder The game's main output surface
   * @param context Context used for resources and assets
   */
  public GameLoop(SurfaceHolder surfaceHolder, Context context) {
    super("GameLoop");
    this.surfaceHolder = surfaceHolder;
    this.context = context;
    // FPS is static and survives earlier loops, so each new loop restarts at the maximum.
    GameLoop.FPS = MAX_FPS;
  }
  
  public String getRandomTagline() {
    /** File that contains our splash-screen taglines */
    String tagLocation = "taglines";
    InputStream tagInfo = context.getResources().openRawResource(
        context.getResources().getIdentifier(tagLocation, "raw", 
            context.getPackageName()));
    Scanner scan = new Scanner(tagInfo);
    // Skip the count at the head of the file.
    scan.nextInt();
    /** Fixed number of lines to skip before the returned tagline */
    int randomTag = 13;
    for (int x = 0; x < randomTag; x++) {
      scan.nextLine();
    }
    
    String tagline = scan.nextLine();
    scan.close();
    return tagline;
  }
  
  /**
   * Called when thread is started in a separate thread.
   */
  @Override
  public synchronized void run() {
    Canvas canvas = null;
    drawMessage("[LOADING]", 
        "Who says the world doesn't?revolve around you?");
    
    GameEngine game = GameEngine.instance();
    game.initialize(context.getApplicationContext(), 
        surfaceHolder.getSurfaceFrame().width(),
        surfaceHolder.getSurfaceFrame().height());
    
    // This must follow drawMessage and initialize, which both use context. After this, drawMessage
    // throws inside its own try and draws nothing.
    context = null;
    
    if (game.getState() == GameEngine.MENU) {
      game.loadLevel();
    }
    else {
      game.loadState();
    }
    
    /** Various timing counters */
    long curTime, totalTime = 0;
    
    /** count the number of relative FPS in order to allow dynamic scaling above and below */
    int actualFPS = 0;
   
    /** Initialize Main timers */
    curTime = System.nanoTime();
    timer = new Timer();
    
    // Parse Scripts in seperate thread
    objectParser = new ScriptParser();
    objectParser.start();
    
    // Fixed FPS timer, counts number of allowed
    // cycles before a game loop update is to be completed.
    timer.start();
    GameEngine.setGameState(GameEngine.PLAYING);
    // While active, run game loop. RUNNING is set once here: set on every pass, it overwrote the
    // stop that surfaceDestroyed asks for, and that join then waited for forever.
    setPauseState(RUNNING);
    while (true) {
      this.notify();
      if (state == PAUSED) {
        break;
      }

      // calculate total tick time.
      totalTime += System.nanoTime() - curTime;
      curTime = System.nanoTime();
      
      // cycle count updates, delayed ticks, setting frameNum.
      if (totalTime >= 1000000000L) {
        
        SpriteManager.freeUnused();
        
        // Reset the total ticks time to zero.
        totalTime = 0;
        
        // Dynamically adjust FPS rate if necessary
        if (FPS < actualFPS) {
          FPS++;
        }
        else if (FPS > actualFPS) {
          FPS--;
        }
        
        if (FPS > MAX_FPS) {
          FPS = MAX_FPS;
        }
        
        if (FPS < MIN_FPS) {
          FPS = MIN_FPS;
        }
        
        // Reset FPS
        actualFPS = 0;
        curTime = System.nanoTime();
      }
      
      Toaster.eatToast();
      Facebook.cleanWall();
      Twitter.silenceTweet();
      WardrobeDemon.dressPlayer();
      
      // keep updating model while tick counter !=0 // 
      while (timer.getTicks() > 0) {
        int tmp = timer.getTicks();
        
        /*
         * have to do this as we are tracking total ticks this way.
         * engine.update can possibly take _multiple_ ticks.
         */
        actualFPS++;

        game.update();
        timer.update();
        
        if (GameEngine.getGameState() == GameEngine.PLAYING) {
          game.updateRoom();
        }

        /* if we didn't actually finish a tick from taking
         * too long in engine.update(), stop the
         * update loop!
         */
        if (tmp <= timer.getTicks()) {
          break;
        }
      }
             
      // While ticker is on but empty, yield until refilled.
      while (timer.isActive() && timer.getTicks() <= 0) {
        try { 
          Thread.yield();
        } catch (Exception e) { 
          // Do nothing //
        }
      }
      
      // While in the game state there must be physics objects
      // in the current Room.  Draw all the things!
      if (GameEngine.getGameState() == GameEngine.PLAYING) {
        // draw to canvas, render the visibility of everything. //
        try {        
          // lockCanvas can return null while the surface is unavailable. The draw error is
          // swallowed, and unlock happens only for a real canvas.
          canvas = surfaceHolder.lockCanvas();
          synchronized (surfaceHolder) {
            game.draw(canvas);
          }
        }
        catch (Exception e) {
          // Do nothing.
        }
        finally {
          if (canvas != null) {
            surfaceHolder.unlockCanvasAndPost(canvas);
          }
        }
      }
      else {
        SpriteManager.setFlags(SpriteInfo.LIFESPAN);
      }
      
      // If state is set to running, keep looping.
      if (state != RUNNING) {
        break;
      }
    }
  }
 
  public void drawMessage(String msg1, String msg2) {
    Canvas canvas = null;
    
    String msg3 = "";
    
    // Only the first '?' splits the text. "Who says the world doesn't?revolve around you?" becomes
    // "Who says the world doesn't" and "revolve around you?".
    int divider = msg2.indexOf('?');
    if (divider > -1) {
      msg3 = msg2.substring(divider + 1);
      msg2 = msg2.substring(0, divider);
    }
    
    try {
      canvas = surfaceHolder.lockCanvas();
      Paint p = new Paint();
      p.setTextAlign(Paint.Align.CENTER);
      p.setTypeface(Typeface.createFromAsset(context.getAssets(), 
          "fonts/HellaFontbrella.ttf"));
      p.setTextSize(50);
      
      canvas.drawColor(Color.BLACK);
     
      // Grey copies offset by ±2 px are drawn first, and the coloured text goes on top. Rows sit
      // at centre -50, +50 and +100.
      p.setARGB(255, 128, 128, 128);
      canvas.drawText(msg1, 
          surfaceHolder.getSurfaceFrame().width() / 2 + 2,
          surfaceHolder.getSurfaceFrame().height() / 2 + 2 - 50,
          p);
      canvas.drawText(msg1, 
          surfaceHolder.getSurfaceFrame().width() / 2 - 2,
          surfaceHolder.getSurfaceFrame().height() / 2 - 2 - 50,
          p);
      canvas.drawText(msg2, 
                      surfaceHolder.getSurfaceFrame().width() / 2 + 2,
                      surfaceHolder.getSurfaceFrame().height() / 2 + 2 + 50,
                      p);
      canvas.drawText(msg2, 
                surfaceHolder.getSurfaceFrame().width() / 2 - 2,
                surfaceHolder.getSurfaceFrame().height() / 2 - 2 + 50,
                p);
      canvas.drawText(msg3, 
                      surfaceHolder.getSurfaceFrame().width() / 2 + 2,
                      surfaceHolder.getSurfaceFrame().height() / 2 + 2 + 100,
                      p);
      canvas.drawText(msg3, 
                surfaceHolder.getSurfaceFrame().width() / 2 - 2,
                surfaceHolder.getSurfaceFrame().height() / 2 - 2 + 100,
                p);
      
      p.setARGB(255, 255, 205, 128);

      canvas.drawText(msg1, 
          surfaceHolder.getSurfaceFrame().width() / 2,
          surfaceHolder.getSurfaceFrame().height() / 2 - 50,
          p);

      canvas.drawText(msg2, 
          surfaceHolder.getSurfaceFrame().width() / 2,
          surfaceHolder.getSurfaceFrame().height() / 2 + 50,
          p);
      
      canvas.drawText(msg3, 
          surfaceHolder.getSurfaceFrame().width() / 2,
          surfaceHolder.getSurfaceFrame().height() / 2 + 100,
          p);
    }
    catch (Exception e) {
      // Do nothing //
    }
    finally {
      if (canvas != null) {
        surfaceHolder.unlockCanvasAndPost(canvas);
      }
    }
  }
  
  public class Timer extends Thread {
    
    private final AtomicInteger ticks = new AtomicInteger();
    private volatile boolean active = true;
    
    public Timer() {
      super("FixedFPSTimer");
    }
    
    @Override
    public synchronized void run() {
      // Keep gametime ticker looping until shutdown
      while (active) {
        if (GameEngine.getGameState() == GameEngine.PLAYING) {
          ticks.incrementAndGet(); // increment tick count
        }

        // wait for the next tick to iterate.
        try { 
          // Integer division gives 40 ms per tick at 25 FPS and 100 ms at 10 FPS. Ticks only
          // accrue while game state is PLAYING.
          Thread.sleep(1000 / FPS); 
        } catch (InterruptedException e) {
          // Do nothing
        }
      }
    }
    
    public void kill() {
      // The thread exits only after its current sleep, which can be up to 100 ms. kill() joins to
      // wait for that.
      active = false;
    }
    
    public void update() {
      ticks.decrementAndGet();
    }
    
    public int getTicks() {
      return ticks.get();
    }

    public boolean isActive() {
      return active;
    }
  }
  
  /**
   * Constantly parses the RoomObjects located in the current room.
   * 
   * @class ScriptParser
   */
  public class ScriptParser extends Thread {
    
    private volatile boolean active = true;
    
    public ScriptParser() {
      super("ScriptParser");
    }
    
    @Override
    public synchronized void run() {
      while (active) {
        if (GameEngine.getGameState() == GameEngine.PLAYING) {
          GameEngine game = GameEngine.instance();
          if (game.getLevel() != null) {
            Room room = game.getLevel().currentRoom();
            if (room != null) {
              ObjectManager objMan = room.getObjectManager();
              objMan.doOnUpdate();
              try { 
                // Sleeps twice the Timer interval: 80 ms at 25 FPS, 200 ms at 10 FPS.
                Thread.sleep(2000 / FPS);
              } catch (InterruptedException e) {
                // Do nothing
              }
            }
          }
        }
        else {
          // wait for the next tick to iterate.
          try { 
            Thread.sleep(2000 / FPS); 
          } catch (InterruptedException e) {
            // Do nothing
          }
        }
      }
    }
    
    public void kill() {
      active = false;
    }
  }
  
  /**
   * Requires run() to have already created objectParser and timer. Interruptions during join are
   * ignored.
   */
  public static void kill() {
    objectParser.kill();
    timer.kill();
    
    try {
      objectParser.join();
    }
    catch (InterruptedException e) {
      
    }
    
    try {
      timer.join();
    }
    catch (InterruptedException e) {
      
    }
  }
}
