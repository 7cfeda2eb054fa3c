/*
 * Checks how milestones and collected coins reach the save file and come back. One test wins the
 * how-to level, reads the save tag by tag with XMLParser, plays the level again and opens Medal. A
 * second seeds a save and wins the Pineapple stage. A third sets Stats counters directly and
 * watches milestones fire. Milestones keeps static state, which later checks in each test read.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** What a won level leaves in hellasave1.sav, and what the next game and Medal make of it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class StatsTest {

	@Test
	public void aWonLevelIsSavedAndNotCollectedAgain() throws Exception {
		GameRun first = GameRun.howTo();
		try {
			// Waits up to 80 s for the game to start WinState; by then exactly one stone has been
			// counted.
			first.started("com.game.HellaUmbrella.WinState", 80000);
			assertEquals(1, Milestones.getStoneCount());
		} finally {
			first.stop();
		}
		int coins = 0;
		boolean kiddyPool = false, masterLost = false;
		// Scans every tag of the save: it counts THE_BEGINNING coins, looks for the Kiddy Pool
		// stone, and takes the Master stone's master attribute.
		for (XMLParser save = new XMLParser(PlayerStats.savefile, RuntimeEnvironment.getApplication()); !save.eof(); save.nextTag()) {
			if (save.currentTag().equals("coin") && "THE_BEGINNING".equals(save.getAttribute("l")))
				coins++;
			if (save.currentTag().equals("stone") && save.getAttribute("name").equals("Kiddy Pool"))
				kiddyPool = true;
			if (save.currentTag().equals("stone") && save.getAttribute("name").equals("Master"))
				masterLost = save.getAttributeInt("master") == 1;
		}
		assertEquals(2, coins);
		assertTrue(kiddyPool);
		assertTrue(masterLost);

		GameRun second = GameRun.howTo();
		try {
			Player player = second.landed();
			assertEquals(1, player.coinsFromLevel("THE_BEGINNING", "rain"));
			// 8 * 32 = 256 in x. Once the player passes that point, a further second of play gives
			// any pickup time to happen. The count must still be 1, so a coin saved from the first
			// run is not collected again.
			GameRun.await("the walk past the first drop", 10000, () -> player.getX() > 8 * 32);
			Thread.sleep(1000);
			assertEquals(1, player.coinsFromLevel("THE_BEGINNING", "rain"));
			// No stone is won in the second run, since Kiddy Pool is already awarded from the
			// save.
			assertEquals(0, Milestones.getStoneCount());
			assertTrue(Milestones.get("Kiddy Pool").alreadyAwarded());
		} finally {
			second.stop();
		}
		Medal medal = Robolectric.setupActivity(Medal.class);
		// Builds the first row of the medal list directly from the adapter; its text must begin
		// with the first stone won.
		TextView top = (TextView) medal.getListAdapter().getView(0, null, null).findViewById(R.id.medals);
		assertTrue(top.getText().toString().startsWith("Kiddy Pool"));
	}

	@Test
	public void milestonesAfterALoadFireAndKeepTheSavedCoins() throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(PlayerStats.savefile, Context.MODE_PRIVATE);
		// Seeds two THE_BEGINNING coins and 90.9 walked. The saved walk plus Pineapple's walk then
		// crosses the Mall Walker threshold.
		out.write(("<player_stats><coins><coin bag=\"rain\" l=\"THE_BEGINNING\" r=\"0\" ch=\"1\" cl=\"1\" />"
				+ "<coin bag=\"rain\" l=\"THE_BEGINNING\" r=\"1\" ch=\"2\" cl=\"2\" /></coins><walk distance=\"90.9\" /></player_stats>").getBytes());
		out.close();
		// The walk to Pineapple's win area passes 91.44 m; Pineapple Express is saved before the win.
		GameRun game = GameRun.stage("stages/Level 1 - Pineapple.xml");
		try {
			game.started("com.game.HellaUmbrella.WinState", 40000);
			assertTrue(Milestones.get("Mall Walker").alreadyAwarded());
		} finally {
			game.stop();
		}
		int beginning = 0, pineapple = 0;
		for (XMLParser save = new XMLParser(PlayerStats.savefile, RuntimeEnvironment.getApplication()); !save.eof(); save.nextTag()) {
			if (save.currentTag().equals("coin"))
				if (save.getAttribute("l").equals("THE_BEGINNING")) beginning++; else pineapple++;
		}
		// The win must keep both seeded coins and add two from Pineapple.
		assertEquals(2, beginning);
		assertEquals(2, pineapple);
	}

	@Test
	public void walkingSuffocatingAndDropsFireTheirMilestonesOnce() {
		// Milestones is static, so it is torn down first and awards from earlier tests do not
		// carry in.
		if (Milestones.list() != null)
			Milestones.destroy();
		GameEngine.newGame();
		GameEngine.instance().initialize(RuntimeEnvironment.getApplication(), 800, 480);
		Stats stats = new Stats();
		// Setting a counter is enough to award. 50 walked stays below Mall Walker and 100 reaches
		// it.
		stats.distanceWalked.set(50f);
		assertFalse(Milestones.get("Mall Walker").alreadyAwarded());
		stats.distanceWalked.set(100f);
		assertTrue(Milestones.get("Mall Walker").alreadyAwarded());
		stats.suffocations.set(1);
		assertTrue(Milestones.get("Headache").alreadyAwarded());
		stats.dropsCollected.set(1);
		// Two drops award Kiddy Pool but not Thirsty. That makes three stones in all: Mall Walker,
		// Headache and Kiddy Pool.
		stats.dropsCollected.set(2);
		assertTrue(Milestones.get("Kiddy Pool").alreadyAwarded());
		assertFalse(Milestones.get("Thirsty").alreadyAwarded());
		assertEquals(3, Milestones.getStoneCount());
	}
}
