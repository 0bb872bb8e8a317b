/*
 * A drag-and-drop puzzle screen: six scattered pieces are dragged onto six invisible target
 * outlines over a dimmed picture, and each piece snaps into place when dropped on its own target.
 * Targets (CarForce) and pieces (CarActor) are built in matching order from the same atlas region
 * names, and each piece's listener compares the piece's index with a target's index to decide a
 * match. Placed pieces are collected in flaglist, and once its size reaches the number of pieces,
 * pieces and targets fade out, the finished picture is shown and sounds play. From then on update
 * spawns tappable balloons on a timer. The back and next buttons and the device back key stop the
 * voice sounds before switching screens.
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

/**
 * Assets are loaded and actors are built in show, not in the constructor, and dispose unloads the
 * two assets that show queued.
 */
public class Skooter extends BaseScreen {
    /**
     * The game object, used for the asset manager, the ads controller and screen switching.
     */
    private final CarPuzzleBaby carr;

    private TextureAtlas atlas;
    /**
     * Drop targets in atlas order; a target's list position matches the position of its piece in
     * carPartList.
     */
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    /**
     * Pieces already snapped into place; no piece is added twice, because a piece stops being
     * draggable once it is placed.
     */
    private ArrayList<CarActor> flaglist;

    private TextureRegion carRegion;
    private TextureRegion carFinishedRegion;
    private TextureRegion partRegion;
    private TextureRegion forceRegion;

    private GeneralActor background;
    private TextureRegion backgroundRegion;

    private GeneralActor car;
    private CarForce shadow;

    private Texture backTexture;
    private ImageButton backButton;

    private Texture nextTexture;
    private ImageButton nextButton;

    private Sound ovazii;
    private Sound click;
    private Sound carvoice;
    private Sound whoosh;
    private Sound drop;

    /**
     * Every balloon ever spawned; popped balloons leave the stage but stay here, so the size only
     * grows and caps the total spawned.
     */
    private Array baloonlist;
    private GeneralActor comm;
    /**
     * Seconds since the last balloon spawn, counted only after the puzzle is complete.
     */
    private float spawnTimer;
    private float spawnInterval;
    private OrthographicCamera camera;


    float VOLUME = 0.7f;
    /**
     * Used as the counter of the piece-building loop in show.
     */
    int currentIndex;
    private String[] carNameList;
    /**
     * Set for each release; true when the dropped piece touches any target, which sends a
     * mismatched piece back to where it was picked up.
     */
    boolean overForce;


