/*
 * Tests sign-ins and win posts against a local TwitterServer that also acts as the HTTP proxy. A
 * wrapping ProxySelector records every address looked up on the main looper's thread, and the
 * Twitter steps must record none. Twitter signs in through the browser redirect, and fails cleanly
 * with the server down. Facebook signs in and out and posts shares. WinState posts the same
 * milestone text to each network the player is signed in to, and nothing when signed out.
 */
package com.game.HellaUmbrella;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.TwitterServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SocialPage's sign-ins through the Twitter and Facebook stand-ins, and WinState's posts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class SocialTest {
	private TwitterServer server;
	private ProxySelector standard;
	/** The addresses that the game asked for on the main thread, where the platform refuses it. */
	private static final List<URI> onMainThread = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new TwitterServer(0);
		server.start();
		server.useAsProxy();
		onMainThread.clear();
		standard = ProxySelector.getDefault();
		// Every proxy lookup passes through here: the URI is noted when the caller is on the main
		// thread, and the saved default still picks the proxy.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					onMainThread.add(uri);
				return standard.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				standard.connectFailed(uri, address, e);
			}
		});
		// The static sign-in state is reset so that one test's login does not carry into the next.
		SocialNetwork.noInternet = false;
		Twitter.logOut();
		Facebook.logOut();
		com.facebook.android.Facebook.posted.clear();
		// Robolectric clears every looper's idle handlers between tests, so a toaster that an
		// earlier test started may never turn active and would hold the queue for good.
		ReflectionHelpers.setStaticField(Toaster.class, "toaster", null);
	}

	@After
	public void stopServer() {
		// Restores the saved selector, stops the server and clears the proxy host and port
		// properties.
		ProxySelector.setDefault(standard);
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static SocialPage page() {
		return Robolectric.buildActivity(SocialPage.class, new Intent("com.game.HellaUmbrella.SocialPage")).setup().get();
	}

	private static int icon(SocialPage page, int button) {
		return shadowOf(page.findViewById(button).getBackground()).getCreatedFromResId();
	}

	/** Signs in to Twitter from SocialPage, playing the browser's part; gives the page it returns to. */
	private static SocialPage twitterLogin() throws Exception {
		// Walks the whole sign-in: the gray icon, the click that starts Twitter, the authorize URL
		// loaded into its WebView, the browser request, and the callback that finishes the login
		// and returns to a new SocialPage.
		SocialPage page = page();
		assertEquals(R.drawable.twiticon_g, icon(page, R.id.twitterButton));
		page.findViewById(R.id.twitterButton).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals("com.game.HellaUmbrella.Twitter", login.getAction());
		Twitter twitter = Robolectric.buildActivity(Twitter.class, login).setup().get();
		WebView web = (WebView) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
		String authorize = shadowOf(web).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith("http://twitter.com/oauth/authorize?oauth_token="));
		// The request token behind this URL was fetched with no lookup on the main thread.
		assertEquals("[]", onMainThread.toString());
		HttpURLConnection browser = (HttpURLConnection) new URL(authorize).openConnection();
		// The callback's custom scheme cannot be opened by HttpURLConnection, so the redirect is
		// left unfollowed and the Location header is read instead.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		String callback = browser.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("hellaSocial://twitter?"));
		// The browser request above ran on the test thread, which is the main looper's thread, so
		// its lookup is cleared before the callback is checked.
		onMainThread.clear();
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		assertEquals("[]", onMainThread.toString());
		assertTrue(Twitter.isLoggedIn());
		assertTrue(twitter.isFinishing());
		return Robolectric.buildActivity(SocialPage.class, shadowOf(twitter).getNextStartedActivity()).setup().get();
	}

	@Test
	public void twitterSignsInThroughTheStandIn() throws Exception {
		SocialPage back = twitterLogin();
		assertEquals(R.drawable.twiticon, icon(back, R.id.twitterButton));
		// A click while signed in signs out.
		back.findViewById(R.id.twitterButton).performClick();
		assertFalse(Twitter.isLoggedIn());
		back.findViewById(R.id.confirmSocial).performClick();
		assertEquals("com.game.HellaUmbrella.ExtraMenu", shadowOf(back).getNextStartedActivity().getAction());
	}

	@Test
	public void withTheStandInDownTheLoginFailsAndThePageComesBack() throws Exception {
		// The server is stopped before the page opens, so the token request meets a refused
		// connection.
		server.stop();
		SocialPage page = page();
		page.findViewById(R.id.twitterButton).performClick();
		Twitter twitter = Robolectric.buildActivity(Twitter.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertTrue(twitter.isFinishing());
		assertFalse(Twitter.isLoggedIn());
		assertEquals("com.game.HellaUmbrella.SocialPage", shadowOf(twitter).getNextStartedActivity().getAction());
		// The error waits in the queue until "Connecting to Twitter..." has had its four seconds.
		GameRun.await("the error's toast", 30000, () -> {
			Toaster.eatToast();
			String text = ShadowToast.getTextOfLatestToast();
			return text != null && text.contains("Connection refused");
		});
	}

	@Test
	public void facebookSignsInAndOut() throws Exception {
		SocialPage page = page();
		assertEquals(R.drawable.fbicon_g, icon(page, R.id.facebookButton));
		page.findViewById(R.id.facebookButton).performClick();
		assertTrue(Facebook.isLoggedIn());
		assertEquals(R.drawable.fbicon, icon(page, R.id.facebookButton));
		// A second share at once ends the first one's thread, which may not have gone idle yet.
		Facebook.share("one");
		Facebook.share("two");
		GameRun.await("both shares", 10000, () -> com.facebook.android.Facebook.posted.size() == 2);
		page.findViewById(R.id.facebookButton).performClick();
		assertFalse(Facebook.isLoggedIn());
		assertEquals(R.drawable.fbicon_g, icon(page, R.id.facebookButton));
	}

	private static void winPineapple() throws Exception {
		// Plays the Pineapple stage until WinState is started, within 40 s; building that activity
		// is what sends the posts.
		GameRun game = GameRun.stage("stages/Level 1 - Pineapple.xml");
		try {
			Intent win = game.started("com.game.HellaUmbrella.WinState", 40000);
			Robolectric.buildActivity(WinState.class, win).setup();
		} finally {
			game.stop();
		}
	}

	@Test
	public void aWinPostsTheMilestoneWhereSignedIn() throws Exception {
		twitterLogin().findViewById(R.id.facebookButton).performClick();
		assertTrue(Facebook.isLoggedIn());
		winPineapple();
		// The posts are made off the test thread, so both are awaited.
		GameRun.await("the tweet", 10000, () -> !server.posted.isEmpty());
		GameRun.await("the share", 10000, () -> !com.facebook.android.Facebook.posted.isEmpty());
		// The post must name one milestone and count one more, and Facebook must get the same
		// text.
		assertTrue(server.posted.get(0), server.posted.get(0).matches("got the .* milestone and 1 other in HellaUmbrella!"));
		assertEquals(server.posted.get(0), com.facebook.android.Facebook.posted.get(0));
	}

	@Test
	public void signedOutAWinPostsNothing() throws Exception {
		page();
		winPineapple();
		// An absence cannot be awaited, so a fixed second gives any post time to arrive.
		Thread.sleep(1000);
		assertTrue(server.posted.isEmpty());
		assertTrue(com.facebook.android.Facebook.posted.isEmpty());
	}
}
