/*
 * Writes a stats save file by hand and opens the medal list. The milestone named in that file
 * comes first with a distinct icon, the rest follow, and any milestone not yet earned shows
 * question marks in place of its text.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MedalTest {

	@Test
	public void theSavedMilestoneComesFirstWithTheGoldStar() throws Exception {
		// Both singletons are cleared first, so the activity reads the file written below instead
		// of state left by an earlier test.
		PlayerStats.instance().destroy();
		Milestones.destroy();
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(PlayerStats.savefile, Context.MODE_PRIVATE);
		out.write("<player_stats><stones><stone name=\"Thirsty\" /></stones></player_stats>".getBytes());
		out.close();
		Medal medal = Robolectric.setupActivity(Medal.class);
		// 11 rows in all, the saved milestone included.
		assertEquals(11, medal.getListAdapter().getCount());
		View first = medal.getListAdapter().getView(0, null, null);
		assertEquals("Thirsty \n\tcollected 15 rain drop", ((TextView) first.findViewById(R.id.medals)).getText().toString());
		View second = medal.getListAdapter().getView(1, null, null);
		assertEquals("Protoplayer \n\tplayed HellaUmbrella at ProtoPlay", ((TextView) second.findViewById(R.id.medals)).getText().toString());
		View hidden = medal.getListAdapter().getView(2, null, null);
		assertEquals("Mall Walker \n\t????????????????", ((TextView) hidden.findViewById(R.id.medals)).getText().toString());
		// One pixel, at (16, 20), is sampled from each icon bitmap; the test needs only that the
		// two differ, not which colours they are.
		int gold = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.medalIcon)).getDrawable()).getBitmap().getPixel(16, 20);
		int gray = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.medalIcon)).getDrawable()).getBitmap().getPixel(16, 20);
		assertNotEquals(gold, gray);
	}
}
