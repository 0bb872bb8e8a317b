/*
 * A drag-and-drop car puzzle screen: seven part actors start around the edges, and each must be
 * dropped onto its matching invisible outline actor laid over a faded car image. show() builds
 * everything: the background, the car, the outlines, the parts with their touch listeners, the
 * bottom bar and the back and next buttons. update() and dispose() rely on the lists and sounds it
 * creates, so it must run first. Each correctly placed part is added to flaglist. When flaglist
 * holds as many parts as carNameList has names, the parts and outlines fade, the car switches to
 * its solved region, and update() starts spawning tappable balloons.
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

public class RoseUniversal extends BaseScreen {

    private final CarPuzzleBaby carr;
    private TextureAtlas atlas;
    private GeneralActor background;
    private GeneralActor car;
    private TextureRegion backgroundRegion;
    private TextureRegion carPartRegion;
    private TextureRegion carRegion;
    private TextureRegion carSolvedRegion;
    private TextureRegion forceRegion;
    int currentIndex;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarActor> flaglist;
    private ImageButton back;
    private GeneralActor comm;
    private Sound carvoice;
    private Sound ovazii;
    private Texture backb;
    private Sound whoosh;
    private Sound click;
    private String[] carNameList;
    private Sound drop;
    float VOLUME = 0.7f;
    private float spawnTimer;
    private float spawnInterval;
    private OrthographicCamera camera;
    private Array baloonlist;
    private ImageButton next;
    private Texture backb4;
    boolean overForce;

    public RoseUniversal(CarPuzzleBaby game) {

        super(game);
        // Kept for the asset manager, the ads controller and screen switches.
        this.carr = game;

        create();
    }


    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the get call for the same path further
        // down can succeed.
        carr.getAssetManager().load("48slide/roseuniversal.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The viewport height is h and its width keeps the viewWidth:viewHeight ratio; the camera
        // below uses the same size.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling it, so update() can return to the menu
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // These sounds are fetched with get, not loaded here, so they must already be loaded in
        // the asset manager, or get throws.
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");



        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The 640-high background sits at y 80, above the 80-high bar placed at y 0, so together
        // they fill 1280 by 720.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("48slide/roseuniversal.atlas");

        car = new GeneralActor();

        carRegion = atlas.findRegion("roseuniversal0");
        carSolvedRegion = atlas.findRegion("roseuniversal1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally, with its bottom edge at one fifth of the height.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 5f);
        // The unsolved car is drawn at 0.8 alpha; the solved sequence raises it to 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        /**
         * shadow image list
         */

        String[] shadowCarIcons = {
                "roun1", "roun2", "roun3","roun4","roun5","roun6","roun7"
        };

        // Each outline is fully transparent but stays on the stage so overlap tests still see it;
        // outline i and part i are built from the same region name, which is what the index match
        // in touchUp pairs.
        shadowList = new ArrayList<CarForce>();
        //create a list of shadow images
        for (int i = 0; i < 7; i++) {
            shadow = new CarForce(shadowCarIcons[i]);
            forceRegion = atlas.findRegion(shadowCarIcons[i]);
            forceRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(forceRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed target spots for each outline; outline i here must line up with the matching
            // drawing on the car region.
            if (i == 0)
                shadow.setPosition(275, 144);

            if (i == 1)
                shadow.setPosition(427, 144);

            if (i == 2)
                shadow.setPosition(427, 274);

            if (i == 3)
                shadow.setPosition(613, 174);

            if (i == 4)
                shadow.setPosition(689, 274);

            if (i == 5)
                shadow.setPosition(853, 185);

            if (i == 6)
                shadow.setPosition(831, 151);

        }


        /**
         * Car Parts actor image list
         */

        carNameList = new String[]{
                "roun1", "roun2", "roun3", "roun4","roun5","roun6","roun7"
        };

        // Parts that have snapped into place; because a snapped part stops being draggable, none
        // can be added twice, so its size counts solved parts.
        flaglist = new ArrayList<CarActor>();


        carPartList = new ArrayList<CarActor>();


        // create a list of car parts images
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            //create individual car part image

            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting positions spread around the screen edges, away from the outlines.
            if (currentIndex == 0)
                carPart.setPosition(942, 501);

            if (currentIndex == 1)
                carPart.setPosition(74, 269);

            if (currentIndex == 2)
                carPart.setPosition(949, 103);

            if (currentIndex == 3)
                carPart.setPosition(588, 554);

            if (currentIndex == 4)
                carPart.setPosition(68, 82);

            if (currentIndex == 5)
                carPart.setPosition(72, 454);

            if (currentIndex == 6)
                carPart.setPosition(348, 545);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            // add touch listener to the part
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int p, int b) {

                    // Returning false for a snapped part means this listener gets no drag or up
                    // events for that touch.
                    if (carPart.dragable == false) {
                        return false;
                    }

                    click.play(VOLUME);
                    // x and y are local to the part, while the stage coordinates are stored as the
                    // original point; their difference is the part's corner at touch time.
                    // Example: touch at local (20,30) on the part at (942,501) gives stage
                    // (962,531), and 962-20, 531-30 brings it back to (942,501).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    //record the original position of the part
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    //boundary limit
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80)
                        carPart.setY(80);

                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;

                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int p) {
                    if (carPart.dragable == false) {
                        return;
                    }
                    // Moving by the local distance from the grab point keeps the same spot of the
                    // part under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part grows to 1.1 while held and is raised above the other actors.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    //boundary limit
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80)
                        carPart.setY(80);

                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }


                @Override
                public void touchUp(InputEvent event, float x, float y, int p, int b) {

                    // Reset for each drop; it becomes true once the part overlaps any outline,
                    // whether or not it is the right one.
                    overForce = false;
                    //loop through the shadow images list
                    for (CarForce shadow : shadowList) {
                        //if overlaps with any of them
                        if (carPart.overlaps(shadow, false)) {

                            //set overForce to be true
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                            //if it overlaps the corresponding shadow, snap the part to the shadow
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                //get the snap to position
                                float x1 = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float y1 = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Turning off dragging here is what stops the touch listener from
                                // using the part again.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(
                                        Actions.moveTo(x1, y1, 0.3f));

                                shadow.addPart(carPart);
                                flaglist.add(carPart);
                               // With fewer actors on the stage than these values, each call moves
                               // the actor to the top. The call order alone then sets the
                               // stacking: each part sits just above its outline, and the later
                               // pairs are drawn over the earlier ones.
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
                                // Win check: all parts are placed once flaglist has one entry per
                                // name.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor pa : carPartList) {
                                        pa.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce otherShadow : shadowList) {
                                        otherShadow.addAction(Actions.alpha(0));
                                    }
                                    // Parts and outlines fade to 0, and the solved car region
                                    // appears at full alpha with a 0.5-second grow and 0.5-second
                                    // shrink pulse.
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(
                                            Actions.sequence(
                                                    Actions.alpha(1f),
                                                    Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                                    Actions.scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                //end the dragging method after a snap
                                return;

                            }
                        }
                    }

                    //if the part drops on top of a wrong shadow image, then it will jump back to its original
                    // position
                    if (overForce)
                    {
                        // Only a drop on a wrong outline sends the part back over 0.5 seconds; a
                        // drop on empty space leaves it where it fell, clamped below.
                        carPart.addAction(
                                Actions.moveTo(carPart.originalX - carPart.offsetX,
                                        carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Undoes the 1.1 drag scale for parts that did not snap.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    // Same limits as during the drag, in case the release left the part outside
                    // them.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80)
                        carPart.setY(80);

                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }

            });

            mainStage.addActor(carPart);

        }

        /*create baloons
         */
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1.0f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Stops both win sounds before leaving, since they may still be playing when the
                // screen changes.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu( carr));
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(back);

        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Leaves for the RoseVan screen only while the button reports the checked state.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new RoseVan(carr));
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
        // Same size as the stage viewport; in this class it is only updated, not used for drawing.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // Balloons appear every 0.7 seconds once the puzzle is solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();

        // back key returns to the menu
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            // Same exit as the back button: stop the win sounds, then show the menu.
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer advances only after the puzzle is solved.
        if (flaglist.size() == carNameList.length)
            spawnTimer += delta;

        // baloonlist only grows, because a tapped balloon leaves the stage but not the list. The
        // cap therefore limits the total spawned to 41, and once reached, this whole block,
        // including the off-screen cleanup, stops running.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval keeps the remainder. Example: a timer of 0.75 spawns
                // one balloon and keeps 0.05. Only one balloon spawns per frame.
                spawnTimer -= spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // A tap removes the balloon from the stage and plays the drop sound.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }

                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);

            }

            // remove actors that left the screen
            Array<Actor> actors = mainStage.getActors();
            // The loop walks backwards because remove() shrinks the stage's actor array. It
            // removes any actor past the right or top edge, not just balloons.
            for (int i = actors.size - 1; i >= 0; i--) {
                Actor act = actors.get(i);
                if ((act.getX() > w) || (act.getY() > h))
                    act.remove();
            }
        }

    }


    @Override
    public void dispose() {
        // Actors are destroyed before the atlas is unloaded, since their regions come from it.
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

        // Entries in flaglist are also in carPartList, so these parts get destroy() called once
        // from each list.
        for (CarActor carPart : flaglist) {
            carPart.destroy();
        }
        flaglist.clear();

        // After this, the regions taken from this atlas can no longer be used.
        carr.getAssetManager().unload("48slide/roseuniversal.atlas");

        baloonlist.clear();

        // Disposing the stage last frees its batch after every actor has been removed or
        // destroyed.
        mainStage.dispose();


    }

}
