/*
 * Lets the player cycle through hats and umbrellas, showing the current choice of each in two
 * image views at different scales. onCreate fills two pairs of parallel lists: hats and umbrellas
 * from equipment.xml, then the hats saved in PlayerStats. In each pair, the name list picks the
 * drawable and the location list, at the same index, is handed to WardrobeDemon. The count and
 * umbcount fields hold the current indices, and the arrow buttons move them with wrap-around. OK
 * moves on to the ColorPicker screen, and Back returns to ExtraMenu.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

public class Armory extends Activity {
	private Button button;
	private Button umbrella;
	private Button ok;
	private Button buttonDown;
	private Button umbrellaDown;
	private ImageView hat;
	private ImageView hat2;
	
	private ImageView umb;
	private ImageView umb2;
	private ArrayList<String> hatList = new ArrayList<String>();
	
	private ArrayList<String> hatListLoc = new ArrayList<String>();

	
	private ArrayList<String> umbList = new ArrayList<String>();
	private ArrayList<String> umbListLoc = new ArrayList<String>();
	
	/**
	 * Index into hatList and hatListLoc for the shown hat; umbcount plays the same role for the
	 * umbrella lists.
	 */
	private int count = 0;
	private int umbcount = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.armory_layout);
		//The XML has to be parsed before the widgets are set up
		readXML();
		
		
		hat = (ImageView)findViewById(R.id.hatPic);
		hat2 = (ImageView)findViewById(R.id.hatPic2);
		
		umb = (ImageView)findViewById(R.id.umbPic);
		umb2 = (ImageView)findViewById(R.id.umbPic2);

		// Index 0 is shown first, so at least one hat and one umbrella must have been loaded or
		// get(0) throws.
		setHat(count);
		setUmb(umbcount);
		
		button = (Button)findViewById(R.id.hatUp);
		button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 
				 Log.d("armory", "Button is being pressed!");

				 //Keeps count unless it has run past the list
				 count = (count < (hatList.size())) ? count : 0;
				 
				 // Steps forward with wrap-around: with 3 hats, counts 0 and 1 advance by one, and
				 // 2 goes back to 0.
				 if ((count) < (hatList.size()  - 1))
					 count = count + 1;
				 else count = 0;
				 
				 
			  setHat(count);
			 }


		});
		
		buttonDown = (Button)findViewById(R.id.hatDown);
		buttonDown.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 
				 Log.d("armory", "Button is being pressed!");
				 count = (count < (hatList.size())) ? count : 0;
				 // Steps backward with wrap-around: with 3 hats, count 0 goes to the last index,
				 // 2.
				 if ((count) > 0)
					 count = count - 1;
				 else count = hatList.size() - 1;
				 
				 setHat(count);
			 }
			
		});
		
		umbrella = (Button)findViewById(R.id.umbUp);
		umbrella.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 Log.d("armory", "umb Button is being pressed!");
				 count = (count < (hatList.size())) ? count : 0;
				 // Same forward wrap as the hats, but over umbList, so with 4 umbrellas umbcount 3
				 // returns to 0.
				 if ((umbcount) < (umbList.size() - 1))
					 umbcount = umbcount + 1;
				 else umbcount = 0;
				 
				 setUmb(umbcount);
			  
			 }
		});
		
		umbrellaDown = (Button)findViewById(R.id.umbDown);
		umbrellaDown.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 Log.d("armory", "umb Button is being pressed!");
				 
				 count = (count < (hatList.size())) ? count : 0;
				 // Backward wrap over umbList; umbcount 0 jumps to umbList.size() - 1.
				 if ((umbcount) > 0)
					 umbcount = umbcount - 1;
				 else umbcount = umbList.size() - 1;
				 
				 
				 Log.d("armory", "umbcount: " + umbcount);
				 
				 setUmb(umbcount);
			  
			 }
		});
		
		ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 // The armory is closed before the next screen is started by its intent action
				 // name, so it is not left on the back stack.
				 finish();
				 startActivity(new Intent("com.game.HellaUmbrella.ColorPicker"));
			  
			 }
		});
	}
	
	
	private void readXML() {
		// Parses the bundled equipment.xml through the application context.
		XMLParser xml = new XMLParser("equipment.xml", getApplicationContext());
		parseXML(xml);
		
		PlayerStats stats = PlayerStats.instance();
    	stats.load(getApplicationContext());
		// Saved hats are appended after the parsed ones; a saved hat's name is both its picture
		// and its sprite file, so hatListLoc indices keep matching hatList.
		ArrayList<String> temp = stats.getHats();
		
		for (int i = 0; i < temp.size(); i++) {

			hatList.add(temp.get(i));
			hatListLoc.add(temp.get(i));
				
			
		}
		// load() appends, so the singleton is dropped for the next load to start afresh.
		stats.destroy();
		
		
		
	}
	
	
	private void setUmb(int num) {
		
		// Resolves the umbrella's name to a drawable resource id at runtime, so each umbList entry
		// must match a drawable's file name.
		int resID = getResources().getIdentifier("com.game.HellaUmbrella:drawable/" + umbList.get(num), null, null);
    	
    	Bitmap imageUmb = BitmapFactory.decodeResource( getResources(), resID);
	
    	
    	int width = imageUmb.getWidth( );
		int height = imageUmb.getHeight( );

		Matrix matrix3 = new Matrix();
		// umb gets the picture at 0.95 scale and umb2 at double size; a 100x100 drawable gives
		// 95x95 and 200x200 bitmaps, filtered because the last argument is true.
		matrix3.postScale(0.95f, 0.95f);
		

		Bitmap resizedBitmap3 = Bitmap.createBitmap(imageUmb, 0, 0, width, height, matrix3, true);
		BitmapDrawable bmd3 = new BitmapDrawable(resizedBitmap3);
		
		umb.setImageDrawable(bmd3);
		umb.invalidate();
		
		
		Matrix matrix4 = new Matrix();
		matrix4.postScale(2, 2);
		
		
		Bitmap resizedBitmap4 = Bitmap.createBitmap(imageUmb, 0, 0, width, height, matrix4, true);
		BitmapDrawable bmd4 = new BitmapDrawable(resizedBitmap4);
		
		umb2.setImageDrawable(bmd4);
		umb2.invalidate();

		
		// Records the choice under the location entry at the same index, so umbListLoc must stay
		// aligned with umbList.
		WardrobeDemon.setUmbrella(umbListLoc.get(num), "xml");
	}
	
	private void parseXML(XMLParser xml)
	{
		
		
		Log.d("armory", "trying to parse: " + xml.eof());
		// Only hat and umbrella tags are kept, and each adds its name and location together so the
		// two lists of a pair keep the same length. Other tags are passed over, and nextTag() must
		// run on every pass or eof() would never become true.
		while(!xml.eof()) 
		{
			
			String tag = xml.currentTag();
			if (tag.equals("hat"))
			{
				Log.d("armory", "hatName: " + xml.getAttribute("name"));
				hatList.add(xml.getAttribute("name"));
				
				Log.d("armory", "hatLocation: " + xml.getAttribute("location"));
				hatListLoc.add(xml.getAttribute("location"));
			}
			else if (tag.equals("umbrella"))
			{
				Log.d("armory", "umbrellaName: " + xml.getAttribute("name"));
				umbList.add(xml.getAttribute("name"));
				
				Log.d("armory", "umbrellaLocation: " + xml.getAttribute("location"));
				umbListLoc.add(xml.getAttribute("location"));
			}
			xml.nextTag();
		}
		Log.d("armory", "stop trying to parse: " + xml.eof());
		
		
	}
	
	
	private void setHat(int num) {

		Log.d("armory", "num: " + num);

		for (int i = 0; i < hatList.size(); i++) {
			Log.d("armory", "FUCKHATLIST: " + hatList.get(i));
		}

		
		
		// Looks up the hat drawable by name, as setUmb does for umbrellas.
		int resID = getResources().getIdentifier("com.game.HellaUmbrella:drawable/" + hatList.get(num), null, null);
    	
    	Bitmap image = BitmapFactory.decodeResource( getResources(), resID);

		


		int width = image.getWidth( );
		int height = image.getHeight( );

		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f);

		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		
		hat.setImageDrawable(bmd);
		hat.setImageResource(resID);
		hat.invalidate();
		
		
		
		Matrix matrix2 = new Matrix();
		// The large preview is turned 357.5 degrees, a slight tilt, and then doubled, so its
		// bitmap is a little wider and taller than twice the source.
		matrix2.postRotate(357.5f);
		matrix2.postScale(2, 2);
		
		
		Bitmap resizedBitmap2 = Bitmap.createBitmap(image, 0, 0, width, height, matrix2, true);
		BitmapDrawable bmd2 = new BitmapDrawable(resizedBitmap2);
		
		hat2.setImageDrawable(bmd2);
		hat2.invalidate();

		
		// Passes the location entry at the same index as the picture to WardrobeDemon.
		WardrobeDemon.setHat(hatListLoc.get(num), "xml");
	
		
	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is acted on when the key is released, because onKeyDown consumes its press.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the press of Menu, Back and Search so the default actions do not run; Back is
		// handled in onKeyUp instead.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return (true);
		}
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Drops the view references before the activity is torn down.
	 */
	public void onDestroy() {
		hat = null;
		hat2 = null;
		umb = null;
		umb2 = null;
		super.onDestroy();
	}
}
