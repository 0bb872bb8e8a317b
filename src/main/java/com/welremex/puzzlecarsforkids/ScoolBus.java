/*
 * A drag-and-drop puzzle screen where the child rebuilds a school bus from ten pieces and is
 * rewarded with balloons. show() loads the bus atlas and stacks the stage in layers: background, a
 * translucent bus outline, ten invisible target shadows, ten draggable parts, then the bottom bar
 * and the back and next buttons. Each part's listener moves it under the finger and tests it
 * against every shadow on release. A matching shadow locks the part in place and records it in
 * flaglist. When flaglist holds all ten parts, the bus is swapped for its finished picture, and
 * update() begins spawning tappable balloons.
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

public class ScoolBus extends BaseScreen {
    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;
    private Sound ovazii, drop;
    private GeneralActor comm, background, car;
    private TextureRegion backgroundRegion, name2, name, carRegion, carFinishedRegion;
    /**
     * carPartList holds every part in creation order, and the z-order code indexes it by position;
     * flaglist holds only the parts already locked onto their matching shadow.
     */
    private ArrayList<CarActor> carPartList, flaglist;
    private String[] carNameList;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private Array baloonlist;
    private TextureAtlas atlas;
    private ImageButton back, next;
    private Texture backb, backb4;
    /**
     * Seconds gathered since the last balloon spawned, compared with spawnInterval in update().
     */
    private float spawnTimer;
    int currentIndex;
    boolean overForce;
    private float spawnInterval;
    private Sound click;
    private Sound carvoice;
    private Sound whoosh;

    /**
     * Shared volume for the short effects; ovazii.play() is called without it and plays at default
     * volume.
     */
    float VOLUME = 0.7f;

    public ScoolBus(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {


        // finishLoading blocks until the atlas is ready, so the findRegion calls below can read
        // it. The sounds and menu textures are only fetched with get, which needs them already
        // loaded in the shared asset manager.
        carr.getAssetManager().load("13slide/scoolbus.atlas", TextureAtlas.class);

        carr.getAssetManager().finishLoading();


        // The viewport keeps the full height h and takes its width from the viewWidth/viewHeight
        // ratio, so world coordinates match the fixed positions used below.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling the key itself; update() polls it and
        // returns to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");


        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);

        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("13slide/scoolbus.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("scoolbus0");//initial car
        carFinishedRegion = atlas.findRegion("scoolbus1");// final car
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        carFinishedRegion.getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition((w / 2) - (car.getWidth() / 2), (h / 2)
                - (car.getHeight() / 2));
        // At 0.8 alpha the unfinished bus works as a faint guide behind the pieces until the
        // finished region replaces it at full alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        // Shadow i and part i come from the same name in the same order, and carNameList repeats
        // this list. Both lists are indexed by the fixed range 0 to 9, so adding a piece means
        // updating both arrays, both position tables and the z-order block together.
        String[] forces = {"scool1", "scool2", "scool3", "scool4", "scool6", "scool7", "scool8", "scool9", "scool10", "scool11"};// <<<<all car parts
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 10; i++) {
            shadow = new CarForce(forces[i]);
            name = atlas.findRegion(forces[i]);// take current child piece
            name.getTexture().setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Shadows are fully transparent drop targets; only their bounds and positions matter,
            // and they are drawn under the parts because they are added first.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);


            // Each shadow sits where its piece belongs on the bus; these coordinates pair with the
            // bus drawn centred on the stage.
            if (i == 0)
                shadow.setPosition(197, 169);
            if (i == 1)
                shadow.setPosition(398, 173);
            if (i == 2)
                shadow.setPosition(186, 406);
            if (i == 3)
                shadow.setPosition(397, 335);


            if (i == 4)
                shadow.setPosition(603, 191);

            if (i == 5)
                shadow.setPosition(603, 416);

            if (i == 6)
                shadow.setPosition(804, 191);

            if (i == 7)
                shadow.setPosition(966, 216);

            if (i == 8)
                shadow.setPosition(250, 383);

            if (i == 9)
                shadow.setPosition(906, 180);

        }

        carNameList = new String[]{"scool1", "scool2", "scool3", "scool4", "scool6", "scool7", "scool8", "scool9", "scool10", "scool11"};

        flaglist = new ArrayList<CarActor>();

        carPartList = new ArrayList<CarActor>();

        // currentIndex is a field used as the loop counter, so after show() it is left at
        // carNameList.length. The listeners below capture carPart, not the index.
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {


            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);// take current child piece
            name2.getTexture().setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Parts rest at two thirds of their atlas size. Scaling to 1.5 over a shadow brings
            // them back to full size (2/3 × 1.5 = 1), so a dropped part matches its shadow
            // exactly.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();


            // Starting spots are spread around the edges of the scene, away from the bus outline
            // in the middle.
            if (currentIndex == 0)
                carPart.setPosition(30, 280);
            if (currentIndex == 1)
                carPart.setPosition(330, 90);
            if (currentIndex == 2)
                carPart.setPosition(1020, 430);
            if (currentIndex == 3)
                carPart.setPosition(100, 110);

            if (currentIndex == 4)
                carPart.setPosition(1040, 90);

            if (currentIndex == 5)
                carPart.setPosition(600, 90);

            if (currentIndex == 6)
                carPart.setPosition(40, 470);
            if (currentIndex == 7)
                carPart.setPosition(260, 580);
            if (currentIndex == 8)
                carPart.setPosition(460, 570);

            if (currentIndex == 9)
                carPart.setPosition(910, 580);

            carPartList.add(carPart);

            // The boundary is set after the shrink so that hit and overlap tests use the reduced
            // size.
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer, int button) {
                    // Returning false for a locked part means the stage sends it no touchDragged
                    // or touchUp events, so a placed part can never be moved or counted twice.
                    if (!carPart.dragable)
                        return false;
                    click.play(VOLUME);
                    // x and y are local to the part, so offsetX/offsetY is the grab point inside
                    // it. The stage coordinates minus that offset give where the part stood at
                    // press: a press at stage (150, 300) with local (20, 20) remembers position
                    // (130, 280).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Every handler clamps the part to 0..w across and 100..h up; the lower bound
                    // keeps pieces above the 80-high bar drawn at the bottom.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100)
                        carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y,
                                         int pointer) {
                    if (!carPart.dragable)
                        return;

                    // Moving by the local position minus the grab offset keeps the same point of
                    // the piece under the finger as it drags.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The piece is enlarged while held and brought to the front so it draws over
                    // the other parts.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();


                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100)
                        carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y,
                                    int pointer, int button) {
                    // overForce records whether the part was dropped over any shadow at all, so
                    // the reset below can tell a wrong drop from a drop on empty ground.
                    overForce = false;
                    for (CarForce force : shadowList) {

                        // Every shadow is tested in list order, and the first one both overlapped
                        // and matching wins. A part over several shadows is handled once per
                        // overlap until a match returns.
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Origins are centred, so this lines up the part's centre with the
                                // shadow's. A shadow at (197, 169) with origin (50, 40) and a part
                                // with origin (33, 27) gives a destination of (214, 182).
                                float destX = force.getOriginX()
                                        - carPart.getOriginX() + force.getX();
                                float destY = force.getOriginY()
                                        - carPart.getOriginY() + force.getY();
                                // Clearing dragable before the snap action starts blocks any new
                                // grab of this piece.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(destX, destY,
                                        0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);


                                // The whole stacking is reapplied after every correct drop so that
                                // the layering of the bus does not depend on the order pieces were
                                // placed. Each part gets a value just above its own shadow, and
                                // setZIndex puts values past the actor count at the end of the
                                // list.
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
                                shadowList.get(9).setZIndex(150);
                                carPartList.get(9).setZIndex(155);

                                // Completion is a count: it is reached when the number of locked
                                // parts equals the number of part names.
                                if (flaglist.size() == carNameList.length) {
                                    // alfa обекта переходящий на фон
                                    for (CarActor actor : carPartList) {
                                        actor.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce actor : shadowList) {
                                        actor.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carFinishedRegion);

                                    // The finished bus is shown at full alpha with a short pulse
                                    // to 1.05 and back over one second.
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1, 1, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();

                                }

                                return;

                            }
                        }
                    }
                    // A drop over a wrong shadow glides back to the press position remembered in
                    // touchDown. A drop over no shadow leaves the piece where it was released.
                    if (overForce == true) {// если неверный обьект, перемещаем на начальную позицию и возвращаем масштаб 1
                        carPart.addAction(Actions.moveTo(carPart.originalX
                                        - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Whatever happened, the part returns from its drag scale to resting size.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // The clamp runs again because a drop near an edge can leave the piece partly
                    // off the playable area.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100)
                        carPart.setY(100);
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
        comm.addAction(Actions.alpha(1));

        mainStage.addActor(comm);


        carr.adsController.showAds(true);

        // back button
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(
                new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        // touchUp fires after touchDown returned true even if the finger slid off the button, so
        // any completed press leaves the screen.
        back.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {

                // Sounds still playing from the finished puzzle are stopped before switching
                // screens.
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
        // next button
        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(
                backb4)));
        next.setSize(80, 80);

        next.setPosition(1190, 630);
        next.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {

                // Moving on to the Motosicle screen happens only when the button reports itself
                // checked.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Motosicle(carr));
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


        // camera
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        // The balloon timer starts at zero. Balloons come no faster than one per 0.7 seconds once
        // the puzzle is done.
        spawnTimer = 0f;
        spawnInterval = 0.7f;

    }

    /**
     * Runs every frame: it handles the catched BACK key and, once the puzzle is solved, produces
     * and culls balloons.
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
////////BALOON production
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            // At most one balloon is created per frame, even if spawnTimer has built up several
            // intervals.
            if (spawnTimer > spawnInterval) {
                // Subtracting instead of zeroing keeps the overshoot: with 0.72 seconds gathered,
                // 0.02 carries into the next interval.
                spawnTimer -= spawnInterval; //reset it
                // Tapping a balloon removes it from the stage but not from baloonlist, so the list
                // counts every balloon ever spawned and the size < 41 check caps the total at 41.
                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y,
                                             int pointer, int button) {
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                    baloonlist.add(balloon);
                    mainStage.addActor(balloon);

                }
                // Iterating over a copy of the actor array lets actors be removed inside the loop.
                // Any stage actor past the right or top edge is removed, not only balloons, and
                // this sweep runs only while balloons may still spawn.
                for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                    if (actor.getX() > w || actor.getY() > h) {

                        actor.remove();
                    }
                }
            }
        }
    /**
     * Releases the actors built in show(), unloads this screen's atlas from the shared manager and
     * disposes the stage. Parts in flaglist are also in carPartList, so they go through destroy()
     * twice.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        for (CarActor a : carPartList) {
            a.destroy();
        }
        carPartList.clear();
        for (CarForce a : shadowList) {
            a.destroy();
        }
        shadowList.clear();
        for (CarActor a : flaglist) {
            a.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("13slide/scoolbus.atlas");// уничтожаем Атлас

        baloonlist.clear();
        mainStage.dispose();
    }
}
