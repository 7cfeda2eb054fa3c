package com.game.HellaUmbrella;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The EffectsManager plays sound effects, each in a temporary MediaPlayer
 * that is released when it completes. The volume is adjusted depending on
 * the user's preferences.
 */
public class EffectsManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	private float leftVol, rightVol;
	private boolean play;
	private Context context;

	/**
	 * Creates a new EffectsManager()
	 */
	public EffectsManager() {
		// Preferences are read once. Later changes in MenuController only apply to a new manager.
		this.play=MenuController.getSfxState();
		this.context=GameEngine.instance().getContext();
		// The preference is divided by 10, so a setting of 7 plays at 0.7 on each side.
		rightVol=leftVol=MenuController.getSfxVol()/10.0f;
	}

	/**
	 * Starts the sound effect given by the resource ID in a temporary MediaPlayer.
	 * @param id	The resource ID of the file
	 */
	public void playEffectID(int id) {
		// Resource id 0 plays nothing.
		if(play&&id!=0){
			MediaPlayer temp=MediaPlayer.create(context,id);
			temp.setVolume(leftVol,rightVol);
			temp.start();
			temp.setOnCompletionListener(this);
		}
	}
	
	/**
	 * Starts a sound effect in a temporary MediaPlayer loaded from a file path
	 * @param path	File path
	 */
	public void playEffectPath(String path
	){
		if(play){
			MediaPlayer temp=new MediaPlayer();
			try{
				temp.setDataSource(path);
				temp.setOnPreparedListener(this);
				// Playback starts in onPrepared, with the volume current at that time. A failure
				// to set the source plays nothing.
				temp.prepareAsync();
			}catch (Exception e) {
				temp.release();
			}
		}
	}

	/**
	 * Sets the volume of the sound effect to play.
	 * @param left	Left side volume
	 * @param right Right side volume
	 */
	public void setVolume(float left, float right) {
		leftVol=left;
		rightVol=right;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}

	public boolean musicEnabled() {
		return play;
	}

	/**
	 * Sets the same flag that both play methods check.
	 */
	public void enableMusic(boolean state) {
		play=state;
	}

	@Override
	public void onPrepared(MediaPlayer mp){
		mp.setVolume(leftVol,rightVol);
		mp.setOnCompletionListener(this);
		mp.start();
	}

}
