/*
 * Runs one car puzzle screen: seven car parts start scattered around the edges and must each be
 * dragged onto a matching invisible outline over a faded car image. Each part's listeners handle
 * the grab, the drag and the drop; a correct drop snaps and locks the part and records it in
 * flaglist. The size of flaglist is the shared solved test. When it reaches seven, both the touch
 * handler (which shows the finished car) and update() (which starts spawning poppable balloons)
 * react to it. show() builds the whole scene, and dispose() unloads the atlas that show() loaded.
 */
package com.welremex.puzzlecarsforkids;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

public class GreenSport extends BaseScreen {


    private GeneralActor background;
    private TextureRegion backgroundRegion;

    private ImageButton back, next;
    private Texture backb;
    private Texture backb4;


    private GeneralActor car;

    private Sound click;
    private Sound ovazii;
    private Sound whoosh;
    private Sound carvoice;

    /**
     * Parts that have been dropped on their own outline; its size equal to carNameList.length
     * means the puzzle is solved.
     */
    private ArrayList<CarActor> flaglist;

    /**
     * Every balloon spawned after the puzzle is solved. Popped balloons are never taken out, so
     * its size counts all balloons ever spawned and acts as the spawn cap.
     */
    private Array baloonlist;
    private Sound drop;

    private ArrayList<CarActor> carPartList;
    /**
     * Drop targets, one per part, built from the same region names as the parts and kept fully
     * transparent, so only their bounds matter.
     */
    private ArrayList<CarForce> shadowList;

    private TextureAtlas atlas;

    private OrthographicCamera camera;

    /**
     * Seconds built up toward the next balloon spawn; it only advances once the puzzle is solved.
     */
    private float spawnTimer;

    float VOLUME = 0.7f;

    private CarForce shadow;
    private TextureRegion carDoneRegion;

    private float spawnInterval;
    private TextureRegion carRegion;
    private TextureRegion name;
    private TextureRegion name2;

    /**
     * Used as the loop counter while the parts are built; the touch listeners capture their own
     * final carPart instead of reading this.
     */
    int carIndex;
    private String[] carNameList;
    private GeneralActor comm;
    /**
     * Set during a drop when the part overlaps at least one outline, whether or not that outline
     * matches.
     */
    boolean overForce;

    private final CarPuzzleBaby carr;

