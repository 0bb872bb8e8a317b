/*
 * A drag-and-drop puzzle screen: eight bulldozer pieces start around the edges and must be dropped
 * onto invisible target slots laid over a faded picture of the whole machine. show() loads the
 * atlas and builds the stage: background, car picture, slots (shadowList), draggable pieces
 * (carPartList), a bottom strip, and back and next buttons. Each piece's listener handles the
 * drag. On release it snaps the piece into a slot whose index matches and records it in flaglist.
 * When flaglist holds all eight, the listener reveals the finished picture and update() starts
 * spawning balloons that pop on touch.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class Buldozer extends BaseScreen {
	private final CarPuzzleBaby carr;


	/**
	 * Volume for click, whoosh, carvoice and drop; ovazii is played with no argument at
	 * completion, so it does not use this value.
	 */
	float VOLUME = 0.7f;

	private Sound ovazii;
	private Sound click;
	private Sound whoosh;
	private Sound carvoice;
	private Sound drop;

	

	 private TextureRegion backgroundRegion;
	 private GeneralActor background;
	 
	 private TextureRegion carRegion;
	 private TextureRegion carDoneRegion;
	 private TextureRegion shadowRegion;
	 private TextureRegion carPartRegion;
	 
		/**
		 * Invisible drop targets, in shadowNames order; a piece fits only the slot whose
		 * getForceIndex equals its getPartIndex.
		 */
		private ArrayList<CarForce> shadowList;
		private CarForce shadow;
		private String[] carNameList;
		private ArrayList <CarActor> carPartList;
			
		/**
		 * Pieces already snapped into place; its size reaching carNameList.length (8) marks
		 * completion, both in touchUp and in update().
		 */
		private ArrayList <CarActor> flaglist;
		/**
		 * Used only as the loop counter in show(); the listeners capture the final carPart, not
		 * this index.
		 */
		int currentIndex;
		
		private TextureAtlas atlas;
	
		private GeneralActor car;
		
		/**
		 * Reset on every release; stays true only if the piece overlapped some slot but none that
		 * matched, because a match returns early.
		 */
		boolean overForce;
		/**
		 * Counts every balloon ever spawned; popping removes a balloon from the stage but not from
		 * this list, so the cap in update() limits total spawns to 41.
		 */
		private Array baloonlist;
		
		private GeneralActor comm;
		private OrthographicCamera camera;
		
		
		private ImageButton back;
		private Texture backb;
		private ImageButton next;
		private Texture backb4;
		private float spawnTimer;
		private float spawnInterval;
		

		public Buldozer (final CarPuzzleBaby game) {
			super(game);
			carr = game;
			create();

			
		}

	@Override
	public void show() {
		carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
		carr.getAssetManager().load("23slide/buldozer.atlas", TextureAtlas.class);
		
		// Blocks until both queued assets are loaded; the sounds and menu textures fetched below
		// are not queued here, and AssetManager.get throws if they are not already loaded.
		carr.getAssetManager().finishLoading();
		mainStage = new Stage(new FitViewport(viewWidth * h / viewHeight, h ));
		Gdx.input.setInputProcessor(mainStage);
		// Keeps the Android back key from leaving the app so update() can handle it.
		Gdx.input.setCatchKey(Keys.BACK, true);


		
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		click = carr.getAssetManager().get("sounds/click.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");
		background = new GeneralActor();
		backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr10.jpg"));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		// 1280x640 placed at y 80 sits directly above the 80-high comm strip at y 0.
		background.setSize( 1280f , 640f );
		background.setPosition(0, 80 );

		mainStage.addActor(background);
		atlas = carr.getAssetManager().get("23slide/buldozer.atlas");
		car = new GeneralActor();
	    carRegion = atlas.findRegion("buldozer0");
		carDoneRegion = atlas.findRegion("buldozer1");

		carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight() );
		car.setPosition(w/2f - car.getWidth()/2f ,  h/2f - car.getHeight()/2f  );
		// No duration, so the outline is set to 80% opacity on the next act; completion raises it
		// to 1.
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);
		
		String[] shadowNames ;				
		shadowNames = new String[] {"bul1","bul2","bul3","bul4","bul5","bul6","bul7","bul8"};
		
		shadowList = new ArrayList<CarForce>();		
		for (int i = 0; i< 8 ; i++){
			shadow = new CarForce(shadowNames[i]);				
			shadowRegion = atlas.findRegion(shadowNames[i]);	
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth() , shadow.getHeight() );
			// Slots are fully transparent but still take part in overlap tests on release.
			shadow.addAction(Actions.alpha(0f));
			shadowList.add(shadow);				
			mainStage.addActor(shadow);
			// Slot positions are hard-coded per index and must line up with the outline drawn in
			// buldozer0.
			if (i==0) shadow.setPosition(276f, 135f);
			if (i==1) shadow.setPosition(460f, 136f);
			if (i==2) shadow.setPosition(460f, 286f);
			if (i==3) shadow.setPosition(668f, 163f);
			if (i==4) shadow.setPosition(487f, 407f);
			if (i==5) shadow.setPosition(830f,191f);
			if (i==6) shadow.setPosition(667f,327f);
			if (i==7) shadow.setPosition(666f,431f);
			
		}		
		
		carNameList = new String[] {"bul1","bul2","bul3","bul4","bul5","bul6","bul7","bul8"};		
		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();

		for (currentIndex=0; currentIndex < carNameList.length ; currentIndex++){				
      // Each piece starts at a fixed spot near the edges, away from its slot.
      final	CarActor carPart = new CarActor(carNameList[currentIndex]);
			carPartRegion = atlas.findRegion(carNameList[currentIndex]);
			carPartRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(carPartRegion);
			carPart.setWidth(carPart.getWidth() );
			carPart.setHeight(carPart.getHeight() );
			carPart.setOriginCenter();
			if (currentIndex == 0) carPart.setPosition(1000f,200f);
		    if (currentIndex == 1) carPart.setPosition(70f,90f);
			if (currentIndex == 2) carPart.setPosition(825f,530f);			
			if (currentIndex == 3) carPart.setPosition(380f,520f);

			if (currentIndex == 4) carPart.setPosition(1040f,100f);
			if (currentIndex == 5) carPart.setPosition(770f,90f);
			if (currentIndex == 6) carPart.setPosition(40f,470f);
			if (currentIndex == 7) carPart.setPosition(50f,230f);
				
			carPartList.add(carPart);	
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener () {				  
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning false for a placed piece means this listener gets no drag or
					// release events for that touch.
					if (carPart.dragable == false) return false;	
					  click.play(VOLUME);
					carPart.offsetY = y;
					carPart.offsetX = x;
					// originalX/Y minus offsetX/Y is the piece's position at grab time: a piece at
					// (70,90) touched at local (20,30) gives stage (90,120), and 90-20, 120-30
					// returns it to (70,90).
					carPart.originalX = event.getStageX() ;
					carPart.originalY = event.getStageY() ;
					if (carPart.getX()<0) carPart.setX(0);
					 if (carPart.getX()+carPart.getWidth() > w) carPart.setX(w-carPart.getWidth());
					 // Clamps keep the piece inside 0..w horizontally and its bottom at or above
					 // 90, clear of the 80-high bottom strip.
					 if (carPart.getY()<90) carPart.setY(90);
					 if (carPart.getY()+carPart.getHeight() > h) carPart.setY(h-carPart.getHeight());
					 return true;	
				 };				  
				 public void touchDragged(InputEvent event, float x, float y, int pointer) {
					 if (carPart.dragable == false) return ;	
					 
					 // x and y are local to the piece, so moving by their difference from the grab
					 // offset keeps the same point under the finger.
					 carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					 
					 // The piece grows by 10% while held and is drawn above the other actors.
					 carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
					carPart.toFront();
					 if (carPart.getX()<0) carPart.setX(0);
					 if (carPart.getX()+carPart.getWidth() > w) carPart.setX(w-carPart.getWidth());
					 if (carPart.getY()<90) carPart.setY(90);
					 if (carPart.getY()+carPart.getHeight() > h) carPart.setY(h-carPart.getHeight());
				  };			  
				  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {					
					
					  overForce = false;
				  
					  for (CarForce force : shadowList) {
					    if (carPart.overlaps(force, false)) {
					    	overForce = true; 
					    	carPart.toFront();
					    	carPart.addAction(Actions.scaleTo(1f, 1f));
					    	
					        if (carPart.getPartIndex() == force.getForceIndex()) {
					        	float finalposX, finalposY;					        	
					        	// Aligns the two origins (set to centers by setOriginCenter): slot
					        	// at (460,136) with origin (50,40) and piece origin (30,20) give a
					        	// target of (480,156).
					        	finalposX = force.getOriginX() - carPart.getOriginX() + force.getX();
					        	finalposY = force.getOriginY() - carPart.getOriginY() + force.getY() ;
					        					        
					        	// Locks the piece, so touchDown rejects it from now on and it is
					        	// added to flaglist only once.
					        	carPart.dragable = false;
					        	
					        	whoosh.play(VOLUME);		
					        	
					        	carPart.addAction(Actions.moveTo(finalposX, finalposY, 0.3f));
					        	force.addPart(carPart);
					        
					        	flaglist.add(carPart);
					        	
					        	  // With about 21 actors on the stage, every index here is past
					        	  // the child count, which moves each actor to the end in call
					        	  // order, so pairs stack 0 to 7, with pair 7 on top.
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
					        	
					        	// All eight placed: pieces and slots vanish at once and the
					        	// finished picture appears at full opacity, pulsing to 1.05 and
					        	// back over one second.
					        	if (flaglist.size()==carNameList.length) {
					        			for (CarActor part : carPartList) {
							    			 part.addAction(Actions.alpha(0f));
							    		}
					        			for (CarForce force1 : shadowList) {
					        				force1.addAction(Actions.alpha(0f));
							    		}
					        		
					        			car.setTexture(carDoneRegion);
					        			car.addAction(Actions.sequence(Actions.alpha(1f),Actions.scaleTo(1.05f, 1.05f, 0.5f),Actions.scaleTo(1.0f, 1.0f, 0.5f)));
					        			
					        			carvoice.play(VOLUME);
					        			ovazii.play();			 
					        			
					        	}
					        	 // Skips the slide-back and clamping below, so the moveTo snap is
					        	 // left undisturbed.
					        	 return;
					        	
					        }
					    }
					 }
					// Only a drop onto a wrong slot slides back over 0.5 s; a drop on empty space
					// leaves the piece where it was released.
					if (overForce) {						
						carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
					} 
					carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
					if (carPart.getX()<0) carPart.setX(0);
					 if (carPart.getX()+carPart.getWidth() > w) carPart.setX(w-carPart.getWidth());
					 if (carPart.getY()<90) carPart.setY(90);
					 if (carPart.getY()+carPart.getHeight() > h) carPart.setY(h-carPart.getHeight());		
				  };
			 });			 
			 mainStage.addActor(carPart);
		}		

		baloonlist = new Array<BaloonFly>();


		

		comm = new GeneralActor();
		comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
		// 80-high strip across the bottom that the clamps and background position avoid.
		comm.setSize(1280f, 80);
		comm.setPosition(0,0);
		comm.addAction(Actions.alpha(1));
		mainStage.addActor(comm);
		
		carr.adsController.showAds(true);
		backb = carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80,80);
		// Both buttons sit at the top right, x 1110 and 1190, each 80 wide.
		back.setPosition(1110, 630);
		back.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				click.play(VOLUME) ;
				 return true;
			}			

			 public void touchUp (InputEvent event, float x, float y, int pointer, int button) {					
				// The long sounds are stopped before switching screens so they do not keep playing
				// over the menu.
				carvoice.stop();
				ovazii.stop();
				
					carr.setScreen(new CarBabyPuzzleMenu(carr));
					
				};
				
		});
		mainStage.addActor(back);

		backb4 = carr.getAssetManager().get("menu/nextround.png");
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80,80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {	click.play(VOLUME) ;return true;}

			 public void touchUp (InputEvent event, float x, float y, int pointer, int button) {					
				 // Moves on only while the button reports itself checked.
				 if(next.isChecked() ){
					 carvoice.stop();
						ovazii.stop();
				 carr.setScreen(new BusDubleDecker(carr));
					
				 }
				};
				
		});mainStage.addActor(next);
		
		camera = new OrthographicCamera();
        camera.setToOrtho(false, viewWidth * h / viewHeight, h);
		spawnTimer=0;
		// One balloon every 0.7 seconds once the puzzle is solved.
		spawnInterval=0.7f;
	}

	@Override
	public void update(float delta) {
		
		camera.update();
		// Handles the back key that setCatchKey intercepts, matching the back button's behavior.
		if (Gdx.input.isKeyJustPressed(Keys.BACK) ) {
			carvoice.stop();
			ovazii.stop();
		
			carr.setScreen(new CarBabyPuzzleMenu(carr));
			
			}	
		// Spawning and the off-screen pruning below run only after completion and while fewer than
		// 41 balloons have been spawned.
		if (flaglist.size()==carNameList.length && baloonlist.size < 41){
		spawnTimer += delta;
		if (spawnTimer > spawnInterval) {
			// Subtracting rather than zeroing carries the overshoot: a timer at 0.75 leaves 0.05
			// toward the next balloon.
			spawnTimer -= spawnInterval;
			
				
			final BaloonFly balloon = new BaloonFly(carr);
			
			balloon.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
				// A touch pops the balloon by taking it off the stage; it stays counted in
				// baloonlist.
				balloon.remove();
				drop.play(VOLUME);
					return true;
				}
			});
	
			baloonlist.add(balloon);
			mainStage.addActor(balloon);
		}
		// Iterates over a copied array so removal is allowed mid-loop; any actor past w or h is
		// removed, not only balloons.
		for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
		    if (actor.getX()>w || actor.getY()>h) actor.remove();
		}
		
	}
		
	}

	@Override
	public void dispose() {
		background.destroy();
		
		back.remove();
	
		for (CarActor part : carPartList) {
			part.destroy();
		}
		carPartList.clear();
		
		for (CarForce force : shadowList) {
			force.destroy();
		}
		shadowList.clear();
		
		for (CarActor flag : flaglist) {
			flag.destroy();
		}
		flaglist.clear();
		
		// Only the atlas is unloaded; the background and the shared sounds and menu textures stay
		// loaded in the asset manager.
		carr.getAssetManager().unload("23slide/buldozer.atlas");
		baloonlist.clear();
		mainStage.dispose();
		drop.stop();
		ovazii.stop();
		click.stop();
		carvoice.stop();
	
	}


}
