/*
 * Runs one level of a drag-and-drop picture puzzle on a libGDX stage. show() builds a background,
 * a faded car picture, ten invisible target shadows at fixed spots, ten draggable parts at fixed
 * starting spots, and back and next buttons. Each part's touch listener drags it within the play
 * area; on release over its own shadow the part slides into place, locks and is recorded in
 * flaglist. When flaglist holds as many parts as carNameList has names, the parts and shadows
 * fade, the car switches to its solved picture and update() starts spawning tappable balloons,
 * while dispose() tears the actors down and unloads the atlas loaded in show().
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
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

public class CowCar extends BaseScreen  {
    /**
     * The game object passed to the constructor; it supplies the asset manager, the ads controller
     * and setScreen for navigation.
     */
    private final CarPuzzleBaby carr;

    private GeneralActor background;
    private GeneralActor comm;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion,
            carSolvedRegion;
    private TextureRegion carPartRegion;
    private TextureRegion shadowRegion;
    private CarForce shadow;
    /**
     * Target outlines in the same order as carNameList, so index i here and in carPartList refer
     * to the same piece; the z-order block in touchUp relies on that pairing by position.
     */
    private ArrayList<CarForce> shadowList;
    private ImageButton back;
    private ImageButton next;
    private TextureAtlas atlas;

    private GeneralActor car;
    /**
     * Seconds accumulated toward the next balloon; it only grows once the puzzle is solved.
     */
    private float spawnTimer;
    private OrthographicCamera camera;
    private Sound click;
    private Sound whoosh;
    private Sound drop;
    private Sound carvoice;
    private Sound ovazii;
    private Texture backb, backb4;
    float VOLUME = 0.7f;
    private float spawnInterval;
    /**
     * Every balloon spawned on this screen; entries are never removed when a balloon is popped or
     * leaves the screen, so its size is a running total that caps spawning.
     */
    private Array baloonlist;
    private String[] carNameList;
    private ArrayList<CarActor> carPartList;
    /**
     * Parts already snapped into place. A part can enter at most once, because snapping clears its
     * dragable flag, touchDown then declines the touch, and touchUp is never delivered for it
     * again.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Loop counter for building the parts in show(); as a field it is left equal to
     * carNameList.length afterwards.
     */
    int currentIndex;
    /**
     * Set during touchUp when the released part overlaps any shadow; if none of those shadows is
     * the part's own, the part is sent back.
     */
    boolean overForce;

    public CowCar(CarPuzzleBaby lis) {
        super(lis);
        carr = lis;
        create();
    }

    @Override
    public void show() {



        // finishLoading blocks until the queued atlas is loaded so the atlas get below succeeds;
        // only the atlas is queued here, so the sounds and textures fetched with get must already
        // be in the manager.
        carr.getAssetManager().load("5slide/cowcar.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The virtual width is scaled by h / viewHeight so the viewport keeps the
        // viewWidth:viewHeight ratio at height h.
        mainStage = new Stage(new FitViewport(viewWidth * h / viewHeight, h));




        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling it, so update() can turn it into a return
        // to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");

        drop = carr.getAssetManager().get("sounds/balloon.ogg");


        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // 1280 by 640 placed at y = 80, leaving the bottom 80 pixels for the comm banner added
        // later.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);



        atlas = carr.getAssetManager().get("5slide/cowcar.atlas");


        car = new GeneralActor();
        carRegion = atlas.findRegion("cowcar0");
        carSolvedRegion = atlas.findRegion("cowcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the car on the w by h area; it is kept at 80 percent opacity as the outline the
        // parts are fitted onto.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);

        // Each name is both a shadow's atlas region and, in carNameList, the matching part's
        // region; the ten positions set below follow this order.
        String[] shadowNameList = {"cow1",  "cow3", "cow4", "cow5", "cow6", "cow7",  "cow8", "cow9", "cow10", "cow11"};
        shadowList = new ArrayList<CarForce>();
        for (int i2 = 0; i2 < shadowNameList.length; i2++) {
            shadow = new CarForce(shadowNameList[i2]);
            shadowRegion = atlas.findRegion(shadowNameList[i2]);

            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);

            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            // Shadows are fully transparent, so they act as invisible drop targets whose bounds
            // still take part in the overlap tests.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);

            mainStage.addActor(shadow);
            if (i2 == 0) {
                shadow.setPosition(397, 462);
            }

            if (i2 == 1) {
                shadow.setPosition(620, 318);
            }
            if (i2 == 2) {
                shadow.setPosition(239, 122);
            }

            if (i2 == 3) {
                shadow.setPosition(248, 342);

            }
            if (i2 == 4) {
                shadow.setPosition(398, 122);

            }
            if (i2 == 5) {

                shadow.setPosition(427, 340);

            }
            if (i2 == 6) {

                shadow.setPosition(615, 178);

            }
            if (i2 == 7) {

                shadow.setPosition(774, 339);

            }
            if (i2 == 8) {

                shadow.setPosition(774, 181);

            }
            if (i2 == 9) {

                shadow.setPosition(816, 98);

            }


        }


        // Must list the same names in the same order as shadowNameList; its length is also the
        // number of placed parts that counts as solved.
        carNameList = new String[]{"cow1",  "cow3", "cow4", "cow5", "cow6", "cow7",  "cow8", "cow9", "cow10", "cow11"};



        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        // The loop variable is a field, but each listener captures its own carPart, so every
        // listener acts only on the part made in its iteration.
        for (currentIndex = 0; currentIndex < carNameList.length; ++currentIndex) {
            CarActor carPart = new CarActor(carNameList[currentIndex]);

            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            // Parts start at their size divided by 1.5, so the 1.5 scale applied while dragging
            // and after snapping draws them at the size they had before this division.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            // Set after resizing so the origin is the centre of the reduced size; scaling and the
            // snap formula in touchUp both use it.
            carPart.setOriginCenter();
            if (currentIndex == 0) {
                carPart.setPosition(40, 120);


            }
            if (currentIndex == 1) {
                carPart.setPosition(380, 120);

            }
            if (currentIndex == 2) {
                carPart.setPosition(940, 520);
            }
            if (currentIndex == 3) {
                carPart.setPosition(740, 570);

            }
            if (currentIndex == 4) {
                carPart.setPosition(980, 100);

            }
            if (currentIndex == 5) {

                carPart.setPosition(40, 300);

            }
            if (currentIndex == 6) {

                carPart.setPosition(40, 500);

            }
            if (currentIndex == 7) {

                carPart.setPosition(270, 560);

            }
            if (currentIndex == 8) {

                carPart.setPosition(600, 100);

            }
            if (currentIndex == 9) {

                carPart.setPosition(430, 560);

            }
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer2, int button2) {
                    // A snapped part has dragable false; returning false declines the touch, so
                    // this listener gets no drag or release events for it.
                    if (!carPart.dragable) {
                        return false;
                    }
                    click.play(VOLUME);
                    carPart.offsetX = x;
                    carPart.offsetY = y;
                    // Stage touch position minus the local offset is the part's own position at
                    // touchDown, which touchUp uses to send a wrong drop back. Example: a touch at
                    // stage (300, 400) landing 20, 30 into the part returns it to (280, 370).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps x between 0 and w minus the width and y between 90 and h minus the
                    // height, above the 80-pixel banner strip; the same clamp repeats after each
                    // drag step and on release.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if ((carPart.getX() + carPart.getWidth()) > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if ((carPart.getY() + carPart.getHeight()) > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;
                }


                public void touchDragged(InputEvent event, float x, float y, int pointer2) {
                    if (!carPart.dragable) {
                        return;
                    }
                    // x and y are relative to the part, so subtracting the grab offset moves it by
                    // exactly how far the finger moved, keeping the same point under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.toFront();
                    // The held part is shown at full size and toFront keeps it drawn over the
                    // other actors.
                    carPart.addAction(Actions.scaleTo(1.5f, 1.5f));


                    if (carPart.getX() < 0) carPart.setX(0);
                    if ((carPart.getX() + carPart.getWidth()) > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if ((carPart.getY() + carPart.getHeight()) > h)
                        carPart.setY(h - carPart.getHeight());


                }


                public void touchUp(InputEvent event, float x, float y, int pointer2, int button2) {
                    // Reset on every release so an earlier drop over a shadow does not send this
                    // part back.
                    overForce = false;
                    for (CarForce ef : shadowList) {
                        if (carPart.overlaps(ef, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // A part snaps only onto the shadow whose force index equals its
                            // part index. Overlapping any other shadow just sets overForce.
                            if (carPart.getPartIndex() == ef.getForceIndex()) {
                                // Aligns the two origins, which are the centres set earlier, so
                                // the part's centre lands on the shadow's centre. Example: shadow
                                // origin (75, 45) at (397, 462) and part origin (50, 30) give a
                                // target of (422, 477), and both centres end at (472, 507).
                                float xX = ef.getOriginX() - carPart.getOriginX() + ef.getX();
                                float yY = ef.getOriginY() - carPart.getOriginY() + ef.getY();
                                // Locks the part, so later touches are declined in touchDown.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(xX, yY, 0.3f));
                                ef.addPart(carPart);
                                flaglist.add(carPart);
                                // The stage holds 25 actors here, fewer than the smallest index
                                // given, and setZIndex clamps a too-large index to the last slot;
                                // so each call moves its actor to the top and the final layering
                                // follows the order of these calls, ending with shadow 1 and then
                                // part 1 on top.
                                shadowList.get(0).setZIndex(50);
                                carPartList.get(0).setZIndex(55);
                                shadowList.get(2).setZIndex(290);
                                carPartList.get(2).setZIndex(295);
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
                                shadowList.get(9).setZIndex(200);
                                carPartList.get(9).setZIndex(205);
                                shadowList.get(1).setZIndex(80);
                                carPartList.get(1).setZIndex(85);


                                // Solved once every name in carNameList has a placed part;
                                // update() uses the same condition to start the balloons.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor cpar : carPartList) {
                                        cpar.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce ecpar : shadowList) {
                                        ecpar.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    // Drops alpha to 0 at once, restores full opacity, then grows
                                    // the car to 105 percent over half a second and back over
                                    // another half.
                                    car.addAction(Actions.sequence(Actions.color(new Color(1, 1, 1, 0)),
                                            Actions.alpha(1),
                                            Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1, 1, 0.5f)));
                                    carvoice.play(VOLUME);
                                    // Played with no volume argument, unlike the other sounds here
                                    // that pass VOLUME.
                                    ovazii.play();
                                }
                                // Returning here skips the clamp and the scale reset below, so a
                                // snapped part keeps its 1.5 scale while it slides onto the
                                // shadow.
                                return;
                            }
                        }


                    }
                    // Only a drop on a wrong shadow is sent back; a drop on empty ground leaves
                    // the part where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Returns the unplaced part to its resting size.
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if ((carPart.getX() + carPart.getWidth()) > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if ((carPart.getY() + carPart.getHeight()) > h)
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
        comm.addAction(Actions.alpha(1));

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
                // Both voice sounds are stopped before switching screens so they do not keep
                // playing over the menu.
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
                // Navigation happens only while isChecked() is true, a state held by the
                // ImageButton itself rather than by this listener.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new FarmCar(carr));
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
        // Matches the stage's virtual size; this camera is separate from the one inside the
        // stage's viewport.
        camera.setToOrtho(false, viewWidth * h / viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;

    }

    /**
     * Called each frame with the elapsed seconds; handles the back key and, once solved, the
     * balloon celebration.
     */
    @Override
    public void update(float delta) {
        camera.update();


        // The hardware back key acts like the back button: stop both voices and open the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }



        if (flaglist.size() == carNameList.length) spawnTimer += delta;


        // Spawning stops after 41 balloons, because baloonlist only grows; at one per 0.7 s that
        // takes about 29 seconds.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval keeps the average at one balloon per 0.7 s despite
                // frame jitter. spawnTimer accumulates only after the solve, so the first balloon
                // appears one interval after it.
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

            // Iterates over a copy because remove() changes the stage's actor array; any actor,
            // not only balloons, positioned past the right or top edge is removed.
            for (Actor actor : mainStage.getActors().toArray(Actor.class))
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
        }
    }


    /**
     * Destroys parts and shadows, iterating over copies so removing from each list does not
     * disturb its loop, then unloads the atlas and disposes the stage.
     */
    @Override
    public void dispose() {
//clear memory
        background.destroy();
        back.remove();


        for (CarActor purecar : new ArrayList<CarActor>(carPartList)) {
            purecar.destroy();
            carPartList.remove(purecar);
        }
        for (CarForce cf : new ArrayList<CarForce>(shadowList)) {
            cf.destroy();
            shadowList.remove(cf);
        }
        for (CarActor carActor : new ArrayList<CarActor>(flaglist)) {
            carActor.destroy();
            flaglist.remove(carActor);
        }
        // Balances the load in show(); unloading disposes the atlas textures that the part and
        // shadow regions point into.
        carr.getAssetManager().unload("5slide/cowcar.atlas");

        baloonlist.clear();
        mainStage.dispose();
    }
}
