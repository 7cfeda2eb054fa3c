/*
 * Keeps the game's fixed list of milestones, called stones, as static state shared by every
 * caller. init builds the list once and must run before the lookup, award and destroy calls, which
 * use lists that are null until then. destroy empties everything, so a later init starts over with
 * nothing awarded. A first award of a stone shows a toast, asks the narrator to speak, saves
 * player stats through PlayerStats and records the stone for getRandomStone and getStoneCount.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Milestones
{
	private static ArrayList<Stone> stones = null;
    private static ArrayList<String> gottenStones = null;
    private static int stoneCount = 0;
    private static Activity activity = null;

	public static void init()
	{
		// Guarded so that repeated calls keep the existing stones and their awarded flags.
		if (stones == null)
		{
		    stoneCount = 0;
		    gottenStones = new ArrayList<String>();
			stones = new ArrayList<Stone>();
            // This one object is passed as the goal of three of the stones below.
            StoneVar.Int oneInt = StoneVar.create.new Int(0);
			stones.add(new Stone("Protoplayer", "played HellaUmbrella at ProtoPlay", false, StoneVar.create, StoneVar.create));
			stones.add(new Stone("Mall Walker", "walked 100 yards", true, StoneVar.create.new Float(91.44F), StoneVar.FLOAT_MAX));
			stones.add(new Stone("Marathon Man", "walked a marathon", true, StoneVar.create.new Float(42194.99F), StoneVar.FLOAT_MAX));
			stones.add(new Stone("Pineapple Express", "beat the pineapple level", true, StoneVar.create, StoneVar.create));
            stones.add(new Stone("Kiddy Pool", "collected 1 rain drop", true, oneInt, StoneVar.INT_MAX));
            stones.add(new Stone("Thirsty", "collected 15 rain drop", true, StoneVar.create.new Int(14), StoneVar.INT_MAX));
			stones.add(new Stone("Deep End", "collected 50 rain drops", true, StoneVar.create.new Int(49), StoneVar.INT_MAX));
            stones.add(new Stone("Headache", "asphyxiate the salesman", true, oneInt, StoneVar.INT_MAX));
            stones.add(new Stone("Master", "didn't play the tutorial", true, StoneVar.create, StoneVar.create));
            stones.add(new Stone("Immortal", "beat a level without dying", true, oneInt, StoneVar.INT_MIN));
            stones.add(new Stone("Hella Gunbrella", "???", true, StoneVar.create, StoneVar.create));
        }
	}

    public static String getRandomStone() {
        Log.d("HellaV", ""+gottenStones.size());
        if(gottenStones.size()<1) {
            return "nonexistent";
        }
        else {
            // Math.random lies in [0, 1), so the truncated product is always a valid index; with 3
            // gotten stones, 0.7 gives 2.1 and index 2.
            double i = gottenStones.size()*Math.random();
            return gottenStones.get((int)(i));
        }
    }

    public static int getStoneCount() {
        return stoneCount;
    }

	public static void destroy()
	{
		stones.clear();
		stones = null;
        gottenStones.clear();
        gottenStones = null;
        stoneCount = 0;
	}

	public static boolean award(String name)
	{
		for (int i = 0; i < stones.size(); i++)
		{
			// Returns true on the first name match even when that stone was already gotten or
			// lost, since Stone.award then does nothing.
			if (name.equals(stones.get(i).name))
			{
				stones.get(i).award();
				return true;
			}
		}
		return false;
	}

	public static boolean award(int id)
	{
		if (id >= 0 && id < stones.size())
		{
			stones.get(id).award();
			return true;
		}
		return false;
	}

	public static Stone get(int id)
	{
		// Unlike award(int), this has no range check, so an out-of-range id throws.
		return stones.get(id);
	}

	public static Stone get(String name)
	{
		for (int i = 0; i < stones.size(); i++)
		{
			if (name.equals(stones.get(i).name))
			{
				return stones.get(i);
			}
		}
		return null;
	}

	public static ArrayList<Stone> list()
	{
		// The live list is returned, so any change the caller makes alters the registry.
		return stones;
	}
	
	public static void setActivity(Activity act)
	{
	    // When set, award passes this activity to its toast instead of using the one-argument
	    // Toaster call.
	    activity = act;
	}

	public static class Stone
	{
		private StoneVar goal;
		private StoneVar threshold;
		private String name;
		private String desc;
		private boolean hidden;
		private boolean gotten;
		private boolean alreadyLost;
		
		private Stone(String _name, String _desc, boolean _hidden, StoneVar start, StoneVar range)
		{
			name = _name;
			desc = _desc;
			hidden = _hidden;
			gotten = false;
			alreadyLost = false;
			goal = start;
			threshold = range;
		}
		
		//hidden stones show their description as question marks until gotten
		public String getDescription()
		{
			// For example, "beat a level without dying" shows as 26 question marks until the stone
			// is gotten.
			String dsc = desc;
			if (hidden && !gotten)
			{
				char[] replace = new char[desc.length()];
				Arrays.fill(replace, '?');
				dsc = new String(replace);
			}
			return dsc;
		}
		
		public String getName()
		{
			return name;
		}
		//if the award has not yet been gotten apply it
		//now and forget about it
		public void award()
		{
			// Only the first award of a stone that was never lost gets past this check, so each
			// name reaches stoneCount and gottenStones once per init.
			if (!alreadyLost && !gotten)
			{
				gotten = true;
                if (activity != null) { Toaster.makeToast("Milestone Acquired!\n" + name, Toaster.SHORT, activity); }
	            else { Toaster.makeToast("Milestone Acquired!\n" + name, Toaster.SHORT); }
                Narrator.speak("DING DING!, milestone");

				// The save is loaded first, as Player.saveStats does, so that its coins stay. A stats
				// of its own, since an award can come in the middle of another load.
				PlayerStats stats = new PlayerStats();
				GameEngine game = GameEngine.instance();
				stats.load(game.getContext());
				if (game.isInit()) {stats.copy(game.getPlayer());}
				stats.save();
                // Only this path counts the stone; awardNoToast and unawardNoToast change the
                // flags without touching stoneCount or gottenStones.
                stoneCount++;
                gottenStones.add(name);
            }
		}
		
		public void unaward()
		{
			PlayerStats stats = new PlayerStats();
			GameEngine game = GameEngine.instance();
			// Loaded before the flags are set, since the save's Master tag sets them too.
			stats.load(game.getContext());
			gotten = false;
			// Marking the stone lost keeps award and awardNoToast from setting it again until
			// destroy and init rebuild the stones.
			alreadyLost = true;
			if (game.isInit()) {stats.copy(game.getPlayer());}
			stats.save();
		}
		
		public void awardNoToast()
		{
		    if (!alreadyLost)
		    {
		        gotten = true;
		    }
		}
		
		public void unawardNoToast(int lost)
		{
		    // Sets both flags from one value, whatever their current state: 0 means gotten and not
		    // lost, and any other value means lost and not gotten.
		    gotten = (lost == 0);
		    alreadyLost = (lost != 0);
		}
		
		public boolean alreadyAwarded() {return gotten;}
		
		public boolean isLost()         {return alreadyLost;}
		
		public StoneVar getGoal()        {return goal;}
		
		public StoneVar getThreshold()   {return threshold;}
	}
}
