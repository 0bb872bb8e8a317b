/*
 * Runs one car-assembly puzzle screen: nine draggable pieces are dropped onto nine invisible
 * target outlines laid over a faded car picture. show() loads this screen's assets, then builds
 * the stage in layers: background, car, targets, pieces, bottom bar and two buttons. Each piece's
 * touch listener clamps it to the play area while dragging. On release it snaps the piece to the
 * matching target or sends it back. When all nine are placed, the car switches to its finished
 * image and update() starts releasing tappable balloons. flaglist is the shared progress counter
 * read by both the release handler and update().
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

public class FarmCar extends BaseScreen {

	private final CarPuzzleBaby carr;
	private OrthographicCamera camera;
	private TextureRegion backgroundRegion;
	private TextureRegion shadowRegion;
	private TextureRegion carRegion;
	private TextureRegion carDoneRegion;

	/**
	 * Only used as the loop counter while building pieces; the listeners capture their own final
	 * carPart, so they never read this field.
	 */
	int partIndex;
	/**
	 * Shared by every piece's listener and reset at each release; it records whether the released
	 * piece touched any target at all.
	 */
	boolean overForce;
			
	private GeneralActor background;
	private TextureAtlas atlas;
	private GeneralActor car;
	private CarForce shadow;
	private ImageButton back;
	private ImageButton next;
	private GeneralActor comm;
	
	private TextureRegion partRegion;
	
    private Texture backb;
    private Texture backb4;
    
    private Sound click;
    private Sound drop;
    private Sound whoosh;
    private Sound carvoice;
    private Sound ovazii;
    
    /**
     * Passed to every play() call on this screen.
     */
    float VOLUME=0.7f;
	
	private String[] carNameList;
	private ArrayList<CarForce> shadowList;
	private ArrayList<CarActor> carPartList;
	/**
	 * Pieces already snapped into place; its size reaching carNameList.length (9) marks the puzzle
	 * as solved.
	 */
	private ArrayList<CarActor> flaglist;

	/**
	 * Counts balloons created, not balloons still alive, because popped balloons are removed from
	 * the stage but not from this list.
	 */
	private Array baloonlist;
	private float spawnTimer;
	private float spawnInterval;

	/**
	 * create() runs before show(), so it must not rely on anything show() builds.
	 */
	public FarmCar(CarPuzzleBaby carr) {
		super(carr);
		this.carr = carr;
		create();
		

	}

	@Override
	public void show() {

		carr.getAssetManager().load("background/backgr1.jpg", Texture.class);
		carr.getAssetManager().load("sounds/goatcarvoice.ogg", Sound.class);
		carr.getAssetManager().load("38slide/farmcar.atlas", TextureAtlas.class);
		// Blocks until the three queued assets are loaded. The other sounds and menu textures
		// fetched below are only looked up with get(), so they must already be loaded in the
		// shared manager or get() throws.
		carr.getAssetManager().finishLoading();

		// The viewport is h tall and as wide as the viewWidth:viewHeight ratio gives; all
		// positions below use this coordinate space.
		mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		Gdx.input.setCatchKey(Keys.BACK, true);
		
        
		click = carr.getAssetManager().get("sounds/click.ogg");
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/goatcarvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");

		// create background
		background = new GeneralActor();
		backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		// 640 high at y=80, sitting just above the 80-high bar placed at y=0 further down.
		background.setSize(1280, 640);
		background.setPosition(0, 80);

		mainStage.addActor(background);

		
        atlas = carr.getAssetManager().get("38slide/farmcar.atlas");
        
        car = new GeneralActor();
        carRegion = atlas.findRegion("farmcar0");
        carDoneRegion = atlas.findRegion("farmcar1");
        carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2 , h / 2f - car.getHeight() / 2);
        // The outline stays at 80% opacity until the puzzle is solved, when it is set back to full
        // alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
 
        String[] shadowArray = {"farm1","farm2","farm3","farm4","farm5","farm6","farm7","farm8","farm9"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowArray[i]);
            shadowRegion = atlas.findRegion(shadowArray[i]);
            shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent; they serve only as hit areas for the overlap test on
            // release.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0)
            shadow.setPosition(164, 134);
            if (i == 1)
                shadow.setPosition(176, 394);
            if (i == 2)
                shadow.setPosition(398, 138);
            if (i == 3)
                shadow.setPosition(400, 394);
            if (i == 4)
                shadow.setPosition(618, 195);
            if (i == 5)
                shadow.setPosition(719, 394);
            if (i == 6)
                shadow.setPosition(928, 183);
            if (i == 7)
                shadow.setPosition(736, 373);
            if (i == 8)
                shadow.setPosition(890, 144);
            
        } 
        carNameList = new String[]{"farm1","farm2","farm3","farm4","farm5","farm6","farm7","farm8","farm9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
			final CarActor carPart = new CarActor(carNameList[partIndex]);
			partRegion = atlas.findRegion(carNameList[partIndex]);
			partRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(partRegion);
			// Pieces start at two-thirds of their atlas size. For example, a 150-wide region shows
			// 100 wide in the tray, and the 1.5 scale applied on a correct drop brings it back to
			// 150 on screen.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
			carPart.setOriginCenter();
            if (partIndex == 0)
            carPart.setPosition(920, 510);
            if (partIndex == 1)
                carPart.setPosition(430, 560);
            if (partIndex == 2)
                carPart.setPosition(23, 460);
            if (partIndex == 3)
                carPart.setPosition(228,95);
            if (partIndex == 4)
                carPart.setPosition(940, 80);
            if (partIndex == 5)
                carPart.setPosition(550, 95);
            if (partIndex == 6)
                carPart.setPosition(29, 80);
            if (partIndex == 7)
                carPart.setPosition(18, 238);
            if (partIndex == 8)
                carPart.setPosition(1090, 420);
            carPartList.add(carPart);
			// The boundary is set after the size and position, so it matches the reduced size.
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning false for a locked piece means this listener gets no drag or
					// release events for that touch.
					if (!carPart.dragable)
						return false;
					
					click.play(VOLUME);
					// x and y here are local to the piece, so the offset is where the finger
					// grabbed it. The stage point is stored so the release handler can send the
					// piece back to where it started.
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    // The floor is 110 rather than 0, which keeps pieces above the bottom bar that
                    // fills y 0 to 80.
                    if (carPart.getY() < 110) {
                        carPart.setY(110);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
					return true;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					
					if (!carPart.dragable)
						return ;
						
					// Moving by the pointer's distance from the grab offset keeps the grabbed spot
					// under the finger.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 110) {
                        carPart.setY(110);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
					
				}

				

				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					overForce = false;
					for (CarForce force:shadowList){
						// The loop does not stop at a wrong target. It only flags overForce and
						// keeps looking, so a piece lying over both a wrong and the right target
						// still snaps into place.
						if (carPart.overlaps(force, false)) {
							overForce =  true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
							

							if (carPart.getPartIndex() == force.getForceIndex()) {
								// Lines up the two origins, which are their centres. For example,
								// a target at (164,134) with origin (50,40) and a piece with
								// origin (30,25) gives a destination of (184,149).
								float forceX= force.getOriginX() - carPart.getOriginX() + force.getX();
								float forceY= force.getOriginY() - carPart.getOriginY() + force.getY();

								// Locking the piece keeps it from being dragged again, so each
								// piece enters flaglist at most once.
								carPart.dragable = false;
								whoosh.play(VOLUME);
								carPart.addAction(Actions.moveTo(forceX, forceY, .3f));
								
								force.addPart(carPart);

								flaglist.add(carPart);
									
								// The stage has far fewer children than these indices, and libGDX
								// then moves each actor to the end of the list. The net effect is
								// to restack every pair in call order, target then piece, above
								// all other actors, with the last piece on top.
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
								// Runs only on the drop that completes the ninth piece. It fades
								// out every piece and target and shows the finished car with a
								// short pulse.
								if (flaglist.size()==carNameList.length){
									for (CarActor a:carPartList){
										a.addAction(Actions.alpha(0f));
							
								}
									for (CarForce s:shadowList){
										s.addAction(Actions.alpha(0f));
							
									}
									car.setTexture(carDoneRegion);
									car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, .5f), Actions.scaleTo(1, 1, .5f)));
									carvoice.play(VOLUME);
									ovazii.play(VOLUME);

								}
								// Returning here skips the send-back and clamping below, which
								// would otherwise fight the snap animation.
								return;

									
								}
							}
						}	
					if (overForce) {
						// Touch-down stored the stage point and the local grab offset, so
						// subtracting them gives the piece's starting corner. For example,
						// touching at stage (500,300) with a local offset of (20,30) returns the
						// piece to (480,270).
						carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, .5f));
						carPart.addAction(Actions.scaleTo(1, 1));

					} else {
						// A piece dropped on empty space stays where it was released and only
						// shrinks back from the drag scale.
						carPart.addAction(Actions.scaleTo(1, 1));
					}
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 110) {
                        carPart.setY(110);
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
		comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
		comm.setSize(1280, 80);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1f));
		mainStage.addActor(comm);
		carr.adsController.showAds(true);
		
		
		//back=====================
		backb = carr.getAssetManager().get("menu/back.png",Texture.class);
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80, 80);
		back.setPosition(1110, 630);
		back.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click.play(VOLUME);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				// Both sounds are stopped first so they don't keep playing into the menu.
				carvoice.stop();
				ovazii.stop();
				carr.setScreen(new CarBabyPuzzleMenu(carr));
		
				
			}	
		});
		mainStage.addActor(back);
		
		//============================next
		backb4 = carr.getAssetManager().get("menu/nextround.png",Texture.class);
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80, 80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click.play(VOLUME);
				return true;
				
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {	
			// Moves on to the fire-truck screen only when the button reports itself as checked.
			if (next.isChecked())
					{
				carvoice.stop();
				ovazii.stop();
				carr.setScreen(new FireTruck(carr));
					}

				
			}	
		});
		mainStage.addActor(next);
		
		
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, h*viewWidth/viewHeight, h);
		spawnTimer = 0f;
		spawnInterval= 0.7f;
	

	}

	@Override
	public void update(float delta) {

		camera.update();
		if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}
		
		// The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
		if (flaglist.size() == carNameList.length) spawnTimer += delta;
		
		
		// At most 41 balloons are ever created, because popped ones still count in baloonlist.
		if (flaglist.size()==carNameList.length&&baloonlist.size<41){
			
			if (spawnTimer >spawnInterval){
			// Subtracting the interval instead of zeroing the timer keeps the leftover time. For
			// example, a timer of 0.75 with an interval of 0.7 spawns one balloon and keeps 0.05.
			spawnTimer = spawnTimer - spawnInterval;
			
	
			final BaloonFly balloon=new BaloonFly(carr);
			balloon.addListener(new InputListener(){

				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					balloon.remove();
					drop.play(VOLUME);
					return true;
				}	
			});
			
			baloonlist.add(balloon);
			mainStage.addActor(balloon);
			}

        // Iterates over a copy, because remove() changes the stage's own actor array. Any actor
        // whose position goes past the right or top edge is removed, not only balloons, and this
        // sweep runs only inside the solved-and-under-41 branch.
        for (Actor a:new Array<Actor>(mainStage.getActors())){
        	if (a.getX()>w||a.getY()>h){
        		
        		a.remove();
        		}
        }
		}

	}

	@Override
	public void dispose() {
		
		background.destroy();
		
		back.remove();

		
		for (CarActor ca : carPartList) {
			ca.destroy();
		}
		carPartList.clear();
		for (CarForce s : shadowList) {
			s.destroy();
		}
		shadowList.clear();
		for (CarActor f : flaglist) {
			f.destroy();
		}
		flaglist.clear();
		
		// Only the two assets this screen queued itself are unloaded; the shared sounds and menu
		// textures stay in the manager.
		carr.getAssetManager().unload("38slide/farmcar.atlas");
		
		baloonlist.clear();
		mainStage.dispose();
		
		carr.getAssetManager().unload("sounds/goatcarvoice.ogg");
		
	}
	
}
