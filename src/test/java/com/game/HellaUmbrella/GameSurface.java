/*
 * Stands in for the display behind SurfaceView in Robolectric tests: every view gets a Holder
 * whose canvas draws into a new 800 by 480 bitmap, and each posted frame is kept in the static
 * posted field for tests to read. Tests call create and destroy to fire the callbacks the game
 * registered on the holder, as GameRun does when a game starts and ends.
 */
package com.game.HellaUmbrella;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's display for the game's SurfaceView: a landscape frame drawn into a bitmap. */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {
	/**
	 * The frame is landscape, 800 by 480, the same size the tests pass to the engine's initialize.
	 */
	public static final int WIDTH = 800, HEIGHT = 480;
	/** The last frame the game posted. */
	public static volatile Bitmap posted;

	/**
	 * One holder per shadowed view; callbacks the game adds are kept here until create or destroy
	 * calls them.
	 */
	private final Holder holder = new Holder();

	@Implementation
	public SurfaceHolder getHolder() {
		return holder;
	}

	/** Tells the view that its surface exists, as the display does once it is shown. */
	public void create() {
		// A copy is walked so a callback can add or remove callbacks while being called without a
		// ConcurrentModificationException.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.callbacks))
			callback.surfaceCreated(holder);
	}

	public void destroy() {
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.callbacks))
			callback.surfaceDestroyed(holder);
	}

	static class Holder implements SurfaceHolder {
		final ArrayList<Callback> callbacks = new ArrayList<Callback>();
		private Bitmap bitmap;

		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}

		public Canvas lockCanvas() {
			// A fresh bitmap on each lock means a frame already handed to posted is never drawn
			// over by the next one.
			bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

		/**
		 * Publishes the bitmap from the last lockCanvas, not the canvas passed in; until unlock,
		 * posted still holds the previous whole frame.
		 */
		public void unlockCanvasAndPost(Canvas canvas) { posted = bitmap; }

		public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }

		public Surface getSurface() { return null; }
	}
}
