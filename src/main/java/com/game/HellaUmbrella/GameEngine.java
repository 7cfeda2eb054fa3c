/*
 * Acts as the game's single shared engine: instance() creates it lazily, and initialize() must run
 * before any level load, update or draw, because those use its context, player and accelerometer.
 * Touch input arrives through the set...Event methods, waits in fields, and is applied by update()
 * once per frame in a fixed order. After that, updatePlaying() reads the tilt direction and pans
 * the camera. saveState() writes the current level, room, zoom and parallax positions to a
 * temporary XML file, and loadState() reads them back. destroy() unregisters the sensor and tears
 * down the static managers.
 */
package com.game.HellaUmbrella;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.jbox2d.common.Vec2;

/*
 * This is the central class for Hella Umbrella. The GameEngine stores references 
 *  to the Player, Level, and Camera classes, and is where the update and draw
 *  calls run, and where the user input is interpreted. 
 *
 */

public class GameEngine {
    //gameplay states
    public static final int MENU = 0;
    /**
     * gameState only ever holds MENU or PLAYING, while state holds MENU, PLAYING_GAME, SAVED_GAME
     * or LOADED_GAME; the two sets share numbers, such as NEW_GAME and MENU both being 0.
     */
    public static final int PLAYING = 1;
    public static final int SAVED_GAME = 3;
    public static final int PLAYING_GAME = 7;
    
    //states for how the GameEngine was keyed up
    public static final int NEW_GAME = 0;
    public static final int LOADED_GAME = 1;
    public static final int LOAD_STATE = 6;
    
    //directions
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    public final static int UP = 2;
    public final static int DOWN = 3;
    
    //statics
    public static final String TEMP_FILE = "hellatemp1.sav";
    /**
     * update() runs updatePlaying() only while this is PLAYING; Facebook.share sets it to MENU,
     * which stops gameplay updates.
     */
    private static int gameState = PLAYING;
    private static GameEngine game = null;
    /**
     * Moves from MENU after newGame() to PLAYING_GAME on each playing frame, to SAVED_GAME after a
     * save, and to LOADED_GAME after a load; saveState() writes only from PLAYING_GAME.
     */
    private static int state = MENU;
    
    /**
     * Static, so the chosen level survives newGame(); loadLevel() uses the resource id unless it
     * is -1, and uses the file name otherwise.
     */
    private static String currentLevelFile;
    private static int currentLevelID;
    
    /**
     * Pending input, written by the setters and cleared by update(); a second event of one kind
     * before the next update replaces the first.
     */
    private MotionEvent tapEvent;
    private MotionEvent downEvent;
    private MotionEvent upEvent;
    private boolean scrollEvent;
    private float scrollDistanceX;
    private float scrollDistanceY;
    private MotionEvent flingEvent1;
    private MotionEvent flingEvent2;
    
    private boolean credits;
    private Camera camera;                                //calibrates drawing of level and position of player relative to screen
    private Player player;
    private Level level;
    private EffectsManager sfx;                     		//sound effects object, manages SFX
    private Accelerometer accelerometer;
    /**
     * The tilt direction read from the accelerometer; the code tests the values 0, 2, 4 and 6, and
     * lastCard keeps the previous frame's value.
     */
    private int cardinal;
    private int lastCard;
    private Context context;
    private boolean init = false;
    
    public void logcat(){
    	Log.d("HellaUmbrella", "I LOVE YOU, LOGCAT");
    }

    public void setLevel(int rid, String filename){
    	currentLevelID = rid;
    	currentLevelFile = filename;
    }
    
    /**
     * Requires initialize() first. Saved stats are copied into the player before the level loads,
     * and coins are preserved against the level's UID after it loads. A null file name becomes "
     * ", so toUpperCase cannot throw; the Master milestone is removed for a level named like "THE
     * BEGINNING" and silently awarded for any other.
     */
    public void loadLevel(){
    	PlayerStats stats = PlayerStats.instance();
    	stats.load(context);
    	player.copy(stats);
    	player.setCoins(stats.getCoins());
    	if( currentLevelID != -1 )
    		loadLevelFromResource(currentLevelID);
    	else
    		loadLevelFromFile(currentLevelFile);
    	player.preserveCoinsFromLevel(level.getUID());
    	stats.destroy();
    	if( currentLevelFile == null ) currentLevelFile = " ";
    	if( currentLevelFile.toUpperCase().contains("THE BEGINNING") )
    		Milestones.get("Master").unaward();
    	else
    		Milestones.get("Master").awardNoToast();
    }
    
