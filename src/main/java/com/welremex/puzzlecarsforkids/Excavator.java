/*
 * Runs one puzzle level in which the player drags eight excavator parts onto hidden target
 * outlines drawn over a faded picture of the whole machine. show() loads the level's textures,
 * then builds the stage: the background, the car picture, eight invisible CarForce targets, eight
 * draggable CarActor parts and the back and next buttons. Each part's touchUp listener either
 * snaps the part onto the target with the matching index or sends it back. When every part is
 * placed, the car picture is swapped for its solved image. update() then releases balloons until
 * the limit is reached, and dispose() releases the actors and the atlas.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Excavator extends BaseScreen {
    private TextureRegion carRegion, backgroundRegion, carSolvedRegion, name, name2;
    private GeneralActor comm, car;
    /**
     * Loaded by the asset manager in show() and unloaded in dispose(); every part and target
     * region comes from it.
     */
    private TextureAtlas atlas;

    private ImageButton back, next;
    private Texture backb, backb4;
    /**
     * Shared playback volume for every sound in this screen.
     */
    float VOLUME = .7f;

    // Audio:
    private Sound whoosh, click, drop, ovazii, carvoice;

    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;
    private GeneralActor background;
    private CarForce shadow;
    /**
     * Reset at the start of each drop; set when the dropped part overlaps any target, matching or
     * not.
     */
    boolean overForce;

    private String[] carNameList;
    private ArrayList<CarActor> carPartList, flaglist;
    /**
     * Index i in shadowList and in carPartList both come from the i-th name of the same eight
     * names, so the z-order code can pair them by position.
     */
    private ArrayList<CarForce> shadowList;

    /**
     * Only ever grows while the screen is alive, because a popped balloon is removed from the
     * stage but not from this list, so its size counts balloons spawned.
     */
    private Array baloonlist;
    private float spawnTimer, spawnInterval;
    /**
     * Used only as the loop counter that builds the parts; listeners capture the final carPart
     * rather than this field.
     */
    int currentIndex;

    public Excavator(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("27slide/excavator.atlas", TextureAtlas.class);
        // Blocks until both queued assets are loaded, so the get() calls below can read them in
        // the same frame.
        carr.getAssetManager().finishLoading();

        // World height is h and the width keeps the viewWidth:viewHeight ratio, so the fixed pixel
        // positions below assume this coordinate space.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();

        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr10.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);

        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("27slide/excavator.atlas", TextureAtlas.class);

        car = new GeneralActor();
        carRegion = atlas.findRegion("excavator0");
        carSolvedRegion = atlas.findRegion("excavator1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2, h / 2f - car.getHeight() / 2);
        // The unsolved picture is drawn slightly transparent as a hint behind the parts; the
        // solved branch restores full alpha.
        car.addAction(alpha(.8f));
        mainStage.addActor(car);

        String[] names = {"exc1", "exc2", "exc3", "exc4", "exc5", "exc6", "exc7", "exc8"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < names.length; i++) {
            shadow = new CarForce(names[i]);
            name = atlas.findRegion(names[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are invisible drop zones; only their bounds and index matter for matching.
            shadow.addAction(alpha(0));

            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) shadow.setPosition(358, 124);
            if (i == 1) shadow.setPosition(331, 249);
            if (i == 2) shadow.setPosition(321, 425);
            if (i == 3) shadow.setPosition(429, 303);
            if (i == 4) shadow.setPosition(646, 251);
            if (i == 5) shadow.setPosition(582, 112);
            if (i == 6) shadow.setPosition(800, 250);
            if (i == 7) shadow.setPosition(800, 112);
        }

        carNameList = new String[]{"exc1", "exc2", "exc3", "exc4", "exc5", "exc6", "exc7", "exc8"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            carPart.setTexture(name2);
            // Loose parts start at two thirds of their atlas size and are enlarged by scale
            // actions while dragged and after placement.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();

            if ((currentIndex == 0)) carPart.setPosition(470, 580);
            if ((currentIndex == 1)) carPart.setPosition(1065, 300);
            if ((currentIndex == 2)) carPart.setPosition(705, 530);
            if ((currentIndex == 3)) carPart.setPosition(40, 178);
            if ((currentIndex == 4)) carPart.setPosition(1060, 110);
            if ((currentIndex == 5)) carPart.setPosition(45, 530);
            if ((currentIndex == 6)) carPart.setPosition(92, 135);
            if ((currentIndex == 7)) carPart.setPosition(890, 540);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {
                    // Returning false for a placed part means the stage sends it no drag or
                    // touchUp events, which locks it in place.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);

                    carPart.offsetY = localY;
                    carPart.offsetX = localX;
                    // Records where the touch landed in stage coordinates; subtracting the local
                    // offsets later gives the part's position at touchdown, for instance a touch
                    // at stage (500,600) with local (20,20) returns the part to (480,580).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());

                    // Y is kept at 90 or above so parts stay clear of the 80-pixel-high strip at
                    // the bottom; the bounds use unscaled width and height even while the part is
                    // scaled up.
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moves by the pointer's distance from the grab point, so the part keeps the
                    // same spot under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());

                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    for (CarForce force : shadowList) {
                        // Stops at the first overlapping target with the same index and returns;
                        // an overlapping target with another index only marks overForce and lets
                        // the search go on.
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(scaleTo(1.5f, 1.5f));
                            if ((carPart.getPartIndex() == force.getForceIndex())) {
                                // Aligns the part's origin with the target's origin in stage
                                // coordinates; for instance a target origin (50,40) at (358,124)
                                // and a part origin (30,25) give a destination of (378,139).
                                float mDeltaX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float mDeltaY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(mDeltaX, mDeltaY, .3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // setZIndex places an actor at the end of the stage's children
                                // when the index is at least the child count, so with fewer than
                                // 80 actors each call here moves its actor to the top. The last
                                // call therefore ends on top, leaving each part just above its own
                                // target and higher indices above lower ones. This is redone after
                                // every placement.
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

                                // Placed parts are never taken back out of flaglist, so its size
                                // reaching eight means every part has been placed.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor actor : carPartList) {
                                        // The loose parts and targets fade out so that only the
                                        // solved picture remains visible.
                                        actor.addAction(alpha(0));
                                    }
                                    for (CarForce force1 : shadowList) {
                                        force1.addAction(alpha(0));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    // Full opacity, then a half-second grow to 105% and a
                                    // half-second return, giving one pulse.
                                    car.addAction(sequence(
                                            alpha(1),
                                            scaleTo(1.05f, 1.05f, .5f),
                                            scaleTo(1, 1, .5f)));

                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                return;
                            }
                        }
                    }

                    // A part dropped on a wrong target glides back to where it was picked up,
                    // while a part dropped away from every target stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, .5f));
                    }
                    carPart.addAction(scaleTo(1f, 1f));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());

                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array();

        comm = new GeneralActor();

        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1));

        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png", Texture.class);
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


        backb4 = carr.getAssetManager().get("menu/nextround.png", Texture.class);
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);

        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches to the next level only when the button reports itself checked; both
                // exits stop the two long sounds that the solved state may still be playing.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Hotdog(carr));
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
        // One balloon every 0.7 seconds once the puzzle is solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // The BACK key is caught in show(), so this check is how the device back button returns to
        // the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs only after completion, so balloons start 0.7 seconds after the last part
        // is placed.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // The size check allows at most 41 balloons per visit.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {
            if (spawnTimer > spawnInterval) {

                // Subtracting the interval instead of resetting keeps the leftover time: a timer
                // of 0.72 becomes 0.02. At most one balloon is spawned per frame, even after a
                // long frame.
                spawnTimer -= spawnInterval;

                final BaloonFly b = new BaloonFly(carr);

                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Iterates over a copy because remove() changes the stage's child list. Any actor past
            // the right or top edge is removed, not only balloons.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if ((actor.getX() > w) || (actor.getY() > h)) actor.remove();
            }
        }
    }

    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        for (CarActor actor : carPartList) {
            actor.destroy();
        }
        carPartList.clear();
        for (CarForce force : shadowList) {
            force.destroy();
        }
        shadowList.clear();
        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();
        // Only the level's atlas is unloaded.
        carr.getAssetManager().unload("27slide/excavator.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
