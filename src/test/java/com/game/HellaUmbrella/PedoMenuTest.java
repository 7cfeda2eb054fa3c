/*
 * Checks the pedometer menu against the GameSettings preferences: a stored step count is shown as
 * text, and a click on the music toggle swaps its drawable from off to on, stores pedoState as
 * true and is seen by MenuController as well.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedoMenuTest {

	@Test
	public void showsTheStepsAndTheTogglePersists() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GameSettings", Context.MODE_PRIVATE);
		// commit writes synchronously, so the count is stored before the activity reads it.
		prefs.edit().putLong("stepNumber", 1234).commit();
		PedoMenu page = Robolectric.setupActivity(PedoMenu.class);
		assertEquals("1234", ((TextView) page.findViewById(R.id.stepNumberText)).getText().toString());
		// Images are compared by the resource id that each background drawable was created from.
		assertEquals(R.drawable.pod_off, shadowOf(page.findViewById(R.id.musicToggle).getBackground()).getCreatedFromResId());
		page.findViewById(R.id.musicToggle).performClick();
		assertEquals(R.drawable.pod_on, shadowOf(page.findViewById(R.id.musicToggle).getBackground()).getCreatedFromResId());
		assertTrue(prefs.getBoolean("pedoState", false));
		assertTrue(MenuController.getPedoState());
	}
}
