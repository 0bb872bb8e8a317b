/*
 * Builds and runs a drag-and-drop vehicle puzzle screen. show loads textures and sounds through
 * the game's asset manager, then lays out a faded full vehicle, seven invisible slots, seven
 * half-size draggable parts, a bottom banner and back/next buttons. Each part's listener keeps the
 * part inside the play area while it is dragged. On release it snaps the part into a slot with the
 * matching index and records it in flaglist. Once flaglist holds as many parts as carNameList has
 * names, the parts and slots fade, the solved image appears with voice and applause, and update
 * starts spawning tappable balloons on a timer.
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

/**
 * All screen state lives in fields filled by show, so update and dispose rely on show having run
 * first.
 */
public class Asoll extends BaseScreen {


    private TextureRegion carRegion, shadowRegion, backgroundRegion;
    private TextureAtlas atlas;

    // Cлоты для частей машины которые нужно собрать
    private ArrayList<CarForce> shadowList;

    private TextureRegion carPartRegion, solvedCarRegion;
    /**
     * The game object, passed to super and kept for the asset manager, the ads controller and
     * screen switching.
     */
    private final CarPuzzleBaby carr;
    private Sound whoosh, applauseSound, click, carvoice, drop;

    // Части машины
    private ArrayList<CarActor> carPartList;
    private String[] carNameList;
    /**
     * Loop counter of the part-building loop in show, left equal to carNameList.length (7)
     * afterwards. The listeners capture carPart, not this index.
     */
    int currentIndex; // Индекс текущей детали
    // Части машины которые уже помещены в слоты
    private ArrayList<CarActor> flaglist;
    /**
     * Shared by every part listener and reset at the start of each touchUp. It becomes true when
     * the released part overlaps any slot, and that decides whether the part is sent back.
     */
    boolean overForce;
    private ImageButton back;
    private Texture backb;
    private ImageButton next;
    private Texture backb4;
    private GeneralActor car;
    private GeneralActor background, comm;
    /**
     * Counts spawned balloons for the cap in update. A popped balloon leaves the stage but stays
     * in this list, so the cap counts spawns, not visible balloons.
     */
    private Array baloonlist;

    private OrthographicCamera camera;
    private CarForce shadow;

    /**
     * Accumulates frame time only after the puzzle is complete, and is compared against
     * spawnInterval.
     */
    private float spawnTimer;
    private float spawnInterval;

