/*
 * A drag-and-drop picture puzzle screen. show() loads the atlas and builds a dimmed outline
 * picture, seven invisible target slots, seven draggable pieces, a bottom bar and back/next
 * buttons. Each piece's listener snaps the piece onto a slot whose getForceIndex equals its
 * getPartIndex and records it in flaglist. Once flaglist holds every piece, pieces and slots fade
 * out and the solved picture appears. update() then spawns tappable balloons at a fixed interval
 * and removes actors past the right or top edge, and dispose() tears down the actors and unloads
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

public class Behappy extends BaseScreen {
    /**
     * Shared volume for every sound this screen plays.
     */
    float VOLUME = 0.7f;
    private Texture backb;
    private CarForce shadow;
    private Sound click, ovazii, carvoice, drop, whoosh;
    private GeneralActor comm;
    private GeneralActor car;
    private TextureRegion carRegion, carSolvedRegion;
    private ImageButton back, next;
    private TextureRegion name, name2;
    private TextureRegion backgroundRegion;
    private GeneralActor background;
    private OrthographicCamera camera;
    private Texture backb4;
    /**
     * spawnTimer counts seconds only after the puzzle is solved; spawnInterval is the gap between
     * balloon spawns.
     */
    private float spawnTimer, spawnInterval;
    private Array baloonlist;
    private String[] carNameList;
    private TextureAtlas atlas;
    /**
     * carPartList and shadowList are filled in the same loop order, so equal positions pair a
     * piece with its slot; the z-index block in touchUp reads positions 0 to 6 of both lists.
     */
    private ArrayList<CarActor> carPartList;
    int loopIndex;
    private ArrayList<CarForce> shadowList;
    /**
     * Pieces already snapped into place; when its size reaches carNameList.length the puzzle
     * counts as solved.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Set during touchUp when the released piece overlaps at least one slot.
     */
    boolean overForce;
    private final CarPuzzleBaby carr;

    public Behappy(CarPuzzleBaby g) {
        super(g);
        this.carr = g;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is loaded, so the get call further down succeeds;
        // the sounds and menu textures are only fetched with get, so they must already be loaded
        // in the asset manager.
        carr.getAssetManager().load("69slide/behappy.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // World height is h and width follows the viewWidth/viewHeight ratio; for example a 16:9
        // ratio with h of 720 gives a 1280-wide world.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));

        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling it, so update() can route it to the menu
        // instead.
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
        // The background starts at y=80, leaving the strip below it for the 80-tall comm bar.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("69slide/behappy.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("behappy0");
        carSolvedRegion = atlas.findRegion("behappy1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 4.5f);
        // The outline stays at 80% opacity until the solved picture replaces it.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] list = {"beha1", "beha2", "beha3", "beha4", "beha5", "beha6", "beha7"};
        shadowList = new ArrayList<>();

        // Slots are fully transparent but still take part in overlap tests; their positions are
        // fixed per index in world coordinates.
        for (int i = 0; i < list.length; i++) {
            shadow = new CarForce(list[i]);
            name = atlas.findRegion(list[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            // The centered origin is what touchUp uses to line a piece's center up with its slot.
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            if (i == 0) {
                shadow.setPosition(248, 184);
            }
            if (i == 1) {
                shadow.setPosition(415, 191);
            }
            if (i == 2) {
                shadow.setPosition(416, 330);
            }
            if (i == 3) {
                shadow.setPosition(670, 330);
            }
            if (i == 4) {
                shadow.setPosition(742, 161);
            }
            if (i == 5) {
                shadow.setPosition(884, 157);
            }
            if (i == 6) {
                shadow.setPosition(331, 155);
            }
        }

        carNameList = new String[]{"beha1", "beha2", "beha3", "beha4", "beha5", "beha6", "beha7"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<CarActor>();

        // loopIndex is a field that ends at 7, so the listeners capture the final carPart rather
        // than reading the loop index.
        for (loopIndex = 0; loopIndex < carNameList.length; loopIndex++) {
            final CarActor carPart = new CarActor(carNameList[loopIndex]);
            name2 = atlas.findRegion(carNameList[loopIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Pieces start at two thirds of region size; the 1.5 scale applied on drop restores
            // it, e.g. a 150-wide region becomes 100 wide and is drawn 150 wide once placed.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();

            // Start positions are spread around the screen edges, away from the slots.
            if (loopIndex == 0) {
                carPart.setPosition(8, 85);
            }
            if (loopIndex == 1) {
                carPart.setPosition(13, 531);
            }
            if (loopIndex == 2) {
                carPart.setPosition(974, 98);
            }
            if (loopIndex == 3) {
                carPart.setPosition(840, 557);
            }
            if (loopIndex == 4) {
                carPart.setPosition(48, 273);
            }
            if (loopIndex == 5) {
                carPart.setPosition(1100, 228);
            }
            if (loopIndex == 6) {
                carPart.setPosition(493, 538);
            }

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Placed pieces are locked; returning false means this listener gets no drag
                    // or release for that touch.
                    if (carPart.dragable == false) return false;

                    click.play(VOLUME);
                    // The grab point in the piece's local coordinates, reused by touchDragged and
                    // by the slide-back target.
                    carPart.offsetX = x;
                    carPart.offsetY = y;

                    // Stage position of the touch; minus the local offset it gives the piece's x,y
                    // at pickup, e.g. stage x 120 with offset 20 gives 100.
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the piece inside the world width and above y=90, clear of the bottom
                    // bar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (carPart.dragable == false) return;

                    // x and y are local to the piece, so moving by their difference from the grab
                    // offset keeps the grabbed point under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarged while held and raised above the other actors.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Reset on every release before the slot checks.
                    overForce = false;

                    // A piece can overlap several slots; only a slot with the matching index
                    // captures it.
                    for (CarForce shadow : shadowList) {

                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Puts the piece's origin on the slot's origin; with the slot at
                                // (248,184), slot origin (60,40) and piece origin (40,30), the
                                // target is (268,194).
                                float posX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float posY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();

                                // Locks the piece so later touches are ignored by touchDown.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(posX, posY, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // A fixed stacking order is applied after each placement, undoing
                                // earlier toFront calls; because the values exceed the child
                                // count, the call order also decides the result.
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

                                // Each piece is added only once because it is locked afterward, so
                                // this is true exactly on the last placement.
                                if (flaglist.size() == carNameList.length) {
                                    // puzzle solved: hide the pieces and show the finished picture
                                    for (CarActor carPart : carPartList) {
                                        carPart.addAction(Actions.alpha(0));
                                    }

                                    for (CarForce otherShadow : shadowList) {
                                        otherShadow.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    // Solved picture goes to full opacity, then pulses to 105%
                                    // size and back.
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning skips the slide-back and scale reset below, so the
                                // placed piece keeps its 1.5 scale.
                                return;
                            }
                        }
                    }
                    // A piece over only non-matching slots slides back to where it was picked up;
                    // a piece dropped on empty space stays where it lands.
                    if (overForce == true) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Back to tray size, undoing the drag enlargement.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // Clamped again because the release position may sit outside the allowed area.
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
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // Bottom bar sized to fill the 80-pixel strip under the background.
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Solve sounds may still be playing, so they are stopped before leaving the
                // screen.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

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
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Navigation only happens when the button reports itself checked at release.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Boat(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();

        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        // One balloon every 0.7 seconds once solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float dt) {
        camera.update();

        // The caught BACK key returns to the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so balloons spawn at the interval from
        // then on.
        if (flaglist.size() == carNameList.length) spawnTimer += dt;

        // baloonlist only grows, since popped balloons are removed from the stage but not the
        // list, so at most 41 balloons spawn per screen.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the leftover time, e.g. 0.75 seconds accumulated leaves 0.05
                // toward the next spawn.
                spawnTimer -= spawnInterval;

                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping removes the balloon from the stage; it still counts toward the
                        // 41 cap.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });

                baloonlist.add(b);
                mainStage.addActor(b);

            }

            // Iterates over a copy so removals don't disturb the loop; any actor past w or h is
            // removed, not only balloons, and only after the puzzle is solved.
            for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                if (a.getX() > w || a.getY() > h) a.remove();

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

        for (CarForce shadow2 : shadowList) {
            shadow2.destroy();
        }
        shadowList.clear();

        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();
        // Only the atlas loaded in show() is unloaded here; sounds and menu textures stay in the
        // asset manager.
        carr.getAssetManager().unload("69slide/behappy.atlas");
        baloonlist.clear();
        // Disposing the stage releases its batch and any actors still attached.
        mainStage.dispose();
    }
}
