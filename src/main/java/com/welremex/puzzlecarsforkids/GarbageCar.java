/*
 * Builds a drag-and-drop car puzzle screen. It shows a faint car picture in the centre, nine
 * invisible target outlines at fixed spots, and nine matching pieces at two-thirds size scattered
 * around it. show() loads the atlas and sounds, creates every actor on a new stage and wires the
 * touch listeners. When a piece is released on the target whose force index equals its part index,
 * it snaps into place and is recorded in flaglist. Once all nine are recorded, the finished car
 * appears and update() starts spawning tappable balloons. The back and next buttons, and the
 * device back key, stop the two long sounds and switch screens.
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

public class GarbageCar extends BaseScreen {
	private TextureAtlas atlas;
	private Array baloonlist;
	private GeneralActor car;
	private CarForce carShadow;
	private Sound carvoice, click;
	private GeneralActor comm;
	private Sound drop;
	private ArrayList<CarActor> flaglist;
	private GeneralActor background;
	private Texture backTexture, nextTexture;
	private ArrayList<CarForce> shadowList;
	private Sound whoosh;
	private Sound ovazii;
	private TextureRegion backgroundRegion;
	private TextureRegion carRegion, carDoneRegion;
	private TextureRegion shadowRegion;
	private TextureRegion carPartRegion;
	private OrthographicCamera camera;
	/**
	 * Counter for the piece loop in show(); each listener captures its own final carPart, so none
	 * of them depends on this value.
	 */
	int i;
	private ImageButton back, next;
	float VOLUME = 0.7f;
	private ArrayList<CarActor> carPartList;
	private String[] carNameList;
	private final CarPuzzleBaby carr;
	/**
	 * spawnTimer collects frame time only after the puzzle is finished; a balloon spawns each time
	 * it passes spawnInterval.
	 */
	private float spawnInterval;
	private float spawnTimer;
	/**
	 * Set on each release: true when the released piece overlapped any target, matching or not.
	 */
	boolean overForce ;

	public GarbageCar(CarPuzzleBaby carr) {
		super(carr);
		this.carr = carr;
		create();
	}

	@Override
	public void show() {
		carr.getAssetManager()
				.load("18slide/garbagecar.atlas", TextureAtlas.class);
		// finishLoading blocks until the queued atlas is ready, so the get calls further down find
		// it loaded.
		carr.getAssetManager().finishLoading();
		// The stage is h tall and keeps the viewWidth:viewHeight aspect, so its width is h *
		// viewWidth / viewHeight.
		mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);

		 // The back key is caught here and handled in update(), so it returns to the menu instead
		 // of going to the system.
		 Gdx.input.setCatchKey(Input.Keys.BACK, true);

		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		click = carr.getAssetManager().get("sounds/click.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");

		background = new GeneralActor();
		backgroundRegion = new TextureRegion(
				(Texture) carr.getAssetManager().get(
						"background/backgr1.jpg"));
		backgroundRegion
				.getTexture()
				.setFilter(
						Texture.TextureFilter.Linear
								, Texture.TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		// The background fills y 80 to 720, above the 80-pixel bar added later at y 0.
		background.setSize(1280, 640);
		background.setPosition(0, 80);
		mainStage.addActor(background);
		atlas = carr.getAssetManager().get("18slide/garbagecar.atlas");

		car = new GeneralActor();
		carRegion = atlas.findRegion("garbage0");
        carDoneRegion = atlas.findRegion("garbage1");
		carRegion
				.getTexture()
				.setFilter(
						Texture.TextureFilter.Linear,
						Texture.TextureFilter.Linear);
        carDoneRegion
                .getTexture()
                .setFilter(
                        Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear);
		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight());
		// Centres the car using the screen size w and h; its 0.8 alpha leaves it as a faint guide
		// until it turns fully opaque at completion.
		car.setPosition(w / 2f - car.getWidth() / 2, h / 2f - car.getHeight() / 2);
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);

		final String[] shadowNameList = { "gacar1", "gacar2", "gacar3",
				"gacar4", "gacar5", "gacar6", "gacar7", "gacar8", "gacar9"};

		shadowList = new ArrayList<CarForce>();

		// Targets use the same region names as the pieces but keep full size. setTexture sets the
		// size first, so setOriginCenter and setRectangleBoundary work from real dimensions.
		for (int i = 0; i < 9; ++i) {
			carShadow = new CarForce(shadowNameList[i]);
			shadowRegion = atlas.findRegion(shadowNameList[i]);
			shadowRegion
					.getTexture()
					.setFilter(
							Texture.TextureFilter.Linear,
							Texture.TextureFilter.Linear);
			carShadow.setTexture(shadowRegion);
			carShadow.setOriginCenter();
			carShadow.setRectangleBoundary();
			carShadow.setSize(carShadow.getWidth(), carShadow.getHeight());
			// Targets are fully transparent; only their boundary polygons matter, for the overlap
			// tests in touchUp.
			carShadow.addAction(Actions.alpha(0));
			shadowList.add(carShadow);
			mainStage.addActor(carShadow);
			if (i == 0) {
				carShadow.setPosition(237,160);
			}
			if (i == 1) {
				carShadow.setPosition(468,165);
			}
			if (i == 2) {
				carShadow.setPosition(237,412);
			}
			if (i == 3) {
				carShadow.setPosition(544,411);
			}
			if (i == 4) {
				carShadow.setPosition(866,220);
			}
			if (i == 5) {
				carShadow.setPosition(607,219);
			}
			if (i == 6) {
				carShadow.setPosition(773,412);
			}
			if (i == 7) {
				carShadow.setPosition(263,316);
			}
			if (i == 8) {
				carShadow.setPosition(804,166);
			}

		}

		carNameList = new String[]{
						"gacar1",
						"gacar2",
						"gacar3",
						"gacar4",
						"gacar5",
						"gacar6",
						"gacar7",
						"gacar8",
						"gacar9"};

		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<>();

		for (i = 0; i < carNameList.length; ++i) {
			final CarActor carPart = new CarActor(carNameList[i]);
			carPartRegion = atlas.findRegion(carNameList[i]);
			carPartRegion
					.getTexture()
					.setFilter(
							Texture.TextureFilter.Linear,
							Texture.TextureFilter.Linear);
			carPart.setTexture(carPartRegion);
			// Shrinks each piece to two-thirds, for example a 150-pixel-wide region becomes 100
			// wide. This happens before setOriginCenter and setRectangleBoundary so the origin and
			// collision box use the reduced size.
			carPart.setWidth(carPart.getWidth()/1.5f);
			carPart.setHeight(carPart.getHeight()/1.5f);
			carPart.setOriginCenter();
			if (i == 0) {
				carPart.setPosition(30,170);
			}
			if (i == 1) {
				carPart.setPosition(60,470);
			}
			if (i == 2) {
				carPart.setPosition(480,600);
			}
			if (i == 3) {
				carPart.setPosition(100,110);
			}
			if (i == 4) {
				carPart.setPosition(1080,220);
			}
			if (i == 5) {
				carPart.setPosition(600,90);
			}
			if (i == 6) {
				carPart.setPosition(935,110);
			}
			if (i == 7) {
				carPart.setPosition(260,580);
			}
			if (i == 8) {
				carPart.setPosition(830,580);
			}

			carPartList.add(carPart);
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {
				public boolean touchDown(InputEvent event, float x, float y,
										 int pointer, int button) {
					// Placed pieces are no longer draggable. Returning false here means this
					// listener receives no drag or release events for that touch.
					if (!carPart.dragable) {
						return false;
					}
					click
							.play(VOLUME);
					// offset is the touch point inside the piece; original is the same point in
					// stage coordinates. Stage minus local gives the piece position at press time,
					// for example (130,200) minus (30,40) returns it to (100,160).
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();
					// Keeps the piece within 0..w horizontally and 100..h vertically, so it stays
					// above the bottom bar.
					if (carPart.getX() < 0) { // if part go out of bounds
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

				// move dragable part to finger
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					if (!carPart.dragable) {
						return;
					}
					// Moves by the difference between the current local touch point and the grab
					// point, keeping the same spot of the piece under the finger.
					carPart.moveBy(x - carPart.offsetX, y
							- carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f)); // zoom
																			// when
																			// dragged
					carPart.toFront(); // bring the dragged part to the top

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

				// when finger is lifted, check if we are dropping the part on
				// the correct shadow
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					// Reset before scanning, so a stale value from an earlier release cannot
					// trigger the snap-back.
					overForce = false;
					for (CarForce shadow : shadowList) { // loop thru all shadows
						// The test only detects overlap (resolve false) and counts it only when
						// the penetration depth exceeds 0.5.
						if ((carPart.overlaps(shadow, false))) {
							overForce = true;
							carPart.toFront();
							carPart.addAction(Actions
												.scaleTo(1.5f, 1.5f));
							if (carPart.getPartIndex() == shadow
									.getForceIndex()) { // if overlapping
																// correct
																// shadow

								final float targetX = shadow.getOriginX()
										- carPart.getOriginX()
										+ shadow.getX();
								final float targetY = shadow.getOriginY()
										- carPart.getOriginY()
										+ shadow.getY();
								carPart.dragable = false;
								whoosh
										.play(VOLUME);
								carPart.addAction(Actions.moveTo(targetX,
										targetY, 0.3f));
								shadow.addPart(carPart);
								flaglist.add(carPart);
								// After every placement, the same fixed z-order is reapplied with
								// each piece just above its own target; pair 0 gets the highest
								// values.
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

								// if every part is placed, the puzzle is complete
								if (flaglist.size() == carNameList.length) {

									for (CarActor part : carPartList) {
											part.addAction(Actions.alpha(0));
									}
									for (CarForce s : shadowList) {
										s.addAction(Actions.alpha(0));
									}
									car.setTexture(carDoneRegion);

									car.addAction(Actions.sequence(Actions.alpha(1f),
											Actions.scaleTo(1.05f, 1.05f, 0.5f),
											Actions.scaleTo(1, 1, 0.5f)));

									carvoice
											.play(VOLUME);
									ovazii
											.play();

								}
								// Returning here skips the snap-back and the later reset to scale
								// 1, so a placed piece stays at 1.5.
								return;
							}
						}
					}

					// dropped on a wrong shadow: move the part back
					if (overForce) {
						carPart.addAction(Actions.moveTo(carPart.originalX-carPart.offsetX,
								carPart.originalY-carPart.offsetY, 0.5f));
					}
					carPart.addAction(Actions
							.scaleTo(1f, 1f));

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
		comm.setTexture((Texture) carr.getAssetManager().get(
				"menu/comm.jpg"));
		// An 80-pixel-high bar across the bottom; the lower drag limit of 100 keeps pieces above
		// it.
		comm.setSize(1280, 80);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1));
		mainStage.addActor(comm);
		carr.adsController.showAds(true);
		backTexture = (Texture) carr.getAssetManager().get("menu/back.png");
		backTexture
				.setFilter(
						Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(
				new TextureRegion(backTexture)));
		back.setSize(80, 80);
		back.setPosition(1110, 630);
		back.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click
						.play(VOLUME);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				carvoice
						.stop();
				ovazii
						.stop();

				carr.setScreen(new CarBabyPuzzleMenu(carr));
			}
		});
		mainStage.addActor(back);

		nextTexture = (Texture) carr.getAssetManager().get(
				"menu/nextround.png");
		nextTexture
				.setFilter(
						Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(
				new TextureRegion(nextTexture)));
		next.setSize(80, 80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click
						.play(VOLUME);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Switches to the next screen only if the button reports checked when the finger
				// lifts; otherwise the release does nothing beyond the click sound from touchDown.
				if (next.isChecked()) {

					carvoice
							.stop();
					ovazii
							.stop();
					carr.setScreen(new GreenMoto(carr));
				}
			}
		});
		mainStage.addActor(next);

		camera = new OrthographicCamera();
		// Same width and height as the stage viewport, with y pointing up.
		camera.setToOrtho(false, h * viewWidth / viewHeight, h);

		spawnTimer =0;
		spawnInterval = 0.7f;


	}

	@Override
	public void update(float delta) {

		camera.update();

		// True only on the frame the key goes down, so one press causes one screen change.
		if (Gdx.input
				.isKeyJustPressed(Input.Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();

			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}

		if (flaglist.size() == carNameList.length) spawnTimer += delta;

		if ((flaglist.size() == carNameList.length) && (baloonlist.size<41)) {


			// Subtracting keeps the remainder. For example, a timer of 0.75 against an interval of
			// 0.7 leaves 0.05 toward the next balloon.
			if (spawnTimer > spawnInterval) {
				spawnTimer -= spawnInterval;
				final BaloonFly balloon = new BaloonFly(carr);
				balloon.addListener(new InputListener() {
					public boolean touchDown(InputEvent event, float x,
                                             float y, int pointer, int button) {
						// The tapped balloon leaves the stage but stays in baloonlist, so the 41
						// limit counts every balloon ever spawned.
						balloon.remove();
						drop.play(VOLUME);

						return true;
					}
				});
				baloonlist.add(balloon);
				mainStage.addActor(balloon);
			}

			// Loops over a copy of the stage's actors, so removing an actor does not disturb the
			// loop. Any actor whose position passes the right or top edge of the screen is
			// removed.
			for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
				if ((actor.getX() > w) || (actor.getY() > h)) {
					actor.remove();
				}
			}
		}
	}

	@Override
	public void dispose() {

		// Pieces in flaglist are the same objects as in carPartList, so they go through destroy
		// from both loops.
		background.destroy();
		back.remove();
		for (CarActor carActor : carPartList) {
			carActor.destroy();
		}
		carPartList.clear();
		for (CarForce carForce : shadowList) {
			carForce.destroy();
		}
		shadowList.clear();
		for (CarActor carActorFlag : flaglist) {
			carActorFlag.destroy();
		}
		flaglist.clear();
		// Only the atlas loaded by this screen is unloaded; the shared sounds and menu textures
		// stay in the asset manager.
		carr.getAssetManager().unload("18slide/garbagecar.atlas");
		baloonlist.clear();
		mainStage.dispose();


	}
	}
