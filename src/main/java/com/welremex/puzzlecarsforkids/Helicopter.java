/*
 * A drag-and-drop puzzle screen in which a helicopter picture sits faded in the middle with nine
 * invisible target outlines over it, and nine pieces are scattered around the edges. show() loads
 * the assets and builds the stage, the lists, the buttons and the camera, so it must run before
 * update(). Each piece's listener handles its drag. A drop that overlaps the target with the same
 * index snaps the piece into place and records it in flaglist. When all nine are placed, the
 * pieces and targets fade, the finished helicopter pulses, and update() starts spawning balloons
 * that pop when tapped.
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

public class Helicopter extends BaseScreen{
	
	/**
	 * Game object used for the asset manager, screen switching and ads.
	 */
	private final CarPuzzleBaby carr;
	private TextureAtlas atlas;
	private OrthographicCamera camera;
	private GeneralActor car;
	private CarForce shadow;

	/**
	 * Index i holds target "heli(i+1)". The z-index block in touchUp addresses targets by
	 * position, so this order matters.
	 */
	private ArrayList<CarForce> shadowList;
	private GeneralActor comm;
	private GeneralActor background;
	private TextureRegion backgroundRegion;
	private TextureRegion shadowRegion;
	private TextureRegion carRegion, carDoneRegion;
	private String[] carNameList;
	private ArrayList<CarActor> carPartList;
	/**
	 * Volume used for every sound this screen plays.
	 */
	float VOLUME = 0.7f;
	private TextureRegion partRegion;
	/**
	 * A field only because it serves as the loop counter in show(). The listeners compare
	 * getPartIndex() instead of reading it.
	 */
	int partIndex;

	/**
	 * Reset on each release and set true if the dropped piece overlaps any target, matching or
	 * not.
	 */
	boolean overForce;



	/**
	 * Pieces that have snapped. A snapped piece is made non-draggable, so its touchDown returns
	 * false and it cannot be added twice. The size reaching carNameList.length (9) marks the
	 * puzzle solved.
	 */
	private ArrayList<CarActor> flaglist;
	private Sound click, whoosh, carvoice, drop;
	private ImageButton back, next;
	private Texture backb, backb4;


	/**
	 * Nothing in this class removes entries except dispose(), so its size counts every balloon
	 * spawned and caps the total at 41.
	 */
	private Array baloonlist;
	private float spawnTimer;
	private float spawnInterval;
	private Sound ovazii;

	public Helicopter(CarPuzzleBaby gam) {
		super(gam);

		this.carr = gam;
		create();
	}

	@Override
	public void show() {
		// finishLoading() blocks until these three are ready. click, whoosh, balloon and the menu
		// textures are fetched with get() only, so they must already be loaded in the shared
		// manager.
		carr.getAssetManager().load("background/backgr17.jpg", Texture.class);
		carr.getAssetManager().load("sounds/helicoptervoice.ogg", Sound.class);
		carr.getAssetManager().load("21slide/helicopter.atlas", TextureAtlas.class);
		carr.getAssetManager().finishLoading();



		mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		// Keeps the Android back key from leaving the app, so update() can handle it.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		click = carr.getAssetManager().get("sounds/click.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/helicoptervoice.ogg");
		drop=carr.getAssetManager().get("sounds/balloon.ogg");



		//										ФОН ...................................................
		background = new GeneralActor();
		backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr17.jpg"));
		backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background.setTexture(backgroundRegion);
		// The background fills the area above the 80-unit bar that comm covers at the bottom.
		background.setSize(1280, 640);
		background.setPosition(0, 80);
		mainStage.addActor(background);



		atlas = carr.getAssetManager().get("21slide/helicopter.atlas");
		car = new GeneralActor();
		carRegion = atlas.findRegion("helicopter0");
		carDoneRegion = atlas.findRegion("helicopter1");
		carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		car.setTexture(carRegion);
		car.setSize(car.getWidth(), car.getHeight());

		car.setPosition(w/2-car.getWidth()/2, h/2-car.getHeight()/2);
		// The helicopter stays at 0.8 alpha while unsolved. The win sequence raises it to 1.
		car.addAction(Actions.alpha(0.8f));

		mainStage.addActor(car);

		String[] shadowNames={"heli1","heli2", "heli3", "heli4","heli5", "heli6","heli7", "heli8","heli9"};

		shadowList=new ArrayList<CarForce>();



		for(int i=0;i<9; i++) {
			shadow = new CarForce(shadowNames[i]);
			shadowRegion=atlas.findRegion(shadowNames[i]);
			shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(shadowRegion);
			// Targets are drawn at alpha 0 but still take part in overlap tests through their
			// rectangle boundary.
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0));
			shadowList.add(shadow);

			mainStage.addActor(shadow);
			if (i==0)shadow.setPosition(280, 287);
			if (i==1)shadow.setPosition(394, 377);
			if (i==2)shadow.setPosition(394, 190);
			if (i==3)shadow.setPosition(525, 378);
			if (i==4)shadow.setPosition(615, 168);
			if (i==5)shadow.setPosition(640, 379);
			if (i==6)shadow.setPosition(759, 190);
			if (i==7)shadow.setPosition(759, 298);
			if (i==8)shadow.setPosition(773, 379);


		}

		// These are the same names as the targets, so part i and target i share a region name.
		carNameList=new String[]{"heli1","heli2", "heli3", "heli4","heli5", "heli6","heli7", "heli8","heli9"};
		flaglist=new ArrayList<CarActor>();
		carPartList=new ArrayList<CarActor>();



		for(partIndex=0;partIndex<carNameList.length; partIndex++) {

			final CarActor carPart=new CarActor(carNameList[partIndex]);


			partRegion=atlas.findRegion(carNameList[partIndex]);
			partRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(partRegion);



			// Pieces start at two-thirds of their region size. The drag scale of 1.6 shows them
			// slightly larger than full size, and the snap scale of 1.5 brings them back to
			// exactly full size (1/1.5 × 1.5 = 1).
			carPart.setWidth(carPart.getWidth()/1.5f);
			carPart.setHeight(carPart.getHeight()/1.5f);
			carPart.setOriginCenter();
			if (partIndex==0)carPart.setPosition(30, 280);
			if (partIndex==1)carPart.setPosition(330, 110);
			if (partIndex==2)carPart.setPosition(1010, 220);
			if (partIndex==3)carPart.setPosition(100, 110);
			if (partIndex==4)carPart.setPosition(1040, 90);
			if (partIndex==5)carPart.setPosition(600, 110);
			if (partIndex==6)carPart.setPosition(40, 470);
			if (partIndex==7)carPart.setPosition(260, 580);
			if (partIndex==8)carPart.setPosition(740, 530);


			carPartList.add(carPart);

			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {

				// Returning true only for draggable pieces means touchDragged and touchUp arrive
				// only for those. The local grab point and the stage press point are stored to
				// keep the finger on the same spot and to send the piece back later.
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (carPart.dragable == true) {
						click.play(VOLUME);
						carPart.offsetY = y;
						carPart.offsetX = x;
						carPart.originalX = event.getStageX();
						carPart.originalY = event.getStageY();


						// The piece is kept within 0..w horizontally and 105..h vertically. The
						// 105 floor keeps it above the bottom bar. The tests use the unscaled
						// width and height.
						if (carPart.getX() < 0) carPart.setX(0);
						if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
						if (carPart.getY() < 105) carPart.setY(105);
						if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
						return true;
					}else {
						return false;
					}
				}

				public void touchDragged(InputEvent event, float x, float y,
										 int pointer) {
					if (carPart.dragable == true) {
						// Moves by the gap between the current local touch and the grab point.
						// Grabbed at x=20 and now at x=35, the piece shifts 15 right.
						carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

						carPart.addAction(Actions.scaleTo(1.6f, 1.6f));

						carPart.toFront();

						if (carPart.getX() < 0) carPart.setX(0);
						if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
						if (carPart.getY() < 105) carPart.setY(105);
						if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
					}
				}


				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

					overForce=false;

					for(CarForce force:shadowList){

						// A matching overlap snaps and returns. A non-matching overlap only sets
						// overForce and keeps searching.
						if (carPart.overlaps(force,false)) {
							overForce=true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

							if (carPart.getPartIndex() == force.getForceIndex()) {

								// snap the part onto the centre of its matching shadow
								float X = force.getOriginX() - carPart.getOriginX() + force.getX();
								// Origins are centred, so X = target x + target originX − part
								// originX. For example, 280 + 50 − 40 = 290 puts both centres on
								// one line.
								float Y = force.getOriginY() - carPart.getOriginY() + force.getY();

								carPart.dragable = false;

								whoosh.play(VOLUME);



								carPart.addAction(Actions.moveTo(X, Y, 0.3f));

								force.addPart(carPart);
								flaglist.add(carPart);
								// With fewer than 80 actors on the stage, each of these values
								// exceeds the child count. libGDX therefore moves each actor to
								// the top in call order, leaving target0, part0, target1 … part8
								// stacked with the last pair in front.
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



								// The final snap fades every piece and target, swaps in the
								// finished region, and pulses the helicopter to 1.05 and back over
								// one second.
								if (flaglist.size() == carNameList.length) {
									for (CarActor f : carPartList) {
										f.addAction(Actions.alpha(0));

									}
									for (CarForce r : shadowList) {
										r.addAction(Actions.alpha(0));
									}
									car.setTexture(carDoneRegion);
									car.addAction(Actions.sequence(
											Actions.alpha(1),
											Actions.scaleTo(1.05f, 1.05f,0.5f),
											Actions.scaleTo(1f, 1f,0.5f)));
									carvoice.play(VOLUME);
								}
								// Skips the return-to-start handling below.
								return;

							}

						}
					}


					// A piece dropped on a wrong target slides back over 0.5 s to where its corner
					// was at the press. A piece dropped on empty space stays where it was
					// released.
					if(overForce){
								carPart.addAction(Actions.moveTo(
										carPart.originalX - carPart.offsetX,
										carPart.originalY - carPart.offsetY, 0.5f));


							}
					carPart.addAction(Actions.scaleTo(1f, 1f));


							// Clamped again because the scale reset and any move may leave it
							// outside the allowed area.
							if (carPart.getX() < 0) carPart.setX(0);
							if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
							if (carPart.getY() < 105) carPart.setY(105);
							if (carPart.getY() + carPart.getHeight() > h)
								carPart.setY(h - carPart.getHeight());

				}
			});
			// Pieces are added after the targets, so they start drawn above them.
			mainStage.addActor(carPart);

		}


		baloonlist=new Array();

		// An opaque 1280×80 bar along the bottom, under the area the background covers.
		comm= new GeneralActor();
		comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
		comm.setSize(1280, 80);
		comm.setPosition(0, 0);
		comm.addAction(Actions.alpha(1));
		mainStage.addActor(comm);






		//MENU-------------------------------------------------------------------

		carr.adsController.showAds(true);



		backb=carr.getAssetManager().get("menu/back.png");
		backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		back = new ImageButton(new TextureRegionDrawable( new TextureRegion(backb)));
		back.setSize(80,80);
		back.setPosition(1110, 630);
		back.addListener(new InputListener(){
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				// The helicopter voice is stopped so it does not keep playing on the menu.
				carvoice.stop();
				carr.setScreen(new CarBabyPuzzleMenu(carr));
			}

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				click.play(VOLUME);
				return true;
			}
		});

		mainStage.addActor(back);
		backb4=carr.getAssetManager().get("menu/nextround.png");
		backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		next= new ImageButton(new TextureRegionDrawable( new TextureRegion(backb4)));
		next.setSize(80,80);
		next.setPosition(1190, 630);
		next.addListener(new InputListener(){
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				if(next.isChecked()) {

					// The voice is stopped before moving on so it does not carry into the next
					// puzzle.
					carvoice.stop();
					carr.setScreen(new HorseCar(carr));
				}
			}

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				click.play(VOLUME);

				return true;

			}
		});

		mainStage.addActor(next);



		camera = new OrthographicCamera();
		// The camera matches the viewport size. Here it is only updated each frame.
		camera.setToOrtho(false, h*viewWidth/viewHeight, h);



		spawnTimer = 0;
		// Balloons come one every 0.7 seconds once the puzzle is solved.
		spawnInterval=0.7f;

	}
	@Override
	public void update(float delta) {

		camera.update();
		// The back key is handled here because show() set it to be caught.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
			carvoice.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}

		// The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
		if (flaglist.size() == carNameList.length) spawnTimer += delta;
		if(flaglist.size() == carNameList.length) {
			if (baloonlist.size < 41) {
				if (spawnTimer > spawnInterval) {
					// Subtracting the interval keeps the remainder. At 0.75 s one balloon spawns
					// and 0.05 s carries over.
					spawnTimer -= spawnInterval;
					final BaloonFly balloon = new BaloonFly(carr);
					balloon.addListener(new InputListener() {

						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// A tapped balloon leaves the stage but stays in baloonlist, so it
							// still counts toward the cap.
							balloon.remove();
							drop.play(VOLUME);


							return true;
						}


					});
					baloonlist.add(balloon);
					mainStage.addActor(balloon);
				}

				// remove actors that have left the screen
				for (Actor obj : mainStage.getActors().toArray(Actor.class)) {
					// This scans every stage actor, not just balloons, using the array from
					// toArray so removals don't disturb the loop. Any actor with x beyond w or y
					// beyond h is removed.
					if ((obj.getX() > w) || (obj.getY() > h)) obj.remove();

				}
			}
		}

	}


	@Override
	public void dispose() {

		background.destroy();
		back.remove();

		for(CarActor g:carPartList){
			g.destroy();
		}
		carPartList.clear();
		for(CarForce y:shadowList){
			y.destroy();
		}
		shadowList.clear();
		for(CarActor j:flaglist){
			j.destroy();
		}
		flaglist.clear();

		// Only the atlas and voice that show() queued are unloaded here. The shared sounds and
		// menu textures remain in the manager.
		carr.getAssetManager().unload("21slide/helicopter.atlas");

		baloonlist.clear();

		mainStage.dispose();


		if (ovazii != null) ovazii.dispose();
		carr.getAssetManager().unload("sounds/helicoptervoice.ogg");

	}
}
