// Stand-in for the Facebook Android SDK, which no registry serves: it signs in at once with a
// local token and keeps each stream.publish message instead of posting it (see README).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class Facebook {
	/** The messages that stream.publish dialogs were given, oldest first. */
	public static final ArrayList<String> posted = new ArrayList<String>();

	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String appId, String[] permissions, DialogListener listener) {
		accessToken = "token-" + appId + "-" + System.nanoTime();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String logout(Context context) {
		accessToken = null;
		return "true";
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (accessToken == null) {
			listener.onFacebookError(new FacebookError("not signed in"));
			return;
		}
		if (!"stream.publish".equals(action)) {
			listener.onError(new DialogError("unknown action " + action));
			return;
		}
		Bundle values = new Bundle();
		synchronized (posted) {
			posted.add(parameters.getString("message"));
			values.putString("post_id", "post" + posted.size());
		}
		listener.onComplete(values);
	}
}
