/*
 * Holds the player's chosen hat, umbrella and palette in static fields and applies them to the
 * current Player. The setters only store values; dressPlayer must be called once a player exists
 * to load the sprites and set the colours.
 */
package com.game.HellaUmbrella;

/**
 * Utility class to apply statically loaded hat and umbrella sprites.
 */
public class WardrobeDemon
{
	private static String hatFile = null, hatExt = null;
	private static String umbrellaFile = null, umbrellaExt = null;
	private static Integer rgbMul = null;
	private static Integer rgbAdd = null;

	public static void setHat(String file, String ext)
	{
		hatFile = file;
		hatExt = ext;
	}

	public static void setUmbrella(String file, String ext)
	{
		umbrellaFile = file;
		umbrellaExt = ext;
	}

	public static void setPalette(Integer mul, Integer add)
	{
		rgbMul = mul;
		rgbAdd = add;
	}

	/**
	 * Each part left null keeps the player's current look, and a file with no extension uses the
	 * one-argument load. The multiply and add colours are applied separately, each keeping the
	 * sprite's other value.
	 */
	public static void dressPlayer()
	{
		GameEngine game = GameEngine.instance();
		Player player = game.getPlayer();

		if (player != null)
		{
			if (hatFile != null)
			{
				if (hatExt != null)
				{
					player.getHat().setInfo(SpriteManager.load(hatFile, hatExt));
				}
				else
				{
					player.getHat().setInfo(SpriteManager.load(hatFile));
				}
			}

			if (umbrellaFile != null)
			{
				if (umbrellaExt != null)
				{
					player.getUmbrella().setInfo(SpriteManager.load(umbrellaFile, umbrellaExt));
				}
				else
				{
					player.getUmbrella().setInfo(SpriteManager.load(umbrellaFile));
				}
			}

			if (rgbMul != null)
			{
				Sprite pSprite = player.getBodyObject().getSprite();
				pSprite.setPalette(rgbMul, pSprite.getRGBAdd());
			}

			if (rgbAdd != null)
			{
				Sprite pSprite = player.getBodyObject().getSprite();
				pSprite.setPalette(pSprite.getRGBMul(), rgbAdd);
			}
		}
	}
}
