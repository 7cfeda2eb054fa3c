/*
 * A colour chooser screen that reads multiply and add colour pairs from equipment.xml into two
 * parallel lists and lets the player cycle through them. Each step sends the chosen pair to
 * WardrobeDemon and repaints a ColorView, which previews the pair as a lighting filter on a swatch
 * and a character bitmap. A shared index, count, selects the pair in both lists and wraps around
 * at either end. OK opens level select, and Back returns to the main menu.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class ColorPicker extends Activity {
    
    private Button ok;
    private ColorView view;
    private ArrayList<String> mulList;
    private ArrayList<String> addList;
    /**
     * Index into both lists at once; it starts at 0, so the first colour is applied when the
     * screen opens.
     */
    private int count;
    private Button colorDown;
    private Button colorUp;

    public ColorPicker () {
        mulList = new ArrayList<String>();
        addList = new ArrayList<String>();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        view = new ColorView(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker_layout);
        // The preview view is layered on top of the inflated layout rather than declared inside
        // it.
        addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        XMLParser xml = new XMLParser("equipment.xml",getApplicationContext());
        parseXML(xml);
        // The fourth colour is logged when the file yields one.
        if (mulList.size() > 3) {
            Log.d("armory","mulList 3 : " + mulList.get(3));
            Log.d("armory","addList 3 : " + addList.get(3));
        }
        
        colorDown = (Button)findViewById(R.id.colorDown);
        colorUp = (Button)findViewById(R.id.colorUp);
        ok = (Button)findViewById(R.id.colorSubmit);
        
        // The strings are read as base-16 ints, so "FF8080" becomes 0xFF8080. At least one colour
        // tag must have been parsed, since index 0 is read here.
        WardrobeDemon.setPalette(Integer.valueOf(mulList.get(count),16), Integer.valueOf(addList.get(count),16));
        
        colorDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 0) {
                    count--;
                } else {
                    // Wraps backwards: with four colours, stepping down from 0 selects 3.
                    count = mulList.size()-1;
                }
                WardrobeDemon.setPalette(Integer.valueOf(mulList.get(count),16), Integer.valueOf(addList.get(count),16));
                view.invalidate();
            }
        });

        colorUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < mulList.size() - 1) {
                    count++;
                } else {
                    // Wraps forwards: with four colours, stepping up from 3 selects 0.
                    count = 0;
                }
                WardrobeDemon.setPalette(Integer.valueOf(mulList.get(count),16), Integer.valueOf(addList.get(count),16));
                view.invalidate();
            }
        });
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent("com.game.HellaUmbrella.LevelSelect"));
            }
        });
    }
    
    /**
     * Walks every tag to the end of the file. Each color tag appends to both lists together, which
     * keeps the same index pointing at one pair.
     */
    private void parseXML(XMLParser xml) {
        Log.d("armory","trying to parse: "+xml.eof());
        while (xml.eof() == false) {
            if (xml.currentTag().equals("color")) {
                mulList.add(xml.getAttribute("mul"));
                addList.add(xml.getAttribute("add"));
            }
            xml.nextTag();
        }
        Log.d("armory","stop trying to parse: "+xml.eof());
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu, Back and Search presses are consumed here, so only the key-up handler reacts to
        // Back.
        if ((keyCode != KeyEvent.KEYCODE_MENU) &&
            (keyCode != KeyEvent.KEYCODE_BACK) &&
            (keyCode != KeyEvent.KEYCODE_SEARCH)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mulList.clear();
        addList.clear();
        // Recycles the preview bitmap, so the view must not draw after this.
        view.destroy();
    }
    
    class ColorView extends View {

        private Bitmap image;
        
        public ColorView(Context context) {
            super(context);
            image = BitmapFactory.decodeResource(getResources(),R.drawable.colorpickerdude);
        }

        public void destroy() {
            image.recycle();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            Paint myPaint = new Paint();

            Rect largeSwatch = new Rect();
            largeSwatch.set(200, 200, 280, 280);
            
            // The filter scales each channel by mul and then adds add. The paint's default colour
            // is black, so the swatch shows the add colour alone, while the bitmap shows the full
            // tint.
            myPaint.setColorFilter(new LightingColorFilter(Integer.valueOf(mulList.get(count),16),Integer.valueOf(addList.get(count),16)));

            canvas.drawRect(largeSwatch, myPaint);
            canvas.drawBitmap(image, 520, 100, myPaint);
        }

    }
}
