package com.game.HellaUmbrella;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

// This is the extra menu, can contain extra stuff
public class ExtraMenu extends Activity{
	
	//Application Settings Info Start//
	public static final String PREF_FILE_NAME= "GameSettings";
	/**
	 * Static, so they are shared by all instances. loadSettings fills them from preferences,
	 * defaulting to true.
	 */
	public static boolean musicState;
	public static boolean sfxState;
	
	protected PowerManager.WakeLock wakeLock;
	protected AlertDialog.Builder builder;
	
	private boolean mExternalStorageAvailable = false;
	
	/**
	 * Dialog id for the storage prompt shown before opening the Armory.
	 */
	private final int STORAGE_DIALOG = 1;

	@Override //member of activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_menu);
		final SharedPreferences info	= getSharedPreferences(PREF_FILE_NAME,MODE_PRIVATE);
		PowerManager pm					= (PowerManager) getSystemService(POWER_SERVICE);
		// Also acquired in onResume and released in onPause and onDestroy. Not counted, so the
		// release in onPause frees it.
		wakeLock						= pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"HellaUmbrella");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		
		// Must run before the toggle backgrounds are chosen, since those read the loaded states.
		this.loadSettings();
		Log.d("toggle","Current sfxState: " + sfxState);
		
		final Button button				= (Button)findViewById(R.id.playButton);
		final Button closet				= (Button)findViewById(R.id.closetButton);
		final Button steps				= (Button)findViewById(R.id.stepButton);
		final Button medals				= (Button)findViewById(R.id.medalButton);
		final Button store				= (Button)findViewById(R.id.storeButton);
		final Button musicToggle		= (Button)findViewById(R.id.musicToggle);
		final Button sfxToggle			= (Button)findViewById(R.id.sfxToggle);
		
		//This is a toggle for the buttons' display
		if(musicState)
			musicToggle.setBackgroundResource(R.drawable.music_on);
		else
			musicToggle.setBackgroundResource(R.drawable.music_off);
		
		//This is a toggle for the buttons' display
		if(sfxState)
			sfxToggle.setBackgroundResource(R.drawable.sound_on);
		else
			sfxToggle.setBackgroundResource(R.drawable.sound_off);
		
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Finishing first keeps this menu from staying below the next screen.
				finish();
				startActivity(new Intent("com.game.HellaUmbrella.LevelSelect"));
			}
		});
		
		steps.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				startActivity(new Intent("com.game.HellaUmbrella.SocialPage"));
			}
		});
		
		closet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				updateExternalStorageState();
				if(mExternalStorageAvailable){
					finish();
					startActivity(new Intent("com.game.HellaUmbrella.Armory"));
				}else{
					showDialog(STORAGE_DIALOG);
				}
			}
		});
		
		medals.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				startActivity(new Intent("com.game.HellaUmbrella.Medal"));
			}
		});
		
		store.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Starts a fresh game on the credits level before opening the game activity.
				GameEngine.newGame();
				GameEngine.instance().setLevel(R.xml.credits,"");
				finish();
				startActivity(new Intent("com.game.HellaUmbrella.HellaUmbrella"));
			}
		});

		//Toggle for music
		musicToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v){
				//The SharedPreferences retain their value even if the activity has been destroyed
				SharedPreferences.Editor edit = info.edit();
				// Flips the state, saves it at once with commit and passes it to MenuController.
				// The setting then survives a restart.
				musicState = !musicState;
				if(musicState)
					musicToggle.setBackgroundResource(R.drawable.music_on);
				else
					musicToggle.setBackgroundResource(R.drawable.music_off);
				edit.putBoolean("musicState",musicState);
				edit.commit();
				notifyMenuController();
				v.invalidate();
			}
		});
		
		//Toggle for Sound effects
		sfxToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v){
				//The SharedPreferences retain their value even if the activity has been destroyed
				SharedPreferences.Editor edit= info.edit();
				sfxState = !sfxState;
				if(sfxState)
					sfxToggle.setBackgroundResource(R.drawable.sound_on);
				else
					sfxToggle.setBackgroundResource(R.drawable.sound_off);
				edit.putBoolean("sfxState",sfxState);
				edit.commit();
				notifyMenuController();
				v.invalidate();
			}
		});

	}//End On Create

	// Returns to the main menu when the back button is released
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// onKeyDown consumes Back, so this is where Back leads to the main menu.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));
		}
		return super.onKeyUp(keyCode, event);
	}
	
	//Purpose: loads a user's settings from preferences based on prior selections from clicks
	//Param: None
	//Return: None, but saves the settings for future use
	public void loadSettings(){
		SharedPreferences info	= ExtraMenu.this.getSharedPreferences(PREF_FILE_NAME,MODE_PRIVATE);
		musicState				= info.getBoolean("musicState", true);
		sfxState				= info.getBoolean("sfxState", true);
	}
	
	//Purpose: passes the current music and sound effect settings to the MenuController
	//Param: None
	//Return: None
	private void notifyMenuController(){
		MenuController.setMusicState(musicState);
		MenuController.setSfxState(sfxState);
	}
	
	//Purpose: Disables the Menu, back button, and search button
	//Param: The key code of the key(button) pressed and the type of press (down, up, etc)
	//Return: True for the three handled keys, the default handling otherwise
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// Menu, Back and Search are consumed here. Every other key gets the default handling.
		if ((keyCode == KeyEvent. KEYCODE_MENU)||(keyCode == KeyEvent. KEYCODE_BACK)||(keyCode == KeyEvent. KEYCODE_SEARCH))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}//End on Key Down
	
	void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// A read-only mount also counts as available.
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
	}
	
	//Purpose: Saves the settings to the MenuController and releases the wake lock
	public void onPause(){
		// Keeps MenuController in step with the toggles when the menu leaves the screen.
		notifyMenuController();
		wakeLock.release();
		super.onPause();
	}
	
	//Purpose: Acquires the wake lock again
	public void onResume(){
		wakeLock.acquire();
		super.onResume();
	}
	
	public void onDestroy(){
		notifyMenuController();
		wakeLock.release();
		super.onDestroy();
	}
	
	//Purpose: Creates dialog boxes
	//Param: The id of the dialog box
	//Return: The newly created dialog box
	@Override
	protected AlertDialog onCreateDialog(int id){
		AlertDialog dialog;
		switch(id) {
		case STORAGE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("The SD card on your device is still mounted. Please disconnect your USB cable and wait a moment before clicking continue")
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Checks storage again after the broadcast. While it is still unavailable the
					// prompt reappears, until the check passes or Cancel is pressed.
					// Newer platforms keep this broadcast to the system and refuse it.
					try {
						ExtraMenu.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
					} catch (SecurityException e) {}
					updateExternalStorageState();
					if(mExternalStorageAvailable){
						finish();
						startActivity(new Intent("com.game.HellaUmbrella.Armory"));
					}else{
						showDialog(STORAGE_DIALOG);
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
}
