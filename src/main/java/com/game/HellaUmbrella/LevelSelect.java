/*
 * Lists the playable levels in a ListActivity: first the non-png entries of the "stages" asset
 * folder, then the .xml files in a level folder on external storage. count records how many
 * entries came from assets, so a clicked position below count is loaded from assets and the rest
 * from storage. Clicking resets the game engine and sets the level path. It then shows a preview
 * image, scans the level for its author and rain-drop total into static fields, and asks for
 * confirmation before starting the game activity.
 */
package com.game.HellaUmbrella;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LevelSelect extends ListActivity {

	/**
	 * Number of "rain"-bag objects in the level scanned last; reset on each parse.
	 */
	public static int dropNumber;
	
	private menuDraw view;
	public static String author;
	private ListAdapter listAdapter;
	private ArrayList<String> list = new ArrayList<String>();
	protected AlertDialog.Builder builder;
	private GameEngine game;
	private String locationAssets = "stages/";
	private String locationSD = Environment.getExternalStorageDirectory()+"/Android/data/com.game.HellaUmbrella/Levels/";
	private String currentLevel;
	/**
	 * Index boundary between asset entries (before it) and storage entries (from it on).
	 */
	private int count;
    private int drop;
    private AssetManager assetmanager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		view = new menuDraw(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		 setListAdapter(listAdapter);

		 getListView().setTextFilterEnabled(true);
		 
		 getList();
		 
		 addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));


	}
	
	public void getList()
	{	
		assetmanager = getAssets();
		count = 0;
		File levelDir =new File(locationSD);
		String [] levelList;
		try {
			// Asset names ending in "png" are preview images, not levels, so they are skipped.
			levelList = assetmanager.list("stages");
			for(int i=0;i< levelList.length; i++)
			{
				if(!(levelList[i].endsWith("png")))
				{
				list.add(levelList[i]);
				count++;
				}
			}
		} catch (IOException e) {
			Log.d("list", "How the fuck is there no asset folder? "+e);
			
		}finally
		{
		Log.d("armory", "LocationSD "+ levelDir.getPath() );
		if (levelDir.isDirectory())
		{
			Log.d("armory", "this is true");
			levelList=levelDir.list();
			for(int i=0;i< levelList.length; i++)
			{
				if(levelList[i].endsWith(".xml"))
				{
					currentLevel = levelList[i];
					XMLParser parser = new XMLParser(locationSD + levelList[i]);
					// Each storage level is parsed here as well, so author and dropNumber end up
					// holding the values from the last file listed.
					parseXML(parser);
					list.add(currentLevel);
				}
			}
		}
		}
			

	 
		 
    }


@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back closes this screen and returns to the extra menu.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
			
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu, back and search presses are consumed on key down, so only the onKeyUp handling
		// reacts to back.
		return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH ? true :super.onKeyDown(keyCode, event);
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.d("list", "========================");
		Log.d("list", "position: "+position);
		Log.d("list", "id: "+id);
		Log.d("list", "item: "+ list.get((int)id) );
		Log.d("list", "SD card mount state: " + Environment.getExternalStorageState() );
		
		Log.d("list", ""+count );
		
		
		
		GameEngine.newGame();
		game = GameEngine.instance();
		builder = new AlertDialog.Builder(this);
		
		XMLParser parser;
		String imgPath;
		Bitmap image;
		// Paths are built from the matching folder prefix: asset levels open through the
		// application context and storage levels by file path.
		if(position < count)
		{
			Log.d("list",locationAssets+list.get((int)id));
			game.setLevel(-1,locationAssets+list.get((int)id));
			parser = new XMLParser(locationAssets+list.get((int)id),this.getApplicationContext());
			if(list.get((int)id).endsWith(".xml"))
			{
				// The preview shares the level's base name, so "x.xml" maps to "stages/x.png", and
				// an asset entry without ".xml" gets ".png" appended.
				imgPath = locationAssets+list.get((int)id).substring(0, list.get((int)id).lastIndexOf(".xml"))+".png";
			}
			else
				imgPath = locationAssets+list.get((int)id)+".png";

			InputStream image_stream;
			
			try {
				image_stream = assetmanager.open(imgPath);
				image = BitmapFactory.decodeStream(image_stream);
				image_stream.close();
				Log.d("HellaUmbrella", "Image = " + image + " Path " + imgPath);
				view.setPreview(image);
			} catch (IOException e) {
				view.setPreview(null);
				e.printStackTrace();
			}
			
		}
		else
		{
			Log.d("list",locationSD + list.get((int)id));
			game.setLevel(-1,locationSD + list.get((int)id));
			parser = new XMLParser(locationSD + list.get((int)id));
			imgPath = locationSD+list.get((int)id).substring(0, list.get((int)id).lastIndexOf(".xml"))+".png";
			image = BitmapFactory.decodeFile(imgPath);
			Log.d("HellaUmbrella", "Image = " + image + " Path " + imgPath);
			view.setPreview(image);
		}
		
		
		// Parsing fills author and dropNumber before the dialog appears.
		parseXML(parser);
		builder.setMessage("Are you sure you want to start " + list.get( (int)id) + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
										int id) {
							finish();
							startActivity(new Intent("com.game.HellaUmbrella.HellaUmbrella"));
						}
				})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
								public void onClick(
												DialogInterface dialog,
												int id) {
										// cancel this dialog so that another
										// level can be picked
										dialog.cancel();
								}
						});
		builder.show();
		Log.d("list", "========================");
		
	}
	


/**
 * Reads only two values: the "author" attribute of the level tag and a count of obj tags whose bag
 * is "rain". It then asks the preview view to redraw.
 */
private void parseXML(XMLParser parser)
{
	Log.d("list", "trying to parse: "+parser.eof());
	dropNumber = 0;
	
	while(!parser.eof())
	{
		String tag = parser.currentTag();

		if(tag.equals("level"))
		{
			// Level information
			Log.d("list", "Fuck: "+parser.getAttribute("author"));
			
			author = parser.getAttribute("author");
			
		}else if(tag.equals("obj"))
		{
			// Object information
		   if( parser.getAttribute("bag")!= null&&parser.getAttribute("bag").equals("rain") )
		   {
			   Log.d("list", "Fuck2: "+parser.getAttribute("bag"));
			   dropNumber++;
		   }
		}		
		parser.nextTag();
	}
Log.d("list", "stop trying to parse: "+parser.eof());

view.invalidate();
}

	
/**
 * Removes the preview view from its parent and clears the static author before the activity goes
 * away.
 */
public void onDestroy()
{
	list.clear();
	ViewGroup group = (ViewGroup)view.getParent();
	group.removeView(view);
	view.destroy();
	view = null;
	listAdapter = null;
	author = null;	
	builder = null;
	super.onDestroy();
}

}
