package com.game.HellaUmbrella;

import android.graphics.Canvas;

import org.jbox2d.common.Vec2;

/**
 * <code>Umbrella</code> controls the state of an umbrella that the player may be
 * holding.
 */
public class Umbrella extends Sprite
{
	// The angle an umbrella swings through
	public static final int SWAY_ANGLE = 5;
	// How long it takes to swing back and forth
	public static final int SWAY_PERIOD = 30;
	// How long before the umbrella breaks
	public static final float MAX_DISTANCE = 35.6f;
	// How far before breaking it starts flashing
	public static final float FLASH_DISTANCE = 20f;
	// The center point of the umbrella
	public static final Vec2 ORIGIN = new Vec2(1.6f, 1.6f);

	private float distance = 0f;
	private boolean using = false;
	private boolean flashing = false;

	/**
	 * Updates the distance travelled.
	 * <p>
	 * If this umbrella is opened, then the distance travelled may cause it to
	 * transition to a broken state if too far travelled.
	 *
	 * @param moveDistance how far it has fallen since the last update
	 */
	final public void update(float moveDistance)
	{
		if (info != null)
		{
			super.update();
		}

		if (using)
		{
			distance += moveDistance;

			// check if broken
			if (distance > MAX_DISTANCE)
			{
				setAnimation("broken");
			}
			else
			{
				setAnimation("normal");
			}
		}
	}

	/**
	 * Controls if this umbrella is open.
	 * <p>
	 * When closed, the distance is reset and flashing stops.
	 */
	final public void setUsing(boolean value)
	{
		using = value;

		if (! using)
		{
			distance = 0f;
			flashing = false;
		}
	}

	/**
	 * Get the use state.
	 */
	final public boolean getUsing()
	{
		return using;
	}
	
	/**
	 * Gets the break state
	 */
	final public boolean isBroken()
	{
		return distance >= MAX_DISTANCE;
	}

	/**
	 * Returns the current sway angle of the umbrella.
	 *
	 * @param side the side of the umbrella facing the player
	 *             0 = 0 degrees, 1 = 180 degrees
	 */
	final public float getSway(int side)
	{
		return distance < MAX_DISTANCE ? getAbsoluteSway(side) : 0f;
	}
	
	final public float getAbsoluteSway(int side)
	{
		return (side == 0 ? SWAY_ANGLE : -SWAY_ANGLE) * (float) Math
				.sin(Math.PI * (distance) / SWAY_PERIOD);
	}

	// Just sets the sprite info
	final public void loadFile(String filename)
	{
		info = SpriteManager.load(filename);
	}

	// Just sets the sprite info
	final public void loadResource(String filename)
	{
		info = SpriteManager.load(filename, "xml");
	}

	/**
	 * Sets the stored <code>SpriteInfo</code> object and clears its flags.
	 *
	 * @param _info
	 *            <code>SpriteInfo</code> object to store every umbrella. It
	 *            should be the normal-colored umbrella.
	 */
	public final void setInfo(SpriteInfo _info)
	{
		info = _info;
		info.setAllFlags((short) 0x0);
	}

	/**
	 * Draws the Umbrella directly on the <code>Canvas</code>, keeping
	 * wearer-relative rotation.
	 *
	 * @param canvas the <code>Canvas</code> to draw this Umbrella onto
	 * @param wearer the object wearing this Umbrella
	 * @param side   0 = 0 degrees, 1 = 180 degrees
	 */
	public void draw(Canvas canvas, PhysicsObject wearer, int side)
	{
		// dont draw if sprite not set or not using
		if (! using || info == null)
		{
			return;
		}

		// rotate to align with the object it's on
		float degrees = (float) Math.toDegrees(wearer.getBody().getAngle()) + getSway(side);
		// change local coordinates of umbrella if facing other direction
		Vec2 local = new Vec2(
				side == 0
				? - wearer.getSprite().getWidth() / PhysicsWorld.SIZE / HellaUmbrella.SCALE + ORIGIN.x * 2 : ORIGIN.x,
				ORIGIN.y);
		Vec2 pos = wearer.getBody().getWorldPoint(local);
		pos.set(pos.x * PhysicsWorld.SIZE, -pos.y * PhysicsWorld.SIZE);

		drawFromRealCoords(canvas, pos, degrees);   // draw on player
	}

	public void drawFromRealCoords(Canvas canvas, Vec2 pos, float degrees)
	{
		// dont draw if sprite not set or not using
		if (! using || info == null)
		{
			return;
		}

		if (flashing && distance < MAX_DISTANCE)
		{
			setPalette(0xFFFFFF, 0xFFFFFF);
			flashing = false;
		}
		else
		{
			setPalette(0xFFFFFF, 0);

			if (distance > MAX_DISTANCE - FLASH_DISTANCE)
			{
				flashing = true;
			}
		}

		// draw the umbrella to the screen
		drawRotate(canvas, pos.x, pos.y, degrees);
	}
}
