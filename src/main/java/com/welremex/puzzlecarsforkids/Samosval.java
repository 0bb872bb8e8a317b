/*
 * Runs one car puzzle level. show loads the level atlas and builds, in order, a faded car outline,
 * nine invisible target slots, nine draggable parts, an ad bar and back/next buttons. Each part's
 * touch listener clamps it to the play area, snaps it into the slot whose index matches and
 * records it in flaglist. When flaglist holds all nine parts, the outline is swapped for the
 * finished car and update starts spawning tappable balloons. dispose destroys the actors, clears
 * the lists and unloads the atlas.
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

/**
 * A screen for one vehicle: the shadow slots and the parts come from the same name list in the
 * same order, so slot i and part i belong together.
 */
public class Samosval extends BaseScreen {
    private CarPuzzleBaby carr;
    private Sound whoosh;
    private Sound carvoice;
    private Sound ovazii;
    private Sound click;
    private Sound drop;
    /**
     * Volume passed to every sound except the celebration sound, which plays at its default
     * volume.
     */
    float VOLUME = .7f;
    private GeneralActor background;
    private GeneralActor car;
    private GeneralActor comm;
    private TextureAtlas atlas;
    private ImageButton back, next;
    private OrthographicCamera camera;
    private TextureRegion carRegion, partRegion, carFinishedRegion, shadowRegion, backgroundRegion;
    private Texture backb, backb4;
    private ArrayList<CarActor> carPartList;
    /**
     * Parts already snapped into place; its size reaching carNameList.length is the completion
     * test shared by touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarForce> shadowList;
    /**
     * Set during touchUp when the released part overlaps any slot; it decides whether the part
     * animates back to where the drag began.
     */
    boolean overForce;
    /**
     * Used as the loop counter while parts are built; after show it equals carNameList.length.
     */
    int currentIndex;
    private CarForce shadow;

    private String[] carNameList;

    /**
     * Every balloon spawned so far. Entries are never removed before dispose, so its size counts
     * spawns, not balloons still on screen.
     */
    private Array baloonlist;
    /**
     * Seconds built up since the last balloon spawn; it only grows after the puzzle is complete.
     */
    private float spawnTimer;
    private float spawnInterval;

