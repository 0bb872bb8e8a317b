/*
 * A libGDX screen for a drag-and-drop picture puzzle. show() loads assets and builds the stage: a
 * background, a dimmed vehicle picture, six invisible target outlines (CarForce) and six draggable
 * parts (CarActor) placed at fixed spots. Each part's touch listener drags it, snaps it onto its
 * matching outline or sends it back from a wrong one, and triggers the solved effects once six
 * parts are placed. update() then spawns tappable BaloonFly actors, while the back and next
 * buttons and the Android back key switch screens. dispose() destroys the actors and unloads the
 * atlas and voice sound loaded in show().
 */
package com.welremex.puzzlecarsforkids;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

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

public class Paravoz extends BaseScreen {
    /**
     * The game object, used here for the asset manager, the ads controller and setScreen.
     */
    private final CarPuzzleBaby carr;
    private Sound click, ovazii, whoosh, drop, carvoice;
    private TextureRegion backgroundRegion, carRegion,carPartRegion,shadowRegion,carHappyRegion
            ;
    private Texture backb, backb4;
    private ImageButton back, next;
    private GeneralActor background, car, comm;
    private String[] carNameList;
    private TextureAtlas atlas;
    private Array baloonlist;
    /**
     * Used only as the loop counter that builds the parts in show(). The listeners capture their
     * own final carPart instead of reading this field.
     */
    int currentIndex;
    /**
     * flaglist collects parts dropped on their matching outline. Its size reaching
     * carNameList.length (6) marks the puzzle as solved, both in touchUp and in update().
     */
    private ArrayList<CarActor> carPartList,flaglist;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * spawnTimer accumulates frame time only after the puzzle is solved. spawnInterval is set to
     * 0.7 seconds in show().
     */
    private float spawnTimer, spawnInterval;
    private OrthographicCamera camera;
    float VOLUME = 0.7f;
    /**
     * Set during touchUp when the dropped part overlaps any outline, including one that does not
     * match.
     */
    boolean overForce;

    public Paravoz(CarPuzzleBaby gam) {
        super(gam);
        carr = gam;
        create();
    }

