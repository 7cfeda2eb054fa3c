package com.game.HellaUmbrella;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The DrawableView used to draw the actual game states.
 */
public class DrawableView extends SurfaceView implements SurfaceHolder.Callback{

	Context context;

	GameLoop gameLoop;

	long lastUpdate = 0;
	long sleepTime = 0;

	public DrawableView(Context c) {
		super(c);
		this.context=c;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		this.gameLoop = new GameLoop(holder, context.getApplicationContext());
		gameLoop.setPriority(Thread.MAX_PRIORITY);
		this.setFocusable(true);
	}

	public GameLoop getGameLoop() {
		return this.gameLoop;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A loop that has ended belongs to a game that was stopped already, and the statics below
		// may be the next game's by now.
		if(!gameLoop.isAlive())
			return;
		// Pause state PAUSED is what surfaceCreated checks to build a new loop thread. The join waits
		// for the old thread to end, and an interrupt just ends the wait.
		GameEngine.destroy();
		GameLoop.kill();
		try{
			GameLoop.setPauseState(GameLoop.PAUSED);
			gameLoop.join();
		}catch(InterruptedException e){
		}
	}
	
	public void destroy(
	){
		context=null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A stopped loop cannot be restarted, so a new one is created
		if(GameLoop.getPauseState()==GameLoop.PAUSED){
			gameLoop = new GameLoop(getHolder(), context.getApplicationContext());
			gameLoop.setPriority(Thread.MAX_PRIORITY);
			gameLoop.start();
		}else
			gameLoop.start();
	}

}