    public Skooter(CarPuzzleBaby carPuzzleBaby) {
        super(carPuzzleBaby);
        carr = carPuzzleBaby;
        create();
    }
    @Override
    public void show() {
        // Only these three assets are queued here; the other sounds and textures fetched below
        // must already be in the asset manager, since get fails for an asset that is not loaded.
        carr.getAssetManager().load("background/backgr17.jpg", Texture.class);
        carr.getAssetManager().load("sounds/skootervoice.ogg", Sound.class);
        carr.getAssetManager().load("68slide/skooter.atlas", TextureAtlas.class);
        // Blocks until everything queued is loaded, so the get calls below can succeed.
        carr.getAssetManager().finishLoading();


        // Stage width is h scaled by the viewWidth/viewHeight ratio, so the world keeps that
        // aspect at height h.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));

        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps Android from acting on it, so update can handle it as a
        // return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/skootervoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background  = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr17.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0f, 80f);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("68slide/skooter.atlas");

        car = new GeneralActor();

        carRegion = atlas.findRegion("skooter0");
        carFinishedRegion  = atlas.findRegion("skooter1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carFinishedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the picture horizontally; for example, a 400-wide picture on a 1280-wide world
        // sits at x = 640 − 200 = 440.
        car.setPosition(w / 2.0f - car.getWidth() / 2.0f, 60f);
        // The picture stays dimmed at 0.8 alpha until the puzzle is finished, when it goes to full
        // opacity.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] forceNameList = {"skoo1", "skoo2", "skoo3", "skoo4", "skoo5", "skoo6"};
        shadowList = new ArrayList<>();

        for(int i = 0; i < 6; i++) {
            shadow = new CarForce(forceNameList[i]);
            forceRegion = atlas.findRegion(forceNameList[i]);
            forceRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(forceRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent; they serve as hit areas for overlap checks, not as
            // visible outlines.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            if(i == 0) shadow.setPosition(519, 374);
            if(i == 1) shadow.setPosition(361, 165);
            if(i == 2) shadow.setPosition(362, 374);
            if(i == 3) shadow.setPosition(505, 538);
            if(i == 4) shadow.setPosition(600, 84);
            if(i == 5) shadow.setPosition(774, 73);

        }


        carNameList = new String[]{"skoo1","skoo2","skoo3","skoo4","skoo5","skoo6"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();

        for(currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Pieces start at 1/1.5 of their region size; a later scale of 1.5 brings them back to
            // the region's full size, matching the target.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();
            if(currentIndex == 0) carPart.setPosition(14, 93);
            if(currentIndex == 1) carPart.setPosition(4, 500);
            if(currentIndex == 2)  carPart.setPosition(1041, 262);
            if(currentIndex == 3)  carPart.setPosition(937, 109);
            if(currentIndex == 4)  carPart.setPosition(906, 401);
            if(currentIndex == 5)  carPart.setPosition(62, 185);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();


            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means scene2d sends this listener no drag
                    // or release events for that touch.
                    if(carPart.dragable == false) return false;

                    click.play(VOLUME);


                    // The local grab point and the stage touch point together give the piece's
                    // position at press time: stage x 120 minus local x 20 restores x 100.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();


                    // Keeps the piece inside the world, with x in [0, w − width] and y in [110, h
                    // − height], so it never covers the 80-high bottom strip.
                    if( carPart.getX() < 0)  carPart.setX(0);
                    if( carPart.getX() + carPart.getWidth() >  w)  carPart.setX( w -  carPart.getWidth());
                    if( carPart.getY() < 110)  carPart.setY(110);
                    if( carPart.getY() + carPart.getHeight() >  h)  carPart.setY( h -  carPart.getHeight());




                    return  true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(carPart.dragable == false) return;

                    // Moving by the change in the local touch point keeps the grabbed spot under
                    // the finger: grabbed at local (20, 30), a local touch of (25, 30) moves the
                    // piece by (5, 0).
                    carPart.moveBy(x- carPart.offsetX, y-carPart.offsetY);
                    // The piece is enlarged while dragged and drawn above other actors.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if( carPart.getX() < 0)  carPart.setX(0);
                    if( carPart.getX() + carPart.getWidth() >  w)  carPart.setX( w -  carPart.getWidth());
                    if( carPart.getY() < 110)  carPart.setY(110);
                    if( carPart.getY() + carPart.getHeight() >  h)  carPart.setY( h -  carPart.getHeight());


                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;


                    for(final CarForce shadow:shadowList){
                        // Targets are tested in list order, and the first matching target ends the
                        // handler through the return below, so later targets are not checked.
                        if( carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if ( carPart.getPartIndex() == shadow.getForceIndex()) {

                                     // Aligns the piece's centre with the target's centre: target
                                     // at x 519 with origin 50 and piece origin 40 gives targetX =
                                     // 50 − 40 + 519 = 529.
                                     float targetX = shadow.getOriginX()  - carPart.getOriginX() + shadow.getX();
                                     float targetY = shadow.getOriginY()  - carPart.getOriginY() + shadow.getY();
                                     // Locking the piece before the move animation stops any
                                     // further drag from pulling it off its target.
                                     carPart.dragable = false;


                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));

                                shadow.addPart(carPart);
                                // Counting placed pieces here is what triggers the completion
                                // branch below.
                                flaglist.add(carPart);

                                // restore the drawing order of shadows and parts
                                shadowList.get(0).setZIndex(500);
                                // With seventeen actors on the stage, every index here is at least
                                // the actor count, so libGDX moves each actor to the top in call
                                // order, leaving the targets and pieces stacked pairwise from
                                // first to last above everything else.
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

                                // The last piece placed: all pieces and targets fade out and only
                                // the finished picture stays.
                                if(flaglist.size() == carNameList.length){
                                    for(CarActor carActor: carPartList) {
                                        carActor.addAction(Actions.alpha(0));
                                    }
                                    for( CarForce carForce: shadowList) {
                                        carForce.addAction(Actions.alpha(0));
                                    }


                                    car.setTexture(carFinishedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }
                                // Returning skips the reset steps below, which would otherwise
                                // shrink and move the just-placed piece.
                                return;
                            }
                        }
                    }



                    // A piece released over a wrong target glides back to its press-time position;
                    // a piece released over empty space stays where it was dropped.
                    if(overForce){
                        carPart.addAction(Actions.moveTo( carPart.originalX - carPart.offsetX,  carPart.originalY -  carPart.offsetY, 0.5f ));
                    }
                    // Undoes the drag enlargement for any piece that was not placed.
                    carPart.addAction(Actions.scaleTo(1.0f, 1f));

                    // The same bounds as during the drag, applied again at release.
                    if( carPart.getX() < 0)  carPart.setX(0);
                    if( carPart.getX() + carPart.getWidth() >  w)  carPart.setX( w -  carPart.getWidth());
                    if( carPart.getY() < 110)  carPart.setY(110);
                    if( carPart.getY() + carPart.getHeight() >  h)  carPart.setY( h -  carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);

        }

        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));

        comm.setSize(1280, 80);
        comm.setPosition(0f, 0f);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);