    @Override
    public void show() {
        // Only these three assets are loaded here, and finishLoading blocks until they are ready.
        // The sounds and menu textures fetched with get below must already be in the asset
        // manager, or get throws.
        carr.getAssetManager().load("background/backgr17.jpg", Texture.class);
        carr.getAssetManager().load("sounds/parovozvoice.ogg", Sound.class);
        carr.getAssetManager().load("47slide/paravoz.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The stage is h units high, and its width is h scaled by viewWidth/viewHeight, so the
        // aspect ratio is kept. The camera below uses the same size.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps the system from closing the app, so update() can handle the
        // key instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/parovozvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr17.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // y=80 leaves room for the 80-pixel strip (comm) drawn at the bottom of the screen.
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("47slide/paravoz.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("paravoz0");
        carHappyRegion = atlas.findRegion("paravoz1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carHappyRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // The picture is centred horizontally with its bottom at a quarter of the stage height,
        // and alpha 0.8 dims it until the puzzle is solved.
        car.setPosition(w/2f-car.getWidth()/2,h/4f);
        car.addAction( alpha(0.8f));
        mainStage.addActor(car);

        // Outline names match the part names one to one. touchUp accepts a drop only when the
        // part's getPartIndex equals the outline's getForceIndex.
        String[] shadowNameList = {"para1", "para2", "para3", "para4", "para5", "para6"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < shadowNameList.length; i++) {
            shadow = new CarForce(shadowNameList[i]);
            shadowRegion = atlas.findRegion(shadowNameList[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // Alpha 0 hides each outline, but it stays on the stage and still takes part in the
            // overlap tests in touchUp.
            shadow.addAction(alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) shadow.setPosition(252, 192);
            if (i == 1) shadow.setPosition(402, 340);
            if (i == 2) shadow.setPosition(528, 192);
            if (i == 3) shadow.setPosition(583, 340);
            if (i == 4) shadow.setPosition(722, 192);
            if (i == 5) shadow.setPosition(808, 340);

        }
        carNameList = new String[]{"para1", "para2", "para3", "para4", "para5", "para6"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        // Parts start scattered around the screen edges at fixed positions, away from their
        // outlines.
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            if (currentIndex == 0) carPart.setPosition(450, 554);
            if (currentIndex == 1) carPart.setPosition(40, 504);
            if (currentIndex == 2) carPart.setPosition(541, 80);
            if (currentIndex == 3) carPart.setPosition(980, 117);
            if (currentIndex == 4) carPart.setPosition(44, 82);
            if (currentIndex == 5) carPart.setPosition(916, 555);
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A placed part has dragable set to false, so returning false here means the
                    // part receives no drag or up events.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // The offset is the grab point in the part's local coordinates, and original
                    // is the same point in stage coordinates. Their difference is the part's start
                    // position: a part at (40,504) grabbed at local (10,20) has stage point
                    // (50,524), so it returns to (40,504).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // These checks keep the part on screen: x stays within 0..w-width and y within
                    // 90..h-height, so the part stays above the 80-pixel bottom strip.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the current local touch point minus the grab offset keeps the grab
                    // point under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Sets the part to 1.1 scale with no duration while it is dragged, and toFront
                    // draws it above the other actors.
                    carPart.addAction(scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    for (final CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(scaleTo(1f, 1f));
                            // On a match, the part's origin is aligned with the outline's origin.
                            // An outline at (252,192) with origin (50,40), and a part with the
                            // same origin, gives a target of 252+50-50=252 and 192+40-40=192.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                float finalPointX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float finalPointY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(finalPointX, finalPointY, 0.3f
                                ));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // Reapplies a fixed stacking order after every successful drop, so
                                // overlapping pieces layer the same way whatever order they were
                                // placed in.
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
                                // Solved: all parts and outlines go to alpha 0 at once. The
                                // picture swaps to the happy region, turns fully opaque, pulses to
                                // 1.05 and back over one second, and both sounds play.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList) {
                                        part.addAction(alpha(0f));
                                    }
                                    for (CarForce force1 : shadowList) {
                                        force1.addAction(alpha(0f));
                                    }
                                    car.setTexture(carHappyRegion);
                                    car.addAction(sequence(alpha(1f),scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning here skips the bounce-back and the clamping below for
                                // a correctly placed part.
                                return;
                            }
                        }
                    }
                    // A drop on a wrong outline slides the part back to its start position over
                    // 0.5 seconds. A drop that overlaps no outline leaves the part where it was
                    // released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(scaleTo(1f, 1f));
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }
            });
            mainStage.addActor(carPart);
        }
        baloonlist = new Array();
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);
        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        back.setPosition(1110,630);
        // Back stops the long sounds, requests an interstitial ad and returns to the menu screen.
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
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

        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Navigation happens only while the button reports checked.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Pickup(carr));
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
        spawnTimer = 0.0f;
        // Balloons are spawned at most once per 0.7 seconds after the puzzle is solved.
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {
        camera.update();
        // The hardware back key leaves for the menu the same way as the back button, but without
        // the ad.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu (carr));
        }
        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        if (flaglist.size() == carNameList.length) {
            // baloonlist only grows here and is cleared only in dispose(). This caps the number of
            // balloons spawned at 41, and the off-screen sweep below runs only while under that
            // cap.
            if ( baloonlist.size < 41 ) {
                if ( spawnTimer > spawnInterval ) {
                    // Subtracting the interval keeps any leftover time: an accumulated 0.75
                    // becomes 0.05 and counts toward the next spawn.
                    spawnTimer -= spawnInterval;
                    final BaloonFly b = new BaloonFly(carr );
                    b.addListener(new InputListener(){

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Tapping a balloon removes it from the stage and plays the pop sound.
                            // It stays in baloonlist, so it still counts toward the cap.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }
                // Iterating over a copied array lets actors be removed mid-loop. Any actor past
                // the right or top edge is dropped, including balloons that have flown away.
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
        // Releases the actors built in show(), then unloads only the atlas and voice sound loaded
        // there. Shared sounds and menu textures stay in the asset manager.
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
        for (CarActor part : flaglist) {
            part.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("47slide/paravoz.atlas");
        baloonlist.clear();
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/parovozvoice.ogg");
    }

}
