package com.game.HellaUmbrella;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

public class Narrator implements TextToSpeech.OnInitListener
{
    /**
     * The protected constructor limits instances to this package and to subclasses.
     */
    protected Narrator() {}

    public static final int CODE = 1723456;
    private boolean init;
    private TextToSpeech ttsVoice;
    public static Narrator voice = null;

    public static void init(Activity act)
    {
    }

    public void set(TextToSpeech tts)
    {
    }

    public void onInit(int status)
    {
    }

    public static void destroy()
    {
    }

    public static void speak(String toSay)
    {
    }
}