       backTexture = (Texture) carr.getAssetManager().get("menu/back.png");
       backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        backButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        backButton.setSize(80,80);
        backButton.setPosition(1110, 630);
        backButton.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                carvoice.stop();
                ovazii.stop();

                // Voices are stopped first so they do not keep playing over the menu.
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(backButton);


        nextTexture = (Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        nextButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        nextButton.setSize(80,80);
        nextButton.setPosition(1190, 630);
        nextButton.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The tap only leaves the screen when the button reports itself checked.
                if(nextButton.isChecked() == false) return;
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new SmallCar(carr));
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(nextButton);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        // A balloon appears after each 0.7 seconds of accumulated time.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float dt) {
        camera.update();
        // The back key, caught in show, leaves for the menu with the same steps as the back
        // button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            carvoice.stop();
            ovazii.stop();

            carr.setScreen(new CarBabyPuzzleMenu(carr));

        }
        // The timer runs only after completion, so the first balloon appears one interval after
        // the last part is placed.
        if(flaglist.size() == carNameList.length) spawnTimer += dt;
        // At most 41 balloons are spawned, about 41 × 0.7 ≈ 29 seconds of spawning.
        if(flaglist.size() == carNameList.length && baloonlist.size < 41){
            if (spawnTimer > spawnInterval){
                // Subtracting the interval keeps the overshoot: a timer of 0.75 spawns one balloon
                // and leaves 0.05 toward the next.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener(){

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // Tapping a balloon removes it from the stage but not from baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;

                    }});
                baloonlist.add(b);
                mainStage.addActor(b);

            }
            // Iterating over a copy lets actors be removed without changing the array being looped
            // over; any actor whose position passes the right or top edge is removed, not only
            // balloons.
            for(Actor actor : new Array<>(mainStage.getActors())){
                if(actor.getX() > w || actor.getY() > h){
                    actor.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {

        background.destroy();
        backButton.remove();

        for(CarActor carActor: carPartList) {
            carActor.destroy();
        }
        carPartList.clear();

        for( CarForce carForce: shadowList) {
            carForce.destroy();
        }
        shadowList.clear();
        for(CarActor carActor: flaglist) {
            carActor.destroy();
        }
        flaglist.clear();
        // Unloads the atlas and, below, the voice sound, the two assets show queued for this
        // screen; the shared assets stay loaded.
        carr.getAssetManager().unload("68slide/skooter.atlas");

        baloonlist.clear();
        mainStage.dispose();

        carr.getAssetManager().unload("sounds/skootervoice.ogg");

    }
}
