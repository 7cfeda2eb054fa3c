package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Intro extends Activity {

  protected CountDownTimer timer;

  protected PowerManager.WakeLock wakeLock;

  /**
   * Call this when the activity is first created.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    saveLicenseInfo();

    setContentView(R.layout.intro_page);

    final PowerManager pm = 
 (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Like the game's lock it does not count acquires, so the release in onPause frees it after
    // the acquires in onCreate and onResume.
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, 
        "HellaUmbrella");
    wakeLock.setReferenceCounted(false);
    Log.d("wakelock", "we are acquiring the wake lock");
    wakeLock.acquire();

    // load settings from the shared preferences here.
    loadSettings();

    // Ten seconds in total with one-second ticks. When time runs out, the intro closes and the
    // main menu opens.
    timer = new CountDownTimer(10000, 1000) {

      @Override
      public void onTick(final long millisUntilFinished) {
        Log.d("Timer", "Time is ticking.");
      }

      @Override
      public void onFinish() {
        finish();
        Log.d("Timer", "End of the line.");
        startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));
      }
    }.start();
  }

  public static final String PREF_FILE_NAME = "GameSettings";

  /* member variables to track step count length. */
  private long stepNumber;
  
  /** Are we using the accelerometer or not? */
  private boolean pedoState;

  /** Are the SFX muted or not? */
  private boolean sfxState;

  /** Is the music muted or not? */
  private boolean musicState;
  
  /** volume of music */
  private int musicVol;
  
  /** volume of sfx */
  private int sfxVol;

  /** How many steps have we taken total? */
  private long totalSteps;
  
  /** Is the vibrator on or not? */
  private boolean vibratorState;
  
  /**
   * Notify our singleton instance of MenuController about our steps.
   */
  private void notifyMenuController() {
    MenuController.setMusicVol(musicVol);
    MenuController.setSfxVol(sfxVol);
    MenuController.setPedoState(pedoState);
    MenuController.setStepNumber(stepNumber);
    MenuController.setSfxState(sfxState);
    MenuController.setMusicState(musicState);
    MenuController.addToTotalSteps(totalSteps);
    // The stored total is added once; later pushes add nothing more.
    totalSteps = 0;
    MenuController.setVibratorState(vibratorState);
  }

  /**
   * Load the internal settings in here.
   */
  private void loadSettings() {
    // The file is private to the app. Missing keys fall back to: volumes 50, sound, music and
    // vibration on, pedometer off, step counts 0.
    final SharedPreferences info = 
        this.getSharedPreferences(Intro.PREF_FILE_NAME, MODE_PRIVATE);

    stepNumber = info.getLong("stepNumber", 0);
    pedoState = info.getBoolean("pedoState", false);
    sfxState = info.getBoolean("sfxState", true);
    musicState = info.getBoolean("musicState", true);
    totalSteps = info.getLong("totalSteps", 0);
    vibratorState = info.getBoolean("vibratorState", true);
    
    musicVol = info.getInt("musicVol", 50);
    sfxVol = info.getInt("sfxVol", 50);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // Handle the button actions here
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back cancels the countdown and closes the intro without opening the menu.
      timer.cancel();
      finish();
    }

    return super.onKeyUp(keyCode, event);
  }

  /*
   * Swallow the menu, back and search keys on key down.
   * 
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_SEARCH) {
      // nothing at all.
    }
    else {
      return super.onKeyDown(keyCode, event);
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // The first event of a touch opens the menu; the rest of that touch finds the intro finishing.
    if (isFinishing()) {
      return true;
    }
    // Cancelling stops onFinish from opening the main menu a second time after a touch has already
    // opened it.
    timer.cancel();
    Log.d("Timer", "Cancel that shit");
    finish();
    startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause() {
    // Pushes the loaded settings to MenuController each time the intro leaves the foreground, and
    // again on destroy.
    notifyMenuController();
    wakeLock.release();

    super.onPause();

  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {
    wakeLock.acquire();

    super.onResume();
  }

  @Override
  public void onDestroy() {
    notifyMenuController();
    wakeLock.release();

    super.onDestroy();
  }
  
  public void saveLicenseInfo() {
  // Any failure, such as missing external storage or asset, is swallowed so the intro still
  // starts.
  try {
    File sdcard = Environment.getExternalStorageDirectory();
    
    copyFile("jbox2d-license.txt", sdcard + "/Android/data/com.game.HellaUmbrella");
    copyFile("facebook-license.txt", sdcard + "/Android/data/com.game.HellaUmbrella");
    copyFile("twitter4j-license.txt", sdcard + "/Android/data/com.game.HellaUmbrella");
    copyFile("signpost-license.txt", sdcard + "/Android/data/com.game.HellaUmbrella");
  } catch (Exception e) {}
  }

  private void copyFile(String filename, String location) throws Exception {
    File dir = new File(location);
    // mkdir creates only the last directory level. If a parent is missing, the FileOutputStream
    // below throws.
    dir.mkdir();

    AssetManager assetManager = getAssets();
    
    InputStream in = assetManager.open(filename);
    OutputStream out = null;
    // Both streams are closed even when opening or copying fails.
    try {
      // An existing copy is truncated and rewritten on every launch.
      out = new FileOutputStream(location + "/" + filename);


      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream, so the loop stops there. Each pass copies at most 1024
      // bytes.
      while ((len = in.read(buf)) > 0){
        out.write(buf, 0, len);
      }
    } finally {
      in.close();
      if (out != null)
        out.close();
    }
  }
}
