/*
 * Holds the menu settings in static fields, so every screen in the process reads and writes the
 * same values: player name, music and sound-effect switches, the pedo and vibrator flags, step
 * counts and volumes. The music and sound setters also push the new value into the running engine.
 * The volume accessors and reportCurrentStatusLog write to the debug log.
 */
package com.game.HellaUmbrella;

import android.util.Log;

public class MenuController
{
    public static String getPlayerName()
    {
        return playerName;
    }
    
    public static void setPlayerName(String name)
    {
        playerName = name;
    }
    
    public static void setMusicState(boolean state)
    {
        // Any exception on the way to the level's music is swallowed, so the flag below is stored
        // even when the engine can't take the change yet.
        try {GameEngine.instance().getLevel().getMusic().musicEnabled(state);}
        catch (Exception e) {}
        musicState = state;
    }
    
    public static boolean getMusicState()
    {
        return musicState;
    }
    
    public static void setSfxState(boolean state)
    {
        // Same pattern as setMusicState: a failure reaching the engine's sound effects is ignored
        // and the flag is still kept.
        try {GameEngine.instance().getSFX().enableMusic(state);}
        catch (Exception e) {}
        sfxState = state;
    }
    
    public static boolean getSfxState()
    {
        return sfxState;
    }
    
    public static void setPedoState(boolean state)
    {
        pedoState = state;
    }
    
    public static boolean getPedoState()
    {
        return pedoState;
    }
    
    public static void setVibratorState(boolean state)
    {
        vibratorState = state;
    }
    
    public static boolean getVibratorState()
    {
        return vibratorState;
    }
    
    public static void setStepNumber(long steps)
    {
        // Replaces the current count outright, unlike addToTotalSteps, which accumulates.
        stepNumber = steps;
    }
    
    public static long getStepNumber()
    {
        return stepNumber;
    }
    
    public static void addToTotalSteps(long steps)
    {
        // Adds to the running total; for example, adding 1200 and then 300 leaves getTotalSteps at
        // 1500.
        totalSteps += steps;
    }
    
    public static long getTotalSteps()
    {
        return totalSteps;
    }
    
    public static void setMusicVol(int volume)
    {
        musicVol = volume;
        Log.d("volume", "menuMusicVol set to: " + volume);
    }
    
    public static int getMusicVol()
    {
        // Every read is logged too, not only writes.
        Log.d("volume", "menuMusicVol: " + musicVol);
        return musicVol;
    }
    
    public static void setSfxVol(int volume)
    {
        sfxVol = volume;
        Log.d("volume", "menuSfxVol set to: " + volume);
    }
    
    public static int getSfxVol()
    {
        Log.d("volume", "menuSfxVol: " + sfxVol);
        return sfxVol;
    }
    
    public static void reportCurrentStatusLog(String tag)
    {
        Log.d(tag, "===========================");
        Log.d(tag, "sfxState: " + sfxState);
        Log.d(tag, "musicState: " + musicState);
        Log.d(tag, "pedoState: " + pedoState);
        Log.d(tag, "stepNumber: " + stepNumber);
        Log.d(tag, "totalStep: " + totalSteps);
        Log.d(tag, "vibratorState: " + vibratorState);
        Log.d(tag, "musicVol: " + musicVol);
        Log.d(tag, "sfxVol: " + sfxVol);
        Log.d(tag, "===========================");
    }

    /**
     * Fields that are never set keep Java defaults: the switches are false, stepNumber is 0 and
     * playerName is null until setPlayerName is called.
     */
    private static boolean sfxState;
    private static boolean musicState;
    private static boolean pedoState;
    private static boolean vibratorState;
    private static long stepNumber;
    private static long totalSteps = 0;
    private static int musicVol = 0;
    private static int sfxVol = 0;
    private static String playerName;
}
