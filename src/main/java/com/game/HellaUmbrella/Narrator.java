package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Intent;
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

    /**
     * Makes the voice and asks the platform to check its voice data; the answer comes to the
     * activity's onActivityResult with CODE.
     */
    public static void init(Activity act)
    {
        voice = new Narrator();
        act.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), CODE);
    }

    public void set(TextToSpeech tts)
    {
        ttsVoice = tts;
    }

    public void onInit(int status)
    {
        init = status == TextToSpeech.SUCCESS;
    }

    public static void destroy()
    {
        if (voice != null && voice.ttsVoice != null)
        {
            voice.ttsVoice.shutdown();
        }
        voice = null;
    }

    /**
     * Says the text once the engine is ready; does nothing otherwise.
     */
    public static void speak(String toSay)
    {
        if (voice != null && voice.init)
        {
            voice.ttsVoice.speak(toSay, TextToSpeech.QUEUE_ADD, null);
        }
    }
}
