/*
 * Holds one tile-based room: its tiles, spawn point, physics world and the physics objects placed
 * in it. Tiles are added with createTile, then buildBoundingBoxes merges runs of solid tiles into
 * rectangles and attaches them as shapes to the single edges body. Spawn point and room size are
 * kept in tile units and returned in pixels. reset clears the simulation back to the edges body,
 * points gravity along the engine's cardinal direction and re-adds the remembered skeletons to the
 * object manager; in credits mode it only destroys Player bodies.
 */
package com.game.HellaUmbrella;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.World;

public class Room
{
	/**
	 * Gravity magnitude; reset applies it along a single axis chosen by the cardinal direction.
	 */
	public static final int GRAVITY = 100;

	private final int width;
	private final int height;
	private final int tileW;
	private final int tileH;

	private final float zoom;

	private int spawnX;
	private int spawnY;
	private int spawnCardinal;

	private Body edges;
	PhysicsWorld world;

	private ArrayList<Tile> tiles;

	private ObjectManager objManager;

	private ArrayList<ObjectManager.Skeleton> skeletons;

	public Room(int w, int h, int tw, int th, float z)
	{
		width = w;
		height = h;
		tileW = tw;
		tileH = th;

		zoom = z;

		spawnX = 0;
		spawnY = 0;
		spawnCardinal = 0;
		
		objManager = new ObjectManager();

		skeletons = new ArrayList<ObjectManager.Skeleton>();
		
		// The world is sized in pixels (tile count times tile size). Bodies and shapes below use
		// pixels divided by PhysicsWorld.SIZE.
		world = new PhysicsWorld(w * tw, h * th, GRAVITY, true, new PhysicsContactListener());

		BodyDef bd = new BodyDef();
		// The edges body sits one room height below the origin, so combined with the flipped row
		// offsets in the merge a single solid tile at row y ends up centred at -(y + 0.5) * tileH
		// / SIZE: tile rows map to negative physics y.
		bd.position.set(new Vec2(0, -(float) h * (float) tileH /PhysicsWorld.SIZE));
		edges = world.getSimulation().createBody(bd);

		tiles = new ArrayList<Tile>();
	}

	public void draw(Canvas c)
	{
		for (int i = 0; i < tiles.size(); i++)
		{
			tiles.get(i).draw(c);
		}

		// Objects are drawn after the tiles, so they appear on top.
		objManager.drawRotate(c);
	}

	public Body addToWorld(BodyDef def)
	{
		return world.getSimulation().createBody(def);
	}

	public void removeFromWorld(Body body)
	{
		world.getSimulation().destroyBody(body);
	}

	public void updateCardinal(int c)
	{
		objManager.runCallStack();
	}

	public void createTile(int tx, int ty, SpriteInfo id, boolean sol, int e, int r, int flip)
	{
		// Cells with no sprite, not solid and exit 0 are not stored, so the later lookups treat
		// them as empty.
		if (id != null || sol || e != 0)
		{
			tiles.add(new Tile(id, tx * tileW, ty * tileH, e, sol, r, flip));
		}
	}

	public Tile exitTile(float x, float y)
	{
		// Pixel to tile cell, e.g. with tileW 32, x = 70 gives column 2; only the first exit tile
		// in that cell is returned.
		int wx = (int) (x / tileW);
		int wy = (int) (y / tileH);

		for (int i = 0; i < tiles.size(); i++)
		{
			if (tiles.get(i).getExit() != 0)
			{
				int tx = (int) (tiles.get(i).getX() / tileW);
				int ty = (int) (tiles.get(i).getY() / tileH);

				if (tx == wx && ty == wy)
				{
					return tiles.get(i);
				}
			}
		}

		return null;
	}
	
	public Tile getMatchingExit(int id)
	{
		for (int i = 0; i < tiles.size(); i++)
		{
			if (tiles.get(i).getExit() == id)
			{
				return tiles.get(i);
			}
		}

		return null;
	}

	public void buildBoundingBoxes()
	{
		ArrayList<PolygonDef> list = new ArrayList<PolygonDef>();

		// The horizontal pass must run first: it leaves the list in row order, which the vertical
		// pass relies on to find the run directly below.
		_mergeHorizontal(list);

		_mergeVertical(list);

		for (PolygonDef pd : list)
		{
			_RectStruct r = (_RectStruct) pd.userData;
			// An entry that no solid tile started has no box.
			if (r.hx < 0)
				continue;
			// r.bottom is the lower edge of the first row, so adding one tile height gives its top
			// edge; the centre lies hy below that, letting vertically merged boxes grow downward.
			pd.setAsBox(r.hx, r.hy, new Vec2(r.left + r.hx, r.bottom - r.hy + (float) tileH / PhysicsWorld.SIZE), 0);
			edges.createShape(pd);
		}
	}