    public boolean isCredits(){
    	return credits;
    }
    
    /**
     * Protected, so callers go through instance() or newGame(), which create the engine.
     */
    protected GameEngine() {}
    public static GameEngine instance(){
        if(game == null)
            game = new GameEngine();
        return game;
    }
    
    /**
     * The camera sized to the screen here is replaced when a level loads. The accelerometer
     * listener registered here is removed only in destroy().
     */
    public void initialize(Context c, int width, int height){
    	context = c;
    	ScriptFunction.init();
    	Milestones.init();
    	Log.d("HellaUmbrella", "-----------------------------------");
    	
    	SpriteManager.initialize();
    	
        player = new Player();
        camera = new Camera(0, 0, width, height, width, height);  //sets the camera to render everything from the very top left corner
        sfx = new EffectsManager();
        accelerometer = new Accelerometer();
        SensorManager mgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mgr.registerListener(accelerometer, mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        cardinal = 0;
        upEvent = null;
        downEvent = null;
        tapEvent = null;
        scrollEvent = false;
        flingEvent1 = null;
        flingEvent2 = null;
    }
    
    public boolean isInit(){
    	return init;
    }
    
    /**
     * getRID returns 0 for a null name, and Android's getIdentifier returns 0 when no resource
     * matches.
     */
    public void loadLevelFromResource(String name){
    	loadLevelFromResource(getRID(name, "xml"));
    }
    
    /**
     * Sprite flags are cleared and freeUnused runs before the new Level is built. A level whose
     * UID is "CREDITS" sets credits, which makes update() leave touch events pending and stops
     * tilt reading.
     */
    public void loadLevelFromResource(int rid){
    	SpriteManager.setFlags((short) 0);
    	SpriteManager.freeUnused();
        level = new Level(rid);
        credits = level.getUID().equals("CREDITS");
        
    	//prepare the camera to play in the level
        camera = new Camera(0, 0, level.currentRoom().getWidth(), level.currentRoom().getHeight());
        camera.setZ(level.currentRoom().getZoom());
        player.floatInto(level.currentRoom());
    }
    
    /**
     * Same steps as the resource version, with the level built from a file name.
     */
    public void loadLevelFromFile(String name){
    	SpriteManager.setFlags((short) 0);
    	SpriteManager.freeUnused();
        level = new Level(name);
        credits = level.getUID().equals("CREDITS");
        
    	//prepare the camera to play in the level
        camera = new Camera(0, 0, level.currentRoom().getWidth(), level.currentRoom().getHeight());
        camera.setZ(level.currentRoom().getZoom());
        player.floatInto(level.currentRoom());
    }
    
    /**
     * Screen coordinates are divided by SCALE before parsing. Order matters: when a release and a
     * press land in the same frame, the player is let go and then grabbed. While credits is set,
     * these events stay stored rather than cleared, and they run once credits ends.
     */
    public void update(){
        if( !credits ){
            if( upEvent != null ){
                parseUp(upEvent.getX()/HellaUmbrella.SCALE, upEvent.getY()/HellaUmbrella.SCALE);
                upEvent = null;
            }
        
            if( downEvent != null ){
                parseDown(downEvent.getX()/HellaUmbrella.SCALE, downEvent.getY()/HellaUmbrella.SCALE);
                downEvent = null;
            }
        
            if( tapEvent != null ){
                parseTap(tapEvent.getX()/HellaUmbrella.SCALE, tapEvent.getY()/HellaUmbrella.SCALE);
                tapEvent = null;
            }
        
            if( scrollEvent ){
                parseScroll(scrollDistanceX/HellaUmbrella.SCALE, scrollDistanceY/HellaUmbrella.SCALE);
                scrollEvent = false;
            }
        
            if( flingEvent1 != null ){
                // setFlingEvent always sets both events together, so flingEvent2 is set whenever
                // flingEvent1 is.
                parseFling(flingEvent1.getX()/HellaUmbrella.SCALE, flingEvent1.getY()/HellaUmbrella.SCALE, 
                        flingEvent2.getX()/HellaUmbrella.SCALE, flingEvent2.getY()/HellaUmbrella.SCALE);
                flingEvent1 = null;
            }
        }
        switch( gameState ){
            case PLAYING:
                updatePlaying();
                break;
            case MENU:
                break;
        }
    }
    
    public void updatePlaying(){
        // Marks a played frame, which lets saveState() write.
        state = PLAYING_GAME;
        if( acceptingInput() ){
            // The old direction is saved before the new one is read, so lastCardinal() and
            // cardinalChanged() compare this frame with the previous one.
            lastCard = cardinal;
		    if( !credits )
		        cardinal = accelerometer.getCardinal();
            
            if( lastCardinal() != cardinal ){
                level.currentRoom().getWorld().wakeUp();
                level.currentRoom().getObjectManager().onCardinalChanged();
            }
		    player.updateCardinal(cardinal);
            
	        if (!player.isGrabbed()){         											//if the player is NOT currently dragging the mouse toward them, snap the camera to the player
            	camera.setSpeed(player.getBodyObject().getBody().getLinearVelocity());
	            // True for cardinal 2 or 6, which shifts the view vertically. For cardinal 2
	            // facing RIGHT, the offset is -1 times -SCREEN_H/4, which is +SCREEN_H/4, divided
	            // by PhysicsWorld.SIZE. For 0 or 4 the shift is horizontal instead.
	            if( (cardinal- 4)*cardinal != 0 )
                    camera.centerPanTo(player.getBodyObject().getBody().getWorldCenter().x,
                            player.getBodyObject().getBody().getWorldCenter().y + (cardinal == 6 ? 1 : -1)*(player.getDirection() == RIGHT ? -camera.SCREEN_H/4 : camera.SCREEN_H/4)/PhysicsWorld.SIZE);
	            else
                    camera.centerPanTo(player.getBodyObject().getBody().getWorldCenter().x + (cardinal == 0 ? 1 : -1)*(player.getDirection() == RIGHT ? camera.SCREEN_W/4 : -camera.SCREEN_W/4)/PhysicsWorld.SIZE,
                            player.getBodyObject().getBody().getWorldCenter().y);
            }	         
        }else{
        	// player.update() is called from here only on frames when input is refused.
        	player.update();
        }
	    // Runs every frame, whether or not input is accepted.
	    level.currentRoom().getWorld().updateCardinal(cardinal);
        init = true;
    }
    
    public void updateRoom(){
        level.update(cardinal);
    }
    
    /**
     * Only LEFT and RIGHT change the player; UP and DOWN, which parseFling can produce, do
     * nothing.
     */
    public void updateDirection(int dir){
        if( acceptingInput() )
		switch(dir){
			case LEFT:
				player.setDirection(LEFT);
				break;
			case RIGHT:
				player.setDirection(RIGHT);
				break;
		}
	}
		    
    //draws level
    //draws player
    public void draw(Canvas canvas){
    	// Any RuntimeException thrown while drawing, such as a null level before the first load,
    	// skips the rest of that frame.
    	try{
	        level.draw(canvas);
        	player.draw(canvas);
        }catch(RuntimeException e){}
    }
    
	public static void setGameState(int state) {
		gameState = state;
	}

	public static int getGameState() {
		return gameState;
	}
	
	/**
	 * A press grabs the player only if it lands on the player's body.
	 */
	public void parseDown(float x, float y){
		if( acceptingInput() )
			if( player.getBodyObject().isAt(x, y))
				player.grab();
	}
	
	public void parseUp(float x, float y){
		if( acceptingInput() )
			player.unhand();
	}
	
	/**
	 * A tap away from the player jumps along the current cardinal; a tap on the player lets go of
	 * a grab.
	 */
	public void parseTap(float x, float y){     
        if( acceptingInput() ){
           if( !player.getBodyObject().isAt(x, y) ){
                player.jump(cardinal); 
            }else																//If player screen-taps again while mid-mouse drag, just reset the mouse state.
                player.unhand();
        }
    }
	
	public void parseScroll(float dx, float dy){
		if( acceptingInput() )
            if (player.isGrabbed()){	 			
                // The scroll distance is divided by the zoom so the camera moves in world units.
                // The player's centre is passed so the move can be made around it.
                camera.snapToBut(camera.getX()+dx/camera.getZ(), camera.getY()+dy/camera.getZ(), player.getBodyObject().getBody().getWorldCenter().x, player.getBodyObject().getBody().getWorldCenter().y);
            }	
	}
	
	public void parseFling(float x1, float y1, float x2, float y2){
		float diffX = x1-x2;
		float diffY = y1-y2;
		float absDiffX = Math.abs(diffX);
		float absDiffY = Math.abs(diffY);
		// A move of more than 50 scaled units on either axis is a fling; a shorter one is handled
		// as a tap at its start.
		if( absDiffX > 50 || absDiffY > 50 ){	
			int dir;
			int neg;
			if( absDiffX > absDiffY ){
				dir = cardinal == 2 || cardinal == 6 ? DOWN : RIGHT;
				// Example: cardinal 0, x1 = 300 and x2 = 100 give diffX 200, so dir is RIGHT and
				// neg is (0-3)*200 = -600; neg is negative, so dir drops to LEFT.
				neg = (cardinal-3)*(int)diffX;
			}else{
				dir = cardinal == 0 || cardinal == 4 ? DOWN : RIGHT;
				neg = cardinal == 2 || cardinal == 4 ? (int)diffY : -(int)diffY;
			}
			// LEFT and UP are one below RIGHT and DOWN, so subtracting 1 reverses the direction.
			if( neg < 0 ) dir -= 1;
			updateDirection(dir);
		}else 
			parseTap(x1, y1);
	}
	
	/**
	 * Input is refused while the level transitions, while the player floats into a room, and while
	 * the player is dead.
	 */
	public final boolean acceptingInput(){
	    return !level.isTransitioning() && !player.isFloating() && !player.isDead();
	}

	public int getRID(String filename, String ext) {
		return filename == null ? 0 : context.getResources().getIdentifier(filename, ext, context.getPackageName());
	}
	
	public Resources getResources(){
		return context.getResources();
	}
	
	public FileInputStream openFileInput(String filename) throws FileNotFoundException{
		return context.openFileInput(filename);	
	}
	
	/**
	 * Returns null when the file cannot be opened, so callers must check the result.
	 */
	public FileOutputStream openFileOutput(String filename){
		FileOutputStream out = null;
		try{
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		}catch(FileNotFoundException e){}
		return out;
	}

	public static void newGame() {
		// The new engine needs initialize() again; the static level choice and gameState carry
		// over.
		game = new GameEngine();
		state = MENU;
	}

	public int getState() {
		return state;
	}
	
	public void saveState(){
		// Since state becomes SAVED_GAME, a second call before the next playing frame writes
		// nothing.
		if( state == PLAYING_GAME ){
			state = SAVED_GAME;
			ArrayList<ParallaxLayer> parallax = level.getParallax();
			
	 		XMLWriter xml = new XMLWriter(TEMP_FILE);
			xml.addTag("temp_save");
			xml.openTag("level");
				xml.addAttribute("rid", ""+level.getRID());
				xml.addAttribute("filename", ""+level.getFilename());
			xml.closeTag();
			xml.openTag("room");
				xml.addAttribute("index", ""+level.currentRoomIndex());
				xml.addAttribute("spawnX", ""+level.currentRoom().getSpawnX());
				xml.addAttribute("spawnY", ""+level.currentRoom().getSpawnY());
				xml.addAttribute("spawnCard", ""+level.currentRoom().getSpawnCardinal());
			xml.closeTag();
			xml.openTag("camera");
				xml.addAttribute("z", ""+camera.getZ());
			xml.closeTag();
			// One parallax tag per layer, in list order; loadState restores the layers by the same
			// index.
			for(int i  = 0; i < parallax.size(); i++){
				xml.openTag("parallax");
					xml.addAttribute("x", ""+parallax.get(i).getX());
					xml.addAttribute("y", ""+parallax.get(i).getY());
				xml.closeTag();
			}
	
			xml.closeTag("temp_save");
			xml.close();
		}
	}

	public void loadState() {
		// state becomes LOADED_GAME even when reading fails, and every exception below is
		// swallowed. A save that fails before its level is loaded starts the level anew instead.
		state = LOADED_GAME;
		// -1 means the level came from a file and not from a resource.
		int levelRID = -1;
		String levelFilename = null;
		int roomIndex = 0;
		int roomSpawnX = 0;
		int roomSpawnY = 0;
		int roomSpawnCardinal = 0;
		float cameraZ = 1.0f;
		ArrayList<Vec2> parallaxCoords = new ArrayList<Vec2>();
		try{
			XMLParser parse = new XMLParser(TEMP_FILE);
			while(!parse.eof()){
				String tag = parse.currentTag();
				if( tag.equals("level") ){
					levelRID = parse.getAttributeInt("rid");
					levelFilename = parse.getAttribute("filename");
				}else if( tag.equals("room") ){
					roomIndex = parse.getAttributeInt("index");
					roomSpawnX = parse.getAttributeInt("spawnX");
					roomSpawnY = parse.getAttributeInt("spawnY");
					roomSpawnCardinal = parse.getAttributeInt("spawnCard");
				}else if( tag.equals("camera") ){
					cameraZ = parse.getAttributeFloat("z");
				}else if( tag.equals("parallax")){
					parallaxCoords.add(new Vec2(parse.getAttributeFloat("x"), parse.getAttributeFloat("y")));
				}else if( tag.equals("coin") ){
					//coin entries are not restored
				}
				parse.nextTag();
			}
			if( levelRID != -1 )
				loadLevelFromResource(levelRID);
			else
				loadLevelFromFile(levelFilename);
			level.setCurrentRoom(roomIndex);
			Room current = level.currentRoom();
			// The saved spawn is divided by the tile size with integer division; for example, 96
			// with a tile width of 32 gives 3.
			current.setSpawnPoint(roomSpawnX/current.tileWidth(), roomSpawnY/current.tileHeight(), roomSpawnCardinal);
			camera.setDimensions(current.getWidth(), current.getHeight());
			camera.setZ(cameraZ);
			current.reset();
			// The level's load put the player in its first room; it floats into the saved one.
			player.removeFromRoom();
			player.addToRoom(current, current.getSpawnX(), current.getSpawnY());
			player.floatInto(current);
			ArrayList<ParallaxLayer> parallax = level.getParallax();
			// If fewer parallax entries were saved than the level has layers, get(i) throws. The
			// catch below then leaves the loaded level with only some layers restored.
			for(int i = 0; i < parallax.size(); i++)
				parallax.get(i).setPosition(parallaxCoords.get(i).x, parallaxCoords.get(i).y);
		}catch(Exception e){
			// Falls back to a fresh load only when no level exists at all; a level that is already
			// partly restored is kept.
			if( level == null )
				loadLevel();
		}
	}
	
	/**
	 * The event waits until the next update() handles it.
	 */
	public void setUpEvent(MotionEvent me){
		upEvent = me;
	}
	
	public void setDownEvent(MotionEvent me){
		downEvent = me;
	}
	
	/**
	 * Both ends are stored together because parseFling reads the start and end points side by
	 * side.
	 */
	public void setFlingEvent(MotionEvent me1, MotionEvent me2){
		flingEvent1 = me1;
		flingEvent2 = me2;
	}
	
	public void setScrollEvent(float distanceX, float distanceY){
		scrollEvent = true;
		scrollDistanceX = distanceX;
		scrollDistanceY = distanceY;
	}
	
	public void setTapEvent(MotionEvent me){
		tapEvent = me;
	}
	
	public Camera getCamera() {
		return camera;		
	}

	public void setCamera(Camera nextCamera) {
		camera = nextCamera;
	}

	public int getCardinal(){ 
	    return cardinal;
	}
	
	public int lastCardinal(){
	    return lastCard;
	}

	public EffectsManager getSFX() {
		return this.sfx;
	}
	
	/**
	 * True only during the frame in which the tilt direction changed.
	 */
	public boolean cardinalChanged(){
	    return cardinal != lastCard;
	}

	public Context getContext() {
		return context;
	}

	public Player getPlayer() {
		return player;
	}

	public Level getLevel() {
		return level;
	}
	
	/**
	 * Stops the level's music and unregisters the accelerometer before dropping the engine. The
	 * next instance() call returns a new engine, which needs initialize() again.
	 */
	public static void destroy(){
		Log.d("HellaUmbrella", "running gc");
		if( game != null && game.level != null ){
			game.level.stopMusic();
		}
		if( game != null && game.context != null ){
			// The engine that goes stops listening to the accelerometer.
			((SensorManager)game.context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(game.accelerometer);
			game.context = null;
		}
		game = null;
		SpriteManager.destroy();
		Narrator.destroy();
		ParserManager.destroy();
		ScriptFunction.destroy();
		Milestones.destroy();
		CoinObject.unloadTypeface();
	}
}
