/*
 * Runs one drag-and-drop car puzzle screen: show loads the background and atlas, places a faded
 * car picture, nine invisible target outlines and nine draggable pieces, then adds a bottom strip
 * and the back and next buttons. Each piece's touch listener moves it while dragged and, on
 * release, snaps it onto the target with the matching index or sends it back if it landed on a
 * different target. Snapped pieces go into flaglist, which both the release handler and update
 * read: when it holds all nine, the pieces and targets fade, the finished car appears with sounds,
 * and update starts spawning tappable balloons. show must run before update, because flaglist,
 * baloonlist and the camera are created there.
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
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

public class Podemnik extends BaseScreen {

    int carIndex;
    float VOLUME = 0.7f;
    boolean overForce;
    private float spawnInterval;
    private float spawnTimer;
    private String[] carNameList;
    /**
     * Kept so the screen can reach the asset manager, the ads controller and setScreen for
     * switching screens.
     */
    private final CarPuzzleBaby carr;
    private Texture backTexture;
    private Texture nextTexture;
    private TextureAtlas atlas;
    private TextureRegion shadowRegion;
    private TextureRegion carRegion;
    private TextureRegion carDoneRegion;
    private TextureRegion partRegion;
    private TextureRegion backgroundRegion;
    private ImageButton back;
    private ImageButton next;
    private GeneralActor car;
    private GeneralActor background;
    private GeneralActor comm;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarActor> flaglist;
    private Sound click;
    private Sound ovazii;
    private Sound carvoice;
    private Sound drop;
    private Sound whoosh;
    private OrthographicCamera camera;
    private Array baloonlist;

    public Podemnik(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("35slide/podemnik.atlas", TextureAtlas.class);
        // Blocks until the background and atlas are ready; the sounds and menu textures below are
        // only fetched with get, so they must already be loaded in the manager, since get throws
        // for an asset that is not loaded.
        carr.getAssetManager().finishLoading();
        // The viewport keeps height h and scales the width by viewWidth / viewHeight; for example,
        // h = 720 with a 16:9 ratio gives a width of 1280.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catches the Android back key so it does not close the app; update reacts to it instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr10.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);
        atlas = carr.getAssetManager().get("35slide/podemnik.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("podemnik0");
        carDoneRegion = atlas.findRegion("podemnik1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2, h / 2f - car.getHeight() / 2);
        // An instant action, so the outline car stays at 80% opacity until the puzzle is finished.
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        String[] shadowNames = {"pod1", "pod2", "pod3", "pod4", "pod5", "pod6", "pod7", "pod8", "pod9"};
        shadowList = new ArrayList<CarForce>();
        // Builds the nine drop targets in the same name order as the pieces, so index i of
        // shadowList and carPartList refer to the same part.
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent but still take part in the overlap test on release.
            shadow.addAction(alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed stage coordinates that place each target over its spot on the car picture.
            if (i == 0) shadow.setPosition(436, 198);
            if (i == 1) shadow.setPosition(332, 190);
            if (i == 2) shadow.setPosition(404, 375);
            if (i == 3) shadow.setPosition(579, 200);
            if (i == 4) shadow.setPosition(568, 376);
            if (i == 5) shadow.setPosition(750, 285);
            if (i == 6) shadow.setPosition(262, 408);
            if (i == 7) shadow.setPosition(878, 205);
            if (i == 8) shadow.setPosition(733, 182);
        }

        carNameList = new String[]{"pod1", "pod2", "pod3", "pod4", "pod5", "pod6", "pod7", "pod8", "pod9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        // The loop counter is a field, but each listener captures its own final carPart and never
        // reads carIndex, so every listener acts on the piece it was created for.
        for (carIndex = 0; carIndex < carNameList.length; carIndex++) {

            final CarActor carPart = new CarActor(carNameList[carIndex]);
            partRegion = atlas.findRegion(carNameList[carIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            // Starting spots around the car; the pieces at y = 80 sit right on top of the 80-pixel
            // bottom strip, and the first touch lifts them to y = 90 through the clamp.
            if (carIndex == 0) carPart.setPosition(1042, 80);
            if (carIndex == 1) carPart.setPosition(30, 423);
            if (carIndex == 2) carPart.setPosition(665, 80);
            if (carIndex == 3) carPart.setPosition(840, 520);
            if (carIndex == 4) carPart.setPosition(245, 526);
            if (carIndex == 5) carPart.setPosition(1040, 255);
            if (carIndex == 6) carPart.setPosition(590, 520);
            if (carIndex == 7) carPart.setPosition(53, 80);
            if (carIndex == 8) carPart.setPosition(305, 81);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means the stage delivers no drag or
                    // release events to it, so it can never move or be counted twice.
                    if (!carPart.dragable)
                        return false;
                    click.play(VOLUME);
                    // The offset is the touch point inside the piece, and the original values are
                    // the same point in stage coordinates; original minus offset gives the piece's
                    // corner at press time, e.g. stage (1100, 120) minus local (58, 40) gives
                    // (1042, 80).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamps keep the piece within 0..w horizontally and between y = 90 and h
                    // vertically, above the bottom strip.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable)
                        return;
                    // x and y are local to the piece, so moving by their difference from the grab
                    // offset keeps the same point of the piece under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Without a duration the scale applies at once, enlarging the piece while it
                    // is held; it is added again on each drag event.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Set only when the piece ends over some target; the branch after the loop
                    // reads it.
                    overForce = false;
                    for (CarForce shadow : shadowList) {
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1, 1));
                            // Only the target whose index equals the piece's index accepts it; an
                            // overlap with any other target just marks overForce and the loop goes
                            // on.
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Aligns the piece's origin with the target's origin; with both
                                // origins centered at (50, 40) and the target at (436, 198), the
                                // piece moves to (436, 198).
                                float x2 = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float y2 = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(x2, y2, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // Applies a fixed stacking order after every snap, overriding
                                // earlier toFront calls; values larger than the stage's child
                                // count move an actor to the end, so the order of these calls
                                // decides the final layering.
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



                                // flaglist grows by one for each snap, and a snapped piece can't
                                // be released again, so its size reaches the name count only when
                                // every piece is placed.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList) {
                                        part.addAction(alpha(0.0f));
                                    }
                                    for (CarForce otherShadow : shadowList) {
                                        otherShadow.addAction(alpha(0.0f));
                                    }
                                    car.setTexture(carDoneRegion);
                                    // Shows the finished car at full opacity, then pulses it to
                                    // 105% over half a second and back.
                                    car.addAction(Actions.sequence(alpha(1.0f), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }
                                // Leaves the handler so the snap move isn't followed by the
                                // return-to-start move and clamps below.
                                return;
                            }
                        }

                    }
                    // A piece dropped on a wrong target animates back to its press position; a
                    // piece dropped on empty space stays where it was released.
                    if (overForce) {
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1, 1));


                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }
            });

            mainStage.addActor(carPart);
        }
        baloonlist = new Array();
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1.0f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);
        backTexture = carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        // touchDown must return true for touchUp to be delivered; the long voice sounds are
        // stopped before leaving so they don't keep playing on the menu.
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
        nextTexture = carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches to the next screen only while the button reports itself checked.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Pogruzchik(carr));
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
        // The camera covers the same area as the viewport; update refreshes it every frame.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // Seconds between balloon spawns once the puzzle is complete.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // Mirrors the back button, which works only because show catches the back key.
        if (Gdx.input.isKeyJustPressed((Input.Keys.BACK))) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs from completion, not from the moment the screen opens.
        if (flaglist.size() == carNameList.length) {
            spawnTimer += delta;
            // Balloons are removed from the stage when popped but never from baloonlist, so at
            // most 41 spawn over the life of the screen, and the cleanup below stops once that
            // count is reached.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting instead of resetting keeps the leftover time, e.g. a timer at
                    // 0.75 becomes 0.05, so balloons average one every 0.7 seconds whatever the
                    // frame rate.
                    spawnTimer -= spawnInterval;
                    final BaloonFly balloon = new BaloonFly(carr);
                    balloon.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            balloon.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(balloon);
                    mainStage.addActor(balloon);
                }
                // Iterates over a copied array so removing actors does not disturb the loop; any
                // actor past the right or top edge is removed, not only balloons.
                for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                    if (actor.getX() > w || actor.getY() > h) {
                        actor.remove();
                    }
                }

            }
        }

    }

    @Override
    public void dispose() {
        // Releases the screen's actors, the atlas and the stage, and stops every sound that may
        // still be playing.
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
        for (CarActor car : flaglist) {
            car.destroy();
        }
        flaglist.clear();
        // Only the atlas is unloaded here; the sounds and menu textures stay in the manager for
        // other screens.
        carr.getAssetManager().unload("35slide/podemnik.atlas");
        baloonlist.clear();
        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();


    }
}
