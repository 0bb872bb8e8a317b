/*
 * A drag-and-drop car puzzle screen. show() loads the atlas, puts a faded car picture at the
 * centre, and places eight invisible targets over it. It then scatters eight shrunken parts whose
 * touch listeners snap each part onto its matching target or send it back. The listeners and
 * update() share flaglist as the count of placed parts. When it reaches the number of part names,
 * the car switches to its solved image and update() starts spawning balloons. show() must run
 * before update(), because update() reads the camera and the lists that show() creates.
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

public class RetroCar extends BaseScreen {
    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private ImageButton back, next;
    private Texture backb, backb4;
    /**
     * Reused as the loop variable while the targets are built; after show() it holds only the last
     * target.
     */
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * Holds each part that was dropped on its own target, in drop order; its size reaching
     * carNameList.length marks the puzzle as solved.
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;
    private TextureAtlas atlas;
    private String[] carNameList;
    private GeneralActor comm;
    private TextureRegion name, name2;
    /**
     * Kept as a field and used as the loop counter of the part-building loop in show().
     */
    int currentIndex;
    /**
     * Set during touchUp when the dropped part overlaps any target, matching or not; it decides
     * whether the part slides back to where it was picked up.
     */
    boolean overForce;
    float VOLUME = 0.7f;
    private Sound ovazii;
    private Sound carvoice;
    private Sound drop;
    private Sound click;
    private Sound whoosh;
    /**
     * Holds every balloon spawned; popped balloons leave the stage but stay here, so its size caps
     * the total number ever spawned.
     */
    private Array baloonlist;
    private OrthographicCamera camera;
    /**
     * Seconds between balloon spawns; spawnTimer accumulates frame time toward it.
     */
    private float spawnInterval;
    private float spawnTimer;
    private GeneralActor car;
    private TextureRegion carRegion, carSolvedRegion;

    public RetroCar(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
            // finishLoading blocks until the atlas is ready, so the atlas get() below cannot fail
            // for lack of loading; the sounds and textures fetched with get() must already be
            // loaded, since AssetManager.get does not load.
            carr.getAssetManager().load("7slide/retrocar.atlas", TextureAtlas.class);
            carr.getAssetManager().finishLoading();
            // The viewport is h units tall and keeps the viewWidth:viewHeight aspect; the camera
            // at the end of show() uses the same size.
            mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
            Gdx.input.setInputProcessor(mainStage);
            // Catching BACK keeps the system from handling it, so update() can send the player
            // back to the menu instead.
            Gdx.input.setCatchKey(Input.Keys.BACK, true);

            ovazii = carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
            click = carr.getAssetManager().get("sounds/click.ogg", Sound.class);
            whoosh = carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
            carvoice = carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);
            drop = carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);

            background = new GeneralActor();
            backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
            backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            background.setTexture(backgroundRegion);
            // The background fills 1280x640 starting at y=80, leaving the bottom 80 units for the
            // comm bar added later.
            background.setSize(1280, 640);
            background.setPosition(0, 80);
            mainStage.addActor(background);

            atlas = carr.getAssetManager().get("7slide/retrocar.atlas", TextureAtlas.class);

            car = new GeneralActor();
            carRegion = atlas.findRegion("retrocar0");
            carSolvedRegion = atlas.findRegion("retrocar1");

            carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            car.setTexture(carRegion);
            car.setSize(car.getWidth(), car.getHeight());
            car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 2.0f - car.getHeight() / 2.0f);

            // The car stays partly transparent as an outline until the puzzle is solved and it is
            // set to alpha 1.
            car.addAction(Actions.alpha(0.8f));
            mainStage.addActor(car);


