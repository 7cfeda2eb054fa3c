/*
 * Builds an in-app browser for an OAuth sign-in and watches its page loads for the redirect back
 * to the callback address. When that redirect arrives, the verifier from its query is passed to
 * the login, and the login screen closes and restarts its caller's screen.
 */
package com.game.HellaUmbrella;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Callable;

public class Eve extends WebViewClient{
	
	private SocialNetwork network;

	public static WebView makeWebView(SocialNetwork act
		,String url
	){
		Eve eve=new Eve();
		// The network must be set first, since it is the WebView's context and onPageStarted reads
		// its callback address.
		eve.network=act; 

		WebView webView=new WebView(eve.network);
		webView.loadUrl(url);
		eve.shouldOverrideUrlLoading(webView,url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUserAgent(1);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.setWebViewClient(eve);
		return webView;
	}

	@Override
	public void onPageStarted(WebView view
		,String url
		,Bitmap favicon
	){
		// Once logged in, page loads are no longer checked.
		if(SocialNetwork.isLoggedIn())
			return;
		Uri uri=Uri.parse(url);

		// The OAuth provider redirects to the callback URL with the verifier
		if(uri!=null&&uri.toString().startsWith(network.getCallbackURL())){
			final String verifier=uri.getQueryParameter("oauth_verifier");

			try{
				// The access token's request runs off the main thread too.
				SocialNetwork.offMainThread(new Callable<Void>(){
					public Void call() throws Exception{
						network.logIn(verifier);
						return null;
					}
				});
			}catch(Exception e){
				Log.e("HellaUmbrella",""+e.getMessage());
				Toaster.makeToast(e.getMessage(),Toaster.LONG,network);
			}
			network.finish();
			network.startActivity(network.getCallerActivity().getIntent());
		}

	}

}
