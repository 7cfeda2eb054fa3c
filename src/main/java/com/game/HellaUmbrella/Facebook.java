package com.game.HellaUmbrella;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

/*
 * Contains all the top-level code for the Facebook API.
 * Basically all our Facebook communications go through here.
 */

public class Facebook implements com.facebook.android.Facebook.DialogListener {

	private static boolean loggedIn = false;
	private static Activity activity;
	private static com.facebook.android.Facebook facebookClient;
	public static boolean enabled = false;
	private static Share wall = null;
	
	public static void init(Activity act){
		// Authorizes only when enabled and not yet logged in; otherwise the stored activity is
		// left unchanged, and resetActivity is the way to replace it.
		if( enabled && !loggedIn ){
			activity = act;
			facebookClient = new com.facebook.android.Facebook();
			facebookClient.authorize(
				activity, 
				"YOUR_FACEBOOK_APP_ID", 
				new String[]{"publish_stream"},
				new Facebook());
		}
	}
	
	public static void resetActivity(Activity act){
		activity = act;
	}
	
	public static void cleanWall(){
		if( wall != null && wall.active ){	
			long curTime = System.currentTimeMillis();
			// A share thread is quit only after its loop has gone idle (active) and TIMEOUT ms
			// have passed since then.
			if( curTime - wall.startTime >= SocialNetwork.TIMEOUT ){
				wall.looper.quit();
				wall = null;
			}
		}
	}
	
	public static void share(String msg){
		if( enabled ){
			if( loggedIn ){
				GameEngine.setGameState(GameEngine.MENU);
				// The previous share thread's loop is ended before it is replaced, so it does not
				// keep running. A thread that has not made its looper yet has none to end.
				if( wall != null && wall.looper != null )
					wall.looper.quit();
				wall = new Share(msg);
				wall.start();
			}else
				Toaster.makeToast("Could not post to Facebook, because you aren't logged in!", Toaster.SHORT, activity);
		}
	}

	@Override
	public void onComplete(Bundle values) {
	    // A bundle carrying post_id, or an empty one, leaves loggedIn unchanged.
	    if( (!values.isEmpty() && !values.containsKey("post_id")) )
	    	loggedIn = true;
	    if( activity instanceof SocialPage)
	    	((SocialPage)activity).alertFB();
	}

	@Override
	public void onError(DialogError e) {
		Log.d("HellaY", "Error: " + e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.d("HellaY", "Error: " + e.getMessage());
	}

	@Override
	public void onCancel() {}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void logOut() {
		try{
			facebookClient.logout(activity);
		}catch(Exception e){}
		// The session and the activity are cleared even when logout throws.
		loggedIn = false;
		activity = null;
	}
	
	private static class Share extends Thread implements MessageQueue.IdleHandler {
		
		private String msg;
		private volatile Looper looper;
		private volatile long startTime;
		private volatile boolean active;
		
		public Share(String m){
			super("FaceWall");
			msg = m;
			active = false;
		}
		
		public void run(){
			// Gives this thread a looper, so myQueue and loop below have one.
			Looper.prepare();
			// Kept at once, so a share that replaces this one can end its loop.
			looper = Looper.myLooper();
			try{
				Bundle parameters = new Bundle();
	            parameters.putString("message", msg);
	            facebookClient.dialog(activity, "stream.publish", parameters, new Facebook());
			}catch(Exception e){
				Log.d("HellaY", "" + e.getMessage());
			}
			Looper.myQueue().addIdleHandler(this);
            Looper.loop();
			
		}

		public boolean queueIdle() {
			looper = Looper.myLooper();
			startTime = System.currentTimeMillis();
			active = true;
			// Returning false removes the handler after the first idle, so startTime marks when
			// the loop first settled.
			return false;
		}
	}
}