    public Samosval(CarPuzzleBaby gam) {
        super(gam);
        this.carr = gam;
        create();

    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the get call for it further down
        // cannot fail for lack of loading.
        carr.getAssetManager().load("1slide/samosval.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The viewport keeps height h and takes its width from the viewWidth/viewHeight ratio,
        // matching the camera built at the end of show.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the platform from handling the key itself; update checks for it and
        // returns to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The asset manager's get throws if an asset is not loaded, so these sounds must already
        // be loaded before this screen is shown.
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");


//background=============================================
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The bottom 80 units are left for the comm bar, so the backdrop starts at y = 80.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);


        //car atlas====================================================================================================================
        atlas = (TextureAtlas) carr.getAssetManager().get("1slide/samosval.atlas");
        //car====================================================================================================================
        car = new GeneralActor();
        carRegion = atlas.findRegion("car0");
        carFinishedRegion = atlas.findRegion("car1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carFinishedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline using the size taken from its texture region.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        // The outline stays at 80% opacity as a guide until the last part is placed, when it is
        // set fully opaque.
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);

        //ShadowList=============
        String[] shadowlistName = {"kabina1", "kabina2", "podemnik", "van", "weel", "gasnbak", "van2", "window", "window2"};
        shadowList = new ArrayList<CarForce>();
        // The count of 9 must match shadowlistName and carNameList; a longer list would leave
        // slots unbuilt, a shorter one would overflow the array.
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowlistName[i]);
            shadowRegion = atlas.findRegion(shadowlistName[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots are invisible drop targets; only their rectangle boundary matters, for the
            // overlap test in touchUp.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each slot is placed where its part sits on the outline; index i gets the ith fixed
            // position.
            if (i == 0) {
                shadow.setPosition(249, 157);
            }
            if (i == 1) {
                shadow.setPosition(429, 156);
            }
            if (i == 2) {
                shadow.setPosition(651, 334);
            }
            if (i == 3) {
                shadow.setPosition(369, 326);
            }
            if (i == 4) {
                shadow.setPosition(721, 152);
            }
            if (i == 5) {
                shadow.setPosition(523, 221);
            }
            if (i == 6) {
                shadow.setPosition(690, 346);
            }
            if (i == 7) {
                shadow.setPosition(342, 416);
            }
            if (i == 8) {
                shadow.setPosition(404, 412);
            }
        }

        //CarPartList=============
        carNameList = new String[]{"kabina1", "kabina2", "podemnik", "van", "weel", "gasnbak", "van2", "window", "window2"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Parts sit in the tray at two-thirds of their region size; scale actions around the
            // centre origin enlarge them while dragged or placed.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();
            // Starting tray positions around the edges, chosen by index like the slot positions.
            if (currentIndex == 0) {
                carPart.setPosition(1082, 213);
            }
            if (currentIndex == 1) {
                carPart.setPosition(84, 231);
            }
            if (currentIndex == 2) {
                carPart.setPosition(916, 115);
            }
            if (currentIndex == 3) {
                carPart.setPosition(40, 534);
            }
            if (currentIndex == 4) {
                carPart.setPosition(540, 580);
            }
            if (currentIndex == 5) {
                carPart.setPosition(850, 642);
            }
            if (currentIndex == 6) {
                carPart.setPosition(530, 82);
            }
            if (currentIndex == 7) {
                carPart.setPosition(244, 109);
            }
            if (currentIndex == 8) {
                carPart.setPosition(85, 102);
            }
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Placed parts have dragable set to false; returning false means this listener
                    // gets no drag or release events for that touch.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // Grab point in the part's local coordinates and the touch in stage
                    // coordinates; touchUp combines them to return the part to where the drag
                    // began.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamp rule used on touch, drag and release: x within 0 to w minus width, y
                    // within 120 to h minus height, so parts stay above the bottom band. The
                    // unscaled width and height are used, so an enlarged part can overhang
                    // slightly.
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

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the local touch minus the grab offset keeps the grabbed point
                    // under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // With no duration the scale applies at once, so the part is enlarged to 1.6
                    // for the whole drag.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    // Raises the part above the other actors so it is not hidden behind slots or
                    // other parts while dragged.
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
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Every slot is tested; a match returns at once, while an overlap with a wrong
                    // slot only sets overForce and the loop goes on.
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // A drop counts only when the part and slot indexes agree; both
                            // objects were built from the same name at the same list position.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Because both origins are centred, this moves the part's centre
                                // onto the slot's centre. For example, a slot at (249, 157) with
                                // origin (60, 40) and a part with origin (40, 27) give (269, 170).
                                float forceX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float forceY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(forceX, forceY, .3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // Every value here is above the stage's actor count, so each call
                                // moves that actor to the top and the call order fixes the
                                // stacking: part 8 ends up on top and slot 0 at the bottom.
                                shadowList.get(0).setZIndex(50);
                                carPartList.get(0).setZIndex(55);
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
                                shadowList.get(6).setZIndex(130);
                                carPartList.get(6).setZIndex(135);
                                shadowList.get(7).setZIndex(130);
                                carPartList.get(7).setZIndex(135);
                                shadowList.get(8).setZIndex(200);
                                carPartList.get(8).setZIndex(205);


                                // Completion: all nine parts are in flaglist, so tray parts and
                                // slots fade out and the finished car is shown with a short
                                // grow-and-shrink pulse.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor partshide : carPartList) {
                                        partshide.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce forceshide : shadowList) {
                                        forceshide.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carFinishedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, .5f),
                                            Actions.scaleTo(1f, 1f, .5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();
                                }
                                // Returning skips the snap-back, the scale reset and the clamping
                                // below, which would fight the moveTo animation.
                                return;
                            }
                        }
                    }
                    // Only a part dropped on a wrong slot returns to its start. For example, a
                    // grab at stage (500, 300) with local offset (20, 10) sends it back to (480,
                    // 290). A part dropped elsewhere stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, .5f));

                    }
                    // Undoes the drag enlargement; the clamping below then applies to the final
                    // position.
                    carPart.addAction(Actions.scaleTo(1f, 1f));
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
                }
            });

            mainStage.addActor(carPart);

        }


        //Baloon
        baloonlist = new Array();


//comm============================
        comm = new GeneralActor();
        // A bar 80 units high at the bottom of the stage, sitting in the band the backdrop leaves
        // free.
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);


        //==========================BACK=================================================
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Long sounds are stopped so they do not keep playing over the next screen.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
        });
        mainStage.addActor(back);

        //==========================NEXT=================================================
        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The switch to the next level happens only when the button reports itself as
                // checked.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new ScoolBus(carr));

                }
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera uses the same world size as the viewport from the top of show.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // With 0.7 seconds between spawns, the 41-balloon cap is reached about 29 seconds after
        // completion.
        spawnInterval = .7f;
    }

    //end of show========================================================

    @Override
    public void update(float delta) {
        camera.update();
        // The device back key does the same as the back button: stop the long sounds and return to
        // the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        //baloon
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // The cap counts all balloons ever spawned, because popped ones stay in baloonlist; after
        // 41 spawns this block, and the off-screen cleanup inside it, stop running.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval instead of resetting to zero keeps the overshoot. For
                // example, 0.75 seconds gives one spawn and leaves 0.05 toward the next.
                spawnTimer = spawnTimer - spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove(); // Удаляем шарик из показа сцены
                        drop.play(VOLUME);
                        return true;
                    }
                });
                // Added to the list before the stage so the cap check on the next frame counts it.
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Iterates over a copied array, because remove changes the stage's live actor list
            // while it is being walked.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                // Any actor past the right or top edge is removed, not only balloons; actors off
                // the left or bottom edge stay.
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }

        }
    }
    // end of update=======================================================


    @Override
    public void dispose() {
        // The back button is only taken off the stage; the stage itself is disposed last, after
        // the actors and lists are released.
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
        // flaglist holds the same parts as carPartList, so these are parts already destroyed in
        // the loop above.
        for (CarActor placed : flaglist) {
            placed.destroy();
        }
        flaglist.clear();
        // Pairs with the load in show, so the atlas is loaded again each time the screen is shown.
        carr.getAssetManager().unload("1slide/samosval.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
