package com.game.HellaUmbrella;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps two slots: currentSong plays while nextSong prepares. waitingForSong means the current
 * song ended before the next was ready. prepared means the next song was ready before the current
 * one ended. The two callbacks read these flags to decide which of them starts the next song.
 */
public class Sounds implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Read once at construction; after that only musicEnabled changes it.
	 */
	private boolean play = MenuController.getMusicState();//Music on or off
	//two sounds one for actually playing and one for preparing the next song
	private SoundManager nextSong;	
	private SoundManager currentSong; 
	private boolean waitingForSong = false; //used for async loading
	private boolean prepared = false; //used for async loading
	//keeps track of sound effects as well as songs to be played
	private Hashtable<String, SoundManager> music = new Hashtable<String, SoundManager>();
	/**
	 * Keys in both maps are the path or the resource id as a decimal string, so the id and path
	 * overloads share one map.
	 */
	private Hashtable<String, SoundManager> effects = new Hashtable<String, SoundManager>();
	//list of songs to use 
	private ArrayList<String> playList = new ArrayList<String>();
	//for surround sound appearance 
	private float rightVol = MenuController.getMusicVol()/10.0f;
	/**
	 * The setting is divided by 10 to get a MediaPlayer gain; for example, a setting of 7 gives
	 * 0.7.
	 */
	private float leftVol = MenuController.getMusicVol()/10.0f;
	@Deprecated
	public void loadMusicID(int resID)
	{
		//TODO: Load music and add it to the autoplay list
		if(resID!=0)
		{
			// A resource id of 0 is not registered.
			music.put(resID+"", new SoundManager(resID));
			playList.add(resID+"");
		}
		//TODO: add validation for if the file is I guess if it is any good also add handling for direct asset access
	}
	public void loadMusicPath(String path)
	{
		//TODO: Load music and add it to the autoplay list
		music.put(path, new SoundManager(path));
		playList.add(path);
		//TODO: add validation here as well
	}
	@Deprecated
	public void loadEffectID(int resID)
	{
		//TODO: Expand this to handle if it is in the assets directory 
		//TODO: add loading on a separate thread here
		effects.put(resID+"", new SoundManager(resID));
		effects.get(resID+"").load();
	}
	@Deprecated
	public void loadEffectPath(String path)
	{
		//TODO: Expand this to handle if it is in the asset directory
		//TODO: add loading on a separate thread here
		effects.put(path, new SoundManager(path));
		effects.get(path).load();
	}
	@Deprecated
	public void playEffectID(int resID)
	{
		effects.get(resID+"").play();
	}
	@Deprecated
	public void playEffectPath(String path)
	{
		effects.get(path).play();
	}
	public void startMusicPath(String path)
	{
		if(play)
		{
			// path must already be registered by loadMusicPath; an unknown key gives null here.
			currentSong = music.get(path);
			currentSong.setOnCompletionListener(this);
			currentSong.load();
			currentSong.setVolume(leftVol, rightVol);
			//and if for some reason the song ever stops playing.
			if(playList.size()==1)//idea behind it is that if there is more it will load them all and 
				//let the system load based off of onPrepared()... I encourage you to follow threw with the logic 
				//there to understand
				currentSong.loop(true);
			else
				currentSong.setOnCompletionListener(this);//This will play the next song if it is prepared
			// Starts synchronously, so load() above must already have prepared the player.
			currentSong.play();
		}
	}
	public void startMusicId(int resID)
	{
		if(play)
		{
			currentSong = music.get(resID+"");
			currentSong.load();
			currentSong.setVolume(leftVol, rightVol);
			//and if for some reason the song ever stops playing.
			if(playList.size()==1)
				currentSong.loop(true);
			else
				currentSong.setOnCompletionListener(this);
			currentSong.play();
		}
	}
	//alter the next song to load
	public void chooseNextMusicPath(String path)
	{
		nextSong = music.get(path);
	}
	public void chooseNextMusicID(int resID)
	{
		nextSong = music.get(resID+"");
	}
	//interrupt the current song and run a non-random one
	public void interruptCurrentMusic(String path)
	{
		//must set a listener to know when the next song is ready to play 
		waitingForSong = true;
		//set the song from the parameter path
		nextSong = music.get(path);
		//try to load the sound 
		//if it can't be loaded asynchronously
		//then just let it be played when ready
		if(nextSong.loadOutOfSync())
		{
			// Asynchronous case: onPrepared starts nextSong because waitingForSong is still true.
			nextSong.setOnPreparedListener(this);
			currentSong.setVolume(leftVol, rightVol);
		}
		else 
		{
			// A resource player is already prepared, so the switch happens now. onPrepared does
			// not read its argument.
			onPrepared(null);
			waitingForSong  = false;
		}
	}
	//select a random song from playList to play next
	private String chooseNextMusicRandom()
	{
		// Index runs from 0 to size-1; for example, size 4 gives 0 to 3. An empty playList makes
		// get throw.
		return playList.get(random(playList.size(),0));
	}
	@Override
	public void onPrepared(MediaPlayer player)
	{
		//keep in mind that these can run on separate threads
		Log.v("Sounds", "On prepared called");
		Log.v("Sounds", "Waiting for song ="+waitingForSong);
		Log.v("Sounds", "Prepared ="+prepared);
		// The current song already finished, so the next one starts immediately and becomes
		// current.
		if(waitingForSong)//if we are simply waiting for completion of the current sound 
		{
			//start the next sound overwriting the previous
			waitingForSong = false;
			nextSong.setVolume(leftVol, rightVol);
			nextSong.play();
			nextSong.setOnCompletionListener(this);//load the next song
			// The old player returns to the idle state and must be loaded again before it can
			// play.
			currentSong.reset();
			//redistribute the variables
			currentSong = nextSong;
			nextSong = null;
		}
		else //if we have yet to reach the end of this song's duration then preparing 
		{//the next song should indicate that it has been so
			// The next song is ready early; onCompletion will start it when the current one
			// finishes.
			prepared = true;
		}
	}
	@Override
	public void onCompletion(MediaPlayer player)
	{
		//keep in mind that these can run on Asynchronously on separate threads
		Log.v("Sounds", "On Completetion called");
		Log.v("Sounds", "Waiting for song ="+waitingForSong);
		Log.v("Sounds", "Prepared ="+prepared);
		// player is the one that just finished; resetting returns it to idle.
		player.reset();
		if(prepared) //the sound is already prepared so play it
		{
			// Used up here; the song prepared below sets it again.
			prepared = false;
			//move from nextSong to currentSong
			currentSong = nextSong;
			currentSong.setOnCompletionListener(this);
			currentSong.play();//activate the song
			currentSong.setOnCompletionListener(this);
			//init the next song's variables
			String temp = chooseNextMusicRandom();
			Log.v("Sounds", "Next song = "+temp+" Size"+playList.size());
			//when completed play the next song
			nextSong =(music.get(temp));
			// As below, the song that has just started is not prepared again.
			if(playList.size()>1)
			{
				while(currentSong==nextSong)
					nextSong = music.get(chooseNextMusicRandom());
			}
			Log.v("Sounds", "Did it get something? "+nextSong.getDuration());
			// A path song prepares out of sync and onPrepared marks it ready; a resource song is
			// prepared synchronously here.
			if(nextSong.loadOutOfSync())
				nextSong.setOnPreparedListener(this);
			else
				prepared = true;
			waitingForSong = false;
		}
		else //if the sound is not prepared yet 
		{	
			waitingForSong = true;
			// A nextSong chosen earlier through chooseNextMusic* or interruptCurrentMusic is kept.
			// Only when none was chosen is a random one picked.
			if(nextSong==null)
			{
				String temp = chooseNextMusicRandom();//choose a random song and then load it
				Log.v("Sounds", "Next song = "+temp+" Size"+playList.size());
				nextSong =(music.get(temp));
				// With a single song this loop could never exit, so it runs only with two or more
				// songs.
				if(playList.size()>1)//to make sure it won't play the same song
				{
					while(currentSong==nextSong)
					{
						Log.v("Sounds", currentSong+" "+nextSong);
						Log.v("Sounds", "current = next");
						temp = chooseNextMusicRandom();//loop until we have chosen a different song
						nextSong = music.get(temp);
					}
				}
				if(nextSong.loadOutOfSync())//load the sound and if fails to load out of sync try to recall this method from here 
					//this note will not be gone when dealing with system event backlogs
					//another note to be made here is that I do not have this repeating because 
				{//it's pretty unlikely that this will ever fail
					nextSong.setOnPreparedListener(this);
				}
				else
				{
					// Synchronously prepared: waitingForSong is true, so onPrepared switches at
					// once.
					onPrepared(player);
					waitingForSong = false;
				}
			}
		}
	}
	//stop current song
	public void stopCurrentSong()
	{
		// currentSong must be non-null here.
		if(currentSong.isPlaying())
			currentSong.stop();
	}
	//call when it's time to leave/end level or anyplace where you can free up memory
	public void cleanUp()
	{
		removeAllSongs();
		removeAllEffects();
	}
	/**
	 * Releases every song player. Songs must be loaded again before any start call.
	 */
	public void removeAllSongs()
	{
		waitingForSong = false;
		prepared = false;
		Enumeration<SoundManager> elements = music.elements();
		while(elements.hasMoreElements())
		{
			SoundManager temp = elements.nextElement();
			temp.release();
		}
		music.clear();
		currentSong = null;
		nextSong = null;
		playList.clear();
		//Should probably now check to see if any of them were left out of this
	}
	public void removeAllEffects()
	{
		Enumeration<SoundManager> elements = effects.elements();
		while(elements.hasMoreElements())
		{
			SoundManager temp = elements.nextElement();
			temp.release();
		}
		effects.clear();
	}
	public void removeSong(int resourceID)
	{
		// Releases before removing, since the map is the only handle on the player here. The id
		// must be in both music and playList; otherwise indexOf gives -1 and remove throws.
		music.get(resourceID+"").release();//ensure that it is no longer in memory and can be used
		playList.remove(playList.indexOf(resourceID+""));
		music.remove(resourceID+"");
	}
	public void removeSong(String path)
	{
		music.get(path).release();//ensure that it is no longer in memory and can be used
		playList.remove(playList.indexOf(path));
		music.remove(path);
	}
	public void resumeCurrentSong()
	{
		//continue the paused song from where it left off
		if(currentSong!=null)
			currentSong.play();
	}
	//Edit for best settings for sound when in surround 
	public void setVolume(float leftV, float rightV)
	{
		leftVol = leftV;
		rightVol = rightV;
		if(currentSong!= null)
			currentSong.setVolume(leftV, rightV);
		//edit the nextSong's Volume
		if(nextSong != null)
			nextSong.setVolume(leftV, rightV);
	}
	//enable or disable music based on parameter setting
	public void musicEnabled(boolean playMusic)
	{
		if(!playMusic)//if play music should be false
		{
			//pause and unload the current song
			if(currentSong!=null)
			{
				stopCurrentSong();
				currentSong.reset();
			}
			play = false;
		}
		else if(!play)//if play music should be true and wasn't already
		{
			if(currentSong!=null)
			{
				// currentSong was reset when music was disabled, so it is loaded again before
				// play. A path song prepares out of sync and starts once it is ready.
				if(currentSong.loadOutOfSync())
					currentSong.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
				else
					currentSong.play();//continue where we left off 
			}
			else//load and begin the song
			{
				String temp = chooseNextMusicRandom();//choose a random song and then load it
				currentSong = music.get(temp);
				currentSong.load();
				currentSong.setVolume(leftVol, rightVol);
				//and if for some reason the song ever stops playing.
				if(playList.size()==1)
					currentSong.loop(true);
				else
					currentSong.setOnCompletionListener(this);
				currentSong.play();
			}
			play = true;
		}
	}
	//generate a random number using the self-tested shell of the Math.random method
	private int random(int range, int min)
	{
		// Returns min to min+range-1; for example, range 3 and min 0 give 0, 1 or 2.
		return (int) (Math.random()*range)+min;
	}
}
