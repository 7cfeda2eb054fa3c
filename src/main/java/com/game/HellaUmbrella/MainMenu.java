/*
 * Main menu screen whose three buttons each close it and start another activity: play opens the
 * armory, how-to starts a new game on the fixed tutorial stage, and extra opens the extra menu. A
 * screen-dim wake lock is held while the menu is in front, acquired in onCreate and onResume and
 * released in onPause and onDestroy.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class MainMenu extends Activity {

	protected PowerManager.WakeLock wakeLock;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		// Prevent phone screen from turning off. Not counted, so the release in onPause frees it
		// after the acquires in onCreate and onResume.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "HellaUmbrella");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		Button play = (Button) findViewById(R.id.playButton);
		Button howTo = (Button) findViewById(R.id.howToButton);
		Button extra = (Button) findViewById(R.id.extraButton);

		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent("com.game.HellaUmbrella.Armory"));
			}
		});
		
		howTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				GameEngine.newGame();
				GameEngine game = GameEngine.instance();
				// -1 with a path selects a file-based stage under the assets "stages" folder.
				game.setLevel(-1, "stages/Level 0 - The Beginning");
				startActivity(new Intent("com.game.HellaUmbrella.HellaUmbrella"));
			}
		});

		extra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GameEngine.instance();

		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();

		return super.onKeyUp(keyCode, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu, back and search are consumed on key down, and onKeyUp acts on back by closing the
		// menu.
		return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		wakeLock.release();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		wakeLock.acquire();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// Because the lock is not reference-counted, releasing it here after onPause has already
		// released it is allowed.
		wakeLock.release();
		super.onDestroy();
	}
}
