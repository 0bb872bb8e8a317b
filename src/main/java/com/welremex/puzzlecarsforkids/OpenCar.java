/*
 * Runs a drag-and-drop puzzle in which six car pieces must be dropped onto six transparent target
 * actors laid over a car picture. show() loads the atlas and builds the stage, and each piece gets
 * a listener that lifts it, drags it within the screen and, on release, either snaps it to its
 * matching target or sends it back. flaglist holds the snapped pieces and is shared with update().
 * When its size reaches carNameList.length, the car switches to its open image, two sounds play,
 * and update() starts spawning tappable balloons. The back and next buttons and the back key stop
 * the completion sounds before switching screens.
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

/**
 * Screen whose fields are shared between show(), the per-piece listeners and update().
 */
public class OpenCar extends BaseScreen {

    private final CarPuzzleBaby carr;

	/**
	 * Playback volume used for every sound this screen plays.
	 */
	float VOLUME = 0.7f;
	/**
	 * Grows by one per spawned balloon and is never shrunk when a balloon is tapped away, so its
	 * size caps the total spawned, not the number on screen.
	 */
	private Array baloonlist;
	private ImageButton back, next;
    private GeneralActor background,car,comm;
	/**
	 * carPartList holds the pieces in carNameList order, and flaglist holds the pieces already
	 * snapped into place.
	 */
	private ArrayList<CarActor> carPartList, flaglist;
    private Texture backb,backb4;
    private TextureAtlas atlas;
	private TextureRegion carRegion,carOpenRegion, backgroundRegion;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
	private TextureRegion partRegion,shadowRegion;
	int currentIndex;
	private Sound click, whoosh, ovazii, carvoice,drop;
	private OrthographicCamera camera;
	private float spawnInterval,spawnTimer;
	private String[] carNameList;
    /**
     * Set during touchUp when a released piece overlaps any target, whether it matches or not.
     */
    boolean overForce;
    
	public OpenCar (CarPuzzleBaby carr) {
		super(carr);
		this.carr = carr;
		create();
	}

