/*
 * Shows every milestone as a scrolling list, awarded ones first with a star icon and the rest
 * after them with a gray one. The adapter reads the stones once through PlayerStats when the
 * activity is created, keeps them as display strings, and frees its bitmaps and lists when the
 * activity is destroyed. Releasing Back closes the list and starts the activity for the ExtraMenu
 * action.
 */
package com.game.HellaUmbrella;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Medal extends ListActivity
{
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        adapt = new EfficientAdapter(this);
        setListAdapter(adapt);
    }

    /**
     * BACK is acted on here, on release, because onKeyDown consumes its press; the list is
     * finished and the extra menu is started by its action string.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                startActivity(new Intent("com.game.HellaUmbrella.ExtraMenu"));
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true for MENU, BACK and SEARCH keeps the superclass from seeing their presses
        // at all.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {return true;}
        else {return super.onKeyDown(keyCode, event);}
    }

    public void onDestroy()
    {
        super.onDestroy();
        // This runs after the superclass teardown and recycles both star bitmaps, so no row may be
        // drawn after it.
        adapt.destroy();
    }

    private static class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Bitmap mIcon1;
        private Bitmap mIcon2;
        /**
         * Number of awarded stones; because they fill the front of medalList, every position below
         * count is an awarded one.
         */
        private int count = 0;
        private ArrayList<String> medalList = new ArrayList<String>();
        /**
         * Holds the unawarded rows during construction so they can be appended after all the
         * awarded ones.
         */
        private ArrayList<String> tempList = new ArrayList<String>();

        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
            mIcon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_gray);

            PlayerStats ps = PlayerStats.instance();
            ps.load(context);

            // One pass sorts the stones into awarded and unawarded and keeps their order within
            // each group; a hidden stone that is not yet gotten contributes its question-mark
            // description.
            for (int i = 0; i < ps.stoneCount(); i++)
            {
                Milestones.Stone s = ps.getStone(i);
                String name = s.getName();
                boolean gotten = s.alreadyAwarded();
                String desc = s.getDescription();
                if (gotten)
                {
                    // Each row is the name, a space, a newline and a tab, then the description.
                    medalList.add(name + " \n\t" + desc);
                    count++;
                }
                else
                {
                    tempList.add(name + " \n\t" + desc);
                }
            }
            for (int i = 0; i < tempList.size(); i++)
            {
                medalList.add(tempList.get(i));
            }

            ps.destroy();
        }

        public void destroy()
        {
            mIcon1.recycle();
            mIcon2.recycle();
            medalList.clear();
            tempList.clear();
        }

        public int getCount()
        {
            return medalList.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are reused: a new row is inflated and its two views cached in a ViewHolder tag
            // only when no recycled view is passed in.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.medal, null);

                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.medals);
                holder.icon = (ImageView)convertView.findViewById(R.id.medalIcon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.text.setText(medalList.get(position));
            // For example, with 11 stones of which 3 are awarded, positions 0 to 2 get the star
            // and positions 3 to 10 get the gray star.
            holder.icon.setImageBitmap((position < count) ? mIcon1 : mIcon2);

            return convertView;
        }

        static class ViewHolder
        {
            TextView text;
            ImageView icon;
        }
    }

    private EfficientAdapter adapt;
}
