/*
 * Checks the ColorPicker screen: colorUp and colorDown step through a palette with wrapping,
 * WardrobeDemon.dressPlayer turns the chosen entry into an RGB multiply and add on the player's
 * body sprite, and a preview view draws the result. Native graphics mode lets the preview really
 * paint into a bitmap. The second test follows submit to LevelSelect and back to MainMenu.
 */
package com.game.HellaUmbrella;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {

	@Test
	public void upAndDownWrapAndThePaletteTintsThePlayer() {
		HellaUmbrella.SCALE = 1;
		GameEngine.newGame();
		GameEngine game = GameEngine.instance();
		game.initialize(RuntimeEnvironment.getApplication(), 800, 480);
		// The player is added to a room before the picker opens, and only then is its body sprite
		// read for the tint checks.
		game.getPlayer().addToRoom(new Room(10, 10, 32, 32, 1), 100, 100);
		Sprite sprite = game.getPlayer().getBodyObject().getSprite();

		ColorPicker picker = Robolectric.setupActivity(ColorPicker.class);
		WardrobeDemon.dressPlayer();
		// The first entry leaves the figure untouched: multiply by white, add nothing.
		assertEquals(0xFFFFFF, sprite.getRGBMul());
		assertEquals(0x000000, sprite.getRGBAdd());
		// Down from the first entry wraps to the other end of the palette, which multiplies by
		// 0xFFFF80 and adds 0x202000.
		picker.findViewById(R.id.colorDown).performClick();
		WardrobeDemon.dressPlayer();
		assertEquals(0xFFFF80, sprite.getRGBMul());
		assertEquals(0x202000, sprite.getRGBAdd());
		// Two ups then go back through the first entry to the next one, whose multiply is
		// 0xFF8080.
		picker.findViewById(R.id.colorUp).performClick();
		picker.findViewById(R.id.colorUp).performClick();
		WardrobeDemon.dressPlayer();
		assertEquals(0xFF8080, sprite.getRGBMul());

		// The preview draws the swatch and the tinted figure.
		View preview = ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(1);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888);
		preview.draw(new android.graphics.Canvas(bitmap));
		// The pixel at 240,240 of the 800 by 480 bitmap is expected to be exactly this opaque
		// color.
		assertEquals(0xFF400000, bitmap.getPixel(240, 240));
	}

	@Test
	public void submitOpensLevelSelectAndBackMainMenu() {
		ColorPicker picker = Robolectric.setupActivity(ColorPicker.class);
		picker.findViewById(R.id.colorSubmit).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("com.game.HellaUmbrella.LevelSelect", shadowOf(picker).getNextStartedActivity().getAction());
		ColorPicker other = Robolectric.setupActivity(ColorPicker.class);
		// Back here acts on key up alone, with no key down before it.
		other.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("com.game.HellaUmbrella.MainMenu", shadowOf(other).getNextStartedActivity().getAction());
	}
}
