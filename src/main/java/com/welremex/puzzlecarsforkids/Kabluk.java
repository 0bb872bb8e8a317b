/*
 * Runs one drag-and-drop car puzzle: nine part pieces must be dropped onto nine invisible slots
 * laid over a faded car picture. show() loads the atlas and builds every actor and listener. Each
 * part's touchUp snaps a correct drop into place and records it in flaglist, and flaglist reaching
 * carNameList.length completes the puzzle: the parts fade, the finished car appears and sounds
 * play. update() reads that same count to start spawning poppable balloons, dispose() releases the
 * parts, slots and atlas, and the back and next buttons stop the completion sounds before
 * switching screens.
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
import java.util.Iterator;

public class Kabluk extends BaseScreen { 
	
	
	/**
	 * Shared volume passed to every play() call in this screen.
	 */
	float VOLUME = 0.7f;
	private final CarPuzzleBaby carr;	
	private OrthographicCamera camera;
	
	private TextureAtlas atlas;
	private GeneralActor background;
	private TextureRegion backgroundTexture;

	private TextureRegion carDoneTexture;
	private TextureRegion carTexture;
	private TextureRegion carPartRegion;
	private TextureRegion shadowRegion;
	
	private GeneralActor car;
	private GeneralActor comm;
	private CarForce shadow;
	
	private Sound click;
	private Sound ovazii ;
	private Sound whoosh ;
	private Sound carvoice ;
	private Sound drop ;
	
	/**
	 * shadowList and carPartList are built in the same index order, and flaglist collects parts as
	 * they are snapped; the puzzle counts as finished when flaglist holds carNameList.length
	 * (nine) entries.
	 */
	private ArrayList<CarForce> shadowList;
	private ArrayList<CarActor> carPartList;
	private ArrayList<CarActor> flaglist;
	private String[] carNameList;
	
	private ImageButton back;
	private Texture backb;
	private ImageButton next;
	private Texture backb4;
	/**
	 * Counts every spawned balloon, popped or not, because popping removes the balloon from the
	 * stage but not from this list; update stops spawning once it holds 41.
	 */
	private Array baloonlist;
	private float spawnTimer;
	private float spawnInterval;
	/**
	 * Set during a part's touchUp when the part overlaps any slot, matching or not.
	 */
	boolean overForce;
	int currentIndex;
	

	public Kabluk(final CarPuzzleBaby carr){
		super(carr);
		this.carr = carr;
		create();
	}

	@Override
	public void show() {	
		
		// finishLoading blocks until the atlas is ready, so the atlas get below succeeds; the
		// sounds and menu textures are only fetched with get, so they must already be loaded in
		// this asset manager.
		this.carr.getAssetManager().load("40slide/kabluk.atlas", TextureAtlas.class);
		this.carr.getAssetManager().finishLoading();
		
		// Viewport width is h scaled by viewWidth/viewHeight, so the virtual stage keeps that
		// aspect ratio.
		mainStage = new Stage(new FitViewport((h*viewWidth/viewHeight), h));
		Gdx.input.setInputProcessor(mainStage);
		// Catching BACK keeps the system from handling the key itself; update reacts to it
		// instead.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);   
		
		click = this.carr.getAssetManager().get("sounds/click.ogg");
		ovazii = this.carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = this.carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = this.carr.getAssetManager().get("sounds/carvoice.ogg");	
		drop = this.carr.getAssetManager().get("sounds/balloon.ogg");

		background = new GeneralActor();
		backgroundTexture = new TextureRegion((Texture)this.carr.getAssetManager().get("background/backgr1.jpg"));
		backgroundTexture.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundTexture);		
		background.setSize(1280f, 640f);			
		// The background fills 1280x640 starting at y=80, leaving the bottom 80-unit band for the
		// comm strip added later.
		background.setPosition(0f, 80f);		
		mainStage.addActor(background);	
		
		atlas = this.carr.getAssetManager().get("40slide/kabluk.atlas");
		this.car = new GeneralActor();
		// Region "kabluk0" is shown while solving; "kabluk1" replaces it on completion.
		carTexture = atlas.findRegion("kabluk"+0);
		carDoneTexture = atlas.findRegion("kabluk"+1);
		
		carTexture.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carDoneTexture.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.car.setTexture(carTexture);		
		this.car.setSize(this.car.getWidth(), this.car.getHeight());
		this.car.setPosition(w/2-this.car.getWidth()/2, h/2-this.car.getHeight()/2);
		// Alpha 0.8 keeps the car slightly faded until completion sets it to 1.
		this.car.addAction(Actions.alpha(0.8f)); 
		mainStage.addActor(this.car);

		String[] name1 = new String[] { "kab1", "kab2", "kab3", "kab4", "kab5", "kab6","kab7", "kab8", "kab9"};
		shadowList = new ArrayList<>();	
		
		// Slots keep their full atlas size and are made invisible with alpha 0, but they still
		// take part in overlap tests in touchUp.
		for(int i=0; i < name1.length; i++){			
			shadow = new CarForce(name1[i]);			
			shadowRegion = atlas.findRegion(name1[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(shadowRegion);		
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0f)); 
			shadowList.add(shadow);		
			mainStage.addActor(shadow);
			
			if (i == 0){
				shadow.setPosition(272f, 145f);				
			}if (i == 1){
				shadow.setPosition(838f, 377f);				
			}if (i == 2){
				shadow.setPosition(780f, 164f);				
			}if (i == 3){
				shadow.setPosition(413f, 288f);				
			}if (i == 4){
				shadow.setPosition(412f, 145f);				
			}if (i == 5){
				shadow.setPosition(649f, 194f);				
			}if (i == 6){
				shadow.setPosition(515f, 377f);				
			}if (i == 7){
				shadow.setPosition(491f, 302f);				
			}if (i == 8){
				shadow.setPosition(779f, 147f);				
			}
		}	

		// Must list the same names in the same order as name1, because touchUp compares
		// getPartIndex with getForceIndex to decide a match.
		carNameList = new String[] { "kab1", "kab2", "kab3", "kab4", "kab5", "kab6","kab7", "kab8", "kab9"};
		flaglist = new ArrayList<>();
		carPartList = new ArrayList<>();
		
		// Listeners below capture the final carPart, not currentIndex, so each one acts on its own
		// piece even though the loop variable is a field that ends at 9.
		for(currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {			
			final CarActor carPart = new CarActor(carNameList[currentIndex]);
			carPartRegion = atlas.findRegion(carNameList[currentIndex]);	
			carPartRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);		
			carPart.setTexture(carPartRegion);
			// Parts start at two thirds of atlas size: a 150-wide region becomes 100 wide, and a
			// snap's scale of 1.5 brings it back to exactly the slot's 150.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
			// Origin is set after resizing so later scale actions grow the part about its center.
			carPart.setOriginCenter();		

			if (currentIndex == 0){				
				carPart.setPosition(676f,80f); 
			}	
			if (currentIndex == 1){				
					carPart.setPosition(54f,289f); 
			}	
			if (currentIndex == 2){				
				carPart.setPosition(41f,98f); 
		    }	
			if (currentIndex == 3){				
				carPart.setPosition(342f,110f); 
			}	
			if (currentIndex == 4){				
					carPart.setPosition(950f,90f); 
			}	
			if (currentIndex == 5){				
				carPart.setPosition(1086f,285f); 
			}		
			if (currentIndex == 6){				
					carPart.setPosition(10f,515f); 
			}	
			if (currentIndex == 7){				
				carPart.setPosition(753f,600f); 
			}	
			if (currentIndex == 8){				
					carPart.setPosition(463f,562f); 
			}		
			carPartList.add(carPart);
			carPart.setRectangleBoundary();			
			carPart.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {			

					// Once a part is snapped it is locked; returning false means this listener
					// does not handle the touch, so it gets no drag or touchUp for it.
					if (carPart.dragable == false){
						return false;
					}
					
					click.play(VOLUME);
					// Offsets are the grab point in the part's local coordinates, used to keep
					// that point under the finger while dragging.
					carPart.offsetX = x;
					carPart.offsetY = y;

					// Stage position of the grab; touchUp subtracts the offsets to get back to
					// where the part sat. For a grab at stage (300,200) with offset (20,30), the
					// return target is (280,170).
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();

					// Clamps the part to x in [0, w-width] and y in [100, h-height]; the 100 floor
					// keeps parts above the bottom strip.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 100) { 				
						carPart.setY(100);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
					return true;
				}

		
				@Override
				public void touchDragged(InputEvent event, float x, float y,	int pointer) {
					   
					if (carPart.dragable == false){
						return;
					}

					// x,y are local, so the difference from the grab offset is how far the finger
					// moved since the last event.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					// 1.6 on top of the 1/1.5 size draws the dragged part about 1.07 times its
					// atlas size.
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();			

					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 100) { 				
						carPart.setY(100);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}

				}

				
				@Override
				public void touchUp(InputEvent event, float x, float y,	int pointer, int button) {	
					overForce = false;
					
					// Each slot is tested; one that overlaps but has a different index only sets
					// overForce, and the loop goes on looking for the matching one.
					for(CarForce force:shadowList){
						if(carPart.overlaps(force, false)){						
							overForce = true;							
							carPart.toFront();							
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f)); 
							
							if(carPart.getPartIndex() == force.getForceIndex() ){	
								
								// snap the part onto its matching slot
								final float newOriginalX = (force.getOriginX()
										 	- carPart.getOriginX() + force.getX());			
								final float newOriginalY = (force.getOriginY()
										- carPart.getOriginY() + force.getY());		
								
							
								carPart.dragable = false;
						
								whoosh.play(VOLUME);							
						
		                        carPart.addAction(Actions.moveTo(newOriginalX, newOriginalY, 0.3f));   
								force.addPart(carPart);
								
								// A snapped part is locked by dragable, so it can be added here
								// only once; this keeps the completion count exact.
								flaglist.add(carPart); 
								
								// setZIndex with an index at or past the child count moves the
								// actor to the end. While the stage holds fewer than 80 children,
								// every call here does that, so the result is slot 0, part 0, slot
								// 1, part 1 and so on, each part drawn above its slot and part 8
								// last.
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
								
								shadowList.get(7).setZIndex(150);
								carPartList.get(7).setZIndex(155);
								
								shadowList.get(8).setZIndex(150);
								carPartList.get(8).setZIndex(155);
								
								// Nine snapped parts complete the puzzle.
								if(flaglist.size() == carNameList.length){																								
									Iterator<CarActor> carPartIterator = carPartList.iterator();
									while (carPartIterator.hasNext()) {
							               CarActor actor = carPartIterator.next();
							               actor.addAction(Actions.alpha(0f));
									}											
									Iterator<CarForce> shadowIterator = shadowList.iterator();
									while (shadowIterator.hasNext()) {
							               CarForce shadow = shadowIterator.next();
							               shadow.addAction(Actions.alpha(0f));
									}																		
									
									// Swaps in the finished car, then raises alpha to 1 and pulses
									// it to 1.05 and back over one second.
									car.setTexture(carDoneTexture);
									car.addAction(Actions.sequence(Actions.alpha(1f),
									Actions.scaleTo(1.05f, 1.05f, 0.5f),Actions.scaleTo(1.0f, 1.0f, 0.5f)));
								
									carvoice.play(VOLUME);
									ovazii.play(VOLUME);
								}
								// Returning skips the snap-back and clamping below, which would
								// fight the moveTo just queued.
								return;
							}
						}
					}
					
					
					// A drop on a wrong slot glides back to the grab position over 0.5s; a drop
					// over no slot leaves the part where it was released.
					if(overForce){
						carPart.addAction(Actions.moveTo(
						carPart.originalX - carPart.offsetX,
						carPart.originalY - carPart.offsetY, 0.5f));
					}						
					carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 100) { 				
						carPart.setY(100);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
				}
			});          
			mainStage.addActor(carPart);		
		}  
		
		baloonlist = new Array();
	    comm = new GeneralActor();	
		comm.setTexture((Texture)this.carr.getAssetManager().get("menu/comm.jpg"));
		comm.setSize(1280f, 80f);
		comm.setPosition(0f, 0f);
		comm.addAction(Actions.alpha(1)); 
		mainStage.addActor(comm);

		carr.adsController.showAds(true);
		
		backb = (Texture)this.carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80f, 80f);
		back.setPosition(1110f, 630f);
		back.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				// Completion sounds may still be playing, so they are stopped before leaving.
				carvoice.stop();	
				ovazii.stop();
				carr.setScreen(new CarBabyPuzzleMenu(carr));
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {		
				click.play(VOLUME);
				return true;
			}
		});	
		mainStage.addActor(back);
		
		backb4 = (Texture)this.carr.getAssetManager().get("menu/nextround.png");
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80f, 80f);
		next.setPosition(1190f, 630f);
		next.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {		
				// Navigation happens only when the button reports checked at release.
				if(next.isChecked()){
						carvoice.stop();
						ovazii.stop();
						carr.setScreen(new Limuzin(carr));
				}
			}		
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {	
				click.play(VOLUME);
				return true;
			}
		});	
		mainStage.addActor(next);
		
		
		camera = new OrthographicCamera();
	  	camera.setToOrtho(false, (h*viewWidth/viewHeight), h);	  	  	  	  		   	  	
	  	// Reset on every show so a revisit starts balloon timing from zero.
	  	spawnTimer = 0;
	  	spawnInterval = 0.7f;
	}
	

	@Override
	public void update(float delta) {				
		
		camera.update();
		// The device back key does the same as the back button.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));		
		}	
		    
		// Time accumulates only once the puzzle is complete, inside the block below.
		
	    if(flaglist.size()== carNameList.length && baloonlist.size < 41) {
	    	spawnTimer += delta;
	    
		// Subtracting the interval instead of zeroing keeps leftover time: deltas summing to 0.75
		// spawn one balloon and carry 0.05 forward.
		if (spawnTimer > spawnInterval) {
	    	
		    spawnTimer -= spawnInterval;
			
			final BaloonFly balloon = new BaloonFly(carr);
			 		
			balloon.addListener(new InputListener() { 
				
				  @Override		
				  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {				  
	                       
					  // Popping removes the balloon from the stage only; it stays counted in
					  // baloonlist.
					  balloon.remove();		
					  drop.play(VOLUME); 	
					  return true;
				  }
				   				
			});					
			
			baloonlist.add(balloon);
			mainStage.addActor(balloon);	
			
		}
		
	 
		// Walks a copied array so that remove() does not change the array being iterated. This
		// sits inside the completion block, so it runs only after completion and while fewer than
		// 41 balloons have spawned. It removes any actor whose x passes w or whose y passes h.
		for(Actor actor : mainStage.getActors().toArray(Actor.class)) {
			if(actor.getX() > w || actor.getY() > h) { 
				actor.remove(); 
			}
		}
	
	  }
	}
	
	@Override
	public void dispose() {			
		background.destroy();		
		back.remove();	
		
		// Each list is emptied through its iterator as it is destroyed, so none still hold actors
		// afterwards.
		Iterator<CarActor> carPartIterator = carPartList.iterator();
		while (carPartIterator.hasNext()) {
             CarActor actor = carPartIterator.next();
             actor.destroy();
             carPartIterator.remove();
		}		
		Iterator<CarForce> shadowIterator = shadowList.iterator();
		while (shadowIterator.hasNext()) {
             CarForce shadow = shadowIterator.next();
             shadow.destroy();
             shadowIterator.remove();
		}					
		Iterator<CarActor> flagIterator = flaglist.iterator();
		while (flagIterator.hasNext()) {
            CarActor actor = flagIterator.next();
            actor.destroy();
            flagIterator.remove();
		}
	
		// Only the atlas loaded in show is unloaded; the sounds and menu textures stay in the
		// asset manager.
		this.carr.getAssetManager().unload("40slide/kabluk.atlas");
		baloonlist.clear();
		mainStage.dispose();
	}

}
