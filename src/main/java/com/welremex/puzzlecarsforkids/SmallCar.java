/*
 * Builds a drag-and-drop puzzle screen in which seven part actors start scattered around the edges
 * and are dropped onto seven invisible slots laid over a translucent car picture. show() loads the
 * atlas and builds the stage: background, car, slots, parts with touch listeners, a bottom strip
 * and back/next buttons. A part's touchUp snaps it into a slot only when its getPartIndex equals
 * the slot's getForceIndex, and records it in flaglist. When flaglist holds as many parts as
 * carNameList has names, the parts and slots fade out, the car swaps to its solved region, and
 * update() begins spawning tappable balloons on a timer. dispose() releases the actors and unloads
 * the atlas.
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

public class SmallCar extends BaseScreen {
    /**
     * The game object; this screen uses it for the asset manager, the ads controller and screen
     * switching.
     */
    private final CarPuzzleBaby carr;
    private TextureAtlas atlas;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private GeneralActor comm;
    private Texture backb, backb4;
    private ImageButton back, next;

    private ArrayList<CarActor> carPartList;
    private TextureRegion partRegion;
    private TextureRegion carRegion, carSolvedRegion;
    private TextureRegion shadowRegion;
    private CarForce shadow;
    /**
     * Used only as the loop counter in show(); the listeners capture carPart, not this field,
     * which holds 7 once the loop ends.
     */
    int partIndex;
    private String[] carNameList;
    /**
     * Parts already snapped into their slot; comparing its size with carNameList.length decides
     * completion in both touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarForce> shadowList;

    /**
     * Set in touchUp when a released part overlaps any slot; all part listeners share it, and each
     * touchUp resets it first.
     */
    boolean overForce;

    private Sound click, ovazii, whoosh, carvoice, drop;
    float VOLUME = 0.7f;
    private OrthographicCamera camera;
    /**
     * Counts every balloon spawned; tapped or off-screen balloons leave the stage but stay in this
     * array, so the cap in update() limits total spawns.
     */
    private Array baloonlist;
    private GeneralActor car;
    /**
     * Seconds gathered toward the next balloon; it only grows after the puzzle is solved.
     */
    private float spawnTimer;
    private float spawnInterval;

    public SmallCar(CarPuzzleBaby carPuzzleBaby) {
        super(carPuzzleBaby);
        carr = carPuzzleBaby;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, because it is fetched with a synchronous
        // get further down.
        carr.getAssetManager().load("67slide/smallcar.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The height stays h and the width follows the viewWidth/viewHeight ratio; with h at 720
        // and a 16:9 ratio the world would be 1280 by 720.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system back key from leaving the app; update() polls the key and
        // returns to the menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Raised by 80 so the background sits above the 80-pixel strip that comm fills at the
        // bottom.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("67slide/smallcar.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("smallcar0");
        carSolvedRegion = atlas.findRegion("smallcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally, with its bottom edge at one sixth of the screen height.
        car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 6.0f);

        // The car stays translucent as an outline until completion sets alpha to 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        // Slot names match carNameList one for one, so slot i and part i come from the same atlas
        // region.
        String[] shadowNameList = {"small1", "small2", "small3", "small4", "small5", "small6", "small7"};
        shadowList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            shadow = new CarForce(shadowNameList[i]);
            shadowRegion = atlas.findRegion(shadowNameList[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots are fully transparent but still take part in the overlap test in touchUp.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each slot index gets a fixed stage position over the car outline.
            if (i == 0)
                shadow.setPosition(295, 168);
            if (i == 1)
                shadow.setPosition(422, 118);
            if (i == 2)
                shadow.setPosition(422, 345);

            if (i == 3)
                shadow.setPosition(697, 116);
            if (i == 4)
                shadow.setPosition(625, 346);

            if (i == 5)
                shadow.setPosition(830, 196);
            if (i == 6)
                shadow.setPosition(831, 383);
        }

        carNameList = new String[]{"small1", "small2", "small3", "small4", "small5", "small6", "small7"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<CarActor>();

        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {

            CarActor carPart = new CarActor(carNameList[partIndex]);
            partRegion = atlas.findRegion(carNameList[partIndex]);

            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);

            // Parts rest at two thirds of their region size; dragging scales them to 1.6 and a
            // snap to 1.5.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);

            // The origin is set after resizing, so scaling and the snap maths both pivot on the
            // reduced size's centre.
            carPart.setOriginCenter();

            // Starting positions around the screen edges, one per index.
            if (partIndex == 0)
                carPart.setPosition(54, 80);
            if (partIndex == 1)
                carPart.setPosition(18, 490);
            if (partIndex == 2)
                carPart.setPosition(1047, 85);

            if (partIndex == 3)
                carPart.setPosition(341, 487);
            if (partIndex == 4)
                carPart.setPosition(47, 248);

            if (partIndex == 5)
                carPart.setPosition(958, 530);
            if (partIndex == 6)
                carPart.setPosition(1095, 259);
            carPartList.add(carPart);

            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A snapped part has dragable false, so the touch is ignored; returning true
                    // below is what lets scene2d deliver touchDragged and touchUp to this
                    // listener.
                    if (!(carPart.dragable)) return false;
                    click.play(VOLUME);
                    // The grab point is kept in local coordinates so later moves keep the same
                    // spot under the finger.
                    carPart.offsetY = y;
                    carPart.offsetX = x;

                    // The touch point in stage coordinates; minus the local offset it gives the
                    // part's position at touch down, e.g. a stage touch at (100, 300) on local
                    // point (20, 30) means the part was at (80, 270).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps the part onto the screen; the lower bound of 120 keeps it above the
                    // bottom strip.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 120)
                        carPart.setY(120);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!(carPart.dragable)) return;
                    // Moves by how far the finger has slid from the grab point, e.g. grabbed at
                    // local x 20 and now at 35 moves 15 to the right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // With no duration the enlargement is immediate.
                    carPart.addAction(Actions.scaleTo(1.6f,1.6f));

                    carPart.toFront();
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 120)
                        carPart.setY(120);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;

                    // Slots are checked in list order; an overlapping slot with the wrong index
                    // only sets overForce, while the first matching one snaps the part and
                    // returns.
                    for (CarForce shadow : shadowList) {
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Aligns the two centres: a slot with origin x 50 and a part with
                                // origin x 40 puts the part at the slot's x plus 10.
                                float differenceX = shadow.getOriginX() - carPart.getOriginX();
                                float differenceY = shadow.getOriginY() - carPart.getOriginY();

                                float newX = differenceX + shadow.getX();
                                float newY = differenceY + shadow.getY();

                                // Locks the part so touchDown rejects it from now on.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);

                                carPart.addAction(Actions.moveTo(newX, newY, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // Group.setZIndex moves an actor to the end when the index is not
                                // below the child count; the stage holds fewer actors than these
                                // values, so each call brings its actor to the top and the final
                                // order follows these calls, with part 6 drawn last.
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

                                // Every name has a snapped part, so the puzzle is solved.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor carPart : carPartList) {
                                        carPart.addAction(Actions.alpha(0f));
                                    }
                                    for (CarForce force : shadowList) {
                                        force.addAction(Actions.alpha(0f));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    // Makes the car opaque at once, then pulses it up by 5% and
                                    // back over one second in total.
                                    car.addAction(Actions.sequence(Actions.alpha(1f),
                                            Actions.scaleTo(1.05f,1.05f, .5f),
                                            Actions.scaleTo(1.0f,1.0f, .5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning skips the move back and the scale reset below, which
                                // would otherwise override the snap animation.
                                return;
                            }
                        }
                    }

                    // A part dropped on a wrong slot glides back to where it was grabbed; one
                    // dropped on empty space stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Undoes the drag enlargement immediately.
                    carPart.addAction(Actions.scaleTo(1.0f,1.0f));

                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 120)
                        carPart.setY(120);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);
        }


        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // Fills the 80-pixel strip under the background.
        comm.setSize(1280f, 80f);
        comm.setPosition(0, 00f);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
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
                // Button's own click listener, added in its constructor, runs before this one and
                // flips the checked state on a click that ends over the button, so such a tap
                // leads to the next screen.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Tractor(carr));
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
        // Sized to match the stage viewport; update() refreshes it each frame.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        // One balloon every 0.7 seconds once the puzzle is solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();

        // Works only because BACK is caught in show().
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // At most 41 balloons are ever spawned, since baloonlist is never reduced; at 60 frames
        // per second a balloon appears about every 42 frames.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the leftover time. The timer counts only after completion.
                spawnTimer -= spawnInterval;
                BaloonFly baloon = new BaloonFly(carr);
                baloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Removes the balloon from the stage only; it still counts toward the cap.
                        baloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(baloon);
                mainStage.addActor(baloon);
            }
            // Iterates over a copy of the stage's actors so that removing actors inside the loop
            // does not disturb the stage's own array; any actor whose x passes w or whose y passes
            // h is removed, not only balloons, and this pruning runs only while the cap is not yet
            // reached.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h) {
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
        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("67slide/smallcar.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
