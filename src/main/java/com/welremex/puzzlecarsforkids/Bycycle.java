/*
 * A drag-and-drop puzzle screen that loads a background, a faded bicycle picture and seven piece
 * regions from one atlas. For each piece it makes an invisible target outline (CarForce) and a
 * draggable piece (CarActor). A dropped piece snaps onto an outline whose getForceIndex matches
 * its getPartIndex; otherwise it slides back. When all seven have snapped, pieces and outlines
 * fade, the picture swaps to its finished region, sounds play, and update begins releasing
 * tappable balloons. show must run before update or dispose, since it builds the stage, lists and
 * sounds that both read; flaglist is the completion counter shared by the drop listener and
 * update.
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

/**
 * Keeps each piece's list position equal to its outline's list position; the z-order code and the
 * completion test depend on that pairing.
 */
public class Bycycle extends BaseScreen {

	// Camera
	private OrthographicCamera camera;
	private Texture backb4;
	private final CarPuzzleBaby carr;
	private Texture backb;
	private ImageButton back,next;

	private TextureAtlas atlas;

	// Actors
	private TextureRegion carRegion,name,name2;
	private GeneralActor car;
	private TextureRegion carWinRegion;
    // Sounds
    private Sound click,ovazii,whoosh,drop,carvoice;
    // Spawn timing variables
    private float spawnTimer;
    /**
     * Seconds between balloon spawns once the puzzle is finished; spawnTimer accumulates frame
     * time against it.
     */
    private float spawnInterval;
    // down menu image
    private GeneralActor comm;
    
 // car parts to drag
	private ArrayList<CarActor> carPartList;
	/**
	 * Same names, in the same order, as the outline array in show, so index i in carPartList and
	 * shadowList refers to the same piece.
	 */
	private String[] carNameList;
	// shadow targets for the parts
	private ArrayList<CarForce> shadowList;
	/**
	 * Scratch reference reused by the outline loop in show; only the last outline stays in it.
	 */
	private CarForce shadow;
	/**
	 * Loop counter for building pieces; listeners capture carPart rather than this field, because
	 * it ends at 7 after the loop.
	 */
	int partIndex;
	/**
	 * Pieces already snapped into place; its size reaching carNameList.length marks the puzzle as
	 * solved.
	 */
	private ArrayList<CarActor> flaglist;
	// Listener boolean
	boolean overForce;
	private TextureRegion backgroundRegion;
	private GeneralActor background;
	/**
	 * Every balloon ever spawned; tapping removes a balloon from the stage but not from this
	 * array, so its size caps the total spawned.
	 */
	private Array baloonlist;
	/**
	 * Shared playback volume for all effect sounds on this screen.
	 */
	float VOLUME = 0.7f;
	
	
	public Bycycle(CarPuzzleBaby gam) {
		super(gam);
		carr = gam;
		create();
	}


