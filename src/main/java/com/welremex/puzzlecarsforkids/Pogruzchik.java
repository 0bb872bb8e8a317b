/*
 * Runs one jigsaw round. show() loads the background, atlas and voice sound, then stages a
 * semi-transparent car, seven invisible target shadows and seven smaller draggable parts that
 * share the shadows' atlas names. Drag listeners on each part move it and keep it on screen. On
 * release they snap it into the shadow whose index matches and record it in flaglist; when
 * flaglist holds all seven, the car swaps to its finished picture and plays its sounds. update()
 * then spawns poppable balloons on a timer and removes actors that leave the top or right edge.
 * The back and next buttons and the Android back key stop the voice sounds and switch screens, and
 * dispose() destroys the actors and unloads the round's atlas and voice.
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

public class Pogruzchik extends BaseScreen {
    private final CarPuzzleBaby carr;
    /**
     * All five sounds play at VOLUME; carvoice and ovazii are stopped before every screen change.
     */
    private Sound drop, ovazii, click, whoosh, carvoice;
    float VOLUME =0.7f;
    private GeneralActor comm, car;
    private Texture backTexture, nextTexture;
    private OrthographicCamera camera;
    private TextureAtlas atlas;
    private TextureRegion backgroundRegion, carRegion, carDoneRegion, shadowRegion, partRegion;
    private GeneralActor background;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * carPartList holds the seven parts in name order, matching shadowList index for index, which
     * the z-order block relies on; flaglist collects parts as they are correctly placed, so its
     * size measures progress toward completion.
     */
    private ArrayList<CarActor> carPartList, flaglist;
    private ImageButton back, next;
    /**
     * Used only as the loop counter while building parts; each listener captures its own final
     * carPart, not this index.
     */
    int partIndex;
    private String [] carNameList;
    /**
     * Grows by one per spawned balloon and never shrinks during play, so it caps the total number
     * of balloons in a round at 41, not the number on screen.
     */
    private Array baloonlist;
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Reset at the start of each release and set when the released part overlaps any shadow, even
     * a wrong one; it decides whether the part flies back.
     */
    boolean overForce;
    public Pogruzchik(CarPuzzleBaby car) {
        super(car);
        carr=car;
        // The stage and its actors are built in show(), not here.
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("sounds/pogruzchik.ogg", Sound.class);
        carr.getAssetManager().load("36slide/pogruzchik.atlas", TextureAtlas.class);

        // Blocks until the queued assets are ready so the get calls below succeed; click, ovazii,
        // whoosh, balloon and the menu textures are not queued here, so they must already be
        // loaded when this screen is shown.
        carr.getAssetManager().finishLoading();

        // The world is h high and as wide as the view's aspect ratio gives, so the positions below
        // are fixed world coordinates, such as the 1280x640 background above an 80-high bottom
        // bar.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh= (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice= (Sound) carr.getAssetManager().get("sounds/pogruzchik.ogg");
        drop= (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr10.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("36slide/pogruzchik.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("pogruzchik0");
        carDoneRegion = atlas.findRegion("pogruzchik1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        // Alpha 0.8 marks the car as unfinished; the completion branch raises it to 1.
        car.addAction(Actions.alpha(0.8f));

        mainStage.addActor(car);

        //add part shadows
        final String[] shadowNames = {"pogr1", "pogr2", "pogr3", "pogr4", "pogr5", "pogr6", "pogr7"};
        shadowList = new ArrayList<CarForce>();

        for (int i = 0; i < 7; i++) {

            // Each shadow uses the same atlas name as the part it accepts, and its position in
            // shadowList is the index the z-order block uses.
            shadow = new CarForce(shadowNames[i]);

            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);

            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Shadows stay invisible but still take part in the overlap tests on release, so they
            // work as hidden drop targets.
            shadow.addAction(Actions.alpha(0));

            shadowList.add(shadow);
            mainStage.addActor(shadow);

            //set shadow actor position here
            if (i == 0) shadow.setPosition(239, 148);
            if (i == 1) shadow.setPosition(471, 260);
            if (i == 2) shadow.setPosition(620, 396);
            if (i == 3) shadow.setPosition(620, 213);
            if (i == 4) shadow.setPosition(826, 295);
            if (i == 5) shadow.setPosition(825, 166);
            if (i == 6) shadow.setPosition(466, 153);


        }

        // Same names as shadowNames; the length of 7 is the completion target checked against
        // flaglist.
        carNameList = new String[]{
                "pogr1", "pogr2", "pogr3", "pogr4", "pogr5", "pogr6", "pogr7"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();


        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {

            final CarActor carPart = new CarActor(carNameList[partIndex]);

            partRegion = atlas.findRegion(carNameList[partIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Parts start at two thirds of their region size; the 1.5 scale applied when they land
            // on a shadow brings them back to full size, e.g. a 150-wide region shows 100 wide and
            // then 150.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();

            //set part position here
            if (partIndex == 0) carPart.setPosition(43, 285);
            if (partIndex == 1) carPart.setPosition(68, 565);
            if (partIndex == 2) carPart.setPosition(75, 124);
            if (partIndex == 3) carPart.setPosition(917, 551);
            if (partIndex == 4) carPart.setPosition(1087, 137);
            if (partIndex == 5) carPart.setPosition(660, 103);
            if (partIndex == 6) carPart.setPosition(332, 534);


            carPartList.add(carPart);

            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed part means this listener gets no drag or
                    // release for that touch, so a snapped part can no longer move.
                    if (carPart.dragable == false) {
                        return false;
                    }

                    click.play(VOLUME);

                    // x and y are local to the part, so they are the grab offset; the stage point
                    // minus this offset gives the part's corner at press time, which the fly-back
                    // uses later.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keep parts in screen
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    // The 115 lower bound keeps parts above the 80-high control bar at the bottom.
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (carPart.dragable == false) {
                        return;
                    }

                    // Moving by the difference from the grab offset keeps the same point of the
                    // part under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    // Keep parts in screen
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Scans every shadow: a wrong overlap only sets overForce and the scan goes
                    // on, so a part over two targets can still snap into the right one later in
                    // the list.
                    for (final CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {

                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // Snap into center of the matching shadow
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Aligns the two centre origins: e.g. a shadow at (239,148) with
                                // origin (60,40) and a part origin of (40,27) give (259,161),
                                // which puts both centres at (299,188).
                                float x1 = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float y1 = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                               whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(x1, y1, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // The stage holds 19 actors before any balloon, fewer than every
                                // value here, so each call moves its actor to the top. The final
                                // draw order is therefore the call order: shadow 0, part 0, shadow
                                // 1 and so on up to part 6, each part over its shadow and all of
                                // them above the background, car, panel and buttons.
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



                                //car complete condition
                                if (flaglist.size() == carNameList.length) {
                                    for(CarActor j : carPartList){
                                        // Alpha without a duration hides parts and shadows at
                                        // once, leaving the finished car picture in their place.
                                        j.addAction(Actions.alpha(0));
                                    }
                                    for(CarForce k : shadowList){
                                        k.addAction(Actions.alpha(0));
                                    }
                                   car.setTexture(carDoneRegion);
                                   car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f, 1.05f,0.5f),Actions.scaleTo(1, 1,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }
                                // Leaves here so the fly-back and scale reset below do not undo
                                // the snap.
                                return;
                            }

                        }
                    }
                    //return to last position
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Added after the 1.5 scale from a wrong overlap, so the part ends at normal
                    // size.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // Keep parts in screen
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 115) carPart.setY(115);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);

        }
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);//add control panel

        carr.adsController.showAds(true);

        backTexture = (Texture) carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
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

        nextTexture = (Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Navigates only while the button reports checked, so a release by itself is not
                // enough.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new RaceBus(carr));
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
    public void update(float dt) {

        camera.update();

        // setCatchKey in show() stops the back key from leaving the app, so it is handled here as
        // a return to the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Balloons appear only once the car is complete.
        if(flaglist.size()==carNameList.length&&baloonlist.size<41) {
            spawnTimer += dt;
            // With an interval of 0.7 and frames of 0.016 s, the 44th frame brings the timer to
            // 0.704, so one balloon spawns and 0.004 carries over.
            if (spawnTimer > spawnInterval) {

                // Subtracting keeps the leftover time. The timer runs only after completion, so
                // balloons spawn at the interval.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                        // Tapping removes the balloon from the stage but not from
                                        // baloonlist, so it still counts toward the limit of 41.
                                        b.remove();
                                        drop.play(VOLUME);

                           return true;
                    }
                });

                baloonlist.add(b);
                mainStage.addActor(b);


            }
            // Iterates over a copied array so that removing actors does not disturb the stage's
            // own list; any actor past the right or top edge is removed, not only balloons.
            for (Actor b : mainStage.getActors().toArray(Actor.class)) {
                if (b.getX() > w || b.getY() > h) {
                    b.remove();
                }
            }

        }
    }


    @Override
    public void dispose() {
        // Only this round's atlas and voice sound are unloaded; the shared sounds and menu
        // textures stay in the asset manager.
        background.destroy();
        back.remove();
        for (CarActor actor : carPartList) {
            actor.destroy();
        }
        carPartList.clear();
        for (CarForce force : shadowList) {
            force.destroy();
        }
        shadowList.clear();
        for (CarActor actor : flaglist) {
            actor.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("36slide/pogruzchik.atlas");
        baloonlist.clear();
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/pogruzchik.ogg");


    }
}
