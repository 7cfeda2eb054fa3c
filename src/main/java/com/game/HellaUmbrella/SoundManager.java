package com.game.HellaUmbrella;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer built from either a resource id or a file path. load() and loadOutOfSync()
 * pick the source by whether path or id is null.
 */
public class SoundManager
{
	private MediaPlayer player = null;
	private Integer id;
	private String path;
	
	public SoundManager(int resourceID)
	{
		id = resourceID;
		player = new MediaPlayer();
	}
	public SoundManager(String pathToAudio)
	{
		path = pathToAudio;
		player = new MediaPlayer();
	}
	//Get ready to load the sound
	public void init()
	{
		player.release();
		player = new MediaPlayer();
	}
	//be sure to call the MediaPlayer constructor before attempting to load a sound 
	//This will load the sound within the same thread as the main tho so be careful
	public void load()
	{
		try 
		{
			if(path== null)
			{
				GameEngine game = GameEngine.instance();
				// MediaPlayer.create returns a player that is already prepared, so it replaces the
				// one made in the constructor, which is released, and needs no prepare call.
				player.release();
				player = MediaPlayer.create(game.getContext(), id);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setLooping(false);
			}
			else
			{
				player.setDataSource(path);
				player.prepare();
			}
			
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when preparation is asynchronous and the caller must wait for onPrepared.
	 * Returns false when the resource player was prepared here and can play at once.
	 */
	public boolean loadOutOfSync()
	{
		try
		{
			if(path != null)
			{
				Log.v("Sounds", "Loading out of sync from path");
				player.setDataSource(path);
				player.prepareAsync();
				return true;
			}
			else if(id !=null)
			{
				Log.v("Sounds", "Loading in sync from resID");
				GameEngine game = GameEngine.instance();
				player.release();
				player = MediaPlayer.create(game.getContext(), id);
				return false;
				
			}
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Reached when both path and id are null or an exception was caught. Returning true makes
		// the caller wait for a prepared callback.
		Log.w("SoundManager", "Should never get here if initialized correctly");
		return true;
	}
	//loop the song or do not loop it
	public void loop(boolean answer)
	{
		player.setLooping(answer);
	}
	//only use play method if the system is loading it in sync
	public void play()
	{
		Log.e("SoundStuff", player.getDuration()+"");
        player.start();
	}
	public void stop()
	{
		player.stop();
	}
	//clear static resources from the OS so that other applications can use it
	public void release()
	{
		player.release();
	}
	//temporary stop the current sound from playing 
	public void pause()
	{
		player.pause();
	}
	public int timeLeft()
	{
		// Milliseconds remaining. For example, a duration of 180000 at position 60000 gives
		// 120000.
		return player.getDuration()-player.getCurrentPosition();
	}
	public int getDuration()
	{
		return player.getDuration();
	}
	//what to do when this sound ends
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		player.setOnCompletionListener(listener);
	}
	//what to do when the sound is prepared
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		player.setOnPreparedListener(listener);
	}
	//reset the MediaPlayerClass
	public void reset()
	{	
		player.reset();
	}
	public boolean isPlaying()
	{
		return player.isPlaying();
	}
	//set the volume of the left and right channels 
	public void setVolume(float left, float right)
	{
		player.setVolume(left, right);
	}
}
