/*
 * Checks that the network page's content is a single text view with its welcome line, and that one
 * touch-down anywhere finishes the page.
 */
package com.game.HellaUmbrella;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkStuffTest {

	@Test
	public void showsItsTextAndATouchCloses() {
		NetworkStuff page = Robolectric.setupActivity(NetworkStuff.class);
		// The text view is found as the first child of the content frame, not by an id.
		TextView text = (TextView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Welcome to the Network class", text.getText().toString());
		// A touch-down at (5, 5) is passed straight to onTouchEvent, with no window dispatch.
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(page.isFinishing());
	}
}
