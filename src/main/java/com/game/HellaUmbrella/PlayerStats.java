/*
 * Keeps one shared record of the player's coins, milestones, walked distance and hats, and moves
 * it to and from an XML save file. The intended order, as Player.saveStats uses it, is instance(),
 * load(context), then filling in from the live player, save(), and destroy(). destroy() drops the
 * singleton, so the next instance() starts fresh with an empty coin map.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerStats extends Stats {
	
	public static final String savefile = "hellasave1.sav";
	private static PlayerStats stats = null;
	
	public int stoneCount() {
		return Milestones.list().size();
	}
	
	public Milestones.Stone getStone(int id) {
		return Milestones.get(id);
	}
	
	@Override
	public HashMap<String, ArrayList<CoinID>> getCoins() {
		return coins;
	}
	
	protected PlayerStats() {
		coins = new HashMap<String, ArrayList<CoinID>>();
	}
	
	/**
	 * Milestones.init() runs only when no instance exists, which is on first use or after
	 * destroy().
	 */
	public static PlayerStats instance() {
		if (stats == null) {
			Milestones.init();
			stats = new PlayerStats();
		}
		return stats;
	}
	
	public void destroy() {
		stats = null;
	}
	
	/**
	 * Rewrites the whole save file in this order: coins grouped by bag, stones, walked distance,
	 * then hats.
	 */
	public void save() {
		XMLWriter writer = new XMLWriter(savefile);
		writer.addTag("player_stats");
		
		writer.addTag("coins");
		
		for (String bag : coins.keySet()) {
			for (int i = 0; i < coins.get(bag).size(); i++) {
				writer.openTag("coin");
				writer.addAttribute("bag", bag);
				writer.addAttribute("l", coins.get(bag).get(i).levelID);
				writer.addAttribute("r", ""+coins.get(bag).get(i).roomID);
				writer.addAttribute("ch", ""+coins.get(bag).get(i).coinIDhi);
				writer.addAttribute("cl", ""+coins.get(bag).get(i).coinIDlow);
				writer.closeTag();
			}
		}
		
		writer.closeTag("coins");
		
		writer.addTag("stones");
		for (int i = 0; i < Milestones.list().size(); i++) {
			// The Master stone is always written, even if not awarded, and gets master="1" when it
			// is lost. Load passes that attribute to unawardNoToast.
			if (Milestones.get(i).alreadyAwarded() || Milestones.get(i).getName().equals("Master")) {
				writer.openTag("stone");
				writer.addAttribute("name", Milestones.get(i).getName());
				if (Milestones.get(i).isLost()) {
					writer.addAttribute("master", "1");
				}
				writer.closeTag();
			}
		}
		writer.closeTag("stones");
		
		writer.openTag("walk");
		writer.addAttribute("distance", distanceWalked.toString());
		writer.closeTag();
		
		writer.addTag("hats");
		for (int i = 0; i < hatSauce.size(); i++) {
			writer.openTag("hat");
			writer.addAttribute("name", hatSauce.get(i));
			writer.closeTag();
		}
		writer.closeTag("hats");
		
		
		writer.closeTag("player_stats");
		writer.close();
	}
	
	/**
	 * Loaded coins and hats are appended to what this instance already holds rather than replacing
	 * it. Tags other than coin, stone, hat and walk are skipped.
	 */
	public void load(Context context) {
		XMLParser parser = new XMLParser(savefile, context);
		while (!parser.eof()) {
			String tag = parser.currentTag();
			
			if (tag.equals("coin")) {
				String l = parser.getAttribute("l");
				String bag = parser.getAttribute("bag");
				int r = parser.getAttributeInt("r");
				int ch = parser.getAttributeInt("ch");
				int cl = parser.getAttributeInt("cl");
				
				if (coins.get(bag) == null) { 
					coins.put(bag, new ArrayList<CoinID>());
				}
				
				// Level and room are set statically on CoinID before the constructor call, which
				// takes only the bag and the two id halves.
				CoinID.setLevelID(l);
				CoinID.setRoomID(r);
				
				coins.get(bag).add(new CoinID(bag, ch, cl));
			}
			else if (tag.equals("stone")) {
				String stoneid = parser.getAttribute("name");
				if (stoneid.equals("Master")) {
					Milestones.get(stoneid).unawardNoToast(parser.getAttributeInt("master"));
				}
				else Milestones.get(stoneid).awardNoToast();
				Log.d("Hella", "already has stone: "+stoneid);
			}
			else if (tag.equals("hat")) {
				hatSauce.add(parser.getAttribute("name"));
			}
			else if (tag.equals("walk")) {
				float distance = parser.getAttributeFloat("distance");
				// Set in the StoneVar that Stats() registered the walking milestones on.
				distanceWalked.set(distance);
			}
			
			parser.nextTag();
		}
	}
	
	/**
	 * Leaves only an empty player_stats root, so a later load adds nothing.
	 */
	public void delete() {
		XMLWriter writer = new XMLWriter(savefile);
		writer.addTag("player_stats");
		writer.closeTag("player_stats");
		writer.close();
	}
	
}