	@Override
	public void show() {

		
        carr.getAssetManager().load("background/backgr17.jpg", Texture.class);
        // Music & sounds
        carr.getAssetManager().load("sounds/byciclevoice.ogg", Sound.class);
        // Atlas
        carr.getAssetManager().load("71slide/bicycle.atlas", TextureAtlas.class);
		// Blocks until the queued assets are ready, because the get calls below would fail on
		// assets still loading.
		carr.getAssetManager().finishLoading();
		
		// Stage height is h and width is scaled by viewWidth/viewHeight, so the hard-coded
		// positions below live in that fixed world.
		mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		// Catching BACK stops the system from closing the app, so update can handle the key and
		// return to the menu.
		Gdx.input.setCatchKey(Keys.BACK, true);
		// getting sounds
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/byciclevoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
		
		background = new GeneralActor();
		backgroundRegion = new TextureRegion(
				(Texture) carr.getAssetManager().get("background/backgr17.jpg"));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		background.setSize(1280f,640f);
		background.setPosition(0f, 80f);
		mainStage.addActor(background);
	
		
		atlas = carr.getAssetManager().get("71slide/bicycle.atlas");
		car = new GeneralActor();
		carRegion = atlas.findRegion("bicycle0");
		carWinRegion = atlas.findRegion("bicycle1");
		carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carWinRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight());
		// Centres the picture horizontally and raises it above the bottom bar; alpha 0.8 keeps it
		// dim until the puzzle is solved.
		car.setPosition(w/2 - car.getWidth()/2, h / 5.5f);
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);

		// array with shadow images
		String shadowArray[] = { "bicy1", "bicy2", "bicy3", "bicy4", "bicy5",
				"bicy6", "bicy7" };
		shadowList = new ArrayList<CarForce>();
		// set position of shadow images
		for (int i = 0; i < 7; i++) {
			shadow = new CarForce(shadowArray[i]);
			name = atlas.findRegion(shadowArray[i]);
			name.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(name);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			// Outlines are invisible drop targets; their bounds still count for overlap tests on
			// release.
			shadow.addAction(Actions.alpha(0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);

			// Fixed world coordinates that place each outline over its part of the bicycle
			// picture.
			if (i == 0) {
				shadow.setPosition(356f, 254f);
			}
			if (i == 1) {
				shadow.setPosition(357f, 147f);
			}
			if (i == 2) {
				shadow.setPosition( 542f, 162f);
			}
			if (i == 3) {
				shadow.setPosition(542f, 385f);
			}
			if (i == 4) {
				shadow.setPosition(727f, 391f);
			}
			if (i == 5) {
				shadow.setPosition(693f, 146f);
			}
			if (i == 6) {
				shadow.setPosition(687f, 149f);
			}
		}

		// array of strings
		carNameList = new String[] { "bicy1", "bicy2", "bicy3", "bicy4", "bicy5", "bicy6",
				"bicy7" };
		// set up array with object images for collecting
		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();

		for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
			// set up car part
			final CarActor carPart = new CarActor(carNameList[partIndex]);
			name2 = atlas.findRegion(carNameList[partIndex]);
			name2.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(name2);
			// Pieces start at two-thirds size. A drop scales them by 1.5, so a 90-unit-wide region
			// shows as 60 on the shelf and 90 once placed, matching its full-size outline.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
			carPart.setOriginCenter();
			// Starting spots scattered around the edges of the picture, clear of the bottom bar.
			if (partIndex == 0) {
				carPart.setPosition(28f, 96f);
			}
			if (partIndex == 1) {
				carPart.setPosition(894f, 564f);
			}
			if (partIndex == 2) {
				carPart.setPosition(51f, 246f);
			}
			if (partIndex == 3) {
				carPart.setPosition( 984f, 98f);
			}
			if (partIndex == 4) {
				carPart.setPosition(331f, 544f);
			}
			if (partIndex == 5) {
				carPart.setPosition(1000f, 257f);
			}
			if (partIndex == 6) {
				carPart.setPosition(48f, 419f);
			}

			carPartList.add(carPart);
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {

				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer,
						int button) {
					// scale & position
					if (carPart.dragable) {
                        // Records the touch in local and stage coordinates; touchUp uses the
                        // difference to find the piece's starting position.
                        click.play(VOLUME);
						carPart.offsetY = y;
						carPart.offsetX = x;
						carPart.originalX = event.getStageX();
						carPart.originalY = event.getStageY();

						// Clamps to the screen, with y no lower than 90, so a piece never hides
						// under the 80-unit bottom bar.
						if (carPart.getX() < 0)
							carPart.setX(0);
						if ((carPart.getX() + carPart.getWidth()) > w)
							carPart.setX(w - carPart.getWidth());
						if (carPart.getY() < 90)
							carPart.setY(90);
						if ((carPart.getY() + carPart.getHeight()) > h)
							carPart.setY(h - carPart.getHeight());

						// Returning true claims the touch so touchDragged and touchUp reach this
						// listener; locked pieces return false and ignore touches.
						return true;
					}
					return false;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					if (!carPart.dragable)
						return;
					// dragging part
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();
					// set boundaries
					if (carPart.getX() < 0)
						carPart.setX(0);
					if ((carPart.getX() + carPart.getWidth()) > w)
						carPart.setX(w - carPart.getWidth());
					if (carPart.getY() < 90)
						carPart.setY(90);
					if ((carPart.getY() + carPart.getHeight()) > h)
						carPart.setY(h - carPart.getHeight());
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					
					overForce = false;
					// check is it overlaps on one of shadow images
					for (CarForce force : shadowList) {

						// Tests outlines in list order; an overlap with a non-matching outline
						// keeps looping, so a piece over two outlines can still snap to the right
						// one.
						if (carPart.overlaps(force, false)) {

							overForce = true;

							carPart.toFront();
							// position object on shadow image
							float dx = force.getOriginX()
									- carPart.getOriginX() + force.getX();
							float dy = force.getOriginY()
									- carPart.getOriginY() + force.getY();

							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
							// A matching drop locks the piece by clearing dragable, slides it into
							// place and records it in flaglist.
							if (carPart.getPartIndex() == force
									.getForceIndex()) {
								carPart.dragable = false;
                                whoosh.play(VOLUME);
								carPart.addAction(Actions.moveTo(dx, dy, 0.3f));
								force.addPart(carPart);
								flaglist.add(carPart);
								
								
								// set z order index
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
								// if all parts are placed
								if (flaglist.size() == carNameList.length) {
									for (CarActor part : carPartList) {
										part.addAction(Actions.alpha(0f));
									}
									for (CarForce force2 : shadowList) {
										force2.addAction(Actions.alpha(0f));
									}										
									// Swaps in the finished picture and raises alpha from 0.8 to
									// 1, then pulses its scale to 1.05 and back.
									car.setTexture(carWinRegion);
									car.addAction(Actions.sequence(
											Actions.alpha(1f),
											Actions.scaleTo(1.05f, 1.05f, 0.5f),
											Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
								}
								// Returning here skips the slide-back and scale reset below, so a
								// placed piece keeps its 1.5 scale.
								return;
							}
						}
					}
					// if it is dropped on a wrong shadow image, move it back
					if (overForce) {
						// Sends the piece back to where it was grabbed. A touch at stage (100,
						// 200) and local (20, 30) returns it to (80, 170).
						carPart.addAction(Actions.moveTo(carPart.originalX
								- carPart.offsetX, carPart.originalY
								- carPart.offsetY, 0.5f));
					}
					// Pieces dropped anywhere but their own outline shrink back to shelf size;
					// this also cancels the 1.5 scale set on a wrong overlap.
					carPart.addAction(Actions.scaleTo(1f, 1f));
					// left border
					if (carPart.getX() < 0)
						carPart.setX(0);
					// right border
					if ((carPart.getX() + carPart.getWidth()) > w)
						carPart.setX(w - carPart.getWidth());
					// bottom border
					if (carPart.getY() < 90)
						carPart.setY(90);
					// top border
					if ((carPart.getY() + carPart.getHeight()) > h)
						carPart.setY(h - carPart.getHeight());
				}
			});
			mainStage.addActor(carPart);
			}
		baloonlist = new Array();
		// down menu image
		comm = new GeneralActor();
		comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
		comm.setSize(1280f, 80f);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1f));
		mainStage.addActor(comm);

		//ADS
		carr.adsController.showAds(true);
		//Back button
		backb = carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80f, 80f);
		back.setPosition(1110f, 630f);
		back.addListener(new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

                   // Stops the finishing sounds so they do not keep playing over the menu.
                   carvoice.stop();
                   ovazii.stop();
                   carr.adsController.showInterstitial();
					carr.setScreen(new CarBabyPuzzleMenu(carr));
			
			}
			// check touching
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click.play(VOLUME);
				return true;
			}
		});
		mainStage.addActor(back);
		//Next button
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        next = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80f, 80f);
        next.setPosition(1190f, 630f);
        next.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                // Leaves for the next puzzle only when isChecked reports true; otherwise the tap
                // just plays the click.
                if (next.isChecked()){

                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new CoffeCar(carr));}

            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);
		camera = new OrthographicCamera();
		// Camera uses the same world size as the stage viewport.
		camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        // Initialize timer variables
        spawnTimer = 0;
        spawnInterval = 0.7f;
	}

	@Override
	public void update(float delta) {
		camera.update();
		// Handles the BACK key caught in show the same way as the on-screen back button, but
		// without an interstitial ad.
		if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
			
		}
        // The timer runs only after completion, so no balloons appear while the puzzle is
        // unsolved.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
		// if all parts are collected - add balloons to stage and array
       if (flaglist.size() == carNameList.length && baloonlist.size<41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting rather than zeroing keeps the overshoot: a timer of 0.75 becomes
                // 0.05, so spawn timing does not drift.
                spawnTimer -= spawnInterval;
            
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                                drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Iterates over a copy of the actor list so removal inside the loop is allowed; any
            // actor past the right or top edge is dropped, not only balloons.
            for (Actor l : mainStage.getActors().toArray(Actor.class)) {
				if (l.getX() > w || l.getY() > h) {
					l.remove();
				}
			}
		}

	}
    @Override
	public void dispose() {
		// Destroys the actors this screen created and unloads only the atlas and voice that show
		// queued; the shared sounds and menu textures stay loaded.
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
		for (CarActor part2 : flaglist) {
			part2.destroy();
		}
		flaglist.clear();
		
		carr.getAssetManager().unload("71slide/bicycle.atlas");
		baloonlist.clear();
		mainStage.dispose();
        carr.getAssetManager().unload("sounds/byciclevoice.ogg");
		
	}

	
}
