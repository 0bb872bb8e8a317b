/*
 * Runs a drag-and-drop car puzzle screen. show() loads the car atlas and builds the whole scene: a
 * background, a faded car outline, eight invisible target shapes at fixed spots, eight draggable
 * parts scattered around them, a bottom bar and back/next buttons. Each part's touch listener
 * clamps it to the play area while dragging and, on release, snaps it into a target whose index
 * matches or sends it back if the target is wrong. Placed parts collect in flaglist; when it holds
 * all eight, the listener shows the finished car and update() starts spawning balloons. show()
 * must run before update(), because it creates the lists that update() reads.
 */
package com.welremex.puzzlecarsforkids;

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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

import static com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;

public class RedUniversal extends BaseScreen {

    /** Текстура заднего фона */
    private TextureRegion backgroundRegion;
    /** Текстура автомобиля */
    private TextureRegion carRegion;
    /**
     * Image of the finished car, swapped in for carRegion once every part is placed.
     */
    private TextureRegion carSolvedRegion;
    /** Текстура тени */
    private TextureRegion shadowRegion;
    /** Текстура, вырезанного автомобиля */
    private TextureRegion carPartRegion;


    /** Нижняя полоса */
    private GeneralActor commBar;
    /** возможность вернуться в меню  */
    private ImageButton back;
    private Texture backTexture;
    /** возможность перейти на следующий экран */
    private ImageButton next;
    private Texture nextTexture;
    /** Счетчик */
    int carIndex;

    /** Основные действующие лица */
    private GeneralActor background;
    private GeneralActor car;
    private TextureAtlas atlas;

    /**
     * Game object that supplies the asset manager and ads controller and switches screens.
     */
    private final CarPuzzleBaby carr;


    /** Списки объектов */
    private ArrayList<CarActor> carPartList;
    /**
     * Drop targets, built from the same eight names in the same order as carPartList, so index i
     * of both lists refers to the same piece.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * Parts already snapped into place; when its size equals carNameList.length the puzzle counts
     * as solved, both in touchUp and in update().
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Every balloon spawned so far. Entries are only added, never removed on pop, so its size
     * counts total spawns.
     */
    private Array baloonlist;

    /** Объекты */
    private CarForce shadow;
    /** Фигуры */
    private String[] carNameList;
    /** Камера */
    private OrthographicCamera camera;
    /** Звуки */
    private Sound whoosh;
    private Sound carvoice;
    private Sound ovazii;
    private Sound click;
    private Sound drop;

    /** Громкость звуков */
    float VOLUME = 0.7F;
    /** Деталь отпущена над тенью */
    boolean overForce;
    /** Таймер для воздушных шаров */
    private float spawnTimer;
    /**
     * Seconds between balloon spawns once the puzzle is solved.
     */
    private float spawnInterval;