    /**
     * Stores carr before calling create(), so create() can already read the final field.
     */
    public Asoll(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    /**
     * Volume used for every sound played on this screen.
     */
    float VOLUME = 0.7f;
    @Override
    public void show() {

        // manager the core of the libgdx asynchronous resource loading system.
        // use Assets manager of libgdx to load and manage data
        carr.getAssetManager().load("background/backgr5.jpg", Texture.class);

        carr.getAssetManager().load("sounds/boatvoice.ogg", Sound.class);

        carr.getAssetManager().load("70slide/asoll.atlas", TextureAtlas.class);
        // Blocks until the queued assets are loaded, so the get calls below can succeed. The
        // click, applause, whoosh and balloon sounds and the menu textures are fetched without
        // being queued here, so they must already be loaded or get throws.
        carr.getAssetManager().finishLoading();

        // World height is h and width is h scaled by viewWidth/viewHeight. For example, h of 720
        // with a 16:9 ratio gives a width of 1280.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        // Makes the stage receive input so the listeners on its actors get touch events.
        Gdx.input.setInputProcessor(mainStage);

        // Catching BACK keeps the system from acting on the key itself; update polls it instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        //ovazii na konec
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        applauseSound = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/boatvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr5.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background covers 1280x640 starting at y 80, leaving the bottom 80-pixel strip for
        // the comm banner.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        // TEXTURE ATLAS for cars
        atlas = (TextureAtlas) carr.getAssetManager().get("70slide/asoll.atlas");

        car = new GeneralActor();
        // Вся машина (до сборки)
        carRegion = atlas.findRegion("asoll0");
        // Решённая головоломка (собранная машина)
        solvedCarRegion = atlas.findRegion("asoll1");
        //  Texture region (subpart of texture, format libgdx)

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        solvedCarRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally on w, with the bottom edge resting on top of the banner at y 80.
        car.setPosition(w / 2f - car.getWidth() / 2f, 80);

        // The unsolved vehicle stays partly transparent as a guide; completion sets alpha back to
        // 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);


        // СОЗДАНИЕ СЛОТОВ ЧАСТЕЙ ДЛЯ СБОРКИ
        String shadowNameArr[] = {"asol1", "asol2", "asol3", "asol4", "asol5", "asol6", "asol7"};
        shadowList = new ArrayList<CarForce>();

        // The bound 7 must not exceed shadowNameArr or carNameList. Placement works only if
        // getPartIndex and getForceIndex agree for parts and slots built from the same name.
        for (int i = 0; i < 7/*7-количество деталей*/; i++) {
            // Each slot is built from the same name as the part meant for it, so slot i pairs with
            // part i.
            shadow = new CarForce(shadowNameArr[i]);
            shadowRegion = atlas.findRegion(shadowNameArr[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // setting gdx texture
            shadow.setTexture(shadowRegion);
            // putting origines at center
            shadow.setOriginCenter();

            // setting rectangle boundary
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // setted alpha for slot of cars at the start
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed stage positions for each slot index.
            if (i == 0) {
                shadow.setPosition(310, 479);
            }
            if (i == 1) {
                shadow.setPosition(602, 544);
            }
            if (i == 2) {
                shadow.setPosition(602, 373);
            }
            if (i == 3) {
                shadow.setPosition(601, 170);
            }
            if (i == 4) {
                shadow.setPosition(371, 294);
            }
            if (i == 5) {
                shadow.setPosition(396, 169);
            }
            if (i == 6) {
                shadow.setPosition(489, 101);
            }

        }

// КОНТЕЙНЕР ДЛЯ ОТСЛЕЖИВАНИЯ ПОМЕЩЕННЫХ ЧАСТЕЙ МАШИНЫ В СЛОТЫ
        // Названия частей машины для сборки
        carNameList = new String[]{"asol1", "asol2", "asol3", "asol4", "asol5", "asol6", "asol7"};
        // Коллекция собранных частей машины
        flaglist = new ArrayList<CarActor>();

        // СОЗДАНИЕ ЭЛЕМЕНТОВ ДЛЯ СБОРКИ
        carPartList = new ArrayList<CarActor>();
        // Заполняем коллекцию элементами автомобиля
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            // Declared inside the loop so each listener captures its own part.
            CarActor carPart = new CarActor(carNameList[currentIndex]);

            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);

            // Parts start at half size. The origin is centred after halving, so later scale
            // actions grow the part around its centre; a scale of 2 draws it at twice this halved
            // size.
            carPart.setWidth(carPart.getWidth() / 2f);
            carPart.setHeight(carPart.getHeight() / 2f);

            carPart.setOriginCenter();

            // Starting positions spread around the edges, away from the slots.
            if (currentIndex == 0) {
                carPart.setPosition(932, 172);
            }

            if (currentIndex == 1) {
                carPart.setPosition(45, 500);
            }
            if (currentIndex == 2) {
                carPart.setPosition(25, 145);
            }
            if (currentIndex == 3) {
                carPart.setPosition(29, 330);
            }
            if (currentIndex == 4) {
                carPart.setPosition(1030, 330);
            }
            if (currentIndex == 5) {
                carPart.setPosition(896, 519);
            }
            if (currentIndex == 6) {
                carPart.setPosition(223, 564);
            }


            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            // Проверка на нажатие части машины и помещение её в контейнер
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {

                    // If part of the car is draggable
                    if (!carPart.dragable) {
                        return false;
                    }

                    //click when car is touched
                    click.play(VOLUME);
                    // Поместил в элемент дополнительные переменные, которые меняют условия с помощью функции

                    carPart.offsetY = localY;
                    carPart.offsetX = localX;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Ограничение перемещения части машины границами экрана
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }


                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    // if cars part has no function to be dragged then this function will not work
                    if (!carPart.dragable) {
                        return;
                    }

                    // if element has function to be dragged then it means that element has to be moved as you drag

                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged while held. The bounds checks below use
                    // getWidth/getHeight, which do not include scale.
                    carPart.addAction(Actions.scaleTo(2.1f, 2.1f));

                    // Проверка при перетаскивании на выход части машины за границы экрана
                    carPart.toFront();
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Проверка на совпадение между тенью и частью машины
                    // Если элемент машины с которым происходит взаимодействие перекрывается сlot то
                    overForce = false;
                    for (CarForce shadowEl : shadowList) {

                        // Slots are checked in list order. A part overlapping several slots snaps
                        // if any of them has the matching index; a non-matching overlap only sets
                        // overForce and the loop goes on.
                        if (carPart.overlaps(shadowEl, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(2f, 2f));

                            // Если индекс части совпадает с индексом текущего слота
                            if (carPart.getPartIndex() == shadowEl.getForceIndex()) {
                                // Позиция слота для перемещаемой части
                                float xx = shadowEl.getOriginX() - carPart.getOriginX() + shadowEl.getX();
                                float yy = shadowEl.getOriginY() - carPart.getOriginY() + shadowEl.getY();
                                // A placed part is locked, so its touchDown returns false from now
                                // on. That also means it can never be added to flaglist twice.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);
                                // Часть перемещается в слот с анимацией
                                carPart.addAction(Actions.moveTo(xx, yy, .3f));

                                shadowEl.addPart(carPart);
                                // flaglist grows by exactly one per correct placement and drives
                                // both the completion check and balloon spawning.
                                flaglist.add(carPart);

                                // This reorders every slot and part after each placement. Each
                                // setZIndex call moves one actor in the stage's child list, and
                                // values past the child count put it last. The final order
                                // therefore comes from the sequence of calls, not from the numbers
                                // alone.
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

                                // ЕСЛИ ВСЕ ЧАСТИ ПОМЕЩЕНЫ ТО..
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor carElements : carPartList) {
                                        // затемнение всех отдельных элементов
                                        carElements.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce shadowElements : shadowList) {
                                        // затемнение всех слотов/очертаний машины
                                        shadowElements.addAction(Actions.alpha(0));
                                    }
                                    // показ собранной машины
                                    car.setTexture(solvedCarRegion);
                                    // Shows the solved image fully opaque, then pulses it to 1.05
                                    // over half a second and back over another half.
                                    car.addAction(
                                            Actions.sequence(
                                                    Actions.alpha(1),
                                                    Actions.scaleTo(1.05f, 1.05f, .5f),
                                                    Actions.scaleTo(1, 1, .5f)));

                                    // VOICE pri sobrannoy mashine

                                    carvoice.play(VOLUME);
                                    applauseSound.play(VOLUME);
                                }
                                // Leaving here skips the send-back and scale reset, so the placed
                                // part keeps its scale of 2.
                                return;
                            }
                        }
                    }
                    // Если элемент отпущен над чужим слотом, он вернётся в изначальную позицию
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(
                                (carPart.originalX - carPart.offsetX),
                                (carPart.originalY - carPart.offsetY),
                                0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1, 1));
                    // Проверка на выход части машины за границы экрана
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

            });



            mainStage.addActor(carPart);
        }

        // Starts empty on each show, so the balloon cap begins again whenever the screen is shown.
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // Fills the bottom strip left free under the background.
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);

        comm.addAction(Actions.alpha(1f));

        mainStage.addActor(comm);


        carr.adsController.showAds(true);

        //Game backbutton(left)
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // The back and next buttons sit side by side at the top right, at x 1110 and 1190, each
        // 80x80.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
                             @Override
                             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                 // Stops the completion sounds before leaving so they do not play
                                 // over the menu.
                                 carvoice.stop();
                                 applauseSound.stop();
                                 carr.setScreen(new CarBabyPuzzleMenu(carr));
                             }
                             @Override
                             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                 click.play(VOLUME);
                                 return true;
                             }

                         }
        );
        mainStage.addActor(back);

        //Game nextbutton(right)
        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {


                             @Override
                             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                 if (next.isChecked()) {
                                     carvoice.stop();
                                     applauseSound.stop();
                                     // Each navigation creates a new screen instance.
                                     carr.setScreen(new Behappy(carr));
                                 }
                             }
                             @Override
                             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                 click.play(VOLUME);
                                 return true;
                             }
                         }
        );
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera gets the same world size as the viewport; in this screen it is only updated,
        // in update.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0f;
        spawnInterval = .7f; // seconds between spawns
    }


    @Override
    public void update(float delta) {

        camera.update();

        // isKeyJustPressed is true only in the frame the key goes down, so the menu switch runs
        // once per press.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            applauseSound.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Balloon spawning starts only after all parts are placed.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // The check is below 41, so at most 41 balloons are ever spawned on this screen.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {

            if (spawnTimer > spawnInterval) {
                // Subtracting the interval instead of zeroing keeps the leftover time. For
                // example, 0.75 becomes 0.05, so the next spawn comes 0.65 s later.
                spawnTimer -= spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);

                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping removes the balloon from the stage and plays the pop sound; it
                        // still counts toward the cap.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });

                baloonlist.add(balloon);


                mainStage.addActor(balloon);
            }

            // Iterates over a copy so actors can be removed from the stage during the loop. Any
            // actor past w or h is removed, not only balloons.
            for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                if (a.getX() > w || a.getY() > h) a.remove();
            }

        }

    }

    @Override
    public void dispose() {
        background.destroy();

        back.remove();

        // iterator.remove empties each list while walking it without a
        // ConcurrentModificationException.
        for (Iterator<CarActor> iterator = carPartList.iterator(); iterator.hasNext(); ) {
            CarActor carElements = iterator.next();
            carElements.destroy();
            iterator.remove();

        }
        for (Iterator<CarForce> iterator = shadowList.iterator(); iterator.hasNext(); ) {
            CarForce shadowElements = iterator.next();
            shadowElements.destroy();
            iterator.remove();
        }

        for (Iterator<CarActor> iterator = flaglist.iterator(); iterator.hasNext(); ) {
            CarActor carElements = iterator.next();
            carElements.destroy();
            iterator.remove();
        }

        // Unloads the atlas and the voice sound queued in show. The other sounds are only stopped
        // and stay loaded.
        carr.getAssetManager().unload("70slide/asoll.atlas");
        baloonlist.clear();
        // Disposing the stage releases its batch; it is recreated on the next show.
        mainStage.dispose();
        drop.stop();
        applauseSound.stop();
        click.stop();
        carr.getAssetManager().unload("sounds/boatvoice.ogg");
    }
}
