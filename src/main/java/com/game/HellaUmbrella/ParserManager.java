/*
 * Loads and caches script blocks by raw-resource name. load reads the resource once, splits it
 * into named methods with ScriptParser, and runs onCreate for the object it was given. Later loads
 * of the same name reuse the cached block and only run onCreate. destroy drops the cache, so the
 * next load reads the resource again.
 */
package com.game.HellaUmbrella;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

public class ParserManager {
		
	private static HashMap<String, ParserBlock> blocks = null;
	
	public static ParserBlock load(boolean fromFile, String name, CustomPhysicsObject o){
		if(blocks == null)
			blocks = new HashMap<String, ParserBlock>();
		else if(blocks.get(name) != null){
			// A cached block is shared by every object loaded under this name, and each object
			// still gets its own onCreate run.
			blocks.get(name).execute("onCreate", o);
			return blocks.get(name);
		}
		ParserBlock block = new ParserBlock();
		GameEngine game = GameEngine.instance();
		InputStream code = game.getResources().openRawResource(game.getRID(name, "raw"));
		Scanner scan = new Scanner(code);
		// Whitespace-separated tokens; any token outside a "define" is skipped. ScriptParser reads
		// from the same scanner, so the tokens it consumes are not seen by this loop. A repeated
		// method name replaces the earlier method.
		while(scan.hasNext()){
			String token = scan.next();
			if(token.equalsIgnoreCase("define")){
				block.methods.put(scan.next(), new ScriptParser(scan));
			}
		}
		scan.close();
		block.execute("onCreate", o);
		blocks.put(name, block);
		return block;
	}
	
	public static void destroy(){
		// blocks is made only when a scripted object loads, so a level without one has none.
		if(blocks != null)
			blocks.clear();
		blocks = null;
	}
	
	public static class ParserBlock {
		public HashMap<String, ScriptParser> methods = new HashMap<String, ScriptParser>();
		
		public void execute(String method, CustomPhysicsObject o){
			// An undefined method name is ignored. The object's self variables are filled before
			// every run.
			if(methods.get(method) != null){
				o.fillSelfVars();
				methods.get(method).execute(o);
			}
		}
		
	}

}
