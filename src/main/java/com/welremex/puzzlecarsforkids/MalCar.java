/*
 * A picture puzzle where seven part images are dragged onto matching hidden outlines over a faded
 * car picture. show() loads the atlas and builds the background, the car, seven invisible targets
 * (CarForce) and seven draggable parts (CarActor), both from the same name order, so index i in
 * shadowList and carPartList refer to the same piece. Each part's touchUp tests overlap with the
 * targets; when indexes match, the part locks in place and joins flaglist, and once all seven are
 * in, the solved picture appears and victory sounds play. After that, update() spawns tappable
 * balloons on a timer. Back, next and the Android back key switch screens after stopping the
 * victory sounds, and dispose() destroys the actors and unloads the atlas.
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

public class MalCar extends BaseScreen {

    /**
     * Game object that supplies the asset manager, the ads controller and setScreen for moving to
     * other screens.
     */
    private final CarPuzzleBaby carr;
    private TextureAtlas atlas;
    private TextureRegion backgroundRegion;
    private Texture backb, next4;
    private GeneralActor car, comm;
    private TextureRegion  carRegion, carPartRegion, shadowRegion, carSolvedRegion;
    /**
     * Only a loop counter in show(); the drag listeners capture their own final carPart, not this
     * field.
     */
    int currentIndex;
    private ImageButton back, next;
    private float spawnTimer;
    private ArrayList<CarActor> carPartList;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * Parts already locked into their targets; its size reaching carNameList.length is the win
     * condition checked in touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    private float spawnInterval;
    private OrthographicCamera camera;
    private String[] carNameList;
    private Sound click, ovazii, whoosh, carvoice, drop;
    /**
     * Shared by all parts but reset at the start of every release, so it only describes the drop
     * being handled.
     */
    boolean overForce;
    float VOLUME = 0.7f;
    private GeneralActor background;
    /**
     * Counts spawned balloons; a popped balloon leaves the stage but stays in this list, so the
     * cap in update() limits the total ever spawned.
     */
    private Array baloonlist;

    public MalCar(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready. The sounds and textures below are fetched
        // with get only, so they must already be loaded, or get throws.
        carr.getAssetManager().load("56slide/malcar.atlas", TextureAtlas.class);

        carr.getAssetManager().finishLoading();

        // World width follows the aspect ratio: with h of 720 and a 16:9 viewWidth/viewHeight it
        // would be 1280 wide.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the Android back key from closing the app, so update() can handle it
        // as a return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        //Sounds

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        //Background
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Sits at y 80 so the 80-pixel bottom bar at y 0 does not cover it.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        //CarMap
        atlas = carr.getAssetManager().get("56slide/malcar.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("malcar0");
        carSolvedRegion = atlas.findRegion("malcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the car on the w by h screen using its own texture size.
        car.setPosition((w / 2.0f) - (car.getWidth() / 2.0f), (h / 2.0f) - (car.getHeight() / 2.0f));
        // The car stays semi-transparent as a guide while unsolved; the win sequence raises it to
        // 1.0.
        car.addAction(alpha(0.7f));
        mainStage.addActor(car);

        //Parts
        //Car shadows set
        String[] restlist = {"mal1", "mal2", "mal3", "mal4", "mal5", "mal6", "mal7"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 7; i++) {
            shadow = new CarForce(restlist[i]);
            shadowRegion = atlas.findRegion(restlist[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are invisible but still take part in the overlap tests in touchUp.
            shadow.addAction(alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed stage coordinates of each outline over the car, chosen by index.
            if (i == 0) {
                shadow.setPosition(434, 363);
            }

            if (i == 1) {
                shadow.setPosition(603, 210);
            }

            if (i == 2) {
                shadow.setPosition(717, 363);
            }

            if (i == 3) {
                shadow.setPosition(782, 219);
            }

            if (i == 4) {
                shadow.setPosition(364, 169);
            }

            if (i == 5) {
                shadow.setPosition(502, 372);
            }
            if (i == 6) {
                shadow.setPosition(743, 170);
            }
        }

        //Actors sets
        carNameList = new String[]{"mal1", "mal2", "mal3", "mal4", "mal5", "mal6", "mal7"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        //Car parts set
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting spots spread around the screen edges, away from the car in the centre.
            if (currentIndex == 0) {
                carPart.setPosition(902, 122);
            }

            if (currentIndex == 1) {
                carPart.setPosition(66, 276);
            }

            if (currentIndex == 2) {
                carPart.setPosition(55, 112);
            }

            if (currentIndex == 3) {
                carPart.setPosition(928, 544);
            }

            if (currentIndex == 4) {
                carPart.setPosition(14, 484);
            }

            if (currentIndex == 5) {
                carPart.setPosition(504, 562);
            }
            if (currentIndex == 6) {
                carPart.setPosition(1018, 331);
            }


            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a locked part means the stage sends no drag or release
                    // events for this touch to the listener.
                    if (carPart.dragable == false) {
                        return false;
                    }
                    click.play(VOLUME);
                    // The touch point inside the part; touchDragged moves by x - offsetX, keeping
                    // that point under the finger. Grabbed at (20,30), a drag event at local
                    // (25,28) moves the part by (5,-2).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    // The stage position of the touch. Minus the local offset it gives the part's
                    // corner at pickup: touch (120,300) with offset (20,30) returns to (100,270).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps the part inside x 0 to w and y 90 to h, with 90 sitting just above the
                    // 80-pixel bottom bar.
                    if (carPart.getX() < 0f) {
                        carPart.setX(0f);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90f) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (carPart.dragable == false) {
                        return;
                    }
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged while held. Every release that does not lock it into
                    // its shadow scales it back to 1.0.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0f) {
                        carPart.setX(0f);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90f) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }

                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    for (final CarForce force : shadowList) {
                        // The first overlapping target whose index matches ends the loop through
                        // the return below; overlapping wrong targets only set overForce.
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Lines up the part's origin with the target's origin. A target at
                                // (434,363) with origin (50,40) and a part with origin (50,40)
                                // puts the part at (434,363).
                                float X = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float Y = force.getOriginY() - carPart.getOriginY() + force.getY();
                                // A locked part refuses later touches, so it can be added to
                                // flaglist only once.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(X, Y, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);

                                // Rebuilds a fixed layering after every lock. setZIndex clamps
                                // values past the child count to the top, and each call shifts the
                                // others, so the order of these calls matters.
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

                                //Win behavior

                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList) {
                                        part.addAction(alpha(0.0f));
                                    }
                                    for (CarForce spot : shadowList) {
                                        spot.addAction(alpha(0.0f));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    // Shows the solved car at full opacity, then pulses it 5%
                                    // larger over 0.5 seconds and back over 0.5 seconds.
                                    car.addAction(sequence(alpha(1.0f), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1.0f, 1.0f, 0.5f)));
                                    //Victory sound
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }

                                // Skips the snap-back and clamping below, so the moveTo into the
                                // target is not overridden.
                                return;
                            }
                        }
                    }
                    // A drop over a wrong target slides back to the pickup position over 0.5
                    // seconds; a drop over empty space leaves the part where it lies, clamped.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                    if (carPart.getX() < 0f) {
                        carPart.setX(0f);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90f) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }
            });
            mainStage.addActor(carPart);

        }

        //Balloons
        baloonlist = new Array();

        //Bottom bar
        comm = new GeneralActor();
        // 80 pixels tall at the bottom; the 90 floor in the drag clamps keeps parts off it.
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1.0f));
        mainStage.addActor(comm);

        //Ads
        carr.adsController.showAds(true);

        //Buttons

        //Back

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // Top-right corner, next to the next button at x 1190.
        back.setPosition(1110, 630);
        back.addListener((new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops victory sounds still playing so they do not carry into the menu.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        }));
        mainStage.addActor(back);


        //Next
        next4 = carr.getAssetManager().get("menu/nextround.png");
        next4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(next4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new PizzaCar(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);


        camera = new OrthographicCamera();
        // Same world size as the stage viewport, recomputed from h and the aspect ratio.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        // One balloon about every 0.7 seconds after the win.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float deltaTime) {
        camera.update();

        // process user input
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // Balloons start only after the win. spawnTimer runs only after the win, so no time builds
        // up while the puzzle is being solved.
        if (flaglist.size() == carNameList.length) {
            spawnTimer += deltaTime;
            // Spawns and off-screen cleanup run only while fewer than 41 balloons have been
            // spawned.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting keeps the leftover time, so uneven frames still average one
                    // balloon per interval: a timer of 0.75 spawns one and keeps 0.05. At most one
                    // spawns per frame.
                    spawnTimer -= spawnInterval;

                    final BaloonFly b = new BaloonFly(carr);
                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // A tapped balloon leaves the stage and plays the pop sound, but stays
                            // counted in baloonlist.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }
                // Iterates over a copy so actors can be removed during the loop. Any actor whose x
                // passes w or whose y passes h is removed, not only balloons.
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
        // Removes the back button from the stage and destroys the background, parts and targets
        // before the stage itself is disposed.
        background.destroy();
        back.remove();
        for (CarActor part : carPartList) {
            part.destroy();
        }
        carPartList.clear();
        for (CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();

        for (CarActor part : flaglist) {
            part.destroy();
        }
        flaglist.clear();
        // Only the atlas loaded in show() is unloaded; the shared sounds and menu textures stay in
        // the asset manager.
        carr.getAssetManager().unload("56slide/malcar.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
