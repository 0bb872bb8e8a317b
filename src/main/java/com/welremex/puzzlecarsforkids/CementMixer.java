/*
 * Runs one cement-mixer puzzle screen: eight draggable parts must each be dropped on the matching
 * faint outline placed over a semi-transparent mixer picture. show() builds the whole stage from
 * one atlas, and each part's touch listener moves, clamps, snaps or returns the part. Snapped
 * parts are collected in flaglist. When all eight are in, the parts and outlines fade, the solved
 * picture and sounds play, and update() starts releasing tappable balloons. The back and next
 * buttons, and the device back key, stop the two long sounds before switching screens.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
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

public class CementMixer extends BaseScreen  {
	private GeneralActor background;
	private GeneralActor car;
	private ArrayList<CarActor> carPartList;
	private String[] carNameList;
	private TextureRegion partRegion;
	private TextureRegion carSolvedRegion;
	private TextureRegion carRegion;
	private  TextureRegion backgroundRegion;
	private TextureAtlas atlas;
	private GeneralActor comm;
	private ArrayList<CarForce> shadowList;
	private ArrayList<CarActor> flaglist;
	private TextureRegion shadowRegion;
	private CarForce shadow;
	private Array baloonlist;
	private Sound drop;
	private Sound ovazii;
	private Sound click;
	private Sound whoosh;
	private Sound carvoice;
	/**
	 * One volume shared by every sound this screen plays.
	 */
	float VOLUME = 0.7f;
	/**
	 * Used as the loop counter while the parts are built in show(); the listeners capture their
	 * own final part and never read it.
	 */
	int currentIndex;
	private float spawnTimer;
	private float spawnInterval;
	private OrthographicCamera camera;
	private ImageButton  back;
	private ImageButton  next;
	private Texture backb;
	private Texture  backb4;
	
	private final CarPuzzleBaby carr; 

	/**
	 * Set in a part's touchUp when the dropped part overlaps any outline; a part that overlaps an
	 * outline without snapping is animated back to where it was picked up.
	 */
	boolean overForce;

	
	public CementMixer (CarPuzzleBaby carr)  {
		super(carr);
		this.carr = carr;
		create();        }


	@Override
	public void show() {

		// finishLoading blocks until the background and atlas are ready, so the get calls below
		// can run at once; the sounds and menu textures are fetched with get only, so they must
		// already be loaded in the shared asset manager.
		carr.getAssetManager().load("background/backgr10.jpg",Texture.class);
		carr.getAssetManager().load("26slide/cementmixer.atlas",TextureAtlas.class);
		carr.getAssetManager().finishLoading();

		mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		// Catches the Android back key so update() can handle it instead of the system closing the
		// app.
		Gdx.input.setCatchKey(Input.Keys.BACK,true);
		
		click = carr.getAssetManager().get("sounds/click.ogg",Sound.class);

		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg",Sound.class);
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg",Sound.class);
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg",Sound.class);

		drop = carr.getAssetManager().get("sounds/balloon.ogg",Sound.class);

		background = new GeneralActor();
		backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr10.jpg",
				Texture.class));
		backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		background.setSize(1280,640);
		// Starts at y 80, leaving the bottom 80 pixels for the comm strip added later.
		background.setPosition(0,80);
		mainStage.addActor(background);
 
		
		atlas = carr.getAssetManager().get("26slide/cementmixer.atlas",TextureAtlas.class);

		car = new  GeneralActor();
		carRegion = atlas.findRegion("cementmixer0");
		carSolvedRegion = atlas.findRegion("cementmixer1");
		carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		car.setTexture(carRegion);
		
		car.setSize(car.getWidth(), car.getHeight());
		// Centres the picture in the w by h world using its own texture size.
		car.setPosition(w/2.0f - car.getWidth()/2.0f , h/2.0f - car.getHeight()/2.0f);
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);

		
		String[] shadowNameList = {"cement1","cement2", "cement3", "cement4","cement5","cement6","cement7","cement8"};

		shadowList = new ArrayList<>();
		// Outlines start fully transparent, so they are hit targets for overlaps() rather than
		// visible guides; their index in shadowList matches the index of the part with the same
		// name in carPartList.
		for (int i = 0; i < 8; i ++) {
			shadow = new CarForce (shadowNameList[i]);
			shadowRegion = atlas.findRegion(shadowNameList[i]);
			shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();		
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);
			if (i == 0) {shadow.setPosition(258, 162);}
			if (i == 1) {shadow.setPosition(275, 374);}
			if (i == 2) {shadow.setPosition(455, 162);}
			if (i == 3) {shadow.setPosition(523, 375);}
			if (i == 4) {shadow.setPosition(824, 374);}
			if (i == 5) {shadow.setPosition(655, 213);}
			if (i == 6) {shadow.setPosition(824, 228);}
			if (i == 7) {shadow.setPosition(730, 156);}
			
			
		}

		carNameList = new String[]{"cement1", "cement2", "cement3", "cement4", "cement5","cement6","cement7","cement8"};

		flaglist = new ArrayList<>();

		carPartList = new ArrayList<>();
		for (currentIndex = 0; currentIndex < carNameList.length; currentIndex ++) {
			final CarActor carPart = new CarActor (carNameList[currentIndex]);
			partRegion = atlas.findRegion(carNameList[currentIndex]);
			partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			carPart.setTexture(partRegion);
			// Parts sit in the tray at two thirds size and are scaled up while dragged and when
			// snapped.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
            // The origin is set after resizing, so it is the centre of the shrunken part, which
            // the snap offset in touchUp relies on.
            carPart.setOriginCenter();		
			
			if (currentIndex == 0) {
				carPart.setPosition(1040, 90);
			}
			if (currentIndex == 1) {
				carPart.setPosition(20, 560);
			}if (currentIndex == 2) {
				carPart.setPosition(30, 90);
			}
			if (currentIndex == 3) {
				carPart.setPosition(450, 100);
			}
			if (currentIndex == 4) {
				carPart.setPosition(20, 300);
			}
			if (currentIndex == 5) {
				carPart.setPosition(490, 550);
			}
			if (currentIndex == 6) {
				carPart.setPosition(1075, 320);
			}
			if (currentIndex == 7) {
				carPart.setPosition(795, 580);
			}
			
			carPartList.add(carPart);
			carPart.setRectangleBoundary();
			
			carPart.addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning false for a snapped part means this listener gets no drag or
					// touchUp for it, so a part can be added to flaglist only once.
					if (!carPart.dragable) return false;
					click.play(VOLUME);
					// Keeps the local grab point and the stage touch point: dragging moves by the
					// distance from the grab point, and a rejected drop returns to roughly the
					// stage point minus the grab offset, which is the part's position when it was
					// picked up.
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();
					// Clamps keep the part inside the world width, at or above y 90 so it stays
					// clear of the bottom strip, and below h; they use the unscaled size.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
					return true;
				}

				@Override
				public void touchDragged(InputEvent event,float x, float y, int pointer) {
					if (!carPart.dragable) return;
					// Moving by the touch's distance from the grab point keeps the same spot of
					// the part under the finger.
					carPart.moveBy(x-carPart.offsetX, y-carPart.offsetY);	
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();

					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					overForce = false;
					// Only the first overlapping outline that carries this part's index snaps it;
					// an overlapping outline with another index only sets overForce and the loop
					// goes on.
					for (CarForce force : shadowList) {

						if (carPart.overlaps(force, false)) {
							overForce = true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
							if (carPart.getPartIndex() == force.getForceIndex()) {
								
								// Lines up the two centres: for an outline at x 258 with origin
								// 100 and a part with origin 60, the part moves to 258 + 100 - 60
								// = 298.
								float offsetX = (force.getOriginX() - carPart.getOriginX() + force.getX());
								float offsetY = (force.getOriginY() - carPart.getOriginY() + force.getY());
								carPart.dragable = false;
								whoosh.play(VOLUME);
								carPart.addAction(Actions.moveTo(offsetX,offsetY,0.3f));
								// The snapped part's dragable is false, so later touches on it are
								// refused.
								force.addPart(carPart);
							
								flaglist.add(carPart);
								// Each value here is larger than the number of actors on the stage
								// before balloons appear (about 21), and scene2d moves an actor to
								// the front when its z-index is out of range, so each call brings
								// that actor to the top. The final stacking follows the call
								// order: outline 0, part 0, outline 1, part 1, up to part 7 on
								// top.
								shadowList.get (0).setZIndex(500);
								carPartList.get(0).setZIndex(550);		
								shadowList.get (1).setZIndex(80);
								carPartList.get(1).setZIndex(85);
								shadowList.get (2).setZIndex(90);
								carPartList.get(2).setZIndex(95);
								shadowList.get (3).setZIndex(100);
								carPartList.get(3).setZIndex(105);
								shadowList.get (4).setZIndex(150);
								carPartList.get(4).setZIndex(155);
								shadowList.get (5).setZIndex(150);
								carPartList.get(5).setZIndex(155);
								shadowList.get (6).setZIndex(150);
								carPartList.get(6).setZIndex(155);
								shadowList.get (7).setZIndex(150);
								carPartList.get(7).setZIndex(155);
								// flaglist reaching eight means every part has snapped, which is
								// also the condition update() uses to start the balloons.
								if (flaglist.size() == carNameList.length) {
									for (CarActor actor : carPartList) {
										actor.addAction(Actions.alpha(0f));
									}
									for (CarForce forcre : shadowList) {
										forcre.addAction(Actions.alpha(0f));
									}
									car.setTexture(carSolvedRegion);
									car.addAction(Actions.sequence(Actions.alpha(1f),Actions.scaleTo(1.05f, 1.05f,0.5f),Actions.scaleTo(1f, 1f,0.5f)));
									carvoice.play(VOLUME);
									ovazii.play(VOLUME);
								}
								// Returning skips the return-to-start move, the reset to normal
								// size and the clamping that a failed drop gets below.
								return;
							}
						}
					}

					// A drop on open space leaves the part where it was released; only a drop on a
					// wrong outline sends it back over 0.5 seconds.
					if (overForce) {
						carPart.addAction(Actions.moveTo(carPart.originalX-carPart.offsetX,carPart.originalY-carPart.offsetY,0.5f));
					}
					carPart.addAction(Actions.scaleTo(1f, 1f));

					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 90) {
						carPart.setY(90);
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
		comm.setTexture(carr.getAssetManager().get("menu/comm.jpg",Texture.class));
		comm.setSize(1280,80);
		comm.setPosition(0,0);
		comm.addAction(Actions.alpha(1f)); 
		mainStage.addActor(comm); 
		
	  
		// adsController is called with true here and nowhere else on this screen.
		carr.adsController.showAds(true);
		
		
		backb = carr.getAssetManager().get("menu/back.png",Texture.class);
		backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80,80);  
     	back.setPosition(1110, 630);
		back.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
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
		
		
		backb4 = carr.getAssetManager().get("menu/nextround.png",Texture.class);
		backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80,80);  
     	next.setPosition(1190, 630);
     	
		next.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
				// Changes screen only when the button reports checked; a touch that ends while
				// unchecked only plays the click from touchDown.
				if( next.isChecked()) {
					
					carvoice.stop();
					ovazii.stop();
					
					carr.setScreen(new CowCar(carr));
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
		// Uses the same world size as the stage's FitViewport.
		camera.setToOrtho(false, h * viewWidth / viewHeight, h);

		spawnTimer = 0f;
		spawnInterval = 0.7f; 
	}

 
	@Override
	public void update(float delta) {
		camera.update();
		
		if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)){

			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr)); 
		}
		
		// The timer runs only after the puzzle is solved, so balloons start 0.7 seconds after the
		// last part snaps.
		if (flaglist.size() == carNameList.length) spawnTimer += delta;
		// once the puzzle is solved, keep spawning balloons up to a limit
		if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
			if (spawnTimer > spawnInterval){ 
				// Subtracting the interval keeps the rest of the time: at a 0.016 second frame a
				// balloon appears about every 44 frames, and at most one appears per frame even
				// after a long frame.
				spawnTimer -= spawnInterval;
				final BaloonFly balloon = new BaloonFly(carr);
				balloon.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Tapping removes the balloon from the stage but not from baloonlist, so
						// the cap of 41 counts every balloon spawned.
						balloon.remove();
						drop.play(VOLUME);
						return true;
					}
				});          
				baloonlist.add(balloon);
				mainStage.addActor(balloon); 
			}

			// Iterates over a copy of the actor array because remove() changes the stage's list;
			// any actor whose x is past w or y is past h is removed, not only balloons.
			for ( Actor actor1 : mainStage.getActors().toArray(Actor.class) ) {
				if( actor1.getX() > w   || actor1.getY() > h  )  {
					actor1.remove();
				}

			}
		}
	}
	@Override
	public void dispose () {
		// The parts in flaglist are the same objects as in carPartList, so destroy runs on snapped
		// parts from both loops.
		background.destroy();
		back.remove();
		for (CarActor actor:  carPartList ) {
			actor.destroy();
		}
		carPartList.clear();
		for (CarForce forc: shadowList) {
			forc.destroy();
		}
		shadowList.clear();
		for (CarActor flag : flaglist) {
			flag.destroy();
		}
		flaglist.clear();

		// Only the atlas is unloaded here; the background and the shared sounds and menu textures
		// stay loaded.
		carr.getAssetManager().unload("26slide/cementmixer.atlas");

		baloonlist.clear();		
		mainStage.dispose();

	}
}
