/*
 * Runs one drag-and-drop car puzzle screen. show() loads a background and an atlas, then places a
 * faint car body, seven invisible target shadows and seven shrunken draggable parts around it.
 * Dropping a part over its matching shadow snaps it onto that shadow, locks it and records it in
 * flaglist. Once all seven are recorded, parts and shadows fade out, the body switches to the
 * finished picture and sounds play. After that, update() spawns tappable balloons on a timer, and
 * the back and next buttons change screen.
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

public class Roadroller extends BaseScreen {
    private final CarPuzzleBaby carr;

    public Roadroller(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    private OrthographicCamera camera;
    private TextureAtlas atlas;
    private Sound click, ovazii, whoosh,carvoice,drop;
    /**
     * One shared playback volume passed to every sound played on this screen.
     */
    float VOLUME = 0.7f;
    private GeneralActor background,comm,car;
    private TextureRegion backgroundRegion,carRegion,carFinishedRegion, shadowRegion, carPartRegion;
    private CarForce shadow;
    /**
     * Field used only as the counter of the parts loop in show(); the listeners capture their own
     * carPart instead of reading this.
     */
    int partIndex;
    private String[] carNameList;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList,flaglist;
    private Array baloonlist;
    private ImageButton back,next;
    private Texture backTexture,nextTexture;
    /**
     * spawnTimer only grows after the puzzle is complete, and spawnInterval (0.7 s) is the gap
     * between balloons.
     */
    private float spawnInterval, spawnTimer;
    /**
     * Set by each part's touchUp to record whether the drop landed over any shadow, matching or
     * not.
     */
    boolean overForce;

    @Override
    public void show() {
        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("37slide/roadroller.atlas", TextureAtlas.class);
        // Blocks until the queued background and atlas are ready. The sounds and menu textures
        // fetched below are not queued here, so get() relies on them already being loaded in the
        // manager.
        carr.getAssetManager().finishLoading();

        // World height is h, and the width keeps the viewWidth:viewHeight ratio, so the fixed
        // pixel positions below map onto any screen.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK lets update() handle the key and return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        //Звуки
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        //Фон
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr10.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Starting at y=80 leaves room for the 80-pixel bottom panel added later.
        background.setPosition(0,80);
        mainStage.addActor(background);


        //Общий атлас
        atlas = (TextureAtlas) carr.getAssetManager().get("37slide/roadroller.atlas");

        //Тело
        car = new GeneralActor();
        carRegion = atlas.findRegion("roadroller0");
        carFinishedRegion = atlas.findRegion("roadroller1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carFinishedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centers the body in the w by h world.
        car.setPosition(w / 2 - car.getWidth() / 2, h / 2 - car.getHeight() / 2);
        // The unfinished body stays at 80% opacity; on completion it goes to full opacity.
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);

        //Тени
        String shadowName[] = {"roro1", "roro2", "roro3", "roro4", "roro5","roro6","roro7"};
        shadowList = new ArrayList<CarForce>();
        //Цикл тней
        for (int index = 0; index < 7; index++) {
            shadow = new CarForce(shadowName[index]);
            shadowRegion = atlas.findRegion(shadowName[index]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Shadows are fully transparent, but their bounds still take part in overlap tests on
            // drop.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each index's position pairs with the same entry of shadowName, so shadow i is the
            // slot for part i.
            if (index == 0) {
                shadow.setPosition(284, 111);
            }
            if (index == 1) {
                shadow.setPosition(542, 152);
            }
            if (index == 2) {
                shadow.setPosition(520, 377);
            }
            if (index == 3) {
                shadow.setPosition(648, 377);
            }
            if (index == 4) {
                shadow.setPosition(451, 112);
            }
            if (index == 5) {
                shadow.setPosition(767, 226);
            }
            if (index == 6) {
                shadow.setPosition(726, 108);
            }


        }

        //название
        carNameList = new String[]{"roro1", "roro2", "roro3", "roro4", "roro5","roro6","roro7"};
        //массив флагов
        flaglist = new ArrayList<CarActor>();
        //список деталей
        carPartList = new ArrayList<CarActor>();
        //цикл деталей
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            carPartRegion = atlas.findRegion(carNameList[partIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            // Parts rest at two thirds of their atlas size. For example, a 150-pixel-wide region
            // becomes 100, and the 1.5 scale applied on drop brings it back to 150 on screen.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();

            if (partIndex == 0) {
                carPart.setPosition(1030, 80);
            }
            if (partIndex == 1) {
                carPart.setPosition(273, 436);
            }
            if (partIndex == 2) {
                carPart.setPosition(1090, 265);
            }
            if (partIndex == 3) {
                carPart.setPosition(58, 459);
            }
            if (partIndex == 4) {
                carPart.setPosition(99, 102);
            }
            if (partIndex == 5) {
                carPart.setPosition(586, 80);
            }
            if (partIndex == 6) {
                carPart.setPosition(840, 457);
            }
            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer,
                                         int button) {

                    // Returning false for locked parts means they also receive no drag or release
                    // events.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);
                    // Remembers where inside the part it was grabbed, so touchDragged can move it
                    // by the finger's offset from that point.
                    carPart.offsetY = y;
                    carPart.offsetX = x;

                    // Press point in stage coordinates; originalX - offsetX gives the part's x at
                    // press time, used to send it back after a wrong drop.
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    // The y floor of 115 keeps parts above the bottom panel area.
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;
                }

                public void touchDragged(InputEvent event, float x,
                                         float y,
                                         int pointer) {

                    if (!carPart.dragable) return;

                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarges the part while it is being dragged and raises it above other
                    // actors.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                public void touchUp(InputEvent event, float x, float y,
                                    int pointer,
                                    int button) {

                    // The flag is reset on every release before the shadows are scanned.
                    overForce = false;
                    for (CarForce ag : shadowList) {
                        if (carPart.overlaps(ag, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            // A wrong shadow does not end the loop, so a later matching shadow it
                            // also overlaps can still claim the part.
                            if (carPart.getPartIndex() == ag.getForceIndex()) {


                                // Moves the part so its origin lands on the shadow's origin. For
                                // example, a shadow at x=284 with originX 60 and a part with
                                // originX 40 give newX1 = 60 - 40 + 284 = 304.
                                float newX1 = ag.getOriginX() - carPart.getOriginX() + ag.getX();
                                float newY1 = ag.getOriginY() - carPart.getOriginY() + ag.getY();


                                // Clearing dragable locks the part in place, and since it can then
                                // no longer be pressed, it is added to flaglist only once.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(newX1, newY1, .3f));
                                ag.addPart(carPart);


                                flaglist.add(carPart);

                                // Reapplies a fixed stacking order after each snap, because
                                // toFront() above changed the order. Values larger than the child
                                // count push an actor to the end of the draw order.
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

                                // All seven parts are placed once flaglist holds as many entries
                                // as there are part names.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor carPart : carPartList) {

                                        carPart.addAction(Actions.alpha(0));

                                    }

                                    for (CarForce shadow : shadowList) {
                                        shadow.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carFinishedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, .5f), Actions.scaleTo(1f, 1f, .5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }

                                // Returning skips the send-back and rescale steps below, so a
                                // snapped part keeps its 1.5 scale.
                                return;

                            }
                        }
                    }

                    // Only a drop over a wrong shadow sends the part back; a drop on empty space
                    // leaves it where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo
                                (carPart.originalX - carPart.offsetX,
                                        carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Restores resting size after the 1.6 drag enlargement.
                    carPart.addAction(Actions.scaleTo(1, 1));

                    //если вылетели с экрана
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }
            });

            mainStage.addActor(carPart);
        }

        //Массив воздушных шаров
        baloonlist = new Array();

        //Нижняя панель
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        //Кнопка назад
        backTexture = (Texture) carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);


        back.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Stops the completion sounds so they do not keep playing over the next screen.
                carvoice.stop();
                ovazii.stop();

                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }

        });
        mainStage.addActor(back);

        //Кнопка дальше
        nextTexture = (Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);


        next.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Changes screen only when the button reports itself as checked.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();

                    carr.adsController.showInterstitial();
                    carr.setScreen(new Skooter(carr));

                }
            }
        });

        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera has the same world size as the stage viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        spawnInterval = .7f;
    }


    @Override
    public void update(float delta) {
        // Checked every frame so the hardware back key works at any time, including before
        // completion.
        camera.update();

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs from completion, not from the start of the screen.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

       //Рисование шаров с интервалом

        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            // A balloon is spawned only after more than 0.7 seconds have built up since the last
            // one.
            if (spawnTimer > spawnInterval) {

                // Subtracting rather than zeroing keeps the leftover time. For example, a timer of
                // 0.75 drops to 0.05, so the next balloon is due after 0.65 more seconds.
                spawnTimer -= spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener(){
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // Tapping removes the balloon from the stage but leaves it in baloonlist,
                        // so the cap of 41 counts every balloon ever spawned, not only those still
                        // visible.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });

                // The list size caps spawning at 41 balloons in total.
                baloonlist.add(balloon); // add balloon to the list
                mainStage.addActor(balloon);


            }
            //удаляем актёров, вылетевших за экран
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                // Scans every stage actor, not just balloons, and drops any whose x passes w or
                // whose y passes h; actors leaving past the left or bottom edge stay.
                if (actor.getX() > w || actor.getY() > h){
                    actor.remove();
                }
            }
        }

    }

    @Override
    public void dispose() {
        background.destroy();
        back.remove();


        for (CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();

        for (CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();

        // flaglist holds the same part objects as carPartList, so destroy() is called on placed
        // parts twice.
        for (CarActor carPart : flaglist) {
            carPart.destroy();
        }
        flaglist.clear();


        // Unloads the atlas queued in show(); the background texture queued there is not unloaded
        // here.
        carr.getAssetManager().unload("37slide/roadroller.atlas");
        baloonlist.clear();
        // Disposes the stage that show() created.
        mainStage.dispose();
    }
}
