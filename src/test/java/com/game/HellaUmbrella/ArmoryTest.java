/*
 * Checks the Armory screen with Robolectric: which hat and umbrella pictures it shows, how the up
 * and down buttons step through the choices, what WardrobeDemon.dressPlayer then puts on the
 * player, how hats from the save file join the list, and where ok and back lead. setUp builds a
 * new engine before each test, so every test reads its own player and starts from the first hat
 * and umbrella.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArmoryTest {
	private Player player;

	@Before
	public void setUp() {
		// The engine is made new and then initialized with the application at 800 by 480;
		// getPlayer is read only after both steps.
		GameEngine.newGame();
		GameEngine.instance().initialize(RuntimeEnvironment.getApplication(), 800, 480);
		player = GameEngine.instance().getPlayer();
	}

	/**
	 * Compares by the drawable resource id that Robolectric's shadow records for the hat
	 * ImageView, so the test checks R.drawable ids and not pixels.
	 */
	private static int shownHat(Armory armory) {
		return shadowOf(((ImageView) armory.findViewById(R.id.hatPic)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheFirstChoicesAndWrapsBothWays() {
		Armory armory = Robolectric.setupActivity(Armory.class);
		assertEquals(R.drawable.tophat, shownHat(armory));
		// Only the kind of the umbrella picture is checked here, not which resource it came from.
		assertTrue(((ImageView) armory.findViewById(R.id.umbPic)).getDrawable() instanceof BitmapDrawable);
		// The armory's choice reaches the player only through dressPlayer; assertSame relies on
		// SpriteManager.load handing back the same info object for the same name.
		WardrobeDemon.dressPlayer();
		assertSame(SpriteManager.load("tophat", "xml"), player.getHat().getInfo());
		assertSame(SpriteManager.load("umbrella", "xml"), player.getUmbrella().getInfo());

		// With the two hats of this list, down from tophat wraps to the last one, piratehat; the
		// two ups then go piratehat to tophat to piratehat, wrapping forward.
		armory.findViewById(R.id.hatDown).performClick();
		assertEquals(R.drawable.piratehat, shownHat(armory));
		armory.findViewById(R.id.hatUp).performClick();
		armory.findViewById(R.id.hatUp).performClick();
		assertEquals(R.drawable.piratehat, shownHat(armory));
		armory.findViewById(R.id.umbUp).performClick();
		WardrobeDemon.dressPlayer();
		assertSame(SpriteManager.load("piratehat", "xml"), player.getHat().getInfo());
		assertSame(SpriteManager.load("pirateumbrella", "xml"), player.getUmbrella().getInfo());
		// Umbrellas trace the same way: up from pirateumbrella wraps to umbrella, down goes back
		// to pirateumbrella, and a second down lands on umbrella again.
		armory.findViewById(R.id.umbUp).performClick();
		armory.findViewById(R.id.umbDown).performClick();
		armory.findViewById(R.id.umbDown).performClick();
		WardrobeDemon.dressPlayer();
		assertSame(SpriteManager.load("umbrella", "xml"), player.getUmbrella().getInfo());
	}

	@Test
	public void hatsFromTheSaveFileAreListedOnceEachTime() throws Exception {
		// The save file lists piratehat twice; both copies are expected to stay in the list.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(PlayerStats.savefile, Context.MODE_PRIVATE);
		out.write("<player_stats><hats><hat name=\"piratehat\" /><hat name=\"tophat\" /><hat name=\"piratehat\" /></hats></player_stats>".getBytes());
		out.close();
		// A first visit that is finished right away makes the next visit show whether the saved
		// hats would be appended a second time.
		Robolectric.setupActivity(Armory.class).finish();
		// The second visit, as ExtraMenu's closet opens it again: two hats from equipment.xml and
		// the three saved ones, so up goes round all five back to the first.
		Armory armory = Robolectric.setupActivity(Armory.class);
		// Starting on tophat, the five ups trace the list tophat, piratehat, piratehat, tophat,
		// piratehat and wrap to index 0.
		for (int hat : new int[] {R.drawable.piratehat, R.drawable.piratehat, R.drawable.tophat, R.drawable.piratehat, R.drawable.tophat}) {
			armory.findViewById(R.id.hatUp).performClick();
			assertEquals(hat, shownHat(armory));
		}
	}

	@Test
	public void okOpensColorPickerAndBackExtraMenu() {
		Armory armory = Robolectric.setupActivity(Armory.class);
		armory.findViewById(R.id.ok).performClick();
		assertTrue(armory.isFinishing());
		assertEquals("com.game.HellaUmbrella.ColorPicker", shadowOf(armory).getNextStartedActivity().getAction());
		Armory other = Robolectric.setupActivity(Armory.class);
		// onKeyDown for back must return true; the ExtraMenu intent is only looked for after the
		// key comes up.
		assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		other.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("com.game.HellaUmbrella.ExtraMenu", shadowOf(other).getNextStartedActivity().getAction());
	}
}
