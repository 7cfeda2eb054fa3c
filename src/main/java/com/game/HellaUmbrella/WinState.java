package com.game.HellaUmbrella;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Win screen shown over the blurred game. Back, menu and search keys are swallowed, so its buttons
 * are the only way out.
 */
public class WinState extends Activity 
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		//Blurs whatever is behind the window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		
		setContentView(R.layout.winstate);
		
		// Milestones are posted only when signed in to at least one service, and both share calls
		// are made either way.
		if(Twitter.isLoggedIn() || Facebook.isLoggedIn()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// get values from milestones
			Facebook.resetActivity(this);
			if(Milestones.getStoneCount() > 0) {
				// One milestone is named and the rest are counted: 3 stones give "got the X
				// milestone and 2 others in HellaUmbrella!", and 2 give "and 1 other".
				int more = Milestones.getStoneCount()-1;
				String msg = "got the " + Milestones.getRandomStone() + " milestone";
				if(more > 0) {
					msg += " and " + more + " other" + ((more > 1) ? "s" : "");
				}
				msg += " in HellaUmbrella!";
				
				// post to Twitter and Facebook
				Twitter.tweet(msg);
				Facebook.share(msg);
			}
			
		}
		
		//Level select button
		Button levelSelectButton = (Button) findViewById(R.id.levelselectbutton);
		levelSelectButton.setOnClickListener(new Button.OnClickListener()
		{
			
			public void onClick(View v)
			{
				finish();
				// The game activity is finished too, so it isn't left under the next screen.
				HellaUmbrella.activity.finish();

				try {Thread.sleep(100);}
				catch(Exception e){}
				startActivity(new Intent("com.game.HellaUmbrella.LevelSelect"));
			}
		});
		
		//Replay button
		Button winReplayButton = (Button) findViewById(R.id.winReplay);
		winReplayButton.setOnClickListener(new Button.OnClickListener()
		{
			
			public void onClick(View v)
			{
				finish();
				// The won game stops before the next one starts, since its display goes only once the
				// new game's is shown. Game state is then reset and the level's name is kept.
				HellaUmbrella.activity.destroy();
				GameEngine.newGame();
				HellaUmbrella.activity.finish();
				startActivity(new Intent("com.game.HellaUmbrella.HellaUmbrella"));
			}
		});
		
		GameEngine game = GameEngine.instance();
		
		//Displays coins collected
		TextView drop = (TextView) findViewById(R.id.winDrop);
		drop.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HellaFontbrella.ttf"));
		// Shows collected versus total for this level, e.g. "3 / 5".
		drop.setText("" + game.getPlayer().coinsFromLevel(game.getLevel().getUID(), "rain") + " / " + game.getLevel().getCoinCount("rain"));
		
		//Display umbrellas collected
		TextView hat = (TextView) findViewById(R.id.winHat);
		hat.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HellaFontbrella.ttf"));
		hat.setText("" + game.getPlayer().coinsFromLevel(game.getLevel().getUID(), "hat") + " / "+ game.getLevel().getCoinCount("hat"));
		Log.d("armory", game.getPlayer().coinsFromLevel(game.getLevel().getUID(), "hat") + " / " + game.getLevel().getCoinCount("hat"));
		
		//If the main menu button is clicked
		Button winMainMenu = (Button) findViewById(R.id.winMainMenu);
		winMainMenu.setOnClickListener(new Button.OnClickListener()
		{
			//Send the user to the main menu
			public void onClick(View v)
			{
				finish();
				HellaUmbrella.activity.finish();
				startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));
			}
		});
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onDestroy()
	{
		super.onDestroy();
	}
}
