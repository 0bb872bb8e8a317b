/*
 * A puzzle screen where the child drags ten van pieces onto matching outlines over a faded picture
 * of the van, then pops balloons as a reward. show() loads the atlas and sounds and builds the
 * stage: the background, the translucent van, ten invisible target slots, ten shrunken draggable
 * parts, a bottom strip, and back and next buttons. Each part's touch listener keeps it in the
 * play area, snaps it onto its own slot or sends it back from a wrong one, and records it in
 * flaglist. When flaglist holds all ten, the pieces fade, the finished van appears and update()
 * starts spawning balloons.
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

public class RoseVan extends BaseScreen {
	/**
	 * Shared playback volume for every sound on this screen, on the 0 to 1 scale that Sound.play
	 * takes.
	 */
	float VOLUME = 0.7f;
	private final CarPuzzleBaby carr;
	private Sound drop;
	private Sound click;
	private Sound whoosh;
	private Sound ovazii;
	private Sound carvoice;
	/**
	 * Raw libGDX Array of every balloon spawned; it is only ever added to, so its size caps how
	 * many balloons appear.
	 */
	private Array baloonlist;
	/**
	 * Seconds gathered toward the next balloon; update() subtracts spawnInterval rather than
	 * zeroing it, so leftover time carries into the next interval.
	 */
	private float spawnTimer;
    private float spawnInterval;
    private GeneralActor background;
    private GeneralActor comm;
	private TextureAtlas atlas;
    private TextureRegion backgroundRegion;
    private GeneralActor car;
    private TextureRegion carRegion,carDoneRegion;
    private TextureRegion shadowRegion;
    private TextureRegion carPartRegion;
    private CarForce shadow;
    private String[] carNameList;
    /**
     * Set in a part's touchUp when the part ends over any slot; because a matching slot returns
     * early, a true value after the loop means only wrong slots were hit.
     */
    boolean overForce;
    private OrthographicCamera camera;
    private ImageButton back;
    private ImageButton next;
    private Texture backTexture;
    private Texture nextTexture;
    /**
     * Slots in the same order as the part names, so index i in shadowList and carPartList is the
     * same piece.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * Parts already locked into their slot; its size reaching carNameList.length marks the puzzle
     * complete.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Serves only as the loop counter that builds the parts; each listener captures its own final
     * carPart instead.
     */
    int currentIndex;
    private ArrayList<CarActor> carPartList;

    public RoseVan(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
	public void show() {
    	// finishLoading blocks until the atlas is ready, so the get calls below can read it; the
    	// sounds and menu textures are fetched without a load here, so they must already be in the
    	// asset manager.
    	carr.getAssetManager().load("41slide/rosevan.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        
        // The viewport keeps the viewWidth to viewHeight aspect at height h, and the stage becomes
        // the input target so the listeners below receive touches.
        mainStage = new Stage(new FitViewport(viewWidth * h / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from acting on it, so update() can route it to the menu.
        Gdx.input.setCatchKey(Keys.BACK, true);        
        
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        
    	background = new GeneralActor();
    	backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
    	backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
    	background.setTexture(backgroundRegion);
    	background.setSize(1280, 640);
    	// The background starts at y 80, above the 80-pixel strip added later at y 0.
    	background.setPosition(0, 80);
    	mainStage.addActor(background);
        
    	atlas = carr.getAssetManager().get("41slide/rosevan.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("rosevan0");
        carDoneRegion = atlas.findRegion("rosevan1");
    	carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
    	carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        
        car.setTexture(carRegion);
	    car.setSize(car.getWidth(), car.getHeight());
	    // Centred in the w by h area; the 0.8 alpha leaves the unfinished van slightly see-through
	    // until the finished texture replaces it.
	    car.setPosition(w / 2.0f - car.getWidth() / 2.0f,h / 2.0f - car.getHeight() / 2.0f);
	    car.addAction(Actions.alpha(0.8f));
	    mainStage.addActor(car);
	    
	    // Slots start fully transparent and act only as overlap areas and snap targets; their
	    // positions below are fixed stage coordinates per index.
	    final String[] forceNameList = { "ros1", "ros2", "ros3", "ros4", "ros5", "ros6", "ros7", "ros8", "ros9", "ros10"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < forceNameList.length; ++i) {
        	shadow = new CarForce(forceNameList[i]);
        	shadowRegion = atlas.findRegion(forceNameList[i]);
        	shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	        shadow.setTexture(shadowRegion);
	        shadow.setOriginCenter();
	        shadow.setRectangleBoundary();
	        shadow.setSize(shadow.getWidth(), shadow.getHeight());
	        shadow.addAction(Actions.alpha(0));
        	shadowList.add(shadow);
        	mainStage.addActor(shadow);
        	if (i == 0) shadow.setPosition(687,177);
        	if (i == 1) shadow.setPosition(264,169);
        	if (i == 2) shadow.setPosition(364,163);
        	if (i == 3) shadow.setPosition(264,355);
        	if (i == 4) shadow.setPosition(365,366);
        	if (i == 5) shadow.setPosition(688,391);
        	if (i == 6) shadow.setPosition(890,192);
        	if (i == 7) shadow.setPosition(752,333);
        	if (i == 8) shadow.setPosition(313,318);
        	if (i == 9) shadow.setPosition(857,162);
        }
        
		// Same names and order as forceNameList, so the part at index i belongs on the slot at
		// index i.
		carNameList = new String[] {"ros1", "ros2", "ros3", "ros4", "ros5", "ros6", "ros7", "ros8", "ros9", "ros10" };
        
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (currentIndex = 0; currentIndex < carNameList.length; ++currentIndex) {
        	final CarActor carPart = new CarActor(carNameList[currentIndex]);
	    	carPartRegion = atlas.findRegion(carNameList[currentIndex]);
	    	carPartRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        	carPart.setTexture(carPartRegion);
        	// Parts start at two thirds of their atlas size; the origin is centred after resizing,
        	// so the drag scale actions grow them around their middle.
        	carPart.setWidth(carPart.getWidth() / 1.5f);
        	carPart.setHeight(carPart.getHeight() / 1.5f);
        	carPart.setOriginCenter();
        	if (currentIndex == 0) carPart.setPosition(20,90);
        	if (currentIndex == 1) carPart.setPosition(50,264);
        	if (currentIndex == 2) carPart.setPosition(10,500);
        	if (currentIndex == 3) carPart.setPosition(1110,120);
        	if (currentIndex == 4) carPart.setPosition(560,90);
        	if (currentIndex == 5) carPart.setPosition(1080,444);
        	if (currentIndex == 6) carPart.setPosition(405,90);
        	if (currentIndex == 7) carPart.setPosition(1080,272);
        	if (currentIndex == 8) carPart.setPosition(640,550);
        	if (currentIndex == 9) carPart.setPosition(441,585);
        	carPartList.add(carPart);
        	carPart.setRectangleBoundary();
        	carPart.addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// A locked part returns false, so the stage does not send it the drag or
					// release for this touch.
					if (!carPart.dragable) {
					return false;
					} else {
					click.play(VOLUME);
					// offsetX and offsetY are where inside the part the finger landed, and
					// originalX and originalY are the stage point of the press, so originalX minus
					// offsetX is the part's x when pressed, used later to send it back.
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();
			        // Keeps the part within x 0 to w and y 115 to h, leaving the bottom strip
			        // free; for example a part at y 100 is raised to 115.
			        if (carPart.getX() < 0) carPart.setX(0);
			        if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
			        if (carPart.getY() < 115) carPart.setY(115);
			        if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
					return true;
					}
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					if (!carPart.dragable) {
						return;
					} 
					// x and y are local to the part, so subtracting the press offset moves it by
					// exactly the finger's motion; the clamp runs after the move so the piece
					// cannot leave the play area.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
			        carPart.toFront();
			        if (carPart.getX() < 0) carPart.setX(0);
			        if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
			        if (carPart.getY() < 115) carPart.setY(115);
			        if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					overForce = false;
					for (CarForce force : shadowList) {
					    if (carPart.overlaps(force, false)) {
					    	overForce = true;
					        carPart.toFront();
					        carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
					        // Only the slot whose index equals the part's index accepts it;
					        // overlapping any other slot just moves on to the next slot in the
					        // loop.
					        if (carPart.getPartIndex() == force.getForceIndex()) {

					            // Lines up the part's origin with the slot's, and with both
					            // origins centred the centres meet. Example: slot at x 687, 120
					            // wide (origin 60), part 90 wide (origin 45): aim = 60 - 45 + 687
					            // = 702, so the part centre is 702 + 45 = 747, the same as 687 +
					            // 60.
					            float aimXquestion = (force.getOriginX() - carPart.getOriginX()) + force.getX();
					            float aimYquestion = (force.getOriginY() - carPart.getOriginY()) + force.getY();
					            // Locking before the move stops further drags while the part
					            // glides into place.
					            carPart.dragable = false;
					            whoosh.play(VOLUME);
					            carPart.addAction(Actions.moveTo(aimXquestion, aimYquestion, 0.3f));
					            force.addPart(carPart);
					            flaglist.add(carPart);
					            // Re-stacks every slot and part pair after each placement so each
					            // part is set just above its own slot, with pair 0 given the
					            // highest values.
					            shadowList.get(0).setZIndex( 500 );
								carPartList.get(0).setZIndex ( 550 );
								shadowList.get(1).setZIndex( 80 );
								carPartList.get(1).setZIndex ( 85 );
								shadowList.get(2).setZIndex( 90 );
								carPartList.get(2).setZIndex ( 95 );
								shadowList.get(3).setZIndex( 100 );
								carPartList.get(3).setZIndex ( 105 );
								shadowList.get(4).setZIndex( 150 );
								carPartList.get(4).setZIndex ( 155 );
								shadowList.get(5).setZIndex( 150 );
								carPartList.get(5).setZIndex ( 155 );
								shadowList.get(6).setZIndex( 150 );
								carPartList.get(6).setZIndex ( 155 );
								shadowList.get(7).setZIndex( 150 );
								carPartList.get(7).setZIndex ( 155 );
								shadowList.get(8).setZIndex( 150 );
								carPartList.get(8).setZIndex ( 155 );
								shadowList.get(9).setZIndex( 150 );
								carPartList.get(9).setZIndex ( 155 );
					            // Completion check: once all ten are locked, parts and slots fade
					            // out, the finished van shows at full opacity with a short pulse,
					            // and the celebration sounds play.
					            if (flaglist.size() == carNameList.length) {
					            	for (CarActor carPart : carPartList) carPart.addAction(Actions.alpha(0));
					            	for (CarForce force1 : shadowList) force1.addAction(Actions.alpha(0));
					            	car.setTexture(carDoneRegion);
					            	car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f),
					            			Actions.scaleTo(1f, 1f, 0.5f)));
					            	carvoice.play(VOLUME);
					            	ovazii.play(VOLUME);
					            }
					            // Returning here skips the snap-back and the scale reset below, so
					            // a placed part keeps the 1.5 scale.
					            return;
					        } 

					    } 
					} 
					 // A release over a wrong slot sends the part back to where it was pressed;
					 // released over empty space it stays where it was dropped.
					 if ( overForce ) {
						 carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
					 }
					 carPart.addAction(Actions.scaleTo(1f, 1f));
					if (carPart.getX() < 0) carPart.setX(0);
			        if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
			        if (carPart.getY() < 115) carPart.setY(115);
			        if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
				}

        	});
        	mainStage.addActor(carPart);
		}
        
	    baloonlist = new Array();
	    comm = new GeneralActor();
	    comm.setTexture((Texture) carr.getAssetManager().get( "menu/comm.jpg"));
	    comm.setSize(1280 , 80);
	    comm.setPosition(0 , 0);
	    comm.addAction(Actions.alpha(1));
	    mainStage.addActor(comm);
	    carr.adsController.showAds(true);
	        
		backTexture = carr.getAssetManager().get("menu/back.png");
		backTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
		back.setSize(80, 80);
		back.setPosition(1110, 630);
		back.addListener(new InputListener () {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
		        click.play( VOLUME );
		        return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Stops the completion sounds so they do not run on into the menu, then shows an
				// interstitial before switching to a newly built menu screen.
				carvoice.stop();
				ovazii.stop();
				carr.adsController.showInterstitial();
				carr.setScreen(new CarBabyPuzzleMenu(carr));
			}
			
		});
		mainStage.addActor(back);
	        
	    nextTexture = carr.getAssetManager().get("menu/nextround.png");
	    nextTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
		next.setSize(80, 80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener () {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
		        click.play( VOLUME );
		        return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Switching depends on the button's checked state, not on the touch alone; the
				// sounds are stopped first for the same reason as on the back button.
				if ( next.isChecked() ) {
				carvoice.stop();
				ovazii.stop();
				carr.adsController.showInterstitial();
				carr.setScreen(new SportOrange(carr));
				}
			}
			
		});
		mainStage.addActor(next);
		
		camera = new OrthographicCamera();
        camera.setToOrtho(false, viewWidth * h / viewHeight, h);
        
	    spawnTimer = 0;
        // With this interval a balloon appears about every 0.7 seconds once the puzzle is done.
        spawnInterval = 0.7f;
	}

    @Override
	public void update(float delta) {
    	camera.update();
    	
 		 // The hardware back key goes straight to the menu, without the interstitial the on-screen
 		 // back button shows.
 		 if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
		    	carvoice.stop();
		    	ovazii.stop();
	    		carr.setScreen(new CarBabyPuzzleMenu(carr));
    	 }

        // The timer runs only after completion, so the first balloon appears one interval after
        // the last part is placed.
		// Balloons spawn only after completion. baloonlist never shrinks, so tapped balloons still
		// count toward the limit of 41.
		if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
			spawnTimer += delta;
			if (spawnTimer > spawnInterval) {
	            spawnTimer -= spawnInterval;
	            final BaloonFly b = new BaloonFly(carr);
	            b.addListener(new InputListener () {	
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							 b.remove();
						     drop.play( VOLUME );
						     return true;
						}
			        	
			        	});
	            baloonlist.add(b);
	            mainStage.addActor(b);
	       }
			// Walks a copy made by toArray so removing during the loop is allowed; any stage actor
			// past the right or top edge is removed, not only balloons.
			for ( final Actor actor: mainStage.getActors().toArray()) {
				if (actor.getX() > w || actor.getY() > h) {
				actor.remove();
				}
			}
        }
    } 
    
    @Override
    public void dispose() {
    	// Clears the actors and lists built in show, unloads the atlas and disposes the stage; the
    	// shared sounds are only stopped and stay in the asset manager.
    	background.destroy();
    	back.remove();
    	for (CarActor carPart : carPartList) {
    		carPart.destroy();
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
		// Pairs with the load at the start of show, so coming back to this screen loads the atlas
		// again.
		carr.getAssetManager().unload("41slide/rosevan.atlas");
        baloonlist.clear();
        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
    	carvoice.stop();
    }
    
}
