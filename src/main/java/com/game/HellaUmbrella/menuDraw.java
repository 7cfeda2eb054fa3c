/*
 * Draws a level-select info panel: a preview image, then a translucent grey rounded box with a
 * white outline holding the selected level's author and collectible count, both read from
 * LevelSelect's static fields on each draw. setPreview swaps the image and requests a redraw;
 * destroy recycles the current image, so the view should not draw afterwards.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class menuDraw extends View
{
	
	private String author = "Author: ";
	private String drops = "Collectibles: ";
	/**
	 * Shown until setPreview supplies a level's image.
	 */
	private Bitmap preview = BitmapFactory.decodeResource(getResources(), R.drawable.levelselect_placeholder); //Default place holder image until a level is selected
	private RectF drawRect = new RectF();
	private Paint innerPaint = new Paint();
	private Paint text = new Paint(); //Text to display the level information
	private Paint borderPaint = new Paint(); //The border rect
	
	public menuDraw(Context context)
	{
		super(context);
		
		innerPaint.setARGB(225, 75, 75, 75);
		
		text.setStrokeWidth(10);
		text.setTextSize(30);
		text.setAntiAlias(true);
		
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		
		text.setARGB(255, 255, 255, 255);
	}
	
	public void destroy()
	{
		preview.recycle();
	}
	
	protected void onDraw(Canvas canvas)
	{
		// Box runs from (350, 350) to the view's measured bottom-right corner.
		drawRect.set(350, 350, this.getMeasuredWidth(), this.getMeasuredHeight());
		// Image sits at y 5, above the box.
		canvas.drawBitmap(preview, 350, 5, null);
		canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
		canvas.drawRoundRect(drawRect, 5, 5, borderPaint);

		//Displays the author of the selected level
		canvas.drawText(author + LevelSelect.author, 360, 400, text);
		
		//Displays the number of collectibles on the selected level
		canvas.drawText(drops + LevelSelect.dropNumber, 360, 450, text);
	}
	

	
	public void setPreview(Bitmap image)
	{
		// Null falls back to a freshly decoded placeholder.
		if(image != null)
		{
			preview = image;
		}
		else
			preview = BitmapFactory.decodeResource(getResources(), R.drawable.levelselect_placeholder);
		
		// Schedules onDraw so the new image appears.
		invalidate();
	}
}
