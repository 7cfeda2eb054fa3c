/*
 * Identifies a coin by its bag, two numbers and the level and room that are current when it is
 * created. setLevelID and setRoomID must therefore be called before the coins of a room are built.
 */
package com.game.HellaUmbrella;

public class CoinID {
	/**
	 * The defaults apply until the setters are first called.
	 */
	private static String lid = "no-lid";
	private static int rid = -1;
	
	public final String bag;
	public final String levelID;
	public final int roomID;
	public final int coinIDhi;
	public final int coinIDlow;
	
	public CoinID(String b, int c1, int c2) {
		bag = b;
		levelID = lid;
		roomID = rid;
		coinIDhi = c1;
		coinIDlow = c2;
	}
	
	public String toString() {
		return bag + levelID + roomID + coinIDhi + coinIDlow;
	}
	
	public boolean equals(CoinID other) {
		return this.bag.equals(other.bag) &&
			   this.levelID.equals(other.levelID) &&
			   this.roomID == other.roomID &&
			   this.coinIDhi == other.coinIDhi &&
			   this.coinIDlow == other.coinIDlow;
	}
	
	public static void setLevelID(String id) {
		lid = id;
	}
	public static void setRoomID(int id) {
		rid = id;
	}
}
