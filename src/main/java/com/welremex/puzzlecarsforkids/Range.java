/*
 * A drag-and-drop car puzzle screen. show() loads the range atlas and lays out a faded car
 * outline, seven invisible target shadows, seven loose parts, a bottom bar, and back and next
 * buttons. On release, each part's listener snaps the part onto an overlapped shadow whose force
 * index equals its part index, or sends it back if it only overlapped other shadows. Correct drops
 * collect in placedParts. When that list reaches the number of names, the parts and shadows fade,
 * the finished car image appears, and update() starts spawning tappable balloons on a timer.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

public class Range extends BaseScreen
{

	private OrthographicCamera camera;
	/**
	 * Typed reference to the game, used for the asset manager, the ads controller and screen
	 * changes.
	 */
	private final CarPuzzleBaby game;
	private TextureRegion carPartRegion;	
	private Sound click, ovazii, drop, carvoice, whoosh;
	private String [] carNameList;
	private Array balloonList;
	/**
	 * Playback volume shared by every sound this screen plays.
	 */
	float VOLUME=0.7f;
	private ArrayList<CarForce> shadowList;
	
	private TextureRegion  shadowRegion, carRegion, carDoneRegion;
	private GeneralActor background, carActor, commActor;
	private CarForce  shadowForce;
	private ImageButton backButton, nextButton;
	private Texture backTexture, nextTexture;
	private TextureAtlas atlas;
	private TextureRegion backgroundRegion;	
	private float spawnTimer, spawnInterval;
	/**
	 * Shared by all part listeners and reset on each release; set when the dropped part overlaps
	 * any shadow.
	 */
	boolean overForce;
	private ArrayList<CarActor> placedParts;
	private ArrayList<CarActor> carPartList;
	/**
	 * Used as the loop counter while the parts are built in show().
	 */
	int partIndex;

	public Range(CarPuzzleBaby game){
		super(game);
		this.game=game;
		
		create();

	}

	public void show() {
		// finishLoading blocks until the atlas is ready, so the get() call that fetches it later
		// succeeds.
		game.getAssetManager().load("55slide/range.atlas", TextureAtlas.class);
		game.getAssetManager().finishLoading();
		// Constructing the main stage with a fit viewport
		mainStage = new Stage(new FitViewport(h * viewWidth/viewHeight ,h));
		// Setting the input processor
		Gdx.input.setInputProcessor(mainStage);
		// Catching BACK keeps the system from handling the key, so update() can route it to the
		// menu instead.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		
		// These sounds are fetched, not loaded, here, so they must already be in the asset manager
		// or get() throws.
		click = game.getAssetManager().get("sounds/click.ogg");
		ovazii = game.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = game.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = game.getAssetManager().get("sounds/carvoice.ogg");
		drop = game.getAssetManager().get("sounds/balloon.ogg");
		
		background=new GeneralActor();
		backgroundRegion=new TextureRegion(game.getAssetManager().get("background/backgr1.jpg", Texture.class));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);        
		background.setSize(1280,640);			
		// Raised by 80 so the 80-high bar added at the bottom does not cover it.
		background.setPosition(0, 80); 	

		mainStage.addActor(background);
		
		atlas=game.getAssetManager().get("55slide/range.atlas",TextureAtlas.class);
		
		carActor=new GeneralActor();
		carRegion=atlas.findRegion("range0");
		carDoneRegion=atlas.findRegion("range1");
		carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carActor.setTexture(carRegion);        
		carActor.setSize(carActor.getWidth(), carActor.getHeight());			
		// Centres the car horizontally; for example, a 300-wide car with w of 1280 gets x = 640 -
		// 150 = 490.
		carActor.setPosition(w/2f - carActor.getWidth()/2, h/4.5f); 
		// The outline starts semi-transparent and is made fully opaque only when the puzzle is
		// finished.
		carActor.addAction(Actions.alpha(0.8f));
		mainStage.addActor(carActor);
		
		String [] shadowNames = {"rang1", "rang2", "rang3", "rang4", "rang5", "rang6", "rang7"};
		shadowList = new ArrayList<CarForce>();
		for(int i=0; i<7; i++){
			shadowForce = new CarForce(shadowNames[i]);
			shadowRegion = atlas.findRegion(shadowNames[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadowForce.setTexture(shadowRegion);
			shadowForce.setOriginCenter();
			shadowForce.setRectangleBoundary();
			shadowForce.setSize(shadowForce.getWidth(), shadowForce.getHeight());
			// Shadows are invisible but stay on the stage, because their bounds are the drop
			// targets tested in touchUp.
			shadowForce.addAction(Actions.alpha(0.0f));
			shadowList.add(shadowForce);
			mainStage.addActor(shadowForce);	
			
			 if(i==0){shadowForce.setPosition(269, 160);}
			 if(i==1){shadowForce.setPosition(269, 323);}
			 if(i==2){shadowForce.setPosition(527, 204);}
			 if(i==3){shadowForce.setPosition(643, 206);}
			 if(i==4){shadowForce.setPosition(643, 360);} 
			 if(i==5){shadowForce.setPosition(852, 210);}
			 if(i==6){shadowForce.setPosition(796, 148);}


			
		}
		
		 // Same names, in the same order, as the shadows, so the part and the shadow at each list
		 // index share a region name.
		 carNameList = new String[]{"rang1", "rang2", "rang3", "rang4", "rang5", "rang6", "rang7"};
			// Adding car parts
			placedParts = new ArrayList<CarActor>();
			carPartList = new ArrayList<CarActor>();
			for (partIndex=0;partIndex<carNameList.length;partIndex++){
				final CarActor carPart = new CarActor(carNameList[partIndex]);
				carPartRegion = atlas.findRegion(carNameList[partIndex]);
				carPartRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				carPart.setTexture(carPartRegion);
				carPart.setWidth(carPart.getWidth());
				carPart.setHeight(carPart.getHeight());
				carPart.setOriginCenter();
				 if(partIndex==0){carPart.setPosition(20, 76);}
				 if(partIndex==1){carPart.setPosition(64, 568);}
				 if(partIndex==2){carPart.setPosition(1115, 83);}
				 if(partIndex==3){carPart.setPosition(902, 546);} 
				 if(partIndex==4){carPart.setPosition(534, 580);}
				 if(partIndex==5){carPart.setPosition(582, 90);} 
				 if(partIndex==6){carPart.setPosition(78, 306);}

				
			carPartList.add(carPart);
			carPart.setRectangleBoundary();
		carPart.addListener(new InputListener() {
			@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning false gives this listener no touch focus, so a part already locked
					// in place gets no drag or touchUp events.
					if(!carPart.dragable){return false;}
					click.play(VOLUME);
						
					// The grab point in the part's local coordinates, with the press point in
					// stage coordinates, lets touchUp rebuild where the part started.
					carPart.offsetX=x;
					carPart.offsetY=y;
					carPart.originalX=event.getStageX();
					carPart.originalY=event.getStageY();
					
					// Keeps the part inside the play area: x within 0 to w minus width, and y from
					// 80 (above the bottom bar) to h minus height.
					if(carPart.getX()<0){carPart.setX(0);}
					if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());}
					if(carPart.getY()<80){carPart.setY(80);}
					if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());}
					return true;
				}			
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {					
					if(!carPart.dragable){return;}
					// x and y are local coordinates, so moving by their difference from the grab
					// offset keeps the grabbed point under the finger; a grab at (20,30) dragged
					// to local (25,28) moves the part by (5,-2).
					carPart.moveBy(x-carPart.offsetX, y-carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
					
					carPart.toFront();
					
					if(carPart.getX()<0){carPart.setX(0);}
					if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());}
					if(carPart.getY()<80){carPart.setY(80);}
					if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());}	

				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					overForce=false;
					// Checks each shadow in list order; a wrong overlap only sets overForce and
					// the loop goes on looking for the matching shadow.
					for(CarForce shadowForce: shadowList){
					if(carPart.overlaps(shadowForce, false)){
						overForce=true;
						carPart.toFront();							
						carPart.addAction(Actions.scaleTo(1, 1));
						if(carPart.getPartIndex()==shadowForce.getForceIndex()){
						//Move to correct position
						float nx=shadowForce.getOriginX()-carPart.getOriginX()+shadowForce.getX();
						float ny=shadowForce.getOriginY()-carPart.getOriginY()+shadowForce.getY();
						// Locking the part stops further drags through the touchDown guard.
						carPart.dragable=false;
						
						whoosh.play(VOLUME);
						carPart.addAction(Actions.moveTo(nx, ny, 0.3f));	
						
						shadowForce.addPart(carPart);
						placedParts.add(carPart);
						 // Fixed z-indices give each part a higher value than its own shadow, so a
						 // placed part draws above its target.
						 shadowList.get(0).setZIndex(500);
						 carPartList.get(0).setZIndex(550);
						 shadowList.get(1).setZIndex(80);
						 carPartList.get(1).setZIndex(85);
						 shadowList.get(2).setZIndex(90);
						 carPartList.get(2).setZIndex(95);
						 shadowList.get(3).setZIndex(100);
						 carPartList.get(3).setZIndex(105);
						 shadowList.get(4).setZIndex(150);
						 carPartList.get(4).setZIndex(155);
						 shadowList.get(5).setZIndex(150);
						 carPartList.get(5).setZIndex(155);
						 shadowList.get(6).setZIndex(150);
						 carPartList.get(6).setZIndex(155);
						 //Congratulate
						 if(placedParts.size()==carNameList.length){
							 for(CarActor part: carPartList ){
								 part.addAction(Actions.alpha(0));
							 }
							 for(CarForce shadow: shadowList ){
								 shadow.addAction(Actions.alpha(0));
							 }
							carActor.setTexture(carDoneRegion);
							carActor.addAction(Actions.sequence(
									Actions.alpha(1),
									Actions.scaleTo(1.05f, 1.05f, 0.5f),
									Actions.scaleTo(1, 1, 0.5f)));
							carvoice.play(VOLUME);
							ovazii.play(VOLUME);
						}											
					
					// Leaving here skips the send-back step, so a correct drop is never undone by
					// another shadow.
					return;
					}
					}
				}
					// Reached only when no matching shadow was hit; a part dropped on empty space
					// stays where it was released.
					if (overForce) {
						// Stage press point minus local grab offset is the part's position at
						// press time; a press at (300,200) with offset (20,30) returns it to
						// (280,170).
						carPart.addAction(Actions.moveTo(carPart.originalX-carPart.offsetX, carPart.originalY-carPart.offsetY,0.5f));
					}
					carPart.addAction(Actions.scaleTo(1, 1));
					if(carPart.getX()<0){carPart.setX(0);}
					if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());}
					if(carPart.getY()<80){carPart.setY(80);}
					if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());}									
			}				
		});
	 	 mainStage.addActor(carPart);
			}
		
		// Counts balloons spawned; update() stops spawning at 41.
		balloonList=new Array();
		commActor = new GeneralActor();
		commActor.setTexture((Texture) game.getAssetManager().get("menu/comm.jpg"));
		commActor.setSize(1280, 80);
		commActor.setPosition(0, 0); 
		commActor.addAction(Actions.alpha(1f));
		mainStage.addActor(commActor);
		
		// Turns ads on while this screen shows; the 80-high bar at the bottom is drawn under that
		// area.
		game.adsController.showAds(true);
		
		backTexture = (Texture) game.getAssetManager().get("menu/back.png");
		backTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));	
		backButton.setSize(80, 80);
		backButton.setPosition(1110, 630); 
		backButton.addListener(new InputListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				carvoice.stop();
				ovazii.stop();
	       	   	game.setScreen(new CarBabyPuzzleMenu(game));
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {	
				click.play(VOLUME);
				return true;
			}
		});
		mainStage.addActor(backButton);
		
		nextTexture = (Texture) game.getAssetManager().get("menu/nextround.png");
		nextTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		nextButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));	
		nextButton.setSize(80, 80);
		nextButton.setPosition(1190, 630); 
		nextButton.addListener(new InputListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				// The screen changes only when the button reports itself checked; the voices are
				// stopped first so they do not carry into the next screen.
				if(nextButton.isChecked()){	
					carvoice.stop();
					ovazii.stop();
					game.setScreen(new RedSportCar(game)); }
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {	
				click.play(VOLUME);
				return true;
			}
		});
		mainStage.addActor(nextButton);
		
		
		// Setting up the camera
		camera = new OrthographicCamera();
		camera.setToOrtho(false, h * viewWidth/viewHeight ,h);
        
        spawnTimer = 0.0f;
        // Once the puzzle is done, a balloon appears about every 0.7 seconds.
        spawnInterval = 0.7f;
       
       
	}

	public void update(float deltaTime){
		// tell the camera to update its matrices.
		camera.update();
		
		// Works with the caught BACK key from show(): voices stop and the menu screen replaces
		// this one.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK))
		{   carvoice.stop();
			ovazii.stop();
	       	   game.setScreen(new CarBabyPuzzleMenu(game));}
		// The timer runs only after the puzzle is complete, so balloons never appear during play.
		if (placedParts.size()==carNameList.length)
			spawnTimer += deltaTime;
		
        // Removing a balloon from the stage does not remove it from balloonList, so this limit
        // caps the total ever spawned, not the number on screen.
        if (placedParts.size()==carNameList.length && balloonList.size < 41)
        {
            if (spawnTimer > spawnInterval)
            {
                // Subtracting instead of zeroing keeps the overshoot; at 0.016 per frame the timer
                // reaches 0.704 and restarts at 0.004.
                spawnTimer = spawnTimer - spawnInterval;
                final BaloonFly balloon = new BaloonFly(game);
                
                balloon.addListener(new InputListener() {
    				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    					balloon.remove();
	                    drop.play(VOLUME);
    					return true;	
    				}
    			});	
                
                balloonList.add(balloon);
                mainStage.addActor(balloon);
              
            }
            
            // Iterates a copy of the stage's actors, so remove() calls do not disturb the loop;
            // this sweep runs only while spawning is still allowed.
            for(Actor actor : mainStage.getActors().toArray(Actor.class))
            {
                // Any actor, not only balloons, is dropped once its x passes w or its y passes h.
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();}
                
            }
            
        }
	}

	
	/**
	 * Releases what show() created: the listed actors are destroyed, then the lists are emptied,
	 * then the atlas is unloaded.
	 */
	public void dispose(){
		background.destroy();
		backButton.remove();
		
		 for(CarActor carPart: carPartList ){carPart.destroy(); }
		 carPartList.clear();
		 for(CarForce shadowForce: shadowList ){shadowForce.destroy(); }
		 shadowList.clear();
		 for(CarActor carPart: placedParts ){carPart.destroy(); }
		 placedParts.clear();
		 
		// The atlas was loaded in show(), so unloading it here makes the next show() load it
		// again.
		game.getAssetManager().unload("55slide/range.atlas");

		balloonList.clear();
		mainStage.dispose();
	
		 
	}
}
