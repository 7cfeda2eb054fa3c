/*
 * Shows one fixed line of text as the whole screen and closes on any touch.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

public class NetworkStuff extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView deleteMe = new TextView(this);
        deleteMe.setText("Welcome to the Network class");
        setContentView(deleteMe);
    }

    /**
     * Returning true consumes the touch, and the first touch finishes the activity.
     */
    public boolean onTouchEvent(MotionEvent me)
    {
        finish();
        return true;
    }
}
