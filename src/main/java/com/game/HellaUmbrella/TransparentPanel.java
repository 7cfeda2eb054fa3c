/*
 * Pause overlay shown over the running game. It blurs the screen behind, shows the coins gathered
 * in the current level, and lets the player resume, return to the main menu, quit, or switch to an
 * options pane with music, sound-effect and vibration toggles and two volume bars. The flag
 * menuState picks which pane changePane shows, and the back key either leaves the options pane or
 * resumes the game. Sound settings start from MenuController, are written back to it as they
 * change, and are stored in the preferences file on pause and on destroy. Muting asks for
 * confirmation through dialogs built in onCreateDialog, while unmuting happens at once.
 */
package com.game.HellaUmbrella;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class TransparentPanel extends Activity {

    /**
     * Ids passed to showDialog; onCreateDialog switches on them, so each must be distinct.
     */
    private final int DIALOG_SFX = 1;
    private final int DIALOG_MUSIC = 2;
    private final int DIALOG_QUIT = 3;
    private final int DIALOG_MENU = 4;

    public static final String PREF_FILE_NAME = "GameSettings";
    private SharedPreferences info;

    /**
     * Initial settings are read from MenuController when the activity object is built, before
     * onCreate; the toggles and the seek listener keep these copies in step with MenuController,
     * and saveSettings writes them out.
     */
    private boolean musicState = MenuController.getMusicState();
    private boolean sfxState = MenuController.getSfxState();
    private boolean vibratorState = MenuController.getVibratorState();
    private int musicVol = MenuController.getMusicVol();
    private int sfxVol = MenuController.getSfxVol();
    private Button resume, menu, options, quit, vibrate, sfx, music;
    /**
     * False shows the main pause pane and true the options pane; it starts false, so the activity
     * opens on the main pane.
     */
    private boolean menuState;
    private SeekBar seek, seek2;
    private TextView drop;
    private ImageView dropImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MenuController.reportCurrentStatusLog("armory");
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // volume keys adjust the music stream
        super.onCreate(savedInstanceState);


        // Blurs whatever window lies behind this one, which is the paused game.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);


        // Private preferences file, opened by name; saveSettings is the only writer in this class.
        info = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        setContentView(R.layout.translucent_panel);

        GameEngine game = GameEngine.instance();

        resume = (Button) findViewById(R.id.pauseResume);
        menu = (Button) findViewById(R.id.pauseMenu);
        options = (Button) findViewById(R.id.pauseOptions);
        quit = (Button) findViewById(R.id.pauseQuit);
        drop = (TextView) findViewById(R.id.dropNumbers);
        dropImage = (ImageView) findViewById(R.id.pauseDropImage);

        vibrate = (Button) findViewById(R.id.pauseVibrator);
        music = (Button) findViewById(R.id.pauseMusic);
        sfx = (Button) findViewById(R.id.pauseSfx);
        seek = (SeekBar) findViewById(R.id.seek);
        seek2 = (SeekBar) findViewById(R.id.seek2);

        // Each toggle's icon reflects its current state, with the _g drawable used when the
        // setting is off.
        music.setBackgroundResource(musicState ? R.drawable.pausemenu_music : R.drawable.pausemenu_music_g);
        sfx.setBackgroundResource(sfxState ? R.drawable.pausemenu_soundfx : R.drawable.pausemenu_soundfx_g);
        vibrate.setBackgroundResource(vibratorState ? R.drawable.pausemenu_vibrate : R.drawable.pausemenu_vibrate_g);

        resume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Closes the overlay and sets the engine back to PLAYING, the same path that back
                // takes on the main pane.
                finish();
                GameEngine.setGameState(GameEngine.PLAYING);

            }
        });
        menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                showDialog(DIALOG_MENU);

            }
        });
        options.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Flips between the main and options panes.
                menuState = !menuState;
                changePane(menuState);
                Log.d("armory", "Button Pressed: " + menuState);

            }
        });
        quit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                showDialog(DIALOG_QUIT);

            }
        });
        music.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Turning music off goes through a confirmation dialog; turning it on happens at
                // once and shows the volume bar again.
                if (musicState) {
                    showDialog(DIALOG_MUSIC);
                } else {
                    // In this branch musicState was false, so it becomes true and the bar is made
                    // visible.
                    musicState = !musicState;
                    if (musicState) {
                        seek.setVisibility(View.VISIBLE);
                    } else {
                        seek.setVisibility(View.INVISIBLE);
                    }
                    music.setBackgroundResource(R.drawable.pausemenu_music);
                    MenuController.setMusicState(musicState);
                }

            }
        });
        sfx.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same pattern as music: switching off needs confirmation in DIALOG_SFX, switching
                // on is immediate.
                if (sfxState) {
                    showDialog(DIALOG_SFX);
                } else {
                    sfxState = !sfxState;
                    MenuController.setSfxState(sfxState);
                    sfx.setBackgroundResource(R.drawable.pausemenu_soundfx);

                    if (sfxState) {
                        seek2.setVisibility(View.VISIBLE);
                    } else {
                        seek2.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        vibrate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Vibration toggles without confirmation, and the icon is chosen from the new
                // state.
                vibratorState = !vibratorState;
                MenuController.setVibratorState(vibratorState);
                Log.d("armory", "vibrateState: " + vibratorState);
                vibrate.setBackgroundResource(vibratorState ? R.drawable.pausemenu_vibrate : R.drawable.pausemenu_vibrate_g);
                Log.d("menu", "vibrate state = " + vibratorState
                        + "menuController says: " + MenuController.getVibratorState());
            }
        });


        // Applies the starting pane before the first display, so the options controls begin
        // hidden.
        changePane(menuState);
        // Looks up the coin counter view again by id and gives it the game font from assets.
        TextView drop = (TextView) findViewById(R.id.dropNumbers);
        drop.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/HellaFontbrella.ttf"));
        // Shows the player's rain coins collected in this level against the level's total of that
        // type, for example 3 / 10.
        drop.setText(game.getPlayer().coinsFromLevel(game.getLevel().getUID(), "rain")
                + " / " + game.getLevel().getCoinCount("rain"));
        // Both listeners are given the music bar; each listener compares the bar that moved
        // against it, so events from seek2 fall through to the sound-effect branch.
        seek.setOnSeekBarChangeListener(new HellaSeekListener(seek));
        seek2.setOnSeekBarChangeListener(new HellaSeekListener(seek));
        // Setting progress after the listeners are attached calls onProgressChanged whenever the
        // value changes, which also pushes the stored volumes to the sound objects.
        seek.setProgress(MenuController.getMusicVol());
        seek2.setProgress(MenuController.getSfxVol());



    }

    /**
     * Swaps visibility between panes: false shows resume, menu, options, quit and the coin
     * display; true shows the three toggles and the volume bars.
     */
    private void changePane(boolean bool) {

        if (bool == false) {
            resume.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            options.setVisibility(View.VISIBLE);
            quit.setVisibility(View.VISIBLE);
            drop.setVisibility(View.VISIBLE);
            dropImage.setVisibility(View.VISIBLE);
            vibrate.setVisibility(View.GONE);
            music.setVisibility(View.GONE);
            sfx.setVisibility(View.GONE);
            // In the main pane the bars are GONE, so they take no layout space.
            seek.setVisibility(View.GONE);
            seek2.setVisibility(View.GONE);
        } else {
            dropImage.setVisibility(View.GONE);
            resume.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            options.setVisibility(View.GONE);
            quit.setVisibility(View.GONE);
            drop.setVisibility(View.GONE);
            vibrate.setVisibility(View.VISIBLE);
            music.setVisibility(View.VISIBLE);
            sfx.setVisibility(View.VISIBLE);
            // In the options pane a muted channel's bar is INVISIBLE, so it is hidden but keeps
            // its layout space.
            if (musicState) {
                seek.setVisibility(View.VISIBLE);
            } else {
                seek.setVisibility(View.INVISIBLE);
            }
            if (sfxState) {
                seek2.setVisibility(View.VISIBLE);
            } else {
                seek2.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {

        // Back is acted on when the key is released: on the main pane it resumes the game, on the
        // options pane it returns to the main pane.
        if (keyCode == KeyEvent.KEYCODE_BACK && !menuState) {
            // Like the resume button, back lets the game run again.
            finish();
            GameEngine.setGameState(GameEngine.PLAYING);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && menuState) {
            menuState = !menuState;
            changePane(menuState);
        }

        return super.onKeyUp(keyCode, msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Consumes presses of menu, back and search so that default handling, such as back closing
        // the activity, does not run; back is then handled in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Builds the confirmation dialog for each id. The Activity keeps each created dialog by id, so
     * this runs once per id and later showDialog calls reuse that dialog; an unknown id returns
     * null.
     */
    @Override
    protected AlertDialog onCreateDialog(int id) {

        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {

            case DIALOG_SFX:

                builder.setMessage("Are you sure you want to mute sfx?").setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // This dialog is only shown while sfx is on, so the flip turns it
                                // off, hides its volume bar and greys the icon.
                                sfxState = !sfxState;
                                MenuController.setSfxState(sfxState);
                                if (sfxState) {
                                    seek2.setVisibility(View.VISIBLE);
                                } else {
                                    seek2.setVisibility(View.INVISIBLE);
                                }
                                sfx.setBackgroundResource(R.drawable.pausemenu_soundfx_g);
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert = builder.create();
                break;

            case DIALOG_MENU:

                builder.setMessage("Are you sure you want to return to the"
                        + " main menu").setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Closes this overlay, opens the main menu by its action name, and
                                // also finishes the game activity held in HellaUmbrella.activity
                                // so it is not left beneath the menu.
                                finish();
                                startActivity(new Intent("com.game.HellaUmbrella.MainMenu"));
                                HellaUmbrella.activity.finish();

                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert = builder.create();
                break;

            case DIALOG_MUSIC:

                builder.setMessage("Are you sure you want to mute music?").setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // As with sfx, this dialog is only reached while music is on, so
                                // the flip mutes it and hides its bar.
                                musicState = !musicState;
                                MenuController.setMusicState(musicState);
                                if (musicState) {
                                    seek.setVisibility(View.VISIBLE);
                                } else {
                                    seek.setVisibility(View.INVISIBLE);
                                }
                                music.setBackgroundResource(R.drawable.pausemenu_music_g);
                                music.invalidate();
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert = builder.create();
                break;

            case DIALOG_QUIT:

                builder.setMessage("Are you sure you want to exit?").setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Finishes both this overlay and the game activity.
                                finish();
                                HellaUmbrella.activity.finish();
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert = builder.create();
                break;

        }

        return alert;
    }

    /**
     * Writes the five sound and vibration settings under fixed keys; commit writes synchronously
     * before returning.
     */
    public void saveSettings() {

        SharedPreferences.Editor edit = info.edit();
        edit.putBoolean("vibratorState", vibratorState);
        edit.putBoolean("musicState", musicState);
        edit.putBoolean("sfxState", sfxState);
        edit.putInt("musicVol", musicVol);
        edit.putInt("sfxVol", sfxVol);
        edit.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the settings even if the process is later killed without onDestroy
        // being called.
        saveSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drop.invalidate();
        saveSettings();
    }

    /**
     * Turns seek bar progress into volumes: the bar passed to the constructor is treated as music,
     * and any other bar as sound effects.
     */
    private class HellaSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * The sound objects are fetched when the listener is built in onCreate, so the engine's
         * level and effects must already exist at that point.
         */
        private EffectsManager sfxInfo = GameEngine.instance().getSFX();
        private Sounds musicInfo = GameEngine.instance().getLevel().getMusic();
        private SeekBar seek;

        public HellaSeekListener(SeekBar seek) {
            this.seek = seek;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int position,
                boolean fromTouch) {
            // the music bar is the one this listener was built with; any other bar controls sfx
            if (seekBar == seek) {
                Log.d("progress", "seekBar: " + seekBar + " | position: " + position);
                // Progress is divided by ten for both the left and right volume, so progress 7
                // gives 0.7; the raw progress is kept in MenuController and in the field that
                // saveSettings writes.
                musicInfo.setVolume(seekBar.getProgress() / 10.0f, seekBar.getProgress() / 10.0f);
                MenuController.setMusicVol(seekBar.getProgress());
                musicVol = seekBar.getProgress();
            } else {
                sfxInfo.setVolume(seekBar.getProgress() / 10.0f, seekBar.getProgress() / 10.0f);
                MenuController.setSfxVol(seekBar.getProgress());
                sfxVol = seekBar.getProgress();
            }
        }
    }
}
