/*
 * Runs one puzzle screen in which a child drags ten loose parts onto invisible outlines laid over
 * a partly transparent picture. show builds the scene: the background, the picture, ten shadow
 * targets, ten draggable parts each with its own touch listener, the bottom strip, and the back
 * and next buttons. A dropped part snaps only onto the shadow whose force index equals its part
 * index. Each snapped part goes into flaglist, and when that list holds all ten, the parts and
 * shadows vanish and the finished picture appears. After that, update spawns balloons on a timer
 * and removes actors that leave the screen, and dispose destroys the actors and unloads the atlas.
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

public class Avtovoz extends BaseScreen {
	private final CarPuzzleBaby carr;

	/**
	 * Draggable parts in creation order; index i here is paired with index i in shadowList by the
	 * z-order block in touchUp.
	 */
	private ArrayList<CarActor> carPartList;
	private ArrayList<CarForce> shadowList;
	/**
	 * Parts already snapped into place; when its size reaches carNameList.length the puzzle counts
	 * as complete, both in touchUp and in update.
	 */
	private ArrayList<CarActor> flaglist;
	/**
	 * Every balloon ever spawned; entries are never removed when a balloon is popped or leaves the
	 * screen, so its size counts spawns and caps them.
	 */
	private Array baloonlist;
	
	private GeneralActor background;
	private GeneralActor car;
	private CarForce shadow;
	private GeneralActor comm;
	
	int partIndex;
	private TextureAtlas atlas;
	private TextureRegion backgroundRegion, carRegion, carFinishedRegion, partRegion, shadowRegion;
	private String[] carNameList;
	private OrthographicCamera camera;
	/**
	 * Seconds accumulated toward the next balloon; it is reset to zero on completion, so the first
	 * balloon comes spawnInterval seconds later.
	 */
	private float spawnTimer;
	private float spawnInterval;
	/**
	 * Set during touchUp when the dropped part overlaps any shadow; only then is a part with no
	 * matching shadow sent back.
	 */
	boolean overForce;
	private ImageButton next;
	private ImageButton back;
	private Texture backb, backb4;
	private Sound  click,  ovazii, carvoice, drop, whoosh;
	float VOLUME=0.7f;


	public Avtovoz(CarPuzzleBaby carPuzzleBaby) {
		super(carPuzzleBaby);
		this.carr = carPuzzleBaby;
		create();
	}

	/**
	 * Builds the whole scene each time the screen is shown. The atlas is loaded synchronously
	 * first because every region below is looked up from it, while the sounds and the other
	 * textures are fetched with get and must already be loaded.
	 */
	@Override
	public void show() {

		carr.getAssetManager().load("52slide/avtovoz.atlas", TextureAtlas.class);
		carr.getAssetManager().finishLoading();

		// The stage is h high and keeps the viewWidth:viewHeight aspect ratio; all hard-coded
		// positions below assume this coordinate space.
		mainStage = new Stage(new FitViewport(h*viewWidth /viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		// Catching the back key stops it from leaving the app, so update can handle it instead.
		Gdx.input.setCatchKey(Keys.BACK, true);

		click = (Sound)carr.getAssetManager().get("sounds/click.ogg");
		ovazii = (Sound)carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = (Sound)carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = (Sound)carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = (Sound)carr.getAssetManager().get("sounds/balloon.ogg");

		background = new GeneralActor();
		backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		background.setSize(1280f, 640f);
		background.setPosition(0f, 80f);
		mainStage.addActor(background);

		atlas = carr.getAssetManager().get("52slide/avtovoz.atlas");
		car = new GeneralActor();

		carRegion = atlas.findRegion("avtovoz0");
		carFinishedRegion = atlas.findRegion("avtovoz1");

		carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carFinishedRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight());
		car.setPosition(w / 2f - car.getWidth() / 2f, h / 4f);
		// The unfinished picture stays slightly transparent; it becomes fully opaque only on
		// completion.
		car.addAction(Actions.alpha(0.8f));

		mainStage.addActor(car);

		String[] shadowNames =  {"avto1", "avto2", "avto3", "avto4", "avto5", "avto6","avto7", "avto8", "avto9", "avto10"};

		shadowList = new ArrayList<CarForce>();

		// Each shadow is invisible (alpha 0) but still takes part in overlap tests; its fixed
		// position marks where the matching part belongs.
		for (int i = 0; i < 10; i++) {
			shadow = new CarForce(shadowNames[i]);

			shadowRegion = atlas.findRegion(shadowNames[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);

			if (i == 0) {
				shadow.setPosition(235f, 179f);
			}
			if (i == 1) {
				shadow.setPosition(235f, 324f);
			}
			if (i == 2) {
				shadow.setPosition(339f, 179f);
			}
			if (i == 3) {
				shadow.setPosition(418f, 325f);
			}
			if (i == 4) {
				shadow.setPosition(493f, 181f);
			}
			if (i == 5) {
				shadow.setPosition(672f, 305f);
			}
			if (i == 6) {
				shadow.setPosition(671f, 208f);
			}
			if (i == 7) {
				shadow.setPosition(830f, 305f);
			}
			if (i == 8) {
				shadow.setPosition(850f, 199f);
			}
			if (i == 9) {
				shadow.setPosition(832f, 178f);
			}
		}

		carNameList = new String[] { "avto1", "avto2", "avto3", "avto4", "avto5", "avto6","avto7", "avto8", "avto9", "avto10"};

		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();

		partIndex = 0;
		// Each part gets its own listener that captures the final local carPart, so the three
		// handlers always act on the part that was touched.
		while (partIndex < carNameList.length) {

			final CarActor carPart = new CarActor(carNameList[partIndex]);

			partRegion = atlas.findRegion(carNameList[partIndex]);
			partRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(partRegion);
			carPart.setWidth(carPart.getWidth());
			carPart.setHeight(carPart.getHeight());
			carPart.setOriginCenter();

			if (partIndex == 0) {
				carPart.setPosition(42f, 288f);
			}
			if (partIndex == 1) {
				carPart.setPosition(650f, 116f);
			}
			if (partIndex == 2) {
				carPart.setPosition(47f, 88f);
			}
			if (partIndex == 3) {
				carPart.setPosition(548f, 577f);
			}
			if (partIndex == 4) {
				carPart.setPosition(1070f, 69f);
			}
			if (partIndex == 5) {
				carPart.setPosition(338f, 86f);
			}
			if (partIndex == 6) {
				carPart.setPosition(70f, 573f);
			}
			if (partIndex == 7) {
				carPart.setPosition(1080f, 290f);
			}
			if (partIndex == 8) {
				carPart.setPosition(928f, 551f);
			}
			if (partIndex == 9) {
				carPart.setPosition(1100f, 462f);
			} 
			
			carPartList.add(carPart);
			carPart.setRectangleBoundary();

			carPart.addListener(new InputListener() {
				// Starts a drag only while the part is still loose; returning false for a snapped
				// part lets the touch go elsewhere. It stores the touch point both in part-local
				// and in stage coordinates, so touchUp can rebuild the starting position.
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (!carPart.dragable)
						return false;
					click.play(VOLUME);
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();

					// Keeps the part inside the screen width and between y 90 and the top, which
					// holds it above the 80-high strip at the bottom; the same clamp is repeated
					// after drags and drops.
					if (carPart.getX() < 0)
						carPart.setX(0);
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
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					if (!carPart.dragable)
						return;
					// Moving by the difference between the current local touch point and the one
					// stored on touchDown keeps the part under the finger.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					// While held, the part is enlarged to 1.1 and brought to the front so it is
					// drawn over everything it passes.
					carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
					carPart.toFront();

					if (carPart.getX() < 0)
						carPart.setX(0);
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

				// Decides the drop: snap onto the matching shadow, return to the start if only a
				// wrong shadow is overlapped, otherwise stay where dropped.
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					overForce = false;
					for (CarForce shadow : shadowList) {
						
						if (carPart.overlaps(shadow, false)) {
							overForce = true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1f, 1f));

							// Overlap alone is not enough; the part snaps only when its
							// getPartIndex equals the shadow's getForceIndex.
							if (carPart.getPartIndex() == shadow.getForceIndex()) {
								// Aligns the two centres, since both origins were set to the
								// centre. For a shadow at x 235 with origin 50 and a part with
								// origin 40, targetX is 235 + 50 - 40 = 245.
								float targetX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
								float targetY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
								// Clearing dragable turns later touchDown and touchDragged calls
								// into no-ops, so a placed part stays put.
								carPart.dragable = false;
								
								whoosh.play(VOLUME);

								carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
								shadow.addPart(carPart);
								flaglist.add(carPart);

								// Restacks every shadow and its part after each snap, setting each
								// part right after its own shadow so it is drawn over it; because
								// each call moves one actor, the order of the calls matters as
								// much as the numbers.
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
								shadowList.get(9).setZIndex(150);
								carPartList.get(9).setZIndex(155);


								// The tenth snap completes the puzzle. All parts and shadows fade
								// to alpha 0 at once, and the picture switches to the finished
								// region, turns opaque and pulses to 1.05 and back over one
								// second. The balloon timer then restarts.
								if (flaglist.size() == carNameList.length) {

									for (CarActor carPart : carPartList) {

										carPart.addAction(Actions.alpha(0f));
									}
									for (CarForce force : shadowList) {
										force.addAction(Actions.alpha(0f));
									}

									car.setTexture(carFinishedRegion);
									car.addAction(
											Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f),
													Actions.scaleTo(1f, 1f, 0.5f)));

									carvoice.play(VOLUME);
									ovazii.play(VOLUME);
									spawnTimer = 0;
								}

								// Returning here skips the send-back below, so a snapped part
								// never also animates back to its start.
								return;

							} 

						} 
					}

					// originalX minus offsetX is where the part's corner was at touchDown, so this
					// returns it over 0.5 s to the place it was picked up from; a part dropped
					// away from all shadows stays where it fell.
					if (overForce) {
						carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
								carPart.originalY - carPart.offsetY, 0.5f));
					}
					carPart.addAction(Actions.scaleTo(1f, 1f));

					if (carPart.getX() < 0)
						carPart.setX(0);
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
			partIndex++;
		} 


		baloonlist=new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280f, 80f);
        comm.setPosition(0f, 0f);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        
        carr.adsController.showAds(true);

		backb=(Texture)carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
		back.setSize(80f, 80f);
		back.setPosition(1110f, 630f);
		back.addListener(new InputListener() {

			// Stops the two completion sounds before switching screens so they do not keep playing
			// over the menu.
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			  carvoice.stop();
			  ovazii.stop();
			  carr.adsController.showInterstitial();
			  carr.setScreen(new CarBabyPuzzleMenu(carr));
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
              click.play(VOLUME);
				return true;
			}
		});
		mainStage.addActor(back);


		backb4=(Texture)carr.getAssetManager().get("menu/nextround.png");
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
		next.setSize(80f, 80f);
		next.setPosition(1190f, 630f);
		next.addListener(new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The switch to the next screen happens only when the button reports checked at
				// touchUp.
				if (next.isChecked()) {
					carvoice.stop();
				  ovazii.stop();
				  carr.adsController.showInterstitial();
				  carr.setScreen(new IcecreamCar(carr));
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
		camera.setToOrtho(false, h*viewWidth /viewHeight, h);

		spawnTimer = 0;
		spawnInterval = 0.7f;
	}

	/**
	 * Runs every frame: it handles the back key, then after completion spawns balloons and removes
	 * actors that have left the screen.
	 */
	@Override
	public void update(float deltaTime) {
		camera.update();

		
		if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}
		
	    spawnTimer += deltaTime;

	      // Balloons spawn only after all parts are placed, and only until 41 have been created;
	      // at one every 0.7 s that takes about 29 s.
	      if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
		   if (spawnTimer > spawnInterval) {

			// Subtracting instead of zeroing keeps the leftover time: a timer at 0.75 becomes
			// 0.05, so spawns stay 0.7 s apart on average even when frame times vary.
			spawnTimer -= spawnInterval;

			final BaloonFly b = new BaloonFly(carr);
			b.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Tapping pops the balloon: it leaves the stage but stays in baloonlist, so it
					// still counts toward the cap.
					b.remove();
					drop.play(VOLUME);
					return true;
				}
			});

			baloonlist.add(b);
			mainStage.addActor(b);
		  }

		  // Iterates over a copy of the actors because remove changes the stage's list; any actor
		  // past the right or top edge is removed, not only balloons.
		  for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
			if (actor.getX() > w || actor.getY() > h) {
				actor.remove();
			  }
		   }
	    }

	}

	/**
	 * Releases what show created. The actors that draw atlas regions are destroyed before the
	 * atlas is unloaded, and the stage is disposed last.
	 */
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


		carr.getAssetManager().unload("52slide/avtovoz.atlas");

		baloonlist.clear();
		mainStage.dispose();
	}
}
