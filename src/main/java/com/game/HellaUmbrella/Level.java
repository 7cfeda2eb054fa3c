/*
 * Loads a level from an XML description, given either a resource ID or a file path, into rooms of
 * tiles and physics objects, plus music, parallax layers, a background color, per-bag coin totals
 * and a win rectangle. Each frame, update either advances an active room-to-room Transition or
 * updates the current room and tests a probe point near the player's center. That point is checked
 * against the room edges for an exit tile and against the win rectangle. The fields current,
 * currentIndex, transition and canTransition are shared by update, draw and setCurrentRoom, and
 * CoinID's room ID is kept in step with currentIndex.
 */
package com.game.HellaUmbrella;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Level
{
	/* Tile struct - used while loading from file */
	private class _TileStruct
	{
		public char    id        ;
		public int sprite        ;
		public boolean solid = false;
		public int     exit  = 0    ;
		public int     rot       ;
		public int     frame     ;

		/**
		 * Rotation is stored as quarter turns in the low bits and the card value above bit 4; for
		 * example _rot -90 with _card 2 gives -1, wrapped to 3, then (2 << 4) | 3 = 35.
		 */
		public _TileStruct(String _id, int _sprite, String _solid, int _exit, int _rot, int _frame, int _card)
		{
			if(_id != null)
				id = _id.charAt(0);

			sprite = _sprite;

			if(_solid != null)
				solid = _solid.equals("true");

			exit = _exit;
			// Integer division drops partial turns, so 135 becomes 1 quarter turn.
			rot = _rot / 90;
			while(rot >= 4) rot -= 4;
			while(rot < 0) rot += 4;
			rot = (_card << 4) | rot;
			frame = _frame;
		}
	}

	private ArrayList<Room>           rooms          ;
	private Room                      current        ;
	private int                       currentIndex   ;
	private Transition                transition     ;
	private boolean                   canTransition  ;
	private ArrayList<ParallaxLayer>  parallaxLayers ;
	private Sounds                    music          ;
	private int bgColor        ;
	private int winX, winY, winW, winH;
	private int winRoom;
	/**
	 * Keyed by the obj "bag" attribute; counts only objects of type "coin".
	 */
	private HashMap<String, Integer> coinCount;

	private String uid;
	
	/**
	 * Checks if transitioning.
	 * @return true if transitioning
	 */
	public final boolean isTransitioning()
	{
		// True from the moment a transition is created until Transition.update reports it finished
		// and it is cleared.
		return !canTransition && transition != null;
	}
	
	/**
	 * Returns the current song.
	 * 
	 * @return the current Sound object
	 */
	public final Sounds getMusic()
	{
		return music;
	}
	
	/**
	 * Updates this object.
	 */
	public void update(int cardinal)
	{
		if(transition != null)
		{
			// If we're transitioning, update the transition
			if(transition.update())
				transition = null;
		}
		else
		{
			// Update the current room
			current.updateCardinal(cardinal);

			// Check for room change
			GameEngine game = GameEngine.instance();
			Player player = game.getPlayer();
			int xd = 1, yd = -1;

			// The case 4 arm falls through into case 2, so the signs are: 0 gives (1,-1), 2 gives
			// (-1,-1), 4 gives (-1,1) and 6 gives (1,1).
			switch(cardinal)
			{
				case 4: yd = 1;
				case 2: xd = -1; break;
				case 6: yd = 1; break;
			}

			float xt = player.getX(), yt = player.getY();
			// Sprite size is divided by SCALE to get world units, and the signs set which side of
			// the player the probe point moves toward.
			float w = (player.getBodyObject().getSprite().getWidth() * xd) / HellaUmbrella.SCALE;
			float h = (player.getBodyObject().getSprite().getHeight() * yd) / HellaUmbrella.SCALE;

			// For cardinals 0 and 4 the width offset goes on x; for the others the body is turned
			// sideways, so height and width swap axes.
			if(cardinal == 0 || cardinal == 4)
			{
				xt += w / 2;
				yt += h / 2;
			}
			else
			{
				xt += h / 2;
				yt += w / 2;
			}

			// Dead or floating players never take exits, and canTransition is not re-armed while
			// either state lasts.
			if(!player.isDead() && !player.isFloating())
			{
				
				int transDir = 0;
				Tile exitTile = null;

				// Only the first edge crossed is tested, with left before right and top before
				// bottom; transDir codes are 0 left, 1 right, 2 top and 3 bottom.
				if(xt < 0)
					exitTile = current.exitTile(0, yt);
				else if(xt > current.getWidth())
				{
					// Subtracting one tile width samples the last column, because the probe itself
					// is already past the room's width.
					exitTile = current.exitTile(xt - current.tileWidth(), yt);
					transDir = 1;
				}
				else if(yt < 0)
				{
					exitTile = current.exitTile(xt, 0);
					transDir = 2;
				}
				else if(yt > current.getHeight())
				{
					exitTile = current.exitTile(xt, yt - current.tileHeight());
					transDir = 3;
				}
	
				// canTransition stays false after a transition, and after loading, until the probe
				// leaves every exit tile, so a player who arrives on an exit is not sent straight
				// back.
				if(canTransition && exitTile != null)
				{
					// Transition to neighboring room
					if(!player.getUmbrella().isBroken() && !player.getBodyObject().getSprite().getAnimationName().equals("idle"))
					{
						int other = 0;
						int nextRoom = 0;
						Tile newTile = null;
						float newXT = 0, newYT = 0;
	
						// Takes the first other room that has an exit with the same exit value; if
						// none matches, nextRoom stays 0 and the target point stays at 0,0.
						for(other = 0; other < rooms.size(); other++)
						{
							if(other != currentIndex)
							{
								newTile = rooms.get(other).getMatchingExit(exitTile.getExit());
	
								if(newTile != null)
								{
									newXT = newTile.getX() + rooms.get(other).tileWidth() / 2;
									newYT = newTile.getY() + rooms.get(other).tileHeight() / 2;
									nextRoom = other;
									break;
								}
							}
						}

						currentIndex = nextRoom;
						CoinID.setRoomID(currentIndex);
	
						// The transition must be built before current is reassigned, because it
						// needs the old room as its source.
						transition = new Transition(
							current,
							rooms.get(nextRoom),
							exitTile.getX() + current.tileWidth() / 2,
							exitTile.getY() + current.tileHeight() / 2,
							newXT,
							newYT,
							transDir,
							parallaxLayers,
							exitTile.getCardinal()
						);
						current = rooms.get(nextRoom);
						canTransition = false;
					}
					else
					{
						player.kill(false);
					}
				}
				else if(exitTile == null)
					canTransition = true;
			}

			// winRoom is -1 until a "win" tag is read, so levels without one never match.
			if(currentIndex == winRoom && !player.isDead())
			{
				// The bounds are strict, so a probe that lies exactly on the rectangle's edge does
				// not count as a win.
				if(xt > winX && yt > winY && xt < winX + winW && yt < winY + winH)
				{
					music.cleanUp();

					// Play win effect
					game.getSFX().playEffectID(game.getRID("win", "raw"));
					if(uid.equals("PINEAPPLE"))
						Milestones.get("Pineapple Express").award();
					GameEngine.setGameState(GameEngine.MENU);
					player.saveStats(true);
					HellaUmbrella.activity.startActivity(new Intent("com.game.HellaUmbrella.WinState"));
				}
			}
		}
	}
	
	/**
	 * Draws this object.
	 */
	public void draw(Canvas canvas)
	{
		// Parallax layers are drawn every frame, even during a transition, and the transition then
		// draws in place of the room.
		canvas.drawColor(bgColor);
		for(ParallaxLayer p : parallaxLayers)
			p.draw(canvas);
		
		if(transition == null)
			current.draw(canvas);
		else
			transition.draw(canvas);
	}
	
	/**
	 * Returns the current room.
	 * 
	 * @return the current Room object
	 */
	public final Room currentRoom()
	{
		return current;
	}

	public final int currentRoomIndex() { return currentIndex; }

	/**
	 * Keeps CoinID's room ID in step, just as a transition in update does.
	 */
	public final void setCurrentRoom(int index)
	{
		currentIndex = index;
		CoinID.setRoomID(currentIndex);
		current = rooms.get(currentIndex);
	}

	/* Level resource ID - stays constant for the life of the object */
	private int rid;

	public final int getRID()
	{
		return rid;
	}

	private String filename;

	public final String getFilename() { return filename; }
	public final String getUID()
	{
		return uid;
	}

	public final ArrayList<ParallaxLayer> getParallax() { return parallaxLayers; }

	public final int getCoinCount(String bag)
	{
		// Bags with no coins in the level return 0 instead of null.
		return coinCount.get(bag) == null? 0 : coinCount.get(bag);
	}

	public final void stopMusic()
	{
		music.cleanUp();
	}

	/**
	 * Creates the level.
	 * 
	 * @param _rid  the ID for the level resource
	 */
	public Level(int _rid)
	{
		rid = _rid;
		filename = null;

		// A zero ID means the resource was not found, so the process is ended.
		if(rid == 0)
		{
			Log.e("HellaUmbrella", "Could not load level resource");
			System.exit(-1);
		}

		XMLParser parser = new XMLParser(rid);
		parseXML(parser);
	}
	public Level(String file)
	{
		// A resource ID of -1 marks a level that was loaded from a file.
		rid = -1;
		filename = file;
		XMLParser parser = new XMLParser(filename);
		parseXML(parser);
	}

	/**
	 * Tags are handled in document order: i is the index of the most recent room (-1 before any),
	 * and j is the row within it. A spawn, tile, row, obj, end_room or win tag therefore applies
	 * to the last room opened and must come after a room tag.
	 */
	private void parseXML(XMLParser parser)
	{
		// Allocate lists
		rooms = new ArrayList<Room>();
		music = new Sounds();
		parallaxLayers = new ArrayList<ParallaxLayer>();
		coinCount = new HashMap<String, Integer>();
		transition = null;
		canTransition = false;
		bgColor = Color.WHITE;
		winRoom = -1;

		// Parse the XML
		int i, j;
		boolean loadSong = true;
		ArrayList<SpriteInfo> sprites = new ArrayList<SpriteInfo>();
		HashMap<Character, _TileStruct> tiles = new HashMap<Character, _TileStruct>();
		i = -1;
		j = 0;

		while(!parser.eof())
		{
			String tag = parser.currentTag();

			if(tag.equals("level"))
			{
				// Level information
				uid = parser.getAttribute("uid");
				CoinID.setLevelID(uid);
			}
			else if(tag.equals("spawn"))
			{
				// Spawn point
				current = rooms.get(i);
				currentIndex = i;
				current.setSpawnPoint(parser.getAttributeInt("x"), parser.getAttributeInt("y"), parser.getAttributeInt("card"));
			}
			else if(tag.equals("room"))
			{
				// Room information
				int width = parser.getAttributeInt("width");
				int height = parser.getAttributeInt("height"); 
				int tileWidth = parser.getAttributeInt("tileW");
				int tileHeight = parser.getAttributeInt("tileH"); 
				float camZoom = parser.getAttributeFloat("z");
				i++;
				CoinID.setRoomID(i);
				rooms.add(new Room(width, height, tileWidth, tileHeight, camZoom));
			}
			else if(tag.equals("sprite"))
			{
				// Sprite information
				SpriteInfo sprite = null;
				String src = parser.getAttribute("r");

				// "r" names a resource loaded with the "xml" type and "f" names a file. If neither
				// loads, nothing is added, which shifts the list index of every later sprite.
				if(src != null)
					sprite = SpriteManager.load(src, "xml");
				else
				{
					src = parser.getAttribute("f");

					if(src != null)
						sprite = SpriteManager.load(src);
				}

				if(sprite != null)
					sprites.add(sprite);
			}
			else if(tag.equals("tile"))
			{
				// Tile information
				_TileStruct ts = new _TileStruct(
					parser.getAttribute("id"),
					parser.getAttributeInt("sprite"),
					parser.getAttribute("solid"),
					parser.getAttributeInt("exit"),
					parser.getAttributeInt("rotation"),
					parser.getAttributeInt("frame"),
					parser.getAttributeInt("card")
				);

				// A later tile with the same id character replaces the earlier one.
				tiles.put(ts.id, ts);
			}
			else if(tag.equals("row"))
			{
				// Tile layout information
				String row = parser.getAttribute("tiles");
				_TileStruct ts;
				SpriteInfo sprite;

				// The character position in the row gives the column and j gives the row; a tile
				// whose sprite index is below 0 gets no sprite.
				for(int si = 0; si < row.length(); si++)
				{
					ts = tiles.get(row.charAt(si));
					sprite = null;

					if(ts.sprite > -1)
						sprite = sprites.get(ts.sprite);

					rooms.get(i).createTile(si, j, sprite, ts.solid, ts.exit, ts.rot, ts.frame);
				}

				j++;
			}
			else if(tag.equals("obj"))
			{
				// Object information
				ObjectManager.Skeleton s = parser.getAttributes();
				if(s.type.equals("coin"))
				{
					if(coinCount.get(s.bag) == null)
						coinCount.put(s.bag, 1);
					else
						coinCount.put(s.bag, coinCount.get(s.bag) + 1);
				}
			
				rooms.get(i).addPhysicsObject(s);
			}
			else if(tag.equals("track"))
			{
				String trackRes = parser.getAttribute("r");

				if(trackRes != null)
				{
					GameEngine game = GameEngine.instance();
					int trackRID = game.getRID(trackRes, "raw");
					music.loadMusicID(trackRID);
					// Every track is loaded, but only the first one in the file starts playing.
					if(loadSong)
					{
						music.startMusicId(trackRID);
					}
				}
				else
				{
					String trackPath = parser.getAttribute("f");

					if(trackPath != null)
					{
						music.loadMusicPath(trackPath);
						if(loadSong)
							music.startMusicPath(trackPath);
					}
				}
				
				loadSong = false;

			}
			else if(tag.equals("end_room"))
			{
				// End of room
				sprites.clear();
				tiles.clear();
				j = 0;

				// Build bounding boxes for the finished room
				rooms.get(i).buildBoundingBoxes();
			}
			else if(tag.equals("parallax"))
			{
				bgColor = Color.rgb(parser.getAttributeInt("r"), parser.getAttributeInt("g"), parser.getAttributeInt("b"));
			}
			else if(tag.equals("layer"))
			{
				String src = parser.getAttribute("r");
				// Offsets are read as integers and widened to float.
				float x = parser.getAttributeInt("x");
				float y = parser.getAttributeInt("y");
				float speed = parser.getAttributeFloat("speed");
				int tileX = parser.getAttributeInt("tileX");
				int tileY = parser.getAttributeInt("tileY");
				
				SpriteInfo sprite;
				
				if(src == null)
					sprite = SpriteManager.load(parser.getAttribute("f"));
				else
					sprite = SpriteManager.load(src, "xml");
				
				parallaxLayers.add(new ParallaxLayer(sprite, x, y, speed, tileX, tileY));
			}
			else if(tag.equals("win"))
			{
				// The win rectangle belongs to the room opened most recently.
				winRoom = i;
				winX = parser.getAttributeInt("x");
				winY = parser.getAttributeInt("y");
				winW = parser.getAttributeInt("w");
				winH = parser.getAttributeInt("h");
			}
			parser.nextTag();
		}
	}
}