    public RedUniversal(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("49slide/reduniversal.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The world width scales viewWidth:viewHeight to height h, so the aspect ratio is kept;
        // for example a 16:9 view with h of 720 gives a 1280-wide world.
        mainStage = new Stage(new FitViewport(((viewWidth * h) / viewHeight), h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the system from handling the key, so update() can turn it into a
        // return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        //-------------------------------------------------
        //Задний фон
        //-------------------------------------------------

        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        // Linear filtering keeps the background smooth when the viewport scales it.
        backgroundRegion.getTexture().setFilter(Linear, Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        //---------------------------------------------------------------------
        //Наполнение изображениями
        //---------------------------------------------------------------------

        atlas = carr.getAssetManager().get("49slide/reduniversal.atlas", TextureAtlas.class);

        //задаю Австомобиль
        car = new GeneralActor();
        carRegion = atlas.findRegion("reduniversal0");
        carSolvedRegion = atlas.findRegion("reduniversal1");
        carRegion.getTexture().setFilter(Linear, Linear);
        carSolvedRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline horizontally and puts its bottom at a fifth of the screen height.
        car.setPosition(w / 2.0F - car.getWidth() / 2.0F, h / 5.0F);
        // Starts the outline partly transparent; the solved sequence raises it to full opacity.
        car.addAction(Actions.alpha(0.8F));

        mainStage.addActor(car);

        //-----------------------------------------------------------------------------------------
        //        Отрисовка ТЕНЕЙ.
        //-----------------------------------------------------------------------------------------
        String[] types = {"redun1", "redun2", "redun3", "redun4", "redun6", "redun7", "redun8", "redun9"};

        shadowList = new ArrayList<>();

        // Builds one target per name. Alpha 0 hides each target, but it stays on the stage, so
        // overlap tests in touchUp still find it.
        for (int rpopt = 0; rpopt < 8; rpopt++){

            shadow = new CarForce(types[rpopt]);
            shadowRegion = atlas.findRegion(types[rpopt]);
            shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0F));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed spots where each piece sits within the car outline, in the same order as
            // types.
            if (rpopt == 0) shadow.setPosition(509,168);
            if (rpopt == 1) shadow.setPosition(294,273);
            if (rpopt == 2) shadow.setPosition(508,272);
            if (rpopt == 3) shadow.setPosition(723,156);
            if (rpopt == 4) shadow.setPosition(835,142);
            if (rpopt == 5) shadow.setPosition(834,279);
            if (rpopt == 6) shadow.setPosition(274,175);
            if (rpopt == 7) shadow.setPosition(363,140);
        }
        //---------------------------------------------------------------------------
        //
        //      Отрисовка вырезанных частей автомобиля
        //---------------------------------------------------------------------------
        carNameList = new String[] {"redun1", "redun2", "redun3", "redun4", "redun6", "redun7", "redun8", "redun9"};

        flaglist = new ArrayList<>();

        carPartList = new ArrayList<>();

        // carIndex is a field reused as the loop counter and equals 8 after the loop. That is why
        // the listener works only through the captured final carPart and never through carIndex.
        for (carIndex = 0; carIndex < carNameList.length; carIndex++){

            final CarActor carPart = new CarActor(carNameList[carIndex]);
            carPartRegion = atlas.findRegion(carNameList[carIndex]);
            carPartRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting spots scattered around the outline, away from the targets.
            if (carIndex == 0) carPart.setPosition(530, 92);
            if (carIndex == 1) carPart.setPosition(426, 580);
            if (carIndex == 2) carPart.setPosition(997, 116);
            if (carIndex == 3) carPart.setPosition(1096, 270);
            if (carIndex == 4) carPart.setPosition(66, 544);
            if (carIndex == 5) carPart.setPosition(852, 552);
            if (carIndex == 6) carPart.setPosition(32, 103);
            if (carIndex == 7) carPart.setPosition(74, 297);

            carPartList.add(carPart);

            // Set after the position and texture are in place; the overlap tests in touchUp rely
            // on it.
            carPart.setRectangleBoundary();

            //Перемещение автомобиля

            carPart.addListener(new InputListener() {
                // Returning false for a locked part means the stage sends no drag or release
                // events to this listener, so a placed part can't be moved again.
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // Keeps the grab point inside the part (local x, y) and the touch point in
                    // stage coordinates; touchUp uses both to work out where the part started.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the part inside x from 0 to w minus its width and y from 80 to h minus
                    // its height; the bottom 80 pixels belong to commBar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (!carPart.dragable) return;
                    // Local x, y are measured from the part's corner, so shifting by their change
                    // from the grab offset keeps the finger on the same spot. Example: grabbed at
                    // (10, 20), next event at (15, 22) moves the part by (5, 2).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1F, 1.1F));
                    carPart.toFront();

                    // Same clamp as in touchDown, applied after each move.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Resets the flag on each release; it records whether the part ended over any
                    // target at all.
                    overForce = false;

                    // Checks every target, so a wrong target earlier in the list doesn't block a
                    // matching one later; a match returns straight away.
                    for (CarForce shadow : shadowList) {

                        if (carPart.overlaps(shadow, false)) {

                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0F, 1.0F));

                            if (carPart.getPartIndex() == shadow.getForceIndex()) {

                                // Lines up the part's centre with the target's centre. Example:
                                // target at (509, 168) with origin (50, 40) and a part with origin
                                // (50, 40) gives a destination of (509, 168).
                                float x1 = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float y1 = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Locks the part before the move animation, so touchDown ignores
                                // it from then on.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(x1, y1, 0.3F));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // Sets a fixed stacking order for all eight pairs, giving each
                                // part a z index just above its target.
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

                                // The last piece placed: parts and targets fade out, and the car
                                // outline switches to the solved image at full opacity with a
                                // short pulse.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor carActor : carPartList) {
                                        carActor.addAction(Actions.alpha(0F));
                                    }
                                    for (CarForce shadow1 : shadowList) {
                                        shadow1.addAction(Actions.alpha(0F));
                                    }

                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(  Actions.alpha(1.0F), Actions.scaleTo(1.05F, 1.05F, 0.5F), Actions.scaleTo(1.0F, 1.0F, 0.5F) ));

                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning skips the snap-back code below, which would otherwise
                                // pull the placed part away from its target.
                                return;
                            }
                        }
                    }
                    //---------------------------------------
                    //Если фигура не подошла по форме то
                    //возвращается на начальную позицию
                    //---------------------------------------

                    if (overForce) {
                        // Over a wrong target only, the part slides back to where it was picked
                        // up: touch point minus grab offset. Example: part at (530, 92) touched at
                        // local (10, 20) gives stage (540, 112) and returns to (530, 92). A part
                        // dropped over no target stays where it was released.
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5F));
                    }
                    carPart.addAction(Actions.scaleTo(1.0F, 1.0F));

