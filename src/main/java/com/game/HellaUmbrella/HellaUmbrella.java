package com.game.HellaUmbrella;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * This is the primary Activity that is called when the the game is first
 * launched and the glue layer that attaches GameEngine and DrawableView
 * to each other.<br />
 * <br />
 * 
 * It forwards touch and gesture input to the GameEngine, pauses and resumes
 * the game state with the activity, and holds a wake lock while running.<br />
 * <br />
 * 
 */
public class HellaUmbrella extends Activity implements OnGestureListener {
  
  public static HellaUmbrella activity;
  
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {

    // Makes the hardware volume keys adjust the music stream.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    /* initialize Twitter and Facebook */
    Twitter.resetActivity(this);
    Facebook.resetActivity(this);
    Narrator.init(this);

    activity = this;
    
    Log.d("Timer", "Game should be starting");
    super.onCreate(savedInstanceState);
    
    // Set before the view is created, since drawing code divides by SCALE.
    HellaUmbrella.SCALE = getResources().getDisplayMetrics().density;

    gestureScanner = new GestureDetector(this);
    
    /* use the drawable view as the whole content */
    this.view = new DrawableView(getApplicationContext());
    this.setContentView(this.view);

    Log.i("activity", "should not be called after pause");

    final PowerManager pm = (PowerManager) 
        getSystemService(Context.POWER_SERVICE);
    // The wake lock does not count acquires, so the release in onPause frees it after the
    // acquires in onCreate and onResume.
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HellaUmbrella");
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
  }

  /**
   * Stops this game at once, as its display's going would. WinState's replay needs it: the next
   * game is shown before this one's display goes.
   */
  public void destroy() {
    view.surfaceDestroyed(view.getHolder());
    view.destroy();
  }

  /**
   * Persist game state for future invocation of Activity.
   */
  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    // State is saved only while the surface is wider than tall.
    if (view.getHolder().getSurfaceFrame().width() > 
    view.getHolder().getSurfaceFrame().height()) {
      GameEngine game = GameEngine.instance();
      game.saveState();
    }
    
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    GameEngine game = GameEngine.instance();
    /* pause activity and redirect */
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // Menu pauses the engine by setting state MENU and opens the overlay panel. Before init,
      // the key does nothing.
      if (game.isInit()) {
        GameEngine.setGameState(GameEngine.MENU);
        startActivity(new Intent("com.game.HellaUmbrella.TransparentPanel"));
      }
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Menu, back and search are consumed on key down, so the default back behaviour never finishes
    // the activity. Menu acts on key up instead.
    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_SEARCH) {
      // nothing at all.
    }
    else {
      return super.onKeyDown(keyCode, event);
    }

    return true;
  }

  public void onKeyEvent() {}

  protected AlertDialog.Builder builder;

  public static boolean setToDead  = false;

  /**
   * Capture tap and drags
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    final int action = event.getAction();
    // OnGestureListener has no callback for a plain finger lift, so ACTION_UP is passed on here
    // before the detector sees the event.
    if (action == MotionEvent.ACTION_UP) {
      GameEngine game = GameEngine.instance();
      game.setUpEvent(event);
    }

    return this.gestureScanner.onTouchEvent(event);
  }

  @Override
  public boolean onDown(final MotionEvent event) {
    GameEngine game = GameEngine.instance();
    game.setDownEvent(event);

    return true;
  }

  @Override
  public boolean onFling(final MotionEvent event1, final MotionEvent event2,
                          final float velocityX, final float velocityY) {
    GameEngine game = GameEngine.instance();
    game.setFlingEvent(event1, event2);

    return true;
  }

  @Override
  public void onLongPress(final MotionEvent e) {
    // nothing happens on a long press
  }

  @Override
  public boolean onScroll(final MotionEvent event1, final MotionEvent event2,
                         final float distanceX, final float distanceY) {
    GameEngine game = GameEngine.instance();
    game.setScrollEvent(distanceX, distanceY);

    return true;
  }

  @Override
  public void onShowPress(final MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(final MotionEvent event) {
    GameEngine game = GameEngine.instance();
    game.setTapEvent(event);

    return true;
  }

  private GestureDetector gestureScanner;

  private DrawableView view;

  public static float SCALE;

  protected PowerManager.WakeLock wakeLock;

  /**
   * Pause the game state and release the wake lock.
   */
  @Override
  public void onPause() {
    Log.i("activity", "HELLAUMBRELLA IS NOW PAUSED");

    // The loop only draws and the timer only ticks in state PLAYING. These two lines stop and
    // restart play with the activity.
    GameEngine.setGameState(GameEngine.MENU);

    wakeLock.release();

    super.onPause();
  }

  /**
   * Resume the game state and reacquire the wake lock.
   */
  @Override
  public void onResume() {
    GameEngine.setGameState(GameEngine.PLAYING);
    Log.i("activity", "HELLAUMBRELLA IS RESUMING");

    wakeLock.acquire();

    super.onResume();
  }

  @Override
  public void onDestroy() {
    Log.i("activity", "HELLAUMBRELLA IS DIENG");
    wakeLock.release();

    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == Narrator.CODE) {
      // On success, a TextToSpeech engine is built with Narrator.voice as its init listener.
      // Otherwise the user is sent to install voice data.
      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        Narrator.voice.set(new TextToSpeech(this, Narrator.voice));
      }
      else {
        Intent installIntent = new Intent();
        installIntent.setAction(
            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
      }
    }
  }
  
  
}
