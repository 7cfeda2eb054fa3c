/*
 * Shows Android toasts one at a time from a background thread, and queues any that arrive while
 * one is up. makeToast starts a Toaster thread, which prepares a Looper, shows its toast and
 * registers itself as an idle handler. The first idle callback records the looper and start time
 * and marks the thread active. eatToast must be called repeatedly. Once a toast has been up for
 * TIMEOUT milliseconds, it cancels the toast, stops that thread's loop and starts a new Toaster
 * for the next queued message, handing over the same queue.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Gravity;
import android.widget.Toast;

import java.util.LinkedList;

public class Toaster extends Thread implements MessageQueue.IdleHandler {
  public static int LONG = Toast.LENGTH_LONG;
  public static int SHORT = Toast.LENGTH_SHORT;
  private static final int TIMEOUT = 4000; //Amount of time per toast in milliseconds
  private static Toaster toaster = null;

  private Context context;
  private String msg;
  private int length;
  private volatile boolean active;
  private Toast toast;
  private volatile long startTime;
  private volatile Looper looper;
  private LinkedList<Bread> queue;

  /**
   * A pending message and its Toast duration, waiting in the queue.
   */
  private static class Bread
  {
    public int length;
    public String msg;
    public Bread(String text, int len)
    {
      msg = text;
      length = len;
    }
  }

  
  protected Toaster(String text, int len, Context c)
  {
    super("Toaster");
    msg = text;
    length = len;
    context = c;
    active = false;
    queue = new LinkedList<Bread>();
  }

  @Override
  public synchronized void run()
  { 
    Looper.prepare();  // Attaches the event queue to the current thread
    toast = Toast.makeText(context, msg, length);
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    toast.show();
    Looper.myQueue().addIdleHandler(this);
    Looper.loop();
  }

  public static void makeToast(String text, int len)
  {
    GameEngine game = GameEngine.instance();
    makeToast(text, len, game.getContext());
  }

  public static void makeToast(String text, int len, Context c)
  {
    // While a toaster exists, new messages only wait in its queue. They appear only after eatToast
    // retires the current toast.
    if(toaster != null)
    {
      toaster.queue.add(new Bread(text, len));
    }
    else
    {
      toaster = new Toaster(text, len, c);
      toaster.start();
    }
  }

  public static void eatToast()
  {
    // Does nothing until queueIdle has set active, since looper and startTime are unset before
    // then.
    if(toaster != null && toaster.active)
    {
      long curTime = System.currentTimeMillis();
      if(curTime - toaster.startTime >= TIMEOUT)
      {
        toaster.toast.cancel();
        toaster.looper.quit();
        if(toaster.queue.size() > 0)
        {
          Bread bread = toaster.queue.poll();
          Toaster oldToaster = toaster;
          toaster = new Toaster(bread.msg, bread.length, oldToaster.context);
          toaster.queue = oldToaster.queue;
          toaster.start();
        }
        else
          toaster = null;
      }
    }
  }

  @Override
  public boolean queueIdle()
  {
    looper = Looper.myLooper();
    startTime = System.currentTimeMillis();
    active = true;
    // Returning false removes this handler after its first call, so startTime marks the first idle
    // moment after show.
    return false;
  }
}