//invisible drop targets for the car parts
            String[] ss = new String[]{"retro1", "retro2", "retro3", "retro4", "retro5", "retro7", "retro8", "retro10"};
            // Target i and part i share the same region name, so each target has the same picture
            // as the part that belongs on it.
            shadowList = new ArrayList<CarForce>();
            for (int i = 0; i < 8; i++) {
                shadow = new CarForce(ss[i]);

                name = atlas.findRegion(ss[i]);
                name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                shadow.setTexture(name);

                shadow.setOriginCenter();
                shadow.setRectangleBoundary();
                shadow.setSize(shadow.getWidth(), shadow.getHeight());
                // Targets are fully transparent, so the player sees only the car outline
                // underneath them.
                shadow.addAction(Actions.alpha(0));

                shadowList.add(shadow);
                mainStage.addActor(shadow);
                if (i == 0) {
                    shadow.setPosition(178, 184);
                }
                if (i == 1) {
                    shadow.setPosition(562, 223);
                }
                if (i == 2) {
                    shadow.setPosition(380, 188);
                }
                if (i == 3) {
                    shadow.setPosition(508, 402);
                }
                if (i == 4) {
                    shadow.setPosition(317, 402);
                }
                if (i == 5) {
                    shadow.setPosition(707, 228);
                }

                if (i == 6) {
                    shadow.setPosition(852, 199);
                }
                if (i == 7) {
                    shadow.setPosition(905, 171);
                }


            }

            carNameList = new String[]{"retro1", "retro2", "retro3", "retro4", "retro5", "retro7", "retro8", "retro10"};
            flaglist = new ArrayList<CarActor>();
            carPartList = new ArrayList<CarActor>();

            for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
                final CarActor carPart = new CarActor(carNameList[currentIndex]);
                name2 = atlas.findRegion(carNameList[currentIndex]);
                name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                carPart.setTexture(name2);
                // Parts start at two thirds of their region size; scaling them by 1.5 around their
                // centre on a correct drop brings them back to full size.
                carPart.setWidth(carPart.getWidth() / 1.5f);
                carPart.setHeight(carPart.getHeight() / 1.5f);
                carPart.setOriginCenter();
                // Starting positions put the parts around the edges, away from the targets.
                if (currentIndex == 0) {
                    carPart.setPosition(40, 530);
                }
                if (currentIndex == 1) {
                    carPart.setPosition(880, 530);
                }

                if (currentIndex == 2) {
                    carPart.setPosition(40, 300);
                }


                if (currentIndex == 3) {
                    carPart.setPosition(310, 110);
                }
                if (currentIndex == 4) {
                    carPart.setPosition(1030, 110);
                }
                if (currentIndex == 5) {
                    carPart.setPosition(750, 80);
                }
                if (currentIndex == 6) {
                    carPart.setPosition(40, 90);
                }
                if (currentIndex == 7) {
                    carPart.setPosition(450, 550);
                }


                carPartList.add(carPart);
                carPart.setRectangleBoundary();
                carPart.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning false for a locked part means this listener gets no
                        // touchDragged or touchUp for that touch, so placed parts cannot be moved.
                        if (!carPart.dragable)
                            return false;
                        click.play(VOLUME);
                        // offsetX/offsetY are where the finger grabbed the part in its own
                        // coordinates; originalX/originalY are the same point in stage coordinates
                        // and are used to send the part back.
                        carPart.offsetY = y;
                        carPart.offsetX = x;
                        carPart.originalX = event.getStageX();
                        carPart.originalY = event.getStageY();
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        // The lower bound 110 keeps parts above the 80-unit comm bar at the
                        // bottom.
                        if (carPart.getY() < 110) carPart.setY(110);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());
                        return true;
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        if (!carPart.dragable)
                            return;

                        // x and y are local to the part, so moving by their difference from the
                        // grab offset keeps the grabbed point under the finger.
                        carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                        carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                        carPart.toFront();
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 110) carPart.setY(110);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        overForce = false;
                        for (final CarForce force : shadowList) {
                            // Targets are checked in list order; the first matching one ends the
                            // loop, but any overlap at all sets overForce.
                            if (carPart.overlaps(force, false)) {
                                overForce = true;
                                carPart.toFront();
                                carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                                if (carPart.getPartIndex() == force.getForceIndex()) {
                                    // Places the part so that its origin, its centre, lands on the
                                    // target's origin. For example, a target at (178,184) with
                                    // origin (60,40) and a part origin of (40,27) gives targetX =
                                    // 60 - 40 + 178 = 198 and targetY = 40 - 27 + 184 = 197.
                                    float targetX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                    float targetY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                    carPart.dragable = false;
                                    whoosh.play(VOLUME);
                                    carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
                                    force.addPart(carPart);
                                    flaglist.add(carPart);
                                    // Each of these values is larger than the number of actors on
                                    // the stage, and scene2d clamps such an index to the end. Each
                                    // call therefore moves that actor to the top, and the final
                                    // stacking follows call order: every part sits just above its
                                    // own target, pair 7 ends highest, and all pairs are drawn
                                    // over the comm bar and buttons.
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
                                    shadowList.get(6).setZIndex(130);
                                    carPartList.get(6).setZIndex(135);
                                    shadowList.get(7).setZIndex(130);
                                    carPartList.get(7).setZIndex(135);
                                    // Runs only on the drop that places the last part, since each
                                    // part can be added to flaglist once before it is locked.
                                    if (flaglist.size() == carNameList.length) {
                                        for (CarActor carVanish : carPartList) {
                                            carVanish.addAction(Actions.alpha(0));
                                        }
                                        for (CarForce forVanish : shadowList) {
                                            forVanish.addAction(Actions.alpha(0));
                                        }
                                        car.setTexture(carSolvedRegion);
                                        // The solved car becomes fully opaque, then grows to 105%
                                        // over 0.5 s and shrinks back over another 0.5 s.
                                        car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                        carvoice.play(VOLUME);
                                        // ovazii plays at default volume, unlike the other sounds
                                        // that use VOLUME.
                                        ovazii.play();
                                    }
                                    // Returning here skips the slide back, the scale reset and the
                                    // clamping below, which would fight the snap move.
                                    return;
                                }
                            }
                        }
                        if (overForce) {
                            // Stage press point minus local grab offset gives where the part stood
                            // when it was picked up. A press at stage (100,560) with offset
                            // (20,15) slides it back to (80,545). A drop over no target leaves the
                            // part where it was released.
                            carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                        }
                        // Undoes the 1.6 drag scale for parts that were not placed.
                        carPart.addAction(Actions.scaleTo(1, 1));
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 110) carPart.setY(110);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());

                    }

                });
                mainStage.addActor(carPart);
            }


            // The balloon list is created empty here; update() fills it only after the puzzle is
            // solved.
            baloonlist = new Array<BaloonFly>();
            comm = new GeneralActor();
            comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
            comm.setSize(1280, 80);
            comm.setPosition(0, 0);
            comm.addAction(Actions.alpha(1));
            mainStage.addActor(comm);

            // Ads are shown while this screen is active.
            carr.adsController.showAds(true);

            backb = carr.getAssetManager().get("menu/back.png", Texture.class);
            backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
            back.setSize(80, 80);
            back.setPosition(1110, 630);
            back.addListener(new InputListener() {
                // touchUp reaches this listener only because touchDown returns true; sounds are
                // stopped before the screen changes so they do not keep playing on the menu.
                public void touchUp(InputEvent event, float xx, float yy, int pointer, int button) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new CarBabyPuzzleMenu(carr));

                }            public boolean touchDown(InputEvent event, float xx, float yy, int pointer, int button) {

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
                public void touchUp(InputEvent event, float xx, float yy, int pointer, int button) {
                    // The next screen opens only when the button reports itself checked at
                    // release.
                    if (next.isChecked()) {
                        carvoice.stop();
                        ovazii.stop();
                        carr.setScreen(new RoseUniversal(carr));
                    }
                }            public boolean touchDown(InputEvent event, float xx, float yy, int pointer, int button) {

                click.play(VOLUME);
                return true;

            }
            });
            mainStage.addActor(next);
            camera = new OrthographicCamera();
            camera.setToOrtho(false, h * viewWidth / viewHeight, h);

            spawnTimer = 0f;
            spawnInterval = 0.7f;



    }

    @Override
    public void update(float delta) {
        camera.update();
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }


        // Spawning runs only once every part is placed, and the size < 41 check allows 41 balloons
        // in total, since popped balloons are never removed from the list.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {
            spawnTimer += delta;
            if (spawnTimer > spawnInterval) {
                // Subtracting rather than resetting keeps the leftover time, so spawns average one
                // per 0.7 s. At 60 fps (delta about 0.0167) that is a spawn roughly every 42
                // frames.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);

                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // Popping removes the balloon from the stage but not from baloonlist, so
                        // it still counts toward the cap.
                        b.remove();
                        drop.play(VOLUME);

                        return true;

                    }
                });

                baloonlist.add(b);
                mainStage.addActor(b);

            }
            // toArray takes a snapshot so actors can be removed while looping. The check covers
            // every stage actor, not only balloons: anything whose lower-left corner is past w or
            // h is removed. It runs each frame while spawning is active, not only on spawn frames.
            for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                if (a.getX() > w || a.getY() > h)
                    a.remove();
            }

        }

    }

    @Override
    public void dispose() {

        // Actors are destroyed and the lists cleared before the stage itself is disposed.
        background.destroy();
        back.remove();
        for (CarActor apa : carPartList) {
            apa.destroy();
        }
        carPartList.clear();
        for (CarForce sha : shadowList) {
            sha.destroy();
        }
        shadowList.clear();
        for (CarActor f : flaglist) {
            f.destroy();
        }
        flaglist.clear();
        // Unloads the atlas that show() loaded.
        carr.getAssetManager().unload("7slide/retrocar.atlas");

        baloonlist.clear();
        mainStage.dispose();



    }
}