                    // Clamps once more, since the drop position can sit at the edge after the
                    // scale change.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }
            });
            mainStage.addActor(carPart);
        }

        //---------------------------------------------------------
        //          Воздушные шары
        //---------------------------------------------------------

        baloonlist = new Array();

        //---------------------------------------------------------
        //          Нижняя полоса
        //---------------------------------------------------------
        commBar = new GeneralActor();
        // 80-pixel strip along the bottom, matching the lower limit of 80 used by every drag
        // clamp.
        commBar.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        commBar.setSize(1280, 80);
        commBar.setPosition(0, 0);
        commBar.addAction(Actions.alpha(1.0F));
        mainStage.addActor(commBar);

        carr.adsController.showAds(true);

        //-----------------------------------------------------------------
        //           Кнопка выхода в меню
        //----------------------------------------------------------------

        backTexture = carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Linear, Linear);
        // The back button sits at the top right, just left of the next button.
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Stops the long completion sounds so they don't carry over into the menu.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);

        //-----------------------------------------------------------------
        //          Кнопка перехода на следующий экран
        //-----------------------------------------------------------------

        nextTexture = carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Linear, Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Changes screen only when the button reports checked at release; a release that
                // leaves it unchecked does nothing.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Relingy(carr));
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        //-------------------------------------------------------------------------
        //          Настройки камеры
        //-------------------------------------------------------------------------
        camera = new OrthographicCamera();

        // World size is the same as the stage viewport's.
        camera.setToOrtho(false, (viewWidth * h / viewHeight), h);

        //----------------------------------------------------------------------------
        //              Таймер
        //----------------------------------------------------------------------------
        spawnTimer = 0;
        // With 0.7 seconds, for example, about 41 balloons take roughly half a minute to appear.
        spawnInterval = 0.7F;

    }

    /**
     * общий пересчет всех объектов
     */
    @Override
    public void update(float deltaTime) {

        //Обновление камеры
        camera.update();

        // Same exit as the back button, but without the interstitial.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        //---------------------------------------------------------------------------------
        // Включение воздушных шаров
        //---------------------------------------------------------------------------------
        if (flaglist.size() == carNameList.length) spawnTimer += deltaTime;

        // baloonlist never shrinks, so once 41 balloons have been added both spawning and the
        // off-screen sweep below stop.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {

            if (spawnTimer > spawnInterval) {
                // Subtracting instead of zeroing keeps the overshoot. Example: reaching 0.75
                // spawns a balloon and leaves 0.05 toward the next one. At most one balloon spawns
                // per frame.
                spawnTimer -= spawnInterval;

                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // Tapping a balloon takes it off the stage but leaves it in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }

            // Iterates over a copied array so actors can be removed while looping. Any actor past
            // the right or top edge is removed, not only balloons; clamped parts never get that
            // far.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {

                if ((actor.getX() > w) || (actor.getY() > h)) {

                    actor.remove();

                }
            }
        }
    }

    @Override
    public void dispose() {

        // Frees the screen's actors and the atlas loaded in show(); the shared sounds and menu
        // textures stay in the asset manager.
        background.destroy();

        back.remove();

        for (CarActor cp : carPartList) {
            cp.destroy();
        }
        carPartList.clear();

        for (CarForce cp : shadowList) {
            cp.destroy();
        }
        shadowList.clear();

        for (CarActor cp : flaglist) {
            cp.destroy();
        }
        flaglist.clear();
        // Unloads the atlas that show() loaded, so the next show() loads it again.
        carr.getAssetManager().unload("49slide/reduniversal.atlas");

        baloonlist.clear();

        // Disposes the stage last, after its actors have been destroyed.
        mainStage.dispose();
    }
}