	private void _mergeHorizontal(ArrayList<PolygonDef> list)
	{
		for (int y = 0; y < height; y++)
		{
			PolygonDef pd = new PolygonDef();
			pd.userData = new _RectStruct();
			list.add(pd);

			for (int x = 0; x < width; x++)
			{
				_RectStruct r = (_RectStruct) pd.userData;

				Tile curTile = null;
				// Linear search over every tile for each cell; if two tiles share a cell the first
				// one stored decides solidity.
				for (int ts = 0; ts < tiles.size(); ts++)
				{
					int tx = (int) (tiles.get(ts).getX() / tileW);
					int ty = (int) (tiles.get(ts).getY() / tileH);

					if (tx == x && ty == y)
					{
						curTile = tiles.get(ts);
						break;
					}
				}

				if (curTile != null && curTile.isSolid())
				{
					// Example: solid tiles at x = 1, 2, 3 give left = tileW / SIZE and hx = 3 *
					// tileW / 2 / SIZE.
					if (r.hx < 0)
					{
						r.hx = tileW / 2.0f / PhysicsWorld.SIZE;
						r.hy = tileH / 2.0f / PhysicsWorld.SIZE;
						r.left = (float) x * tileW / PhysicsWorld.SIZE;
						r.bottom = (float) ((height - 1) - y) * tileH / PhysicsWorld.SIZE;
					}
					else
					{
						r.hx += tileW / 2.0f / PhysicsWorld.SIZE;
					}
				}
				else
				{
					// A gap closes the current run by starting a fresh entry; trailing fresh
					// entries keep hx -1 and are skipped later.
					if (r.hx >= 0)
					{
						pd = new PolygonDef();
						pd.userData = new _RectStruct();
						list.add(pd);
					}
				}
			}
		}
	}

	private void _mergeVertical(ArrayList<PolygonDef> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			PolygonDef dst = list.get(i);
			_RectStruct r = (_RectStruct) dst.userData;

			for (int j = i + 1; j < list.size(); j++)
			{
				PolygonDef src = list.get(j);
				_RectStruct r2 = (_RectStruct) src.userData;

				// Runs merge only when left edge, the row directly below and width all agree
				// within 0.1 physics units.
				if (Math.abs(r.left - r2.left) < 0.1f)
				{
					float y = r.bottom - 2 * r.hy;

					if (Math.abs(y - r2.bottom) < 0.1f)
					{
						if (Math.abs(r.hx - r2.hx) < 0.1f)
						{
							r.hy += tileH / 2.0f / PhysicsWorld.SIZE;

							list.remove(j);
							// Step back so the entry shifted into slot j is checked too.
							j--;
						}
					}
				}
			}
		}
	}

	public void setSpawnPoint(int x, int y, int c)
	{
		spawnX = x;
		spawnY = y;
		spawnCardinal = c;
	}

	public int getSpawnX()
	{
		// Centre of the spawn tile in pixels, e.g. spawnX 3 and tileW 32 give 112.
		return ((spawnX * tileW) + tileW / 2);
	}

	public int getSpawnY()
	{
		return ((spawnY * tileH) + tileH / 2);
	}

	public final int getSpawnCardinal()
	{
		return spawnCardinal;
	}

	public final PhysicsWorld getWorld()
	{
		return world;
	}

	public final int getWidth()
	{
		return width * tileW;
	}

	public final int getHeight()
	{
		return height * tileH;
	}

	public final int tileWidth()
	{
		return tileW;
	}

	public final int tileHeight()
	{
		return tileH;
	}

	public final float getZoom()
	{
		return zoom;
	}

	public void addPhysicsObject(ObjectManager.Skeleton obj)
	{
		obj.world = world;
		// Kept in skeletons as well so reset can re-add it after clearing the object manager.
		skeletons.add(obj);
		objManager.addObject(obj);
	}

	private class _RectStruct
	{
		public float hx;
		public float hy;
		public float left;
		public float bottom;

		public _RectStruct()
		{
			hx = -1;
		}
	}

	public void reset()
	{
		Body b;
		GameEngine game = GameEngine.instance();
		World sim = world.getSimulation();
		b = sim.getBodyList();

		while (b != null)
		{
			if (!game.isCredits())
			{
				if (!b.equals(edges))
				{
					sim.destroyBody(b);
					// Restarts from the head of the body list after each destroy rather than
					// following the removed body's link.
					b = sim.getBodyList();
				}
				else
				{
					b = b.getNext();
				}
			}
			else
			{
				if (b.getUserData() instanceof Player)
				{
					sim.destroyBody(b);
				}
				b = b.getNext();
			}
		}

		if (!game.isCredits())
		{
			CoinID.setRoomID(game.getLevel().currentRoomIndex());
			objManager.clear();

			Vec2 g;

			// Cardinal 0 pulls toward -y, 2 toward +x, 4 toward +y, and any other value toward -x.
			switch (game.getCardinal())
			{
				case 0:
				{
					g = new Vec2(0, -Room.GRAVITY);
					break;
				}
				case 2:
				{
					g = new Vec2(Room.GRAVITY, 0);
					break;
				}
				case 4:
				{
					g = new Vec2(0, Room.GRAVITY);
					break;
				}
				default:
				{
					g = new Vec2(-Room.GRAVITY, 0);
				}

			}
			sim.setGravity(g);

			for (int i = 0; i < skeletons.size(); i++)
			{
				skeletons.get(i).world = world;
				// Skeletons that the object manager refuses are dropped from the list, so later
				// resets no longer re-add them.
				if (!objManager.addObject(skeletons.get(i)))
				{
					skeletons.remove(i);
					i--;
				}
			}

		}
	}
	
	public ObjectManager getObjectManager()
	{
		return objManager;
	}
}
