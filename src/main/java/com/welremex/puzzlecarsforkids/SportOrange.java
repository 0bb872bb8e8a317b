/*
 * A drag-and-drop car puzzle screen: eight small parts scattered around the screen must be dropped
 * onto eight invisible target spots placed over a car image drawn at 0.8 alpha. show() loads the
 * atlas and builds every actor, and gives each part its own touch listener that snaps it onto its
 * matching target or sends it back. flaglist is the state shared between those listeners and
 * update(): listeners add each placed part, and once it holds all eight, the car image is swapped
 * for the solved one and update() starts spawning tappable balloons on a timer. dispose() destroys
 * the actors and unloads the atlas that show() loaded.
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

public class SportOrange extends BaseScreen {

	private final CarPuzzleBaby carr;
	/**
	 * Shared volume for every sound this screen plays.
	 */
	float VOLUME = 0.7f;
	private TextureRegion backgroundTexture, carTexture, carSolvedTexture,
	partRegion,shadowRegion;
	private TextureAtlas atlas;
	private Texture backTexture, nextTexture;
	private Array baloonlist;
	private float spawnTimer, spawnInterval;
	private GeneralActor background, car,comm;
	private ImageButton back, next;
	/**
	 * Set during touchUp: true when the released part overlaps at least one target, whether or not
	 * it is the right one.
	 */
	boolean overForce;
	private ArrayList<CarActor> carPartList, flaglist;
	private ArrayList<CarForce> shadowList;
	private CarForce shadow;
	private String[] carNameList;
	private OrthographicCamera camera;
	private Sound click, ovazii, whoosh, carvoice, drop;
	/**
	 * Used as the loop counter when building parts; the listeners capture the final local carPart,
	 * not this field.
	 */
	int index;
	public SportOrange(CarPuzzleBaby carr) {
		super(carr);
		this.carr = carr;
		create();
	}

	@Override
	public void show() {
		carr.getAssetManager()
				.load("50slide/sportorange.atlas",
						TextureAtlas.class);
		// Blocks until the atlas is loaded, so the get() of the same path below can return it.
		carr.getAssetManager().finishLoading();

		// Stage height is h and width follows the viewWidth:viewHeight ratio, so the layout keeps
		// that aspect on any screen.
		mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		Gdx.input.setCatchKey(Keys.BACK, true);
		click = carr.getAssetManager().get("sounds/click.ogg");
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");
		background = new GeneralActor();
		backgroundTexture = new TextureRegion(carr.getAssetManager().get(
				"background/backgr1.jpg", Texture.class));
		backgroundTexture.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		background.setTexture(backgroundTexture);
		background.setSize(1280f, 640f);
		// Raised by 80 so the background starts just above the 80-pixel bar placed at y 0 further
		// down.
		background.setPosition(0, 80f);
		mainStage.addActor(background);

		atlas = carr.getAssetManager().get(
				"50slide/sportorange.atlas");
		car = new GeneralActor();
		carTexture = atlas.findRegion("sportorange0");
		carSolvedTexture = atlas.findRegion("sportorange1");
		carTexture.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		carSolvedTexture.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		car.setTexture(carTexture);
		car.setSize(car.getWidth(), car.getHeight());
		// Centres the car horizontally; for example, with w 1280 and a car 600 wide, x is 340.
		car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 4.5f);
		car.addAction(Actions.alpha(0.8f));
		mainStage.addActor(car);

		String[] shadowNames = { "oran1",
				"oran2", "oran3", "oran4", "oran5", "oran6","oran7","oran8" };
		shadowList = new ArrayList<CarForce>();

		for (int i = 0; i < 8; i++) {
			shadow = new CarForce(shadowNames[i]);
			shadowRegion = atlas.findRegion(shadowNames[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear,
					TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());

			// Targets start fully transparent: they only serve as overlap areas and snap
			// positions, and are never shown.
			shadow.addAction(Actions.alpha(0.0f));
			shadowList.add(shadow);
			mainStage.addActor(shadow);

			// Shadow i is the target for part i, because shadowNames and carNameList list the same
			// names in the same order.
			if (i == 0) {
				shadow.setPosition(270,173);
			}
			if (i == 1) {
				shadow.setPosition(421,173);
			}
			if (i == 2) {
				shadow.setPosition(502,409);
			}
			if (i == 3) {
				shadow.setPosition(610,176);
			}
			if (i == 4) {
				shadow.setPosition(611,316);
			}
			if (i == 5) {
				shadow.setPosition(853,173);
			}
			if (i == 6) {
				shadow.setPosition(784,408);
			}
			if (i == 7) {
				shadow.setPosition(441,336);
			}

		}

		carNameList = new String[] { "oran1",
				"oran2", "oran3", "oran4", "oran5", "oran6", "oran7", "oran8" };
		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();
		for (index = 0; index < carNameList.length; index++) {
			final CarActor carPart = new CarActor(carNameList[index]);
			partRegion = atlas.findRegion(carNameList[index]);
			partRegion.getTexture().setFilter(TextureFilter.Linear,
					TextureFilter.Linear);
			carPart.setTexture(partRegion);
			// Parts start at two thirds of their region size, e.g. 150 becomes 100; the scale
			// actions later enlarge them while held.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
			carPart.setOriginCenter();

			if (index == 0) {
				carPart.setPosition(1064,91);
			}
			if (index == 1) {
				carPart.setPosition(31,444);
			}
			if (index == 2) {
				carPart.setPosition(429,600);
			}
			if (index == 3) {
				carPart.setPosition(850,543);
			}
			if (index == 4) {
				carPart.setPosition(631,119);
			}
			if (index == 5) {
				carPart.setPosition(58,89);
			}
			if (index == 6) {
				carPart.setPosition(49,273);
			}
			if (index == 7) {
				carPart.setPosition(282,114);
			}

			carPartList.add(carPart);

			carPart.setRectangleBoundary();

			carPart.addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {

					// Returning false means this listener does not take the touch, so a part that
					// is already placed gets no drag or release events.
					if (!carPart.dragable)
						return false;
					click.play(VOLUME);

					// offsetX/Y is where the finger grabbed the part in its own coordinates;
					// originalX minus offsetX is roughly where the part sat when grabbed, which is
					// where a wrong drop sends it back.
					carPart.offsetY = y;
					carPart.offsetX = x;
					carPart.originalX = event.getStageX();
					carPart.originalY = event.getStageY();

					// Make sure the drag'n'drop box is not out of screen

					if (carPart.getX() < 0)
						carPart.setX(0);
					if (carPart.getX() + carPart.getWidth() > w)
						carPart.setX(w - carPart.getWidth());
					// The bottom limit is 110 rather than 0 so parts stay above the 80-pixel bar
					// at the bottom.
					if (carPart.getY() < 110f)
						carPart.setY(110f);
					if (carPart.getY() + carPart.getHeight() > h)
						carPart.setY(h - carPart.getHeight());

					return true;

				}

				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					if (!carPart.dragable)
						return;
					// Moving by the difference between the touch point and the grab offset keeps
					// the same point of the part under the finger.
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();

					// Again make sure it is not out of screen
					if (carPart.getX() < 0)
						carPart.setX(0);
					if (carPart.getX() + carPart.getWidth() > w)
						carPart.setX(w - carPart.getWidth());
					if (carPart.getY() < 110)
						carPart.setY(110);
					if (carPart.getY() + carPart.getHeight() > h)
						carPart.setY(h - carPart.getHeight());

				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					overForce = false;
					for (CarForce carForce : shadowList) {
						// Only the first overlapping target that matches the part counts; a wrong
						// target only sets overForce and the search goes on.
						if (carPart.overlaps(carForce, false)) {
							overForce = true;

							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

							if (carPart.getPartIndex() == carForce
									.getForceIndex()) {

								// Lines up the two origin points, which are the centres because
								// both actors called setOriginCenter; e.g. target x 270 with
								// origin x 60 and part origin x 50 gives destX 280.
								float destX = carForce.getOriginX()
										- carPart.getOriginX() + carForce.getX();
								float destY = carForce.getOriginY()
										- carPart.getOriginY() + carForce.getY();

								// Locks the part so later touches on it are ignored.
								carPart.dragable = false;
								whoosh.play(VOLUME);
								carPart.addAction(Actions
										.moveTo(destX, destY, 0.3f));
								carForce.addPart(carPart);
								flaglist.add(carPart);

								// Fixed z-indexes are set again on every successful drop so each
								// part draws just above its own target, with pair 0 given the
								// highest values.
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
								// When every spot is filled the puzzle is solved
								if (flaglist.size() == carNameList.length) {
									// Fades out all parts and targets so only the solved car image
									// stays visible.
									for (CarActor flag1 : carPartList) {

										flag1.addAction(Actions.alpha(0.0f));
									}

									for (CarForce flag2 : shadowList) {

										flag2.addAction(Actions.alpha(0.0f));
									}
									car.setTexture(carSolvedTexture);
									// Brings the car to full opacity, then grows it by 5 percent
									// and back over one second.
									car.addAction(Actions.sequence(Actions.alpha(1.0f),
											Actions.scaleTo(1.05f, 1.05f, 0.5f),
											Actions.scaleTo(1f, 1f, 0.5f)));
									carvoice.play(VOLUME);
									ovazii.play(VOLUME);
								}
								// Returning here skips the send-back and scale reset below, so the
								// snapped part keeps its 1.5 scale.
								return;
							}
						}

					}

					// Only a drop on a wrong target sends the part back over half a second; a drop
					// on empty space leaves it where it was released.
					if (overForce) {
						carPart.addAction(Actions.moveTo(carPart.originalX
								- carPart.offsetX, carPart.originalY
								- carPart.offsetY, 0.5f));
					}
					// Any part that did not snap returns to normal size.
					carPart.addAction(Actions.scaleTo(1f, 1f));

					// Again make sure it is not out of screen
					if (carPart.getX() < 0)
						carPart.setX(0);
					if (carPart.getX() + carPart.getWidth() > w)
						carPart.setX(w - carPart.getWidth());
					if (carPart.getY() < 110f)
						carPart.setY(110f);
					if (carPart.getY() + carPart.getHeight() > h)
						carPart.setY(h - carPart.getHeight());
				}

			});
			mainStage.addActor(carPart);
		}
		
		// Records every balloon spawned; entries are never removed before dispose, so its size
		// counts spawns, not balloons on screen.
		baloonlist = new Array();

		comm = new GeneralActor();
		comm.setTexture(carr.getAssetManager()
				.get("menu/comm.jpg", Texture.class));
		// Bottom bar across the full 1280 width, 80 high.
		comm.setSize(1280, 80);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1f));
		mainStage.addActor(comm);
		carr.adsController.showAds(true);
		backTexture = carr.getAssetManager().get("menu/back.png", Texture.class);
		backTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable(new TextureRegion(
				backTexture)));
		back.setSize(80, 80);
		// Back and next sit side by side in the top-right corner.
		back.setPosition(1110, 630);
		back.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click.play(VOLUME);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Stops the win sounds so they don't keep playing on the menu screen.
				carvoice.stop();
				ovazii.stop();
				carr.setScreen(new CarBabyPuzzleMenu(carr));

			}

		});
		mainStage.addActor(back);

		nextTexture = carr.getAssetManager().get("menu/nextround.png", Texture.class);
		nextTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next = new ImageButton(new TextureRegionDrawable(new TextureRegion(
				nextTexture)));
		next.setSize(80, 80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				click.play(VOLUME);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (next.isChecked()) {
					carvoice.stop();
					ovazii.stop();
					carr.setScreen(new StripedGreen(carr));
				}
			}

		});
		mainStage.addActor(next);
		camera = new OrthographicCamera();
		camera.setToOrtho(false, h * viewWidth / viewHeight, h);
		spawnTimer = 0;
		// After the puzzle is solved, one balloon appears every 0.7 seconds.
		spawnInterval = 0.7f;

	}

	@Override
	public void update(float delta) {
		camera.update();
		// Catches the Android back key, which show() told the input system to catch instead of
		// letting the system handle it.
		if (Gdx.input.isKeyJustPressed(Keys.BACK)){
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}
		
		// The timer only runs once the puzzle is solved, so balloons spawn one per spawnInterval.
		if (flaglist.size() == carNameList.length)
			spawnTimer = spawnTimer + delta;

		// Because baloonlist only grows, at most 41 balloons ever spawn, about 29 seconds of
		// spawning at 0.7 seconds each.
		if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
			if (spawnTimer > spawnInterval) {
				// Subtracting rather than zeroing keeps the leftover time; e.g. a timer of 0.75
				// leaves 0.05 toward the next balloon.
				spawnTimer = spawnTimer - spawnInterval;
				final BaloonFly b = new BaloonFly(carr);
				b.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						b.remove();
						drop.play(VOLUME);
						return true;
					}

				});
				baloonlist.add(b);
				mainStage.addActor(b);
			}

			// Remove the old ones
			for (Actor d : mainStage.getActors().toArray()) {

				if (d.getX() > w || d.getY() > h) {
					d.remove();
				}
			}

		}

	}



	@Override
	public void dispose() {
		background.destroy();
		back.remove();

		for (CarActor carPart1 : carPartList) {
			carPart1.destroy();
		}
		carPartList.clear();
		for (CarForce shadow1 : shadowList) {
			shadow1.destroy();
		}
		shadowList.clear();

		for (CarActor flag : flaglist) {
			flag.destroy();
		}
		flaglist.clear();

		// Releases the atlas that show() loaded, so entering the screen again loads it afresh.
		carr.getAssetManager().unload("50slide/sportorange.atlas");
		baloonlist.clear();
		mainStage.dispose();

	}
}
