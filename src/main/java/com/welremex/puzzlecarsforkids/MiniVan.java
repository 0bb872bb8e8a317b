/*
 * Runs one car puzzle screen: eight pieces are dragged from around the edges onto hidden targets
 * laid over a translucent car outline, and when all eight are placed the outline switches to its
 * solved image and balloons start to float up. show() builds the whole stage at once: background,
 * car, the eight targets, the eight pieces with their drag listeners, a footer strip, and the back
 * and next buttons. The drag listeners add each correctly placed piece to flaglist. update()
 * checks that list to know when the puzzle is done and then spawns balloons on a timer. The back
 * key, the back button and the next button stop the voice sounds before switching screens, and
 * dispose() tears down the actors, the atlas and the stage.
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
import java.util.Iterator;

public class MiniVan extends BaseScreen {
    /**
     * Adds up frame time in update(); a balloon spawns each time it passes spawnInterval.
     */
    private float spawnTimer;
    private float spawnInterval;
    private GeneralActor background;
    private OrthographicCamera camera;
    private TextureRegion backgroundRegion;
    private TextureAtlas atlas;
    /**
     * Pieces in creation order, so index i lines up with target i in shadowList and with
     * carNameList[i].
     */
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarForce> shadowList;

    private String[] carNameList;
    private TextureRegion carRegion;
    private TextureRegion carSolvedRegion;
    private TextureRegion carPartRegion;
    private CarForce shadow;
    private TextureRegion shadowRegion;
    private GeneralActor car;
    private ImageButton back;
    private Texture backb;
    private ImageButton next;
    private Texture backb4;
    /**
     * Gets one entry per spawned balloon and nothing removes entries, even when a balloon is
     * popped or leaves the screen, so its size counts balloons spawned since show().
     */
    private Array baloonlist;
    /**
     * Used only as the loop counter that builds the pieces in show(), and it is left at 8
     * afterwards.
     */
    int currentIndex;
    private Sound click;
    /**
     * Set in a piece's touchUp when the dropped piece overlaps any target; it decides whether the
     * piece bounces back.
     */
    boolean overForce;
    /**
     * Pieces snapped onto their matching target; when its size equals carNameList.length (8) the
     * puzzle counts as solved.
     */
    private ArrayList<CarActor> flaglist;
    private Sound carvoice;
    private Sound ovazii;
    private Sound whoosh;
    private Sound drop;
    private GeneralActor comm;
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;

    /**
     * Stores the game before calling create(); show() later takes the asset manager and ad
     * controller from it.
     */
    public MiniVan(CarPuzzleBaby carPuzzle) {
        super(carPuzzle);
        this.carr = carPuzzle;
        create();
    }

    @Override
    public void show() {
        // finishLoading() blocks until the atlas is ready, so the get() below can succeed; the
        // sounds and textures read here are not queued here and must already be loaded, or
        // AssetManager.get throws.
        carr.getAssetManager().load("42slide/minivan.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The world is h units tall, with its width scaled by the viewWidth/viewHeight ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the Android back key stops the system from closing the app, so update() can
        // route it to the menu instead.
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
        // The background sits 80 units up, leaving room for the 1280x80 footer strip placed at y =
        // 0 further down.
        background.setSize(1280f, 640f);
        background.setPosition(0, 80f);
        mainStage.addActor(background);
        atlas = (TextureAtlas) carr.getAssetManager().get("42slide/minivan.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("minivan0");
        carSolvedRegion = atlas.findRegion("minivan1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline on the w by h screen and draws it at 80% opacity until it is solved,
        // when alpha(1) is applied.
        car.setPosition(w / 2 - car.getWidth() / 2, h / 2 - car.getHeight() / 2);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
        final String shadowName[] = {"mini1", "mini2", "mini3", "mini4", "mini5", "mini6", "mini7", "mini8"};
        shadowList = new ArrayList<CarForce>();
        // Builds the eight drop targets at hand-placed positions; alpha 0 hides them, but
        // overlaps() in touchUp still tests against their bounds.
        for (int j = 0; j < 8; j++) {
            shadow = new CarForce(shadowName[j]);
            shadowRegion = atlas.findRegion(shadowName[j]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (j == 0) {
                shadow.setPosition(263f, 191f);
            }
            if (j == 1) {
                shadow.setPosition(578f, 338f);
            }
            if (j == 2) {
                shadow.setPosition(290f, 335f);
            }
            if (j == 3) {
                shadow.setPosition(830f + 1, 155f);
            }
            if (j == 4) {
                shadow.setPosition(814f + 2, 337f);
            }
            if (j == 5) {
                shadow.setPosition(577f, 155f);
            }
            if (j == 6) {
                shadow.setPosition(333f, 330f + 1);
            }
            if (j == 7) {
                shadow.setPosition(350f, 154f);
            }
        }
        // Uses the same names as the targets, so piece i and target i come from the same atlas
        // region.
        carNameList = new String[]{"mini1", "mini2", "mini3", "mini4", "mini5", "mini6", "mini7", "mini8"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            // Pieces wait at 2/3 size. A scale of 1.5 on placement brings them back to full region
            // size (1/1.5 × 1.5 = 1), and the 1.6 used while dragging draws them a little larger.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();
            // Starting spots are spread along the edges, away from the centred outline.
            if (currentIndex == 0) {
                carPart.setPosition(475f, 90f);
            }
            if (currentIndex == 1) {
                carPart.setPosition(30, 490f);
            }
            if (currentIndex == 2) {
                carPart.setPosition(10f, 90f);
            }
            if (currentIndex == 3) {
                carPart.setPosition(1088f, 258);
            }
            if (currentIndex == 4) {
                carPart.setPosition(1080f, 90f);
            }
            if (currentIndex == 5) {
                carPart.setPosition(860f, 550);
            }
            if (currentIndex == 6) {
                carPart.setPosition(519f, 575f);
            }
            if (currentIndex == 7) {
                carPart.setPosition(358f, 578f);
            }
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A placed piece is no longer draggable, so returning false refuses the touch
                    // and no drag or touchUp follows for it.
                    if (!carPart.dragable) {
                        return false;
                    }
                    click.play(VOLUME);
                    // offsetX/Y is the touch point inside the piece, and originalX/Y is the same
                    // point in stage coordinates. Their difference is the piece's corner when the
                    // drag started: a touch at stage (100,200) and local (20,30) gives (80,170),
                    // which touchUp uses for the bounce-back.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps the piece inside x 0..w-width and y 110..h-height. The floor of 110
                    // keeps it above the 80-unit footer, and the top check runs last, so it wins
                    // for a piece too tall to fit.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 110f) {
                        carPart.setY(110f);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {
                        return;
                    }
                    // x and y are local to the piece, so subtracting the grab offset gives the
                    // finger's movement since the last event and keeps the same spot under the
                    // finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 110f) {
                        carPart.setY(110f);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // Checks every target. Any overlap marks overForce, but only a target whose
                    // getForceIndex equals the piece's getPartIndex snaps it, so a piece touching
                    // a wrong target and the right one still snaps.
                    overForce = false;
                    Iterator<CarForce> myShadowIterator = shadowList.iterator();
                    while (myShadowIterator.hasNext()) {
                        CarForce shadow = myShadowIterator.next();
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Places the piece so that its origin lands on the target's
                                // origin: a target at (263,191) with origin (50,40) and a piece
                                // origin of (30,20) gives (283,211), reached over 0.3 s.
                                float fx = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float fy = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(fx, fy, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);
                                // Reorders the drawing of all pieces and targets after each snap;
                                // each piece is set right after its own target and with a value
                                // five higher, so it draws above that target.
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

                                // On the eighth snap, fades out every piece and target, swaps the
                                // outline to the solved region at full opacity, pulses it to 1.05
                                // and back over one second, and plays both voice sounds.
                                if (flaglist.size() == carNameList.length) {
                                    System.out.println(flaglist.size());
                                    System.out.println(carNameList.length);
                                    System.out.println(carPartList.size());
                                    for (CarActor carPart : carPartList) {
                                        carPart.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce shadowPart : shadowList) {
                                        shadowPart.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1f, 1f, 0.5f)
                                    ));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                    // Starting from zero makes the first balloon appear one
                                    // spawnInterval (0.7 s) after the puzzle is solved.
                                    spawnTimer = 0;
                                }


                                // Returning here skips the bounce-back, the scale reset and the
                                // clamping, so a snapped piece keeps its 1.5 scale and the snap
                                // position.
                                return;
                            }
                        }
                    }
                    // A drop on a wrong target sends the piece back to where this drag began over
                    // 0.5 s; a drop on empty space leaves it where it was released, clamped to the
                    // bounds below.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 110f) {
                        carPart.setY(110f);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }
            });
            mainStage.addActor(carPart);
        }
        // Starts empty on each show(), so the 41-balloon limit in update() applies per visit.
        baloonlist = new Array();
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280f, 80f);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80f, 80f);
        // Back and next sit next to each other along the top edge, each 80 units wide (1110 and
        // 1190).
        back.setPosition(1110f, 630f);
        back.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The voice sounds are stopped before leaving so they do not keep playing over the
                // menu.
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
        next.setSize(80f, 80f);
        next.setPosition(1190f, 630f);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Moves on to the next puzzle only when the button reports itself checked at the
                // moment of release.
                boolean trg = next.isChecked();
                if (trg) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Moto99(carr));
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
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // Same exit as the back button: stop both voice sounds, then open the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // spawnTimer is set back to zero at the moment of completion.
        spawnTimer += delta;
        // Balloons spawn only after the puzzle is solved, and only while fewer than 41 have been
        // spawned, since baloonlist never shrinks.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting instead of zeroing keeps the leftover time: a timer at 0.75 with a
                // 0.7 interval carries 0.05 into the next cycle.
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
            // Sweeps every stage actor, not only balloons, and removes anything past the right or
            // top edge. It works on a copied array so removing actors does not disturb the loop.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }
        }


    }

    @Override
    public void dispose() {

        // Destroys the actors this screen built and then unloads the atlas loaded in show(). The
        // shared sounds are only stopped and stay loaded in the asset manager.
        background.destroy();
        back.remove();
        for (final CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();
        for (CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor carPart : flaglist) {
            carPart.destroy();
        }
        flaglist.clear();
        // Only the minivan atlas is unloaded; the sounds, background and menu textures taken in
        // show() remain loaded in the asset manager.
        carr.getAssetManager().unload("42slide/minivan.atlas");
        baloonlist.clear();
        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();

    }

}