	@Override
	public void show() {

		// finishLoading blocks until the atlas is ready so the get() calls below succeed. The
		// sounds and textures are only fetched here, so they must already be loaded in the asset
		// manager.
		carr.getAssetManager().load("64slide/opencar.atlas", TextureAtlas.class);
		carr.getAssetManager().finishLoading();

		// Keeps the world height at h and scales the width by viewWidth/viewHeight.
		mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight,h));
		Gdx.input.setInputProcessor(mainStage);
		// Catching the back key stops the platform from handling it, and update() polls it
		// instead.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		click = carr.getAssetManager().get("sounds/click.ogg");
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");

		// set background

        background = new GeneralActor();
        
        backgroundRegion = new TextureRegion((Texture)carr.getAssetManager().get("background/backgr17.jpg"));
        backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Covers the area above the 80-pixel strip that comm occupies at y=0.
        background.setSize(1280, 640);
        background.setPosition(0,80);
        mainStage.addActor(background);
        
        atlas = carr.getAssetManager().get("64slide/opencar.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("opencar0");
        carOpenRegion = atlas.findRegion("opencar1");
        carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        carOpenRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2-car.getWidth()/2, h/4.5f);
        // Stays partly transparent until completion raises it to alpha 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
       
        //set shadow of parts
        String[] shadowNames = { "open1", "open2", "open3", "open4", "open5", "open6" };
        shadowList = new ArrayList<CarForce>();
        
		// Each target gets alpha 0, so it is invisible but still tested for overlap. Its index in
		// shadowList matches the index of the piece that belongs on it.
		for (int i = 0; i < 6; i++) {
			shadow = new CarForce(shadowNames[i]);
			shadowRegion = atlas.findRegion(shadowNames[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0.0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);
            if (i == 0) {
                shadow.setPosition(273, 162);
            }
            if (i == 1) {
                shadow.setPosition(273, 307);
            }
            if (i == 2) {
                shadow.setPosition(380, 402);
            }
            if (i == 3) {
                shadow.setPosition(643, 161);
            }
            if (i == 4) {
                shadow.setPosition(777, 401);
            }
            if (i == 5) {
                shadow.setPosition(822, 231);
            }
        }

		// set parts of cars names
        carNameList = new String[] { "open1", "open2", "open3", "open4", "open5", "open6",};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

		// Pieces are created in the same order as the targets and scattered to fixed start
		// positions.
		for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

			final CarActor carPart = new CarActor(carNameList[currentIndex]);
			partRegion = atlas.findRegion(carNameList[currentIndex]);
			partRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(partRegion);
			carPart.setWidth(carPart.getWidth());
			carPart.setHeight(carPart.getHeight());
			carPart.setOriginCenter();
            if (currentIndex == 0) {
                carPart.setPosition(844, 98);
            }
            if (currentIndex == 1) {
                carPart.setPosition(372, 590);
            }
            if (currentIndex == 2) {
                carPart.setPosition(341, 117);
            }
            if (currentIndex == 3) {
                carPart.setPosition(62, 441);
            }
            if (currentIndex == 4) {
                carPart.setPosition(882, 610);
            }
            if (currentIndex == 5) {
                carPart.setPosition(54, 110);
            }
			carPartList.add(carPart);
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

					// Returning false for a snapped piece means scene2d sends it no drag or
					// touchUp for this touch.
					if (!carPart.dragable) {
						return false;
					}

					click.play(VOLUME);
					// offsetX/offsetY keep the grab point in the piece's local coordinates.
					// Subtracting them from the stage-space originalX/originalY gives the piece's
					// corner at pickup: a piece at x=844 grabbed at local x=20 has stageX 864, and
					// 864-20=844.
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();

					// Keeps the piece on screen and at or above y=90, just over the 80-pixel
					// bottom strip.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if ((carPart.getX() + carPart.getWidth()) > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
					}
					if ((carPart.getY() + carPart.getHeight()) > h) {
						carPart.setY(h - carPart.getHeight());
					}
					return true;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {

					if (!carPart.dragable) {
						return;
					}
					// x and y are local, so their difference from the grab offset is the movement
					// since the last event: grabbed at 20 and now at 35, the piece moves by 15.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					// The piece grows by 10% while dragged and is drawn above the other actors.
					carPart.addAction(Actions.scaleTo(1.1f,1.1f));
					carPart.toFront();

					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if ((carPart.getX() + carPart.getWidth()) > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
					}
					if ((carPart.getY() + carPart.getHeight()) > h) {
						carPart.setY(h - carPart.getHeight());
					}
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					
					// Reset on every release so the previous drop does not influence this one.
					overForce = false;

					for (CarForce sh : shadowList) {
						if (carPart.overlaps(sh, false)) {

                            overForce = true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1f,1f));
							// Only the target whose index equals the piece's index accepts it. A
							// wrong overlapping target falls through to the bounce-back below.
							if (carPart.getPartIndex() == sh.getForceIndex()) {
								
								// Places the piece so that its origin lands on the target's
								// origin. For a target at x=273 with originX 50 and a piece with
								// originX 40, targetX is 273+50-40=283.
								float targetX = sh.getOriginX() - carPart.getOriginX() + sh.getX();
								float targetY = sh.getOriginY() - carPart.getOriginY() + sh.getY();

								// Locks the piece so that later touches are refused in touchDown.
								carPart.dragable = false;

								whoosh.play(VOLUME);
								carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
								sh.addPart(carPart);
								flaglist.add(carPart);

                                // Reapplied after every snap. These indices exceed the stage's
                                // child count, and libGDX clamps such a value to the end of the
                                // child list. In effect each call moves that actor to the top in
                                // call order, which leaves every piece directly above its target
                                // and the last pair topmost.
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
                                

								// The last snap fades all pieces and targets out. The car then
								// swaps to its open region, goes fully opaque and pulses to 1.05
								// scale and back over one second.
								if (flaglist.size() == carNameList.length) {
									for (CarActor mainca : carPartList) {
										mainca.addAction(Actions.alpha(0.0f));
									}
									for (CarForce incar : shadowList) {
										incar.addAction(Actions.alpha(0.0f));
									}
                                    car.setTexture(carOpenRegion);
									car.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.scaleTo(1.05f, 1.05f, 0.5f),Actions.scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
									ovazii.play(VOLUME);
								}

								// Skips the bounce-back and clamping, which would fight the snap
								// animation.
								return;
							}

						}
					}
                    
                    // A piece that overlaps only a wrong target glides back to its pickup corner
                    // over 0.5 s. A piece released over empty space stays where it was dropped and
                    // only shrinks back.
                    if(overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                        carPart.addAction(Actions.scaleTo(1f,1f));
                    } else {
                        carPart.addAction(Actions.scaleTo(1f,1f));
                    }

					// This clamps the release position; the moveTo above is only applied on later
					// frames.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if ((carPart.getX() + carPart.getWidth()) > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
					}
					if ((carPart.getY() + carPart.getHeight()) > h) {
						carPart.setY(h - carPart.getHeight());
					}

				}

			});
			mainStage.addActor(carPart);
		}

        baloonlist = new Array();
		
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        
        carr.adsController.showAds(true);
        
        backb = carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80,80);
		// The back and next buttons sit side by side in the top-right corner, each 80×80.
		back.setPosition(1110, 630);
		back.addListener(new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Stops the completion sounds so they do not keep playing over the menu.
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
		
		// next button
		backb4 = carr.getAssetManager().get("menu/nextround.png");
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80,80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				// Switches screens only while the button reports itself checked.
				if (next.isChecked()) {
					carvoice.stop();
					ovazii.stop();
					carr.setScreen(new OrangePickup(carr));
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
		// Matches the viewport's world size, and update() refreshes it each frame.
		camera.setToOrtho(false, h*viewWidth/viewHeight, h);
		
		spawnTimer = 0;
		// A balloon spawns once per 0.7 s of accumulated time.
		spawnInterval = 0.7f;
	}

	@Override
	public void update(float delta) {
		camera.update();
        		
		// The caught back key leads to the same menu transition as the back button.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}
		
		// The timer advances only after all six pieces are placed, so balloons never appear before
		// completion.
		if (flaglist.size() == carNameList.length) spawnTimer += delta;
		// Spawning stops once 41 balloons have been created in total.
		if (flaglist.size() == carNameList.length && baloonlist.size<41){
			//Create balloons
			if (spawnTimer > spawnInterval) {
				// Subtracting instead of zeroing keeps the leftover time. The timer runs only
				// after completion, so one balloon spawns every 0.7 s.
				spawnTimer -= spawnInterval;

				final BaloonFly balloon = new BaloonFly(carr);

				// Tapping a balloon removes it from the stage and plays the drop sound.
				balloon.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
						balloon.remove();
						drop.play(VOLUME);
						return true;
					}

				});

				baloonlist.add(balloon);
				mainStage.addActor(balloon);
			}
			//Cleaning actors out of the screen on X and Y
			for (Actor si : mainStage.getActors().toArray(Actor.class)) {
				if(si.getX() > w || si.getY() > h){
					si.remove();
				}} 
		}
	}

	@Override
	public void dispose() {

		// Destroys the screen's actors, clears the lists and releases the atlas that show()
		// loaded.
		background.destroy();
		back.remove();
		
		for(final CarActor cr:carPartList){
			cr.destroy();}
		carPartList.clear();
		for(final CarForce fr:shadowList){
			fr.destroy();}
		shadowList.clear();
		for(final CarActor st:flaglist){
			st.destroy();}
		flaglist.clear();
		// Only the atlas is unloaded here; the sounds and other textures stay in the asset
		// manager.
		carr.getAssetManager().unload("64slide/opencar.atlas");
		baloonlist.clear();
		mainStage.dispose();
	}

}