    /**
     * The base class is handed the game too, and create() runs before show() is ever called.
     */
    public GreenSport(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        // The atlas is loaded synchronously here and unloaded in dispose(); the sounds and
        // textures fetched below use get only, so they must already be loaded in the shared
        // AssetManager.
        carr.getAssetManager().load("66slide/greensport.atlas",
                TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The stage height is h and its width keeps the viewWidth:viewHeight ratio; for example,
        // with h of 720 and a 16:9 ratio, the width is 1280.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the platform from handling it itself, so update() can return to the
        // menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg", Sound.class);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);
        drop = carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);


        //***************background

        background = new GeneralActor();
        backgroundRegion = new TextureRegion(
                carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(TextureFilter.Linear,
                TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Placed at y 80 so it sits directly above the 80-pixel bar added at y 0 further down.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);



        //*******************************************

        atlas = carr.getAssetManager().get("66slide/greensport.atlas",
                TextureAtlas.class);

        // car

        car = new GeneralActor();
        carRegion = atlas.findRegion("greensport0");
        carDoneRegion = atlas.findRegion("greensport1");
        carRegion.getTexture().setFilter(TextureFilter.Linear,
                TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(TextureFilter.Linear,
                TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally and raised a quarter of the screen height; shown at 80% opacity
        // until the puzzle is solved.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 4f);
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        String[] shadowListName = {"gresp1", "gresp2", "gresp3", "gresp4", "gresp5", "gresp6", "gresp7"};

        shadowList = new ArrayList<CarForce>();
        // The loop count and the name list both hold seven, one outline per part, and shadowList
        // order matches carPartList order, which the z-index block in touchUp depends on.
        for (int j = 0; j < 7; j++) {
            shadow = new CarForce(shadowListName[j]);
            name = atlas.findRegion(shadowListName[j]);
            name.getTexture().setFilter(TextureFilter.Linear,
                    TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Outlines are invisible but still added to the stage, so the overlap tests in touchUp
            // can use them.
            shadow.addAction(alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed stage coordinates of each outline, where the matching part ends up over the
            // car image.
            if (j == 0) {
                shadow.setPosition(271, 178);
            }
            if (j == 1) {
                shadow.setPosition(433, 177);
            }
            if (j == 2) {
                shadow.setPosition(433, 275);
            }
            if (j == 3) {
                shadow.setPosition(696, 174);
            }
            if (j == 4) {
                shadow.setPosition(696, 311);
            }
            if (j == 5) {
                shadow.setPosition(877, 178);
            }
            if (j == 6) {
                shadow.setPosition(497, 324);
            }
        }


        // draggable car parts


        carNameList = new String[]{"gresp1", "gresp2", "gresp3", "gresp4", "gresp5", "gresp6", "gresp7"};

        flaglist = new ArrayList<CarActor>();

        carPartList = new ArrayList<CarActor>();
        for (carIndex = 0; carIndex < carNameList.length; carIndex++) {
            // Declared final so each anonymous listener below keeps its own part.
            final CarActor carPart = new CarActor(carNameList[carIndex]);
            name2 = atlas.findRegion(carNameList[carIndex]);
            name2.getTexture().setFilter(TextureFilter.Linear,
                    TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting spots along the screen edges, away from the car in the middle.
            if (carIndex == 0) {
                carPart.setPosition(1030, 288);
            }
            if (carIndex == 1) {
                carPart.setPosition(64, 564);
            }
            if (carIndex == 2) {
                carPart.setPosition(959, 112);
            }
            if (carIndex == 3) {
                carPart.setPosition(896, 539);
            }
            if (carIndex == 4) {
                carPart.setPosition(64, 123);
            }
            if (carIndex == 5) {
                carPart.setPosition(72, 236);
            }
            if (carIndex == 6) {
                carPart.setPosition(444, 563);
            }
            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            // Drag-and-drop for this part: touchDown records where it was grabbed, touchDragged
            // follows the finger, and touchUp decides between snapping, returning and staying put.
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer, int button) {


                    // Returning false for a locked part means the stage sends it no drag or up
                    // events for this touch.
                    if (!carPart.dragable)
                        return false;


                    click.play(VOLUME);


                    // offsetX/Y are the touch point in the part's own coordinates, and originalX/Y
                    // are the same point in stage coordinates; their difference, used in touchUp,
                    // gives the grab position.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps the part within x 0..w-width and y 90..h-height, so it cannot go under
                    // the bottom bar. For example, a 120-wide part with w of 1280 is held at x no
                    // greater than 1160.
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
                public void touchDragged(InputEvent event, float x, float y,
                                         int pointer) {


                    if (!carPart.dragable)
                        return;

                    // Moving by the touch's shift from the grab offset keeps the same spot of the
                    // part under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarged while dragged and raised above other actors so it stays visible.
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
                public void touchUp(InputEvent event, float x, float y, int pointer,
                                    int button) {
                    overForce = false;
                    for (CarForce force : shadowList) {

                        // Checks every outline, so a part lying over a wrong outline keeps
                        // searching and can still find its own one further down the list.
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(scaleTo(1.0f, 1.0f));

                            // The indices come from CarActor and CarForce, both built from the
                            // same region names, so a part only matches its own outline.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Centre-to-centre alignment: with a 100-wide outline at x 271 and
                                // an equally wide part, both origins are 50, so targetX is 50 - 50
                                // + 271 = 271.
                                float targetX = force.getOriginX() - carPart.getOriginX()
                                        + force.getX();
                                float targetY = force.getOriginY() - carPart.getOriginY()
                                        + force.getY();
                                // Locking the part makes its next touchDown return false, so a
                                // placed part can no longer be dragged.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(targetX, targetY,
                                        0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);

                                // fixed layering of shadows and placed parts
                                shadowList.get(0).setZIndex(500);
                                // A fixed stacking order for all outlines and parts, applied again
                                // on every correct drop whichever part was placed, so overlapping
                                // pieces of the car draw in the same order each time.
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

                                // The seventh correct drop hides all parts and outlines and swaps
                                // in the finished car region, making the car fully opaque and
                                // pulsing it once over one second.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList)
                                        part.addAction(alpha(0f));

                                    for (CarForce flag : shadowList)
                                        flag.addAction(alpha(0f));

                                    car.setTexture(carDoneRegion);
                                    car.addAction(sequence(
                                            alpha(1.0f),
                                            scaleTo(1.05f, 1.05f, 0.5f),
                                            scaleTo(1.0f, 1.0f, 0.5f)));

                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returns so that the reset and clamping below do not undo the
                                // snap animation.
                                return;
                            }
                        }
                    }
                    // A part dropped on an outline that does not match slides back over half a
                    // second to where it was grabbed; one dropped on empty space just stays there.
                    if (overForce) {

                        carPart.addAction(moveTo(carPart.originalX
                                        - carPart.offsetX, carPart.originalY - carPart.offsetY,
                                0.5f));
                    }
                    // Undoes the drag enlargement and applies the same bounds clamp as during the
                    // drag.
                    carPart.addAction(scaleTo(1.0f, 1.0f));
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


        //***********general balloons*****************************


        baloonlist = new Array();

        //*****************************************


        comm = new GeneralActor();
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        // Bottom bar covering y 0..80, the strip that dragged parts are kept above.
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1f));

        mainStage.addActor(comm);


        carr.adsController.showAds(true);

        //************************************************

        backb = carr.getAssetManager().get("menu/back.png", Texture.class);
        backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Returns to the menu and stops both voice sounds so they do not keep playing over the
        // next screen.
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {


                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));


            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                click.play(VOLUME);
                return true;
            }

        });

        mainStage.addActor(back);


        // Goes on to the next puzzle screen, stopping the voice sounds in the same way as the back
        // button.
        backb4 = carr.getAssetManager().get("menu/nextround.png", Texture.class);
        backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new BelUniversal(carr));

                }

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                click.play(VOLUME);
                return true;
            }

        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // Matches the stage's virtual size; in this screen the camera is only updated each frame.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0f;
        spawnInterval = 0.7f;
    }

    /**
     * Each frame: handles the hardware back key and, once the puzzle is solved, spawns balloons
     * and clears away actors that have left the screen.
     */
    @Override
    public void update(float delta) {


        camera.update();


        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // No more balloons are spawned once 41 exist, counting popped ones.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval rather than zeroing keeps the leftover time, so spawns
                // stay 0.7 s apart on average even with uneven frames.
                spawnTimer -= spawnInterval;BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y,
                                             int pointer, int button) {

                        // Tapping a balloon pops it: it leaves the stage and the drop sound plays,
                        // but it stays counted in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }

                });
                baloonlist.add(b);

                mainStage.addActor(b);
            }

            // Works on a copied array so actors can be removed while iterating; anything whose x
            // is past w or whose y is past h is taken off the stage.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }


        }
    }

    /**
     * Destroys the scene's actors, unloads the atlas loaded in show(), and disposes the stage.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();

        for (CarActor part : carPartList) {
            part.destroy();
        }
        carPartList.clear();

        for (CarForce flag : shadowList) {
            flag.destroy();
        }
        shadowList.clear();

        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();

        carr.getAssetManager().unload("66slide/greensport.atlas");
        baloonlist.clear();
        mainStage.dispose();

    }
}
