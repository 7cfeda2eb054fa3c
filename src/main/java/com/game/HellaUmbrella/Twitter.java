/*
 * Posts game messages to Twitter through a twitter4j client that exists only after logIn
 * completes. init stores the OAuth settings, then replaces the caller activity with the Twitter
 * activity; logIn trades a verifier for a token and creates the client, and logOut drops it. Each
 * tweet runs on its own Tweet thread with a looper, which silenceTweet ends after TIMEOUT
 * milliseconds idle.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public class Twitter extends SocialNetwork
{
	public static twitter4j.Twitter twitter = null;
	private static Tweet tweetThread = null;

	/**
	 * Does nothing unless enabled and logged in; an earlier tweet's looper is quit before the new
	 * thread starts.
	 */
	public static void tweet(String msg)
	{
		if (enabled && twitter != null)
		{
			// the looper is set once the previous tweet thread has prepared it
			if (tweetThread != null && tweetThread.looper != null)
			{
				tweetThread.looper.quit();
			}
			tweetThread = new Tweet(msg);
			tweetThread.start();
		}
	}

	public static boolean isLoggedIn()
	{
		return twitter != null;
	}

	/**
	 * Meant to be polled: once the thread has first gone idle and TIMEOUT ms have passed, its
	 * looper is quit and the thread dropped.
	 */
	public static void silenceTweet()
	{
		if (tweetThread != null && tweetThread.active)
		{
			long curTime = System.currentTimeMillis();
			if (curTime - tweetThread.startTime >= TIMEOUT)
			{
				tweetThread.looper.quit();
				tweetThread = null;
			}
		}
	}

	public static void init(Activity activity)
	{
		if (enabled && noInternet == false)
		{
			if (twitter == null)
			{
				caller = activity;

				Toaster.makeToast("Connecting to Twitter...", Toaster.SHORT, caller);

				consumerKey = "YOUR_CONSUMER_KEY";
				consumerSecret = "YOUR_CONSUMER_SECRET";
				callbackURL = "hellaSocial://twitter";
				requestURL = "http://twitter.com/oauth/request_token";
				accessURL = "http://twitter.com/oauth/access_token";
				authorizeURL = "http://twitter.com/oauth/authorize";

				caller.finish();
				caller.startActivity(new Intent("com.game.HellaUmbrella.Twitter"));
			}
		}
	}

	public static void resetActivity(Activity act)
	{
		caller = act;
	}

	public void logIn(String verifier) throws Exception
	{
		// Needs the consumer and provider to hold a request token; if the exchange throws, twitter
		// stays unchanged.
		provider.retrieveAccessToken(consumer, verifier);

		token = new AccessToken(consumer.getToken(), consumer.getTokenSecret());

		twitter = new TwitterFactory().getOAuthAuthorizedInstance(
				consumerKey, consumerSecret, token);

	}

	public static void logOut()
	{
		twitter = null;
		caller = null;
	}

	public static class Tweet extends Thread implements MessageQueue.IdleHandler
	{
		private volatile Looper looper;
		private String post;
		private volatile long startTime;
		private volatile boolean active;

		public Tweet(String msg)
		{
			super("TwitTwit");
			post = msg;
			active = false;
		}

		public void run()
		{
			Looper.prepare();
			// Kept at once, so a tweet that replaces this one can end its loop while it sends.
			looper = Looper.myLooper();
			try
			{
				twitter.updateStatus(post);
				Toaster.makeToast("Tweeted: " + post, Toaster.SHORT);
			}
			catch (Exception e)
			{
				Toaster.makeToast("Could not tweet: " + post, Toaster.SHORT);
				Log.d("HellaY", e.getMessage() + "");
			}

			// The idle handler runs once the queue first goes idle, marking the thread active with
			// a start time; queueIdle returns false, so it runs only once.
			Looper.myQueue().addIdleHandler(this);
			Looper.loop();
		}

		public boolean queueIdle()
		{
			looper = Looper.myLooper();
			startTime = System.currentTimeMillis();
			active = true;
			return false;
		}
	}
}
