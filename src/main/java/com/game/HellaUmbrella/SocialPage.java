/*
 * Lets the player switch Twitter and Facebook sharing on or off; each button shows a coloured icon
 * when that network reports a login and a grey one otherwise. A click requests the opposite of the
 * last read state: it always logs out first, starts a login only when enabling, then reads the
 * state back for the icon. OK or the back key closes the page and opens ExtraMenu.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class SocialPage extends Activity {
	private Button twitButton, faceButton, ok;
	private boolean twitState, faceState;
	/**
	 * Stops repeated enabling clicks from starting more than one Twitter login; onCreate clears it
	 * at its end.
	 */
	private static boolean twitLogger = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialpage_layout);
		twitButton = (Button)findViewById(R.id.twitterButton);
		faceButton = (Button)findViewById(R.id.facebookButton);
		ok = (Button)findViewById(R.id.confirmSocial);
		
		Twitter.resetActivity(this);
		Facebook.resetActivity(this);
		twitState = Twitter.isLoggedIn();
		faceState = Facebook.isLoggedIn();
		// A network found logged out is also marked disabled, and passing false never calls init.
		if (!twitState) changeTwit(twitState);
		if (!faceState) changeFace(faceState);
		twitButton.setBackgroundResource(twitState ? R.drawable.twiticon : R.drawable.twiticon_g);
		faceButton.setBackgroundResource(faceState ? R.drawable.fbicon : R.drawable.fbicon_g);
		twitButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					changeTwit(!twitState);
					// The icon follows the state read back, not the one requested, so it stays
					// grey until Twitter reports a login.
					twitState = Twitter.isLoggedIn();
					twitButton.setBackgroundResource(twitState ? R.drawable.twiticon : R.drawable.twiticon_g);
					twitButton.invalidate();
				}
			}
		);
		faceButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					changeFace(!faceState);
					faceState = Facebook.isLoggedIn();
					faceButton.setBackgroundResource(faceState ? R.drawable.fbicon : R.drawable.fbicon_g);
					faceButton.invalidate();
				}
			}
		);
		ok.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
				}
			}
		);
		twitLogger = false;
	}
	
	public void alertFB() {
		faceState = Facebook.isLoggedIn();
		faceButton.setBackgroundResource(faceState ? R.drawable.fbicon : R.drawable.fbicon_g);
		faceButton.invalidate();
	}
	
	private void changeTwit(boolean bool) {
		Twitter.enabled = bool;
		Twitter.logOut();
		if (bool && !twitLogger) {
			Twitter.init(this);
			twitLogger = true;
		}
	}
	
	public void changeFace(boolean bool) {
		Facebook.enabled = bool;
		Facebook.logOut();
		if (bool) {
			Facebook.init(this);
		}
	}
	
	/**
	 * Menu, back and search presses are consumed here; back is acted on only when released, in
	 * onKeyUp.
	 */
	public boolean onKeyDown(int key, KeyEvent e) {
		if (key == KeyEvent.KEYCODE_MENU ||
				key == KeyEvent.KEYCODE_BACK ||
				key == KeyEvent.KEYCODE_SEARCH)
			return true;
		return super.onKeyDown(key, e);
	}
	
	public boolean onKeyUp(int key, KeyEvent e) {
		if (key == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
		}
		return super.onKeyUp(key, e);
	}
}
