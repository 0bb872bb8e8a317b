/*
 * A drag-and-drop puzzle screen in which eight scattered forklift parts are dropped onto invisible
 * target outlines laid over a faded forklift picture. show() loads the assets and builds the
 * stage, and each part gets its own listener that handles press, drag and release, sharing the
 * target list, the placed-part list and the overForce flag. Once all eight parts are placed, the
 * parts and targets fade out, the full forklift image appears with sounds, and update() starts
 * releasing tappable balloons. dispose() destroys the actors and unloads the two assets that
 * show() loaded for this screen only.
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

public class Vilochnyloader extends BaseScreen {


	/**
	 * Used only as the loop counter while parts are created; each listener captures its own final
	 * carPart, so the listeners do not read this value later.
	 */
	int currentIndex;
	float VOLUME = 0.7f;

	private OrthographicCamera camera;
	private GeneralActor background;
	private Sound whoosh;
	private Sound carvoice;
	private Sound ovazii;
	private Sound drop;
	private Array balloonList;

	private float spawnInterval;
	private float spawnTimer;

	private TextureAtlas atlas;
	private CarForce shadow;
	private ArrayList<CarForce> shadowList; 

	private TextureRegion carRegion;
	private TextureRegion carRegion2;
	private TextureRegion backgroundRegion;
	private TextureRegion shadowRegion;
	private TextureRegion carPartRegion;

	private GeneralActor car;
	private String[] carNameList;

	private ArrayList<CarActor> carPartList;
	private ArrayList<CarActor> flaglist;


	/**
	 * Shared by all part listeners and reset on every release; it records whether the released
	 * part overlapped any target at all.
	 */
	boolean overForce;
	private GeneralActor comm;
	private ImageButton back;
	private Texture backTexture;
	private ImageButton next;
	private Texture nextTexture;
	private Sound click;

	private final CarPuzzleBaby carr;


	public Vilochnyloader(CarPuzzleBaby game) {
		super(game);
		this.carr = game;
		create();  
	} 

	@Override
	public void show() {

		carr.getAssetManager().load("background/backgr15.jpg", Texture.class);
		carr.getAssetManager().load("sounds/vilpogru.ogg", Sound.class);
		carr.getAssetManager().load("34slide/vilochnyloader.atlas", TextureAtlas.class);
		carr.getAssetManager().finishLoading();

		// The virtual width h * viewWidth / viewHeight keeps the device aspect ratio at height h,
		// and the camera below uses the same size.
		mainStage = new Stage(new FitViewport(h * viewWidth/viewHeight, h));

		Gdx.input.setInputProcessor(mainStage);
		Gdx.input.setCatchKey(Keys.BACK, true);  

		// Only three assets are loaded here; click, ovazii, whoosh, balloon and the menu textures
		// must already be loaded in the asset manager, because get() throws for an asset that is
		// not loaded.
		click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
		ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = (Sound) carr.getAssetManager().get("sounds/vilpogru.ogg");
		drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

		background = new GeneralActor();
		backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr15.jpg"));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		background.setSize(1280, 640);
		background.setPosition(0, 80);
		mainStage.addActor(background);

		atlas = (TextureAtlas)carr.getAssetManager().get("34slide/vilochnyloader.atlas");

		car = new GeneralActor();
		carRegion = atlas.findRegion("vilochnyloader0");
		carRegion2 = atlas.findRegion("vilochnyloader1");
		carRegion.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		carRegion2.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight());
		car.setPosition((w/2) - (car.getWidth()/2), (h/2) - (car.getHeight()/2));
		// The outline starts at 0.8 alpha and is raised to full opacity only when the puzzle is
		// completed.
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);

		String[] shadowListforCar = {"vil1", "vil2", "vil3", "vil4", "vil5", "vil6", "vil7", "vil8"};

		shadowList = new ArrayList<CarForce>();

		// The targets take the same eight names as the parts, are set fully transparent, and are
		// placed at fixed coordinates, so they are invisible drop zones that still take part in
		// overlap tests.
		for (int i = 0; i < shadowListforCar.length; i++) { 
			shadow = new CarForce(shadowListforCar[i]);
			shadowRegion = atlas.findRegion(shadowListforCar[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear,
					TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0.0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);

			if (i == 0) {
				shadow.setPosition(284, 115);
			} if (i == 1) {
				shadow.setPosition(543, 114);
			} if (i == 2) {
				shadow.setPosition(434, 313);
			} if (i == 3) {
				shadow.setPosition(585, 470);
			} if (i == 4) {
				shadow.setPosition(848, 158);
			} if (i == 5) {
				shadow.setPosition(726, 151);
			} if (i == 6) {
				shadow.setPosition(585, 313);
			} if (i == 7) {
				shadow.setPosition(792, 113);
			} 
		}

		carNameList = new String[] {"vil1", "vil2", "vil3", "vil4", "vil5", "vil6", "vil7", "vil8"};

		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();

		for (currentIndex = 0; currentIndex < carNameList.length; ++currentIndex) { 

			final CarActor carPart = new CarActor(carNameList[currentIndex]);

			carPartRegion = atlas.findRegion(carNameList[currentIndex]);
			carPartRegion.getTexture().setFilter(TextureFilter.Linear,
					TextureFilter.Linear);
			carPart.setTexture(carPartRegion);	
			// Parts are shown at two thirds of their region size; for example, a 150 by 90 region
			// becomes 100 by 60.
			carPart.setWidth(carPart.getWidth()/1.5f);
			carPart.setHeight(carPart.getHeight()/1.5f);
			carPart.setOriginCenter();

			if (currentIndex == 0) {
				carPart.setPosition(950, 90);
			}
			if (currentIndex == 1) {
				carPart.setPosition(33, 490);
			}
			if (currentIndex == 2) {
				carPart.setPosition(36, 112);
			}
			if (currentIndex == 3) {
				carPart.setPosition(516, 95);
			}
			if (currentIndex == 4) {
				carPart.setPosition(120, 203);
			}
			if (currentIndex == 5) {
				carPart.setPosition(1080, 276);
			}
			if (currentIndex == 6) {
				carPart.setPosition(294, 548);
			}
			if (currentIndex == 7) {
				carPart.setPosition(927, 552);
			}
			carPartList.add(carPart);

			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {

				// Returning true claims the touch so that drag and release reach this listener; a
				// part that is already placed returns false and can no longer be picked up.
				public boolean touchDown (final InputEvent event, final float x, final float y, int pointer, int button) {

					if (!carPart.dragable)
						return false;

					click.play(VOLUME);
	

					// The touch point local to the part is kept so that dragging keeps the same
					// spot under the finger, and the stage point is kept so that a wrong drop can
					// send the part back.
					carPart.offsetY = y;
					carPart.offsetX = x;		

					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();
		

					// Keeps the part within x from 0 to w minus its width and y from 120 to h
					// minus its height, which keeps it clear of the 80-pixel strip at the bottom.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 120) {
						carPart.setY(120);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight()); 
					}
					return true;
				}

				public void touchDragged(InputEvent event, float x, float y, int pointer) {

					if (!carPart.dragable)
						return;

					// x and y are local to the part, so moving by their difference from the grab
					// offset follows the finger; grabbed at (20,30) and dragged to local (25,28),
					// the part moves by (5,-2).
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

					carPart.addAction(Actions.scaleTo(1.6f,1.6f));
					carPart.toFront();
					
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 120) {
						carPart.setY(120);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight()); 
					}

				};

				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					
					overForce = false;

					// Targets are checked in list order; the first one whose index matches the
					// part snaps it in and ends the method, while overlapping only wrong targets
					// just sets overForce.
					for (CarForce shadow : shadowList) {

						if (carPart.overlaps(shadow, false)) {

							overForce = true;

							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f,1.5f));


							if (carPart.getPartIndex() == shadow.getForceIndex()) {

								// Places the part's origin on the target's origin; with a target
								// at (284,115) and origin (50,40) and a part origin of (30,20),
								// the part moves to (304,135).
								float _x = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
								float _y = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();

								// Cleared before anything else so that the part cannot be dragged
								// again; this also means each part is added to flaglist only once.
								carPart.dragable = false;

								whoosh.play(VOLUME);


								carPart.addAction(Actions.moveTo(_x, _y, 0.3f));
								shadow.addPart(carPart);

								flaglist.add(carPart);

								// When an index is larger than the number of stage actors, libGDX
								// puts the actor last, so the call order then decides the
								// stacking: target and part pairs from 0 to 7, each part right
								// above its target.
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
								
								// Only when all eight parts are placed: parts and targets fade
								// out, the outline switches to the second region, becomes opaque
								// and pulses once, and update() begins spawning balloons.
								if (flaglist.size() == carNameList.length) {
								
									for (CarActor carPart : carPartList) {
										carPart.addAction(Actions.alpha(0.0f));
									}

									for (CarForce shadowActor : shadowList) {
										shadowActor.addAction(Actions.alpha(0.0f));
									}


									car.setTexture(carRegion2);
									car.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.scaleTo(1.05f,1.05f,0.5f), Actions.scaleTo(1.0f,1.0f, 0.5f)));

									carvoice.play(VOLUME);
									ovazii.play(VOLUME);
								}
								return;
							}
						} 
					} 
					// A part dropped on a wrong target slides back to where it was when pressed
					// (the touch point minus the grab offset); a part that touched no target stays
					// where it was dropped.
					if (overForce == true) {
							carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));	
						}
					carPart.addAction(Actions.scaleTo(1.0f,1.0f));
					
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 120) {
						carPart.setY(120);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight()); 
					}
				}; 
			});
			mainStage.addActor(carPart);
		}

		balloonList = new Array();

		comm = new GeneralActor();
		comm.setTexture(((Texture)carr.getAssetManager().get("menu/comm.jpg")));
		comm.setSize(1280, 80);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1.0f));	
		mainStage.addActor(comm);

		carr.adsController.showAds(true);	

		backTexture = ((Texture)carr.getAssetManager().get("menu/back.png"));
		backTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
		back.setSize(80, 80);
		back.setPosition(1110, 630);
		back.addListener (new InputListener() {
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			
	
				carvoice.stop();
				ovazii.stop();
				carr.adsController.showInterstitial();
				carr.setScreen(new CarBabyPuzzleMenu(carr));
			}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				click.play(VOLUME);
				return true;	
			}});	
		mainStage.addActor(back);

		nextTexture = ((Texture)carr.getAssetManager().get("menu/nextround.png"));
		nextTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
		next.setSize(80, 80);
		next.setPosition(1190, 630);
		next.addListener (new InputListener() {
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Leaves for the next screen only when the button reports itself as checked.
				if ( next.isChecked() ) { 
					carvoice.stop();
					ovazii.stop();
					carr.adsController.showInterstitial();
					carr.setScreen(new CementMixer(carr));
				}
			}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				click.play(VOLUME);
				return true;	
			}});	
		mainStage.addActor(next);

		camera = new OrthographicCamera();
		// Sized like the stage viewport; update() calls update() on it every frame.
		camera.setToOrtho(false, h * viewWidth/viewHeight, h);
		spawnTimer = 0;
		spawnInterval = 0.7f;
	}

	@Override
	public void update(float delta) {		

		camera.update();

		// The back key works because show() catches it; the voice sounds are stopped so that they
		// do not keep playing on the menu.
		if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}

		// balloonList is never emptied when balloons are tapped or leave the screen, so at most 41
		// balloons spawn (list sizes 0 to 40 allow a spawn).
		if (flaglist.size() == carNameList.length && balloonList.size < 41) {	
			spawnTimer += delta;

			if(spawnTimer > spawnInterval) {
				// Subtracting keeps leftover time. spawnTimer grows only after completion,
				// so balloons spawn one per interval.
				spawnTimer -= spawnInterval;

				final BaloonFly balloon = new BaloonFly(carr);

				balloon.addListener (new InputListener() {

					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

						// A tapped balloon is taken off the stage but stays in balloonList, so it
						// still counts toward the limit.
						balloon.remove();
						drop.play(VOLUME);
	

						return true;
					}
				});
				balloonList.add(balloon);
				mainStage.addActor(balloon); 	

			}

			// Iterates over a copy of the actor array because actors are removed in the loop; the
			// check applies to every stage actor, not only balloons.
			for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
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



		for (CarActor carPart : carPartList) { 
			carPart.destroy();
		}
		carPartList.clear();
		for (CarForce shadow : shadowList) { 
			shadow.destroy();
		}
		shadowList.clear();
		for (CarActor carPart : flaglist) { 
			carPart.destroy();
		}
		flaglist.clear();
		// Only the atlas and the voice sound loaded in show() are unloaded; the shared sounds and
		// menu textures stay in the asset manager for other screens.
		carr.getAssetManager().unload("34slide/vilochnyloader.atlas");
		balloonList.clear();
		mainStage.dispose();
		carr.getAssetManager().unload("sounds/vilpogru.ogg");
	}
}
