package com.game.HellaUmbrella;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.http.AccessToken;

//
//Base class for a social network login page using OAuth.
//
public class SocialNetwork extends Activity {
	/**
	 * These statics are shared by every subclass and must be set before the activity starts.
	 */
	protected static AccessToken token;
	protected static Activity caller;
	protected static OAuthProvider provider;
	protected static CommonsHttpOAuthConsumer consumer;
	protected static boolean noInternet = false;
	public static boolean enabled = false;
	protected static String consumerKey;
	protected static String consumerSecret;
	protected static String requestURL;
	protected static String accessURL;
	protected static String authorizeURL;
	public static String callbackURL;
	public static long TIMEOUT = 30000;
	
	/**
	 * The base versions do nothing, and isLoggedIn is always false.
	 */
	public static boolean isLoggedIn() {
		return false;
	}
	public static void logOut() {
	}
	
	public static void init(Activity act) {
	}
	
	public void logIn(String verifier) throws Exception {
		
	}
	
	/**
	 * Runs a request on a thread of its own, since the platform refuses network calls on the main
	 * thread, and waits for its answer. A failure is thrown here as the request threw it.
	 */
	static <T> T offMainThread(Callable<T> request) throws Exception {
		FutureTask<T> task = new FutureTask<T>(request);
		new Thread(task, "OAuthRequest").start();
		try {
			return task.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
			provider = new DefaultOAuthProvider(requestURL, accessURL,
				authorizeURL);
			// onCreate waits for the network request, which runs off the main thread.
			String authUrl = offMainThread(new Callable<String>() {
				public String call() throws Exception {
					return provider.retrieveRequestToken(consumer, callbackURL);
				}
			});
			setContentView(Eve.makeWebView(this, authUrl));
		} catch (Exception e) {
			Log.e("HellaY", "" + e.getMessage());
			Toaster.makeToast(e.getMessage(), Toaster.LONG, this);
			// On any failure the page is closed and the caller's intent is started again, so
			// caller must already be set.
			noInternet = true;
			finish();
			startActivity(caller.getIntent());
		}
	}
	
	public Activity getCallerActivity() {
		return caller;
	}
	
	public String getCallbackURL() {
		return callbackURL;
	}
}
