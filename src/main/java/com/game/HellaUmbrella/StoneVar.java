/*
 * Wraps an int or float counter that awards milestones when a set call moves the value into a
 * goal's window. Int and Float are inner classes, so each is built through the shared create
 * instance. Each subclass constructor gives its object its own stone list, which the base
 * constructor leaves null. After every set, checkStones drops stones already awarded, and awards
 * and then drops any stone whose range test passes.
 */
package com.game.HellaUmbrella;

import java.util.ArrayList;

public class StoneVar
{
  /**
  !!!  All must be initialized using "create.new _()"
  */

  public static final StoneVar create;
  /**
   * This block comes before the one that builds the limit constants, which need create to exist
   * already.
   */
  static
  {
    create = new StoneVar();
  }
  
  public class Int extends StoneVar
  {
    private int value;

    public Int(int v) 
    {
      value = v;
      stones = new ArrayList<Milestones.Stone>();
    }

    public int get() {return value;}
    public void set(int v)
    {
      value = v;
      checkStones();
    }

    /**
     * True when value lies strictly between goal and goal + threshold, in either direction. With
     * goal 10 and threshold 5, a value of 12 passes. With threshold -5, a value of 7 passes. A
     * value equal to the goal never passes, and neither does any value when the threshold is zero.
     * Both arguments are cast to Int, so a Float argument throws ClassCastException.
     */
    protected final boolean inRange(StoneVar goal, StoneVar threshold)
    {
      Int igoal = (Int)goal;
      Int ithreshold = (Int)threshold;

      //Goal exists to the negative and positive of value
      return (value > igoal.value && value < igoal.value + ithreshold.value) 
             || (value < igoal.value && value > igoal.value + ithreshold.value);
    }
    
    @Override
    public String toString()
    {
      return "" + value;
    }
  }

  public class Float extends StoneVar
  {
    private float value;
    public Float(float v)
    {
      value = v;
      stones = new ArrayList<Milestones.Stone>();
    }

    public float get() {return value;}
    public void set(float v)
    {
      value = v;
      checkStones();
    }

    protected final boolean inRange(StoneVar goal, StoneVar threshold)
    {
      Float fgoal = (Float)goal;
      Float fthreshold = (Float)threshold;
      return (value > fgoal.value && value < fgoal.value + fthreshold.value) 
             || (value < fgoal.value && value > fgoal.value + fthreshold.value);
    }

    @Override
    public String toString()
    {
      return "" + value;
    }
  }

  public static final Float FLOAT_MAX;
  public static final Float FLOAT_MIN;
  public static final Int INT_MAX;
  public static final Int INT_MIN;
  static 
  {
    FLOAT_MAX = StoneVar.create.new Float(500000);
    FLOAT_MIN = StoneVar.create.new Float(-500000);
    INT_MAX   = StoneVar.create.new Int(500000);
    INT_MIN   = StoneVar.create.new Int(-500000);
  }


  protected ArrayList<Milestones.Stone> stones;

  public StoneVar()
  {
    // The create instance keeps this null, so registerStone or checkStones on it would throw. Only
    // Int and Float put a list here.
    stones = null;
  }

  
  public void registerStone(Milestones.Stone stone)
  {
    if(stone != null)
      stones.add(stone);
  }

  /**
   * The base test never matches. Int and Float override it with their own comparison.
   */
  protected boolean inRange(StoneVar goal, StoneVar threshold) {return false;}

  /**
  Should be called after this var has been changed
  Will check every registered stone to see if this var has met the conditions for that stone
  */
  protected final void checkStones()
  {
    for(int i=0; i<stones.size(); i++)
    {
      // Stepping i back after each removal keeps the next stone, which shifts into slot i, from
      // being skipped.
      if(stones.get(i).alreadyAwarded())
      {
        stones.remove(i);
        i--;
      }
      else if(inRange(stones.get(i).getGoal(), stones.get(i).getThreshold()))
      {
        stones.get(i).award();
        stones.remove(i);
        i--;
      }
    }
  }

  @Override
  public String toString()
  {
    return "StoneVar";
  }
}
