/*
 * Runs a drag-and-drop picture puzzle. Nine parts are cut from one atlas and scattered around the
 * screen, and each must be dropped onto its own invisible target laid over a translucent picture
 * of the whole assembly. show() loads assets, builds the stage and attaches touch listeners to
 * every part. A drop on the matching target snaps the part in, and a drop on a wrong target sends
 * it back. Once all nine are placed, the parts and targets fade, the picture switches to its
 * finished image with sounds, and update() starts releasing balloons that pop on touch.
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

import static com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

public class Parahod extends BaseScreen {
    private ImageButton back;
    private ImageButton next;
    private final CarPuzzleBaby carr;
    private TextureAtlas atlas;
    private CarForce shadow;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private GeneralActor comm;
    private GeneralActor car;
    private TextureRegion name;
    private TextureRegion name2;
    private TextureRegion carRegion, carWonRegion;

    /**
     * Set inside a part's touchUp when the drop landed over any target. It is reset at the start
     * of every drop, so it only has meaning within one touchUp call.
     */
    boolean overForce;
    /**
     * Loop counter for building parts in show(). Each listener captures its own final carPart, not
     * this index.
     */
    int carPartIndex;
    float VOLUME = 0.7f;
    private OrthographicCamera camera;


    /**
     * Parts in name-list order, so index i here pairs with index i in shadowList; the z-index
     * block relies on this.
     */
    private ArrayList<CarActor> carPartList;
    /**
     * Parts already snapped into place. A part can enter only once, because snapping clears
     * dragable and touchDown then refuses further touches. Its size reaching the name-list length
     * marks the puzzle as solved.
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarForce> shadowList;
    /**
     * Every balloon spawned since show(). Popping or sweeping a balloon off the stage does not
     * remove it from this list, so its size counts total spawns and caps them.
     */
    private Array baloonlist;
    private Sound ovazii;
    private Sound click, carvoice, drop;
    private Texture backb;
    private Texture backb4;
    /**
     * Seconds accumulated toward the next balloon; it only grows after the puzzle is solved.
     */
    private float spawnTimer;
    private float spawnInterval;
    private Sound whoosh;


    /**
     * create() runs here at construction, while all actors and assets of this screen are only set
     * up later in show().
     */
    public Parahod(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        carr.getAssetManager().load("background/backgr5.jpg", Texture.class);
        carr.getAssetManager().load("sounds/boatvoice.ogg", Sound.class);
        carr.getAssetManager().load("22slide/parahod.atlas", TextureAtlas.class);
        // finishLoading blocks until the queued assets are ready, so the get() calls below can
        // succeed; get() fails for anything not yet loaded.
        carr.getAssetManager().finishLoading();

        // The world is h units tall and its width keeps the viewWidth:viewHeight ratio. For
        // example, h = 720 with a 16:9 ratio gives a width of 1280.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps the platform from handling it, so update() can route it to
        // the menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // These sounds are not queued in this method, so they must already be loaded in the shared
        // asset manager.
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/boatvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr5.jpg"));
        backgroundRegion.getTexture().setFilter(Linear, Linear);
        background.setTexture(backgroundRegion);
        // The background covers y = 80 upward, leaving the 80-unit-high bottom band that comm
        // fills later.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);


        atlas = carr.getAssetManager().get("22slide/parahod.atlas");
        // CAR
        car = new GeneralActor();
        carRegion = atlas.findRegion("parahod0");
        carWonRegion = atlas.findRegion("parahod1");
        carRegion.getTexture().setFilter(Linear, Linear);
        carWonRegion.getTexture().setFilter(Linear, Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred in the world; it stays at 0.8 alpha until the win swaps in the finished region
        // at full alpha.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        //SHADOWS
        String[] strg = {"hod1", "hod2", "hod3", "hod4", "hod5", "hod6", "hod7","hod8", "hod9"};
        // Targets are built from the same names and in the same order as the parts, which keeps
        // index pairs aligned between shadowList and carPartList.
        shadowList = new ArrayList<CarForce>();

        for (int i = 0; i < strg.length; i++) {
            shadow = new CarForce(strg[i]);
            name = atlas.findRegion(strg[i]);
            name.getTexture().setFilter(Linear, Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Alpha 0 hides the targets but leaves their bounds in place, so overlap tests in
            // touchUp still hit them.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed world positions per index; each target sits where its part belongs on the
            // centred picture.
            if (i == 0)
                shadow.setPosition(254, 186);
            if (i == 1)
                shadow.setPosition(456, 182);
            if (i == 2)
                shadow.setPosition(614, 190);
            if (i == 3)
                shadow.setPosition(783, 163);
            if (i == 4)
                shadow.setPosition(254, 311);
            if (i == 5)
                shadow.setPosition(456, 285);
            if (i == 6)
                shadow.setPosition(456, 390);
            if (i == 7)
                shadow.setPosition(614, 321);
            if (i == 8)
                shadow.setPosition(782, 285);

        }//SHADOW END


        //CAR PARTS
        carNameList = new String[]{"hod1", "hod2", "hod3", "hod4", "hod5", "hod6", "hod7","hod8", "hod9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (carPartIndex = 0; carPartIndex < carNameList.length; carPartIndex++) {
            final CarActor carPart = new CarActor(carNameList[carPartIndex]);
            name2 = atlas.findRegion(carNameList[carPartIndex]);
            name2.getTexture().setFilter(Linear, Linear);
            carPart.setTexture(name2);

            // Parts start at two thirds of their size. The scaleTo(1.5f) applied when a part lands
            // on a target multiplies this back, so a 150-wide part shows 100 wide while loose and
            // 150 wide when placed.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            // The origin is centred after the resize, so it marks the middle of the shrunk size.
            // Scaling grows around this point, and the snap math in touchUp aligns it with the
            // target's origin.
            carPart.setOriginCenter();
            if (carPartIndex == 0) {
                carPart.setPosition(30, 280);
            }
            if (carPartIndex == 1) {
                carPart.setPosition(360, 100);
            }
            if (carPartIndex == 2) {
                carPart.setPosition(480, 600);
            }
            if (carPartIndex == 3) {
                carPart.setPosition(100, 110);
            }
            if (carPartIndex == 4) {
                carPart.setPosition(960, 120);
            }
            if (carPartIndex == 5) {
                carPart.setPosition(700, 110);
            }
            if (carPartIndex == 6) {
                carPart.setPosition(40, 470);
            }
            if (carPartIndex == 7) {
                carPart.setPosition(260, 580);
            }
            if (carPartIndex == 8) {
                carPart.setPosition(740, 530);
            }
            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed part means the stage sends it no drag or
                    // touchUp, which keeps placed parts fixed.
                    if (!carPart.dragable)
                        return false;
                    click.play(VOLUME);
                    // The offsets are the grab point in the part's own coordinates. The stage
                    // coordinates minus these offsets give the part's position at grab time, which
                    // a wrong drop returns to.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // keep the part inside the play area
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    // The lower bound of 100 keeps parts above the bottom banner band; x stays
                    // within 0..w and the top edge within h.
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable)
                        return;
                    // Moving by the touch's distance from the grab point keeps that point under
                    // the finger. For example, grabbed at local (20,30) with the finger now at
                    // (35,25), the part moves by (15,-5).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged while held and raised above all other actors so it
                    // draws over everything.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // The loop checks targets in shadowList order and stops at the first matching
                    // target, so a part overlapping several targets is placed only on its own.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            // Any overlap sets scale 1.5. For a correct target this scale is kept,
                            // because the method returns before the reset to 1 below.
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // These place the part so its origin lands on the target's origin.
                                // For example, a target at (254,186) with origin (50,40) and a
                                // part origin of (33,27) give a move to (271,199).
                                float dx = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float dy = force.getOriginY() - carPart.getOriginY() + force.getY();

                                // Clearing dragable before the move stops further drags while the
                                // 0.3 s snap animation runs.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(dx, dy, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);

                              //Z-INDEX
                                shadowList.get(0).setZIndex(500);
                                carPartList.get(0).setZIndex(550);
                                        
                                // Each setZIndex call moves an actor to that slot among the
                                // stage's children, clamped to the last slot. The resulting
                                // stacking therefore depends on both the values and the order of
                                // these calls, and every correct drop re-applies it to all nine
                                // pairs.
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

                                // All nine parts are placed, so the loose parts and targets fade
                                // out and the full picture takes over.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor i : carPartList) {
                                        i.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce i : shadowList) {
                                        i.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carWonRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f),
                                            scaleTo(1.05f, 1.05f, 0.5f),
                                            scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    // Played without a volume argument, so it sounds at full
                                    // volume, unlike the 0.7 used elsewhere.
                                    ovazii.play();
                                }
                                // Returning here skips the snap-back, the scale reset and the
                                // clamping below, which would undo the placement.
                                return;
                            }
                        }
                    }

                    // The part overlapped only wrong targets, so it animates over 0.5 s back to
                    // where this drag began. A drop on empty space leaves the part where it was
                    // released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // The clamp below acts on the current position, not the end point of any move
                    // animation that is still running.
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);

        }//CAR PARTS END

       
        baloonlist = new Array<BaloonFly>();


        // Bottom banner, 1280 by 80 at the origin, under the background's lower edge. It is added
        // after the parts, so loose parts draw beneath it until toFront raises them.
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);


        carr.adsController.showAds(true);


        //BACK Button
        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Linear, Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                // The voice and cheer sounds are stopped first so they do not keep playing over
                // the next screen.
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);

        //NEXT Button
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Linear, Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switching only happens when the button reports itself checked at touch-up.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Paravoz(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        // A separate camera sized to the same world as the stage; update() refreshes it every
        // frame.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0f;
        // With a 0.7 s interval, the 41 balloons allowed take about 29 s to appear.
        spawnInterval = 0.7f;
    }

    /**
     * This reads flaglist, carNameList and the sounds, which only show() creates, so show() must
     * run before the first update.
     */
    @Override
    public void update(float delta) {
        camera.update();

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer only runs once the puzzle is solved, so balloons spawn one per interval.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // Both spawning and the off-screen sweep sit inside this check, so they run only after the
        // win and only until 41 balloons have been created.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the overshoot. For example, a timer of 0.75 leaves 0.05 toward
                // the next balloon, so the spawn rate does not drift with the frame time.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A touched balloon leaves the stage but stays in baloonlist, so popping
                        // does not allow extra spawns.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            //Remove Outscreen Actors
            for (final Actor actor : mainStage.getActors().toArray(Actor.class)) {
                // This applies to every stage actor past the right or top edge, not only to
                // balloons.
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }
        }
    }


    /**
     * Destroys the puzzle actors and unloads the atlas and boat voice that show() loaded for this
     * screen.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        for (CarActor i : carPartList) {
            i.destroy();
        }
        carPartList.clear();
        for (CarForce i : shadowList) {
            i.destroy();
        }
        shadowList.clear();
        // Placed parts are also in carPartList, so they have already been destroyed by the loop
        // above before this list is walked.
        for (CarActor i : flaglist) {
            i.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("22slide/parahod.atlas");

        baloonlist.clear();
        mainStage.dispose();


        carr.getAssetManager().unload("sounds/boatvoice.ogg");

    }

    /**
     * Shared part names, filled in show() and read by the listeners and update() to detect the
     * win.
     */
    private String[] carNameList;
}
