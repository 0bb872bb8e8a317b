/*
 * Runs one vehicle jigsaw screen: nine loose pieces are dragged onto nine hidden target slots laid
 * over a faded picture of the whole vehicle. show() loads the atlas and builds the stage, and the
 * drag listeners then share the slot list, the placed list and the overForce flag. A piece that
 * overlaps the slot with its own index snaps to that slot's centre and locks. Once all nine are
 * placed, the pieces and slots fade out, the full picture is swapped in and played with sounds,
 * and update() starts releasing tappable balloons. The back and next buttons, and the device BACK
 * key, leave for other screens.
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
import java.util.Iterator;

import static com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;

public class YellowTruck extends BaseScreen {
    private GeneralActor background;
    private Texture backb, backb4;
    private ImageButton next;
    private ImageButton back;
    /**
     * Game object used to reach the shared AssetManager, the ads controller and screen switching.
     */
    private final CarPuzzleBaby carr;

    private GeneralActor car;
    private TextureAtlas atlas;

    private TextureRegion name, name2, carRegion, carBrokenRegion, backgroundRegion;
    /**
     * Field used only as the loop counter while the pieces are built; the listeners capture their
     * own final carPart instead.
     */
    int currentIndex;
    /**
     * Pieces already snapped into their slots, in the order placed; its size reaching
     * carnameList.length marks the puzzle done.
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;

    /**
     * Target slots in the same order as carPartList, so index i in one list pairs with index i in
     * the other.
     */
    private ArrayList<CarForce> shadowList;
    private CarForce shadow;
    private OrthographicCamera camera;
    /**
     * Every balloon ever spawned; popped balloons leave the stage but stay here, so its size
     * counts total spawns.
     */
    private Array baloonlist;
    private float spawnTimer;
    private float spawnInterval;
    private GeneralActor comm;

    private Sound carvoice, click, ovazii, whoosh, drop;
    /**
     * Shared by all piece listeners and reset at each drop; true when the dropped piece overlapped
     * some slot.
     */
    boolean overForce;
    private String[] carnameList;
    float VOLUME = 0.7f;


    /**
     * Keeps the game object both in the base screen and locally, for asset and screen access.
     */
    public YellowTruck(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }


    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, because the atlas is read further down in
        // this same method.
        carr.getAssetManager().load("57slide/yellowtruck.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // Height is fixed at h and width is scaled by viewWidth/viewHeight, so the world keeps
        // that aspect ratio on any display.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
	// Stops the system from handling the Android BACK key, so update() can treat it as a return to
	// the menu.
	Gdx.input.setCatchKey(Input.Keys.BACK, true);
        //sound-------------------------------------------------
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
	drop = carr.getAssetManager().get("sounds/balloon.ogg");
        //background-------------------------------------------------
        background = new GeneralActor();
        backgroundRegion=new TextureRegion((Texture)carr.getAssetManager().get("background/backgr1.jpg"));
                backgroundRegion.getTexture().setFilter(Linear, Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);
        //base-------------------------------------------------
        atlas = (TextureAtlas) carr.getAssetManager().get("57slide/yellowtruck.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("yellowtruck0");
        carBrokenRegion = atlas.findRegion("yellowtruck1");
        carRegion.getTexture().setFilter(Linear, Linear);
        carBrokenRegion.getTexture().setFilter(Linear, Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2,
                h / 2f - car.getHeight() / 2);
        // At 0.8 alpha the whole vehicle shows as a dim guide under the pieces; it returns to full
        // alpha when the puzzle is done.
        car.addAction(Actions.alpha(.80f));
        mainStage.addActor(car);

        //shadows-------------------------------------------------
        String[] shadowRegionName = {"yel1", "yel2", "yel3", "yel4", "yel5", "yel6", "yel7", "yel8", "yel9"};
        shadowList = new ArrayList<CarForce>();
        // Loop bound 9 matches the length of shadowRegionName; the positions below place each slot
        // over its spot on the picture.
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowRegionName[i]);
            name = atlas.findRegion(shadowRegionName[i]);
            name.getTexture().setFilter(Linear, Linear);
            shadow.setTexture(name);
            // A centred origin is what lets touchUp line up piece and slot centres by subtracting
            // origins.
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots stay fully transparent: they are hit areas only and are never drawn visibly.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) shadow.setPosition(230, 221);
            if (i == 1) shadow.setPosition(321, 221);
            if (i == 2) shadow.setPosition(349, 364);
            if (i == 3) shadow.setPosition(533, 218);
            if (i == 4) shadow.setPosition(588, 364);
            if (i == 5) shadow.setPosition(751, 242);
            if (i == 6) shadow.setPosition(814, 364);
            if (i == 7) shadow.setPosition(927, 242);
            if (i == 8) shadow.setPosition(828, 218);
        }

        //CARS--------------------------------------------------------------------------------
        carnameList = new String[]{"yel1", "yel2", "yel3", "yel4", "yel5", "yel6", "yel7", "yel8", "yel9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        // Pieces are created in the same order as the slots, so carPartList.get(i) and
        // shadowList.get(i) stay matched.
        for (currentIndex = 0; currentIndex < carnameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carnameList[currentIndex]);
            name2 = atlas.findRegion(carnameList[currentIndex]);
            name2 .getTexture().setFilter(Linear, Linear);
            carPart.setTexture(name2 );
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Start positions sit in the margins around the picture; every y is at least 80, above
            // the bottom strip.
            if (currentIndex == 0) carPart.setPosition(58, 288);
            if (currentIndex == 1) carPart.setPosition(80, 546);
            if (currentIndex == 2) carPart.setPosition(33, 130);
            if (currentIndex == 3) carPart.setPosition(558, 536);
            if (currentIndex == 4) carPart.setPosition(1008,114);
            if (currentIndex == 5) carPart.setPosition(382,81);
            if (currentIndex == 6) carPart.setPosition(650,111);
            if (currentIndex == 7) carPart.setPosition(956,560);
            if (currentIndex == 8) carPart.setPosition(1086,314);
    carPartList.add(carPart);
            carPart.setRectangleBoundary();
            // A scene2d listener gets drag and up events only for a touch where its touchDown
            // returned true.
            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a locked piece means the whole gesture is ignored, so a
                    // placed piece can't be dragged away.
                    if (!carPart.dragable) {
                        return false;
                    }
                    click.play(VOLUME);
                    // offsetX/Y are the touch point inside the piece, and originalX/Y are the same
                    // point in stage coordinates; their difference is the piece's position at
                    // touch time.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamps the piece to x in [0, w - width] and y in [80, h - height], so it
                    // stays on screen and above the 80-pixel bar at the bottom.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 80) {
                        carPart.setY(80);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }

                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {
                        return;
                    }
                    // Moving by the drift from the first touch point keeps the finger on the same
                    // spot of the piece.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    // Brings the dragged piece above the other pieces while it moves.
                    carPart.toFront();
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 80) {
                        carPart.setY(80);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // Reset on every drop, so the state left by one piece can't affect the next.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        // Only the first slot whose index matches this piece ends the loop;
                        // overlapping a wrong slot just sets overForce and the search goes on.
                        if (carPart.overlaps(force, false)) {
			overForce = true;
                            carPart.toFront();
		carPart.addAction(Actions.scaleTo(1f,1f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Aligns centres. Example: slot x 230 with origin 50, piece origin
                                // 40 gives finalx = 50 - 40 + 230 = 240, so an 80-wide piece spans
                                // 240 to 320 inside the slot's 230 to 330.
                                float finalx = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float finaly = force.getOriginY() - carPart.getOriginY() + force.getY();
                                // Locked before the snap animation runs, so a touch during the
                                // move is already refused by touchDown.
                                carPart.dragable = false;
				whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(finalx, finaly, .3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // Reapplies a fixed stacking order after each placement. Calls run
                                // in sequence and each one shifts the others, and libGDX clamps an
                                // index past the end to the top, so pair 0 ends highest.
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

                                // Runs only on the placement that brings the count to nine; each
                                // piece can enter flaglist once, because it is locked right after.
                                if (flaglist.size() == carnameList.length) {//--check
                                    //hide
                                    for (CarActor vehicle : carPartList) {
                                        vehicle.addAction(Actions.alpha(0.0f));
                                    }
                                    for (CarForce af : shadowList) {
                                        af.addAction(Actions.alpha(0.0f));
                                    }
                                    // Swaps the faded guide for the second atlas region at full
                                    // alpha and pulses it from scale 1.05 back to 1 over one
                                    // second.
                                    car.setTexture(carBrokenRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.scaleTo(1.05f, 1.05f, .5f), Actions.scaleTo(1f, 1f, .5f)));
				carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning here skips the bounce-back and clamping below, which
                                // would fight the snap animation.
                                return;
                            }
                        }
                    }
                    // A piece dropped on a wrong slot slides back to where it was picked up; a
                    // piece dropped on no slot stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX -carPart.offsetX,carPart.originalY - carPart.offsetY, .5f));
                    }
                    // Undoes the 1.1 drag enlargement on every drop that doesn't snap.
                    carPart.addAction(Actions.scaleTo(1f,1f));
                    // Clamps the release position with the same bounds used while dragging.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 80) {
                        carPart.setY(80);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }

                }
            });
            mainStage.addActor(carPart);
        }
        //end car parts create--------------------------------------------------------------
        baloonlist = new Array();
        // 80-pixel strip across the bottom of the screen; the piece clamps at y = 80 keep pieces
        // off it.
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1.0f));
        mainStage.addActor(comm);

        //menu--------------------------------------------------------------------------------
        carr.adsController.showAds(true);
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Linear, Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                               // Both the completion sounds are stopped before leaving, so they
                               // don't carry over into the menu.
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

        //nextbutton----------------------------------------------------------------------
        backb4 = (Texture)carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Linear, Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Leaves only while the button reads checked, a state the ImageButton switches on
                // its own clicks.
                if (next.isChecked()) {
carvoice.stop();
			ovazii.stop();
                    // Moves on to the next puzzle screen.
                    carr.setScreen(new OpenGreen(carr));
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
        // Camera matches the viewport's world size: width scaled from h by viewWidth/viewHeight,
        // height h.
        camera.setToOrtho(false,h*viewWidth/viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();

// The BACK key works through the catch set in show(): it stops the completion sounds and returns
// to the menu.
if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {carvoice.stop();
ovazii.stop();
carr.setScreen(new CarBabyPuzzleMenu(carr));}

     // The timer runs only after all pieces are placed, so balloons never appear during play.
     if (flaglist.size() == carnameList.length) spawnTimer += delta;
        // Caps total spawns at 41, because popped balloons are not taken out of baloonlist.
        if (flaglist.size() == carnameList.length && baloonlist.size < 41) {
                    if (spawnTimer > spawnInterval) {
                        // Subtracting keeps the overshoot: 0.75 s built up gives one balloon and
                        // carries 0.05 s toward the next.
                        spawnTimer -= spawnInterval;
                        final BaloonFly b = new BaloonFly(carr);
                        b.addListener(new InputListener() {
                                          public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                                              // Tapping a balloon removes it from the stage at
                                              // once and plays the pop sound.
                                              b.remove();
				drop.play(VOLUME);
			return true;
                                          }
                                      }
                        );
                        baloonlist.add(b);

                        mainStage.addActor(b);

                    }
            // Iterates a copy of the stage's actor array, since remove() changes the live array
            // during the loop.
            Iterator it1 = new Array<Actor>(mainStage.getActors()).iterator();
            while(it1.hasNext()){
                Actor actor = (Actor) it1.next();
                // Removes every actor whose x is past w or y is past h, not only balloons, and
                // only once the puzzle is complete.
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                } 
            }
        }
    }

    @Override
    public void dispose() {
// Destroys this screen's actors, clears the lists and unloads the atlas loaded in show().
background.destroy();
            back.remove();
          for (CarActor vehicle : carPartList) {
			vehicle.destroy();
            }
            carPartList.clear();
            for (CarForce force : shadowList) {
			force.destroy();
            }
            shadowList.clear();
			 for (CarActor vehicle : flaglist) {
			vehicle.destroy();
            }
            flaglist.clear();
            // Unloads only the screen's own atlas; the shared sounds and textures stay loaded for
            // other screens.
            carr.getAssetManager().unload("57slide/yellowtruck.atlas");
            baloonlist.clear();
            mainStage.dispose();
// The sounds come from the shared AssetManager, so they are only stopped here, not disposed.
drop.stop();
            ovazii.stop();
            click.stop();
carvoice.stop();
        }
    }
