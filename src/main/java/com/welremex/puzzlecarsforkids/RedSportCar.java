/*
 * Runs one level of a drag-and-drop car puzzle on a scene2d stage: show loads the background and
 * the atlas, draws a faded outline car, places ten invisible target slots (CarForce) at fixed
 * points and scatters ten draggable pieces (CarActor) around them. Each piece's listener clamps it
 * to the play area while dragged and, on release, checks it against every slot, snapping it into
 * place when getPartIndex equals getForceIndex and recording it in flaglist. flaglist is the
 * shared state: once it holds as many pieces as carNameList, touchUp swaps in the solved car and
 * update starts spawning tappable balloons. The back button, the next button and the Android back
 * key stop the car sounds before switching screens.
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

public class RedSportCar extends BaseScreen {

    /**
     * Game object that supplies the asset manager and the ad controller and switches screens.
     */
    private final CarPuzzleBaby carr;
    private ImageButton back;
    private ImageButton next;
    private Texture backb;
    private Texture backb4;

    private TextureAtlas atlas;

    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private TextureRegion name;
    private TextureRegion name2;
    private OrthographicCamera camera;
    /**
     * Pieces already snapped into their correct slot; its size reaching carNameList.length is the
     * completion test used in touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;
    private GeneralActor car;
    private TextureRegion carRegion;
    private TextureRegion carSolvedRegion;

    private CarForce shadow;
    /**
     * Drop targets, kept in the same order as carPartList so index i of each list refers to the
     * same car part.
     */
    private ArrayList<CarForce> shadowList;

    private GeneralActor comm;
    /**
     * Field used as the loop counter in show; the listeners capture their own final carPart and
     * never read it, since it holds 10 by the time any touch arrives.
     */
    int partIndex;

    private Sound ovazii;
    private Sound click;
    private Sound whoosh;
    private Sound carvoice;
    private Sound drop;

    /**
     * Seconds gathered since the last balloon spawn; update only advances it after the puzzle is
     * solved.
     */
    private float spawnTimer;
    private float spawnInterval;
    private Array baloonlist;

    /**
     * Volume for most effects; ovazii is played without a volume argument.
     */
    float VOLUME = .7f;
    /**
     * Set in touchUp when the released piece overlaps any slot, including a wrong one, so a wrong
     * drop can be told apart from a drop in empty space.
     */
    boolean overForce;
    private String[] carNameList;

    /**
     * Keeps the game reference in carr and calls create; show, not the constructor, builds the
     * stage.
     */
    public RedSportCar(CarPuzzleBaby gam) {
        super(gam);
        carr = gam;
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("background/backgr2.jpg", Texture.class);
        carr.getAssetManager().load("17slide/redsportcar.atlas", TextureAtlas.class);

        // Blocks until the two queued assets are loaded, because the get calls below read them
        // immediately. The sounds and menu textures are only fetched with get, so they must
        // already be loaded in the asset manager before show runs.
        carr.getAssetManager().finishLoading();

        // The viewport keeps height h and scales the width by viewWidth/viewHeight, so the world
        // keeps that aspect ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the system from handling the key itself; update polls it and returns
        // to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();

        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr2.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The 1280x640 background sits at y=80, leaving the bottom 80 units for the comm strip
        // added below, which is also why every clamp keeps pieces at y >= 80.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("17slide/redsportcar.atlas");

        car = new GeneralActor();

        carRegion = atlas.findRegion("redsportcar0");
        carSolvedRegion = atlas.findRegion("redsportcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        // The outline stays at 80% opacity until the puzzle is solved, when touchUp sets it to
        // full opacity.
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);

        // Slots and pieces are built from the same ten names in the same order, which is what
        // makes index i of shadowList match index i of carPartList.
        String[] shadownameList = {"red1", "red2", "red3", "red4", "red5", "red6", "red7", "red8", "red9", "red10"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 10; i++) {
            shadow = new CarForce(shadownameList[i]);

            name = atlas.findRegion(shadownameList[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots are fully transparent but stay on the stage, so touchUp can still test pieces
            // against their bounds.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed slot positions around the outline car; each holds the bottom-left corner of
            // the matching part's region.
            if (i == 0) shadow.setPosition(245, 234);
            if (i == 1) shadow.setPosition(245, 327);
            if (i == 2) shadow.setPosition(448, 341);
            if (i == 3) shadow.setPosition(448, 244);
            if (i == 4) shadow.setPosition(639, 249);
            if (i == 5) shadow.setPosition(536, 437);
            if (i == 6) shadow.setPosition(663, 341);
            if (i == 7) shadow.setPosition(849, 335);
            if (i == 8) shadow.setPosition(954, 257);
            if (i == 9) shadow.setPosition(833, 234);
        }

        // Its length, 10, is the number of correct snaps needed to finish the puzzle.
        carNameList = new String[]{"red1", "red2", "red3", "red4", "red5", "red6", "red7", "red8", "red9", "red10"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Start positions are spread along the edges of the play area, away from the car in
            // the middle.
            if (partIndex == 0) carPart.setPosition(40, 470);
            if (partIndex == 1) carPart.setPosition(330, 140);
            if (partIndex == 2) carPart.setPosition(480, 600);
            if (partIndex == 3) carPart.setPosition(100, 140);
            if (partIndex == 4) carPart.setPosition(1040, 140);
            if (partIndex == 5) carPart.setPosition(600, 140);
            if (partIndex == 6) carPart.setPosition(20, 260);
            if (partIndex == 7) carPart.setPosition(1070, 300);
            if (partIndex == 8) carPart.setPosition(770, 530);
            if (partIndex == 9) carPart.setPosition(910, 580);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning false after a piece has snapped means this listener gets no drag
                    // or touchUp for that touch, so a placed piece can't be moved again.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);

                    // offsetX/offsetY are the touch point in the piece's local coordinates and
                    // originalX/originalY are the same point in stage coordinates. Their
                    // difference is the piece's position at grab time: a piece at (100,140)
                    // touched at local (30,20) gives stage (130,160), and touchUp's move-back
                    // target 130-30, 160-20 is (100,140).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps x within [0, w - width] and y within [80, h - height]; for example a
                    // piece at y=60 is lifted to 80.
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

                @Override
                public void touchDragged(InputEvent event, float tempX, float tempY, int pointer) {

                    if (!carPart.dragable) return;

                    // Moving by the gap between the current local touch and the grab offset keeps
                    // the grabbed point under the finger: with offset (30,20) and an event at
                    // local (45,12) the piece moves by (15,-8).
                    carPart.moveBy((tempX - carPart.offsetX), (tempY - carPart.offsetY));
                    // Enlarges the piece to 110% while dragging and brings it to the front so it
                    // draws over the others; touchUp scales it back to 1.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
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

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // Reset on every release so a result from an earlier drop does not carry over.
                    overForce = false;

                    for (CarForce cp : shadowList) {

                        if (carPart.overlaps(cp, false)) {

                            overForce = true;

                            carPart.toFront();

                            carPart.addAction(Actions.scaleTo(1f, 1f));

                            // Overlapping a slot is not enough; the part and slot indices must
                            // also match, otherwise the loop goes on and the piece is later sent
                            // back.
                            if (carPart.getPartIndex() == cp.getForceIndex()) {

                                // Target that puts the piece's origin on the slot's origin: slotX
                                // + slotOriginX - pieceOriginX, and the same for y. When both
                                // regions have the same size, this is simply the slot's position.
                                float targetX = cp.getOriginX() - carPart.getOriginX() + cp.getX();
                                float targetY = cp.getOriginY() - carPart.getOriginY() + cp.getY();

                                // Cleared before the move animation starts, so touchDown ignores
                                // the piece from now on; this also stops the same piece from being
                                // added to flaglist twice.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);

                                carPart.addAction(Actions.moveTo(targetX, targetY, .3f));

                                cp.addPart(carPart);

                                flaglist.add(carPart);

                                // setZIndex clamps an index beyond the child count to the last
                                // position. When these values exceed the stage's child count, each
                                // call moves the actor to the top, so the final stacking follows
                                // call order and leaves piece 9 drawn above everything.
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

                                // All ten pieces are placed: pieces and slots fade out and only
                                // the solved car stays visible.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor cps : carPartList) {
                                        cps.addAction(Actions.alpha(0));
                                    }

                                    for (CarForce cpl : shadowList) {
                                        cpl.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    // Sets the car to full opacity at once, then pulses it to 105%
                                    // and back over 0.5 s each.
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, .5f), Actions.scaleTo(1f, 1f, .5f)));

                                    carvoice.play(VOLUME);
                                    ovazii.play();

                                }

                                // part snapped into place: skip the move-back and clamping below
                                return;
                            }
                        }
                    }

                    // Only a drop onto a wrong slot slides the piece back to where it was grabbed,
                    // over 0.5 s. A drop on empty space leaves it where it landed.
                    if (overForce) {

                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, .5f));

                    }
                    // Cancels the 110% drag scale whether or not the piece moved back.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // Applies the same play-area clamp to a piece dropped on empty space.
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

        // Counts balloons spawned after completion. Popped balloons are only removed from the
        // stage, never from this array, so its size is the total spawned.
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Back and next are 80x80 buttons side by side in the top-right corner, at x 1110 and
        // 1190.
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);

        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the long celebration sounds so they don't keep playing on the menu screen.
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

        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches to the next puzzle only while the button reports checked, stopping the
                // celebration sounds first.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new RedUniversal(carr));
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
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        // After the puzzle is solved, a balloon appears every 0.7 s.
        spawnInterval = .7f;

    }

    @Override
    public void update(float delta) {

        camera.update();

        // The Android back key takes the same path as the back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // Because baloonlist never shrinks, at most 41 balloons spawn per solved puzzle. After
        // that this block, including the off-screen cleanup, stops running.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            if (spawnTimer > spawnInterval) {
                // Subtracting the interval instead of resetting to zero keeps the leftover time: a
                // timer of 0.75 drops to 0.05, so the spacing stays close to 0.7 s even when frame
                // times vary.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);

                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping a balloon takes it off the stage and plays the pop sound.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });

                baloonlist.add(b);
                mainStage.addActor(b);
            }

            // Loops over a copied array so removing actors does not disturb the loop. The test
            // applies to every actor on the stage, not only balloons, removing any whose x passes
            // w or whose y passes h.
            for (Actor b : mainStage.getActors().toArray(Actor.class)) {
                if ((b.getX() > w) || (b.getY() > h)) {
                    b.remove();
                }
            }

        }

    }

    @Override
    public void dispose() {

        background.destroy();

        back.remove();

        // Destroys each piece and slot before clearing the lists.
        for (CarActor cp : carPartList) {
            cp.destroy();
        }
        carPartList.clear();

        for (CarForce cpl : shadowList) {
            cpl.destroy();
        }
        shadowList.clear();

        for (CarActor f : flaglist) {
            f.destroy();
        }
        flaglist.clear();

        // Unloads the atlas loaded in show; the stage is disposed last, after its actors have been
        // handled.
        carr.getAssetManager().unload("17slide/redsportcar.atlas");
        baloonlist.clear();
        mainStage.dispose();

    }
}
