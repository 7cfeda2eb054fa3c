/*
 * Tracks a player's running totals and collected coins. Three counters are StoneVar wrappers, and
 * the constructor registers named milestones on each, so later set calls on them can award those
 * milestones. Coins live in a map from bag name to a list of CoinID. The map starts null, so
 * setCoins must run before any coin method. copy shares the other object's counters and hat list
 * and leaves coins untouched.
 */
package com.game.HellaUmbrella;

import java.util.ArrayList;
import java.util.HashMap;

public class Stats
{
  protected StoneVar.Float distanceWalked;
  protected StoneVar.Int dropsCollected;
  protected StoneVar.Int suffocations;
  protected HashMap<String, ArrayList<CoinID>> coins;
  protected ArrayList<String> hatSauce;
  
  public Stats()
  {
    distanceWalked = StoneVar.create.new Float(0.0f);
    dropsCollected = StoneVar.create.new Int(0);
    suffocations = StoneVar.create.new Int(0);
    hatSauce = new ArrayList<String>();

    // registerStone ignores a null result from the name lookup.
    dropsCollected.registerStone(Milestones.get("Kiddy Pool"));
    dropsCollected.registerStone(Milestones.get("Thirsty"));
    dropsCollected.registerStone(Milestones.get("Deep End"));

    suffocations.registerStone(Milestones.get("Headache"));

    distanceWalked.registerStone(Milestones.get("Mall Walker"));
    distanceWalked.registerStone(Milestones.get("Marathon Man"));
  }

  public ArrayList<String> getHats() {return hatSauce;}

  /**
   * Assigns references, so both Stats objects then share and update the same counter objects and
   * hat list.
   */
  public void copy(Stats stats)
  {
    distanceWalked = stats.distanceWalked;
    dropsCollected = stats.dropsCollected;
    suffocations = stats.suffocations;
    hatSauce = stats.hatSauce;
  }

  public void setCoins(HashMap<String, ArrayList<CoinID>> newCoins) {coins = newCoins;}

  public HashMap<String, ArrayList<CoinID>> getCoins() {return coins;}

  public ArrayList<CoinID> getCoinsFromBag(String bag)
  {
    return coins.get(bag);
  }

  public void addCoin(CoinID c)
  {
    // Creates the bag's list on first use, keyed by the coin's own bag field.
    if(coins.get(c.bag) == null)
      coins.put(c.bag, new ArrayList<CoinID>());

    coins.get(c.bag).add(c);
  }

  //  Adds all coins that these stats do not have already
  public void combineCoins(HashMap<String, ArrayList<CoinID>> moreCoins)
  {
    // Duplicates are found with hasCoin, which searches the coin's own bag field rather than the
    // map key being walked.
    for(String bag : moreCoins.keySet())
    {
      if(coins.get(bag) == null)
        coins.put(bag, new ArrayList<CoinID>());

      for(int i=0; i<moreCoins.get(bag).size(); i++)
      {
        if(!hasCoin(moreCoins.get(bag).get(i)))
        {
          if(coins.get(bag) == null)
            coins.put(bag, new ArrayList<CoinID>());

          coins.get(bag).add(moreCoins.get(bag).get(i));
        }
      }
    }
  }

  public boolean hasCoin(CoinID c)
  {
    if(coins.get(c.bag) != null)
      for(int i=0; i<coins.get(c.bag).size(); i++)
      {
        if(c.equals(coins.get(c.bag).get(i)))
        {
          return true;
        }
      }
    return false;
  }

  public int coinsFromLevel(String levelID, String bag)
  {
    if(coins.get(bag) != null)
    {
      int count = 0;
      for(int i=0; i<coins.get(bag).size(); i++)
      {
        if(levelID.equals(coins.get(bag).get(i).levelID))
          count++;
      }
      return count;
    }
    else
      return 0;
    
  }

  public void preserveCoinsFromLevel(String levelID)
  {
    for( String i : coins.keySet() )
    {
      for( int j=0; j<coins.get(i).size(); j++ )
      {
        // Removes every coin whose levelID differs, and steps j back so the element that slides
        // into slot j is still checked. For a bag [A from L1, B from L2, C from L2] kept for L1, B
        // is removed at j=1, C shifts to slot 1 and is removed next, leaving [A].
        if( !levelID.equals(coins.get(i).get(j).levelID) )
        {
          coins.get(i).remove(j);
          j--;
        }
      }
    }
  }
}
