/*
 * Runs one drag-and-drop puzzle screen in which eight tractor pieces, scattered around the edges,
 * must be dropped onto matching invisible target outlines over a faint centred tractor picture.
 * show builds every actor and listener, each piece's InputListener handles the drag and the snap
 * into place, and update polls the back key and releases balloons once all eight pieces are
 * placed. The lists flaglist, carPartList and shadowList are shared by the listeners, update and
 * dispose. Once flaglist holds as many pieces as carNameList has names, the picture swaps to its
 * solved region and the balloon spawning in update starts.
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

public class Tractor extends BaseScreen {
    /**
     * Seconds built up since the last balloon; update advances it only after the puzzle is solved.
     */
    private float spawnTimer;
    private float spawnInterval;
    private ImageButton back, next;
    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;
    private GeneralActor background;
    private GeneralActor car, commActor;
    private Texture backTexture, nextTexture;
    private Sound ovazii, click, carvoice, whoosh, drop;
    /**
     * Playback volume for click, whoosh, carvoice and drop; ovazii is played with no volume
     * argument.
     */
    float VOLUME = 0.7f;
    private TextureRegion backgroundRegion, carRegion, carRegionSolved, shadowRegion, partRegion;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private String[] carNameList;
    private ArrayList<CarActor> carPartList;
    /**
     * Set during a piece's touchUp when the piece lies over any target, whether or not that target
     * is its own.
     */
    boolean overForce;
    int partIndex;
    private TextureAtlas atlas;
    /**
     * Pieces that snapped onto their own target. Its size reaching carNameList.length is the
     * single test for a solved puzzle, used both in touchUp and in update.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Every balloon spawned so far. Balloons popped or swept off the stage are never taken out of
     * it, so its size counts spawns and caps them.
     */
    private Array<BaloonFly> baloonlist;


    /**
     * create() runs here, before show builds the stage, because the constructor calls it straight
     * after super.
     */
    public Tractor(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        // Loading assets
        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("10slide/tractor.atlas", TextureAtlas.class);
        // Blocks until the two queued assets are loaded. The sounds and menu textures read below
        // are fetched with get only, so they must already be loaded by the time show runs.
        carr.getAssetManager().finishLoading();

        // The viewport keeps height h and scales width by viewWidth/viewHeight. The camera below
        // is given the same size.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from acting on it, so update can poll it and return to
        // the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);


        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
        click = carr.getAssetManager().get("sounds/click.ogg", Sound.class);
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);
        drop = carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);
        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr10.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background covers the area above the 80-pixel strip that commActor fills at the
        // bottom.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("10slide/tractor.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("tractor0");
        carRegionSolved = atlas.findRegion("tractor1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carRegionSolved.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition((w / 2.0f) - car.getWidth() / 2, h / 2.0f - car.getHeight() / 2);
        // The unsolved picture stays at 80% opacity as a guide until it is swapped for the solved
        // region.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] shadowNames = {"trac1", "trac2", "trac3", "trac4", "trac5", "trac6", "trac7", "trac8"};
        shadowList = new ArrayList<CarForce>();
        // Builds the eight drop targets. Each is fully transparent (alpha 0), so only its
        // rectangle boundary matters, for overlap tests in touchUp.
        for (int f = 0; f < 8; f++) {
            shadow = new CarForce(shadowNames[f]);
            shadowRegion = atlas.findRegion(shadowNames[f]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);


            // Target positions are fixed per index, so index f here has to describe the same piece
            // as index f in carNameList.
            if (f == 0) {
                shadow.setPosition(332, 200);
            }
            if (f == 1) {
                shadow.setPosition(454, 426);
            }
            if (f == 2) {
                shadow.setPosition(454, 222);
            }
            if (f == 3) {
                shadow.setPosition(554, 161);
            }
            if (f == 4) {
                shadow.setPosition(554, 298);
            }
            if (f == 5) {
                shadow.setPosition(725, 298);
            }
            if (f == 6) {
                shadow.setPosition(755, 175);
            }
            if (f == 7) {
                shadow.setPosition(449, 166);
            }

        }

        // Holds the same names as the targets. Each piece's index is compared with a target's
        // index in touchUp.
        carNameList = new String[]{"trac1", "trac2", "trac3", "trac4", "trac5", "trac6", "trac7", "trac8"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();


        // partIndex is a field, so after the loop it equals the number of pieces; each listener
        // captures its own final carPart instead.
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            partRegion = atlas.findRegion(carNameList[partIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Pieces start at two thirds of their region size. setOriginCenter is called
            // afterwards, so the origin is the centre of the reduced size.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();


            // Start positions spread the pieces along the left, right, top and bottom edges, away
            // from the centred picture.
            if (partIndex == 0) {
                carPart.setPosition(60, 280);
            }
            if (partIndex == 1) {
                carPart.setPosition(30, 540);
            }
            if (partIndex == 2) {
                carPart.setPosition(1040, 350);
            }
            if (partIndex == 3) {
                carPart.setPosition(100, 110);
            }
            if (partIndex == 4) {
                carPart.setPosition(1020, 130);
            }
            if (partIndex == 5) {
                carPart.setPosition(420, 110);
            }
            if (partIndex == 6) {
                carPart.setPosition(880, 550);
            }
            if (partIndex == 7) {
                carPart.setPosition(380, 550);
            }

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {


                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A placed piece returns false here, so it gets no touchUp. That keeps each
                    // piece from being added to flaglist more than once.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // x and y are local to the piece, i.e. where it was grabbed. touchDragged
                    // moves by the difference from them so the grab point stays under the finger.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamps the piece to the screen, with a floor of y = 105 that keeps it clear
                    // of the bottom strip. The same four checks run again after every drag and
                    // release.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    // right edge
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    // bottom edge
                    if (carPart.getY() < 105) carPart.setY(105);
                    // top edge
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                    return true;
                }


                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Example: grabbed at local (30, 20), the next drag event reports (45, 18), so
                    // the piece moves by (15, -2).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // While dragged a piece is enlarged to 1.6 and brought above the other actors.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    // right edge
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    // bottom edge
                    if (carPart.getY() < 105) carPart.setY(105);
                    // top edge
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }


                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // Checks every target. A piece over a wrong target is sent back; a piece
                    // released over no target stays where it was dropped.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            // Only when the indices match does the piece lock. On a mismatch the
                            // loop goes on, and a later target may still match.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Aligns the piece's origin centre with the target's. Example:
                                // target at x 332 with origin 60 and piece origin 45 gives 332 +
                                // 60 - 45 = 347.
                                float adjustedX = force.getOriginX() - carPart.getOriginX() + force.getX() - 0;
                                float adjustedY = force.getOriginY() - carPart.getOriginY() + force.getY() - 0;

                                // Locking first means later touches are ignored, even while the
                                // 0.3-second move is still running.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(adjustedX, adjustedY, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // Each setZIndex moves one actor within the stage's child list,
                                // and a value past the end puts it last. So these calls run in
                                // order, later ones can shift earlier ones, and the final layering
                                // depends on this exact sequence.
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


                                // On the eighth correct placement, all pieces and targets fade
                                // out. The guide picture becomes the solved tractor at full
                                // opacity with a short pulse, and both sounds play.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor pl : carPartList) {
                                        pl.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce df : shadowList) {
                                        df.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carRegionSolved);
                                    car.addAction(Actions.sequence(
                                            Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();
                                }
                                // Returning here skips the scale reset below, so a placed piece
                                // stays at 1.5.
                                return;
                            }
                        }
                    }
                    // originalX minus offsetX is where the piece's corner was at touchDown.
                    // Example: touched at stage (110, 300) with local (50, 20) sends it back to
                    // (60, 280) over half a second.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // A piece that missed returns to normal scale and is clamped again, so a drop
                    // near an edge stays on screen.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    // left edge
                    if (carPart.getX() < 0) carPart.setX(0);
                    // right edge
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    // bottom edge
                    if (carPart.getY() < 105) carPart.setY(105);
                    // top edge
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });


            mainStage.addActor(carPart);
        }

        baloonlist = new Array<BaloonFly>();
        commActor = new GeneralActor();
        commActor.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        // A full-width bar along the bottom, the area the y = 105 clamps keep pieces out of.
        commActor.setSize(1280, 80);
        commActor.setPosition(0, 0);
        commActor.addAction(Actions.alpha(1.0f));
        mainStage.addActor(commActor);
        carr.adsController.showAds(true);

        backTexture = carr.getAssetManager().get("menu/back.png", Texture.class);
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        // Back and next sit side by side in the top-right corner, 80 pixels apart.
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


        nextTexture = carr.getAssetManager().get("menu/nextround.png", Texture.class);
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // The screen changes only when the button reports itself checked at touch-up. Both
                // voice sounds are stopped first so they don't carry into the next screen.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Vilochnyloader(carr));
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
        // Once solved, a balloon is spawned each 0.7 seconds.
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {
        camera.update();
        // The back key works like the back button, stopping the long sounds before going to the
        // menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // Spawning stops once 41 balloons have been created, since baloonlist only grows.
        if(flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting instead of zeroing keeps any overshoot. Example: a timer of 0.704
                // spawns one balloon and leaves 0.004, so the next comes after about 0.696 more
                // seconds.
                spawnTimer -= spawnInterval;
                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping pops a balloon by removing it from the stage and playing the
                        // drop sound; it stays in baloonlist.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);
            }


            // Copies the actors to an array first so removing during the loop is allowed. Every
            // stage actor is checked, not only balloons, and any whose corner is past w or h is
            // removed.
            for (Actor balloon : mainStage.getActors().toArray(Actor.class)) {
                if (balloon.getX() > w || balloon.getY() > h)
                    balloon.remove();
            }

        }
    }

    /**
     * Destroys the actors this screen built, unloads its two loaded assets, disposes the stage and
     * stops the sounds it played. The shared sounds and menu textures stay loaded.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();

        for (CarActor pl : carPartList) {
            pl.destroy();
        }
        carPartList.clear();
        for (CarForce df : shadowList) {
            df.destroy();
        }
        shadowList.clear();
        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();

        // Unloading the atlas makes the regions held by the piece and target actors unusable, so
        // it follows their destroy calls.
        carr.getAssetManager().unload("10slide/tractor.atlas");
        baloonlist.clear();

        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();
        carr.getAssetManager().unload("background/backgr10.jpg");
    }
}
