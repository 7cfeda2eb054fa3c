/*
 * Screen that shows the stored step count and an on/off toggle, both read from the "GameSettings"
 * preferences. Each click flips the state, saves it, and passes it to MenuController. onPause and
 * onDestroy pass it again. A dim-screen wake lock is held from onCreate or onResume until onPause
 * or onDestroy.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PedoMenu extends Activity {
	
	public static final String PREF_FILE_NAME = "GameSettings";

	protected PowerManager.WakeLock wakeLock;
	
	private boolean pedoState;
	/**
	 * Read once from preferences in onCreate and only displayed; nothing here changes it.
	 */
	private long stepNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedo_page);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "HellaUmbrella");
        // Not counted, so the release in onPause frees it after the acquires in onCreate and onResume.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
		
		// Final so the click listener can write through it; loadSettings reads the same file again
		// on its own.
		final SharedPreferences info = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		loadSettings();
		final Button pedoToggle = (Button)findViewById(R.id.musicToggle);
		String s = String.valueOf(stepNumber);
		TextView stepText = (TextView)findViewById(R.id.stepNumberText);
		// The count is shown as a plain decimal number, 0 if nothing is stored.
		stepText.setText(s);
		
		
		if(pedoState)
			pedoToggle.setBackgroundResource(R.drawable.pod_on);
		else
			pedoToggle.setBackgroundResource(R.drawable.pod_off);
		
		pedoToggle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// commit writes synchronously, so the saved value is on disk before MenuController
				// is told about it.
				SharedPreferences.Editor edit = info.edit();
				pedoState = !pedoState;
				
				if(pedoState){
					pedoToggle.setBackgroundResource(R.drawable.pod_on);
				}
				else
					pedoToggle.setBackgroundResource(R.drawable.pod_off);
					
				edit.putBoolean("pedoState", pedoState);
				edit.commit();
				// Redraws the button so the new background shows at once.
				v.invalidate();			
				notifyMenuController();
			}
		});
	}
	
	private void notifyMenuController(){
		MenuController.setPedoState(pedoState);
	}
	
	private void loadSettings(){
		final SharedPreferences info = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		stepNumber = info.getLong("stepNumber", 0);
		// Both default when the key is missing: 0 steps and the toggle off.
		pedoState = info.getBoolean("pedoState", false);
	}
	
	public void onPause(){
		// Passes the state again on leaving, even without a click, so MenuController matches what
		// was stored.
		notifyMenuController();		
		wakeLock.release();
		super.onPause();
	}
	
	public void onResume(){
        wakeLock.acquire();
        super.onResume();
	}
	
	public void onDestroy(){
		 notifyMenuController();
		 wakeLock.release();
		 super.onDestroy();
	}
}
