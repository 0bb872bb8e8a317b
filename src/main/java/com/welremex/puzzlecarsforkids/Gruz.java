/*
 * A libGDX screen for a drag-and-drop car puzzle. show() loads the atlas and builds the
 * background, a faint car outline, seven invisible target slots (CarForce) and seven draggable
 * parts (CarActor), plus back and next buttons. Each part's listener keeps it inside the play area
 * and, on release, tests overlap with every slot; a slot with the matching index snaps the part
 * into place and records it in flaglist. Once flaglist holds every part, the parts and slots fade,
 * the finished car appears, and update() starts spawning tappable balloons; show() must run before
 * update(), which reads the lists it fills.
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

public class Gruz extends BaseScreen {

    private TextureAtlas atlas;
    private GeneralActor background, car, comm;
    private TextureRegion backgroundRegion, carRegion, carFinishedRegion, shadowRegion, carPartRegion;
    private ImageButton back, next;
    private Sound click, ovazii, whoosh, carvoice, drop;
    /**
     * Field used as the part-building loop counter in show(); the listeners capture their own
     * final carPart and never read it.
     */
    int currentIndex;
    private OrthographicCamera camera;
    private ArrayList<CarActor> carPartList;
    private Texture backb, backb4;
    /**
     * Every sound on this screen plays at this volume.
     */
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;
    /**
     * Accumulates frame time only once the puzzle is complete; spawnInterval, set to 0.7 s in
     * show(), is the gap between balloons.
     */
    private float spawnTimer;
    private float spawnInterval;
    private String[] carNameList;
    /**
     * Parts snapped into their correct slot; its size reaching carNameList.length is the
     * completion test used in touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Shared by all part listeners and reset at the start of each touchUp, so it only reflects the
     * latest release.
     */
    boolean overForce;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * Balloons are added here but not taken out when tapped or removed from the stage, so its size
     * counts every balloon spawned so far.
     */
    private Array baloonlist;

    public Gruz(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        // finishLoading blocks until the atlas is loaded, so the get() further down succeeds.
        carr.getAssetManager().load("61slide/gruz.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // Height h with width scaled by viewWidth/viewHeight keeps that aspect ratio in the
        // FitViewport.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight,h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops Android from handling the key itself; update() polls it and returns
        // to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The sounds and menu textures must already be loaded by the asset manager, since get()
        // fails for assets that are not loaded.
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();

        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);

        // The background fills 1280x640 above the 80-pixel strip at the bottom where comm is
        // drawn.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("61slide/gruz.atlas");

        //+++ CAR
        car = new GeneralActor();
        carRegion = atlas.findRegion("gruz0");
        carFinishedRegion = atlas.findRegion("gruz1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carFinishedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally at h/4.5 and kept at 0.8 alpha as a guide until the finished
        // texture replaces it.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 4.5f);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        //+++ SHADOW

        final String shadowNameList[] = {"gr1","gr2","gr3","gr4","gr5","gr6","gr7"};
        shadowList = new ArrayList<CarForce>();

        // Slot i uses region gr(i+1) and the same name as part i, so indices match by
        // construction; alpha 0 hides the slot while its bounds still take part in overlap tests.
        for (int i = 0; i < 7; i++){

            shadow = new CarForce(shadowNameList[i]);

            shadowRegion = atlas.findRegion(shadowNameList[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            if (i ==0){shadow.setPosition (309, 160);}
            if (i ==1){shadow.setPosition (442, 336);}
            if (i ==2){shadow.setPosition (442, 160);}
            if (i ==3){shadow.setPosition (657, 198);}
            if (i ==4){shadow.setPosition (846, 204);}
            if (i ==5){shadow.setPosition (448, 353);}
            if (i ==6){shadow.setPosition (775, 161);}

        }

        //+++ DINAMIC

        carNameList = new String[] {"gr1","gr2","gr3","gr4","gr5","gr6","gr7"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();



        //generate new car parts
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++){

            // final so the anonymous listener below can capture this particular part.
            final CarActor carPart = new CarActor(carNameList[currentIndex]);


            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting positions spread around the screen edges, away from the slots.
            if (currentIndex ==0){carPart.setPosition (62, 106);}
            if (currentIndex ==1){carPart.setPosition (82, 523);}
            if (currentIndex ==2){carPart.setPosition (1009, 101);}
            if (currentIndex ==3){carPart.setPosition (872, 542);}
            if (currentIndex ==4){carPart.setPosition (1056, 312);}
            if (currentIndex ==5){carPart.setPosition (620, 538);}
            if (currentIndex ==6){carPart.setPosition (376, 551);}

            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            //add dragdrop
            carPart.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){

                    // Placed parts are no longer dragable; returning false declines the touch, so
                    // no drag or up events reach this listener.
                    if (!carPart.dragable){return false;}
                    click.play(VOLUME);
                    // offsetX/Y are the grab point inside the part; originalX/Y are that point in
                    // stage coordinates, so original minus offset is the part's corner when
                    // grabbed.
                    carPart.offsetX = x;
                    carPart.offsetY = y;

                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamp to x in [0, w - width] and y in [90, h - height]; 90 keeps parts above
                    // the bottom strip. Example: width 200, w 1280, x 1150 gives x = 1080.
                    if(carPart.getX()<0) carPart.setX(0);
                    if(carPart.getX()+ carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if(carPart.getY()<90) carPart.setY(90);
                    if(carPart.getY()+ carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable){return;}
                    // Moving by the touch point minus the grab offset keeps the grabbed spot under
                    // the finger: grabbed at (30,20), event at (40,25) moves by (10,5).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

                    // A scaleTo without duration applies at once, enlarging the part while it is
                    // dragged.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));

                    //keep inside the screen

                    if(carPart.getX()<0) carPart.setX(0);
                    if(carPart.getX()+ carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());

                    if(carPart.getY()<90) carPart.setY(90);
                    if(carPart.getY()+ carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());

                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce= false;

                    // All slots are checked; an overlapping slot with another index only sets
                    // overForce and the loop goes on, so a later matching slot can still accept
                    // the part.
                    for (CarForce force: shadowList) {

                        if (carPart.overlaps(force, false)) {

                            overForce = true;

                            //put it on top at mainstage
                            carPart.toFront();
                            //put it to original size
                            carPart.addAction(Actions.scaleTo(1f, 1f));

                            //drop

                             if (carPart.getPartIndex() == force.getForceIndex()) {

                                 //calculate placement

                                 float abs0XPlacement = force.getOriginX() - carPart.getOriginX() + force.getX();
                                 // The target lines up the part's origin with the slot's origin:
                                 // slot at (442,160) with origin (50,40) and part origin (45,35)
                                 // gives (447,165).
                                 float abs0YPlacement = force.getOriginY() - carPart.getOriginY() + force.getY();


                                 //inserting into shadow boundary

                                 carPart.dragable = false;

                                 // Dragging is disabled before the 0.3 s snap starts, so the part
                                 // cannot be grabbed mid-move or afterwards, and each part is
                                 // added to flaglist only once.
                                 whoosh.play(VOLUME);
                                 carPart.addAction(Actions.moveTo(abs0XPlacement, abs0YPlacement, 0.3f));

                                 force.addPart(carPart);


                                 flaglist.add(carPart);

                                 //restore drawing order
                                 shadowList.get(0).setZIndex(500); carPartList.get(0).setZIndex(550);
                                 // toFront above changed the order, so fixed indices are
                                 // reapplied; an index past the stage's child count moves the
                                 // actor to the end, so slot 0 and part 0 are drawn last. The
                                 // calls run in this order, so later ones shift earlier ones.
                                 shadowList.get(1).setZIndex(80); carPartList.get(1).setZIndex(85);
                                 shadowList.get(2).setZIndex(90); carPartList.get(2).setZIndex(95);
                                 shadowList.get(3).setZIndex(100); carPartList.get(3).setZIndex(105);
                                 shadowList.get(4).setZIndex(150); carPartList.get(4).setZIndex(155);
                                 shadowList.get(5).setZIndex(150); carPartList.get(5).setZIndex(155);
                                 shadowList.get(6).setZIndex(150); carPartList.get(6).setZIndex(155);

                                        //all parts placed: show the finished car
                                        if (flaglist.size() == carNameList.length) {

                                            // Instant alpha 0 hides all parts and slots; the car
                                            // then shows the finished region at full alpha and
                                            // pulses to 1.05 and back over 1 s in total.
                                            for (CarActor part: carPartList) {part.addAction(Actions.alpha(0));}
                                            for (CarForce force1: shadowList) {force1.addAction(Actions.alpha(0));}

                                            car.setTexture(carFinishedRegion);
                                            car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f),Actions.scaleTo(1f,1f, 0.5f)));
                                            carvoice.play(VOLUME);
                                            ovazii.play(VOLUME);
                                            }
                                    // Returning skips the send-back move and the clamping below
                                    // for a correctly placed part.
                                    return ;
                                    }
                                }
                    }



                            // Only a release over a wrong slot sends the part back to its grab
                            // position over 0.5 s; a release over empty space leaves it where it
                            // is. Example: touch at stage (500,300) with offset (30,20) returns it
                            // to (470,280).
                            if (overForce){
                                carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                            }
                            // Undoes the drag enlargement when the part was not snapped.
                            carPart.addAction(Actions.scaleTo(1f, 1f));

                    //keep inside the screen

                    if(carPart.getX()<0) carPart.setX(0);
                    if(carPart.getX()+ carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());

                    if(carPart.getY()<90) carPart.setY(90);
                    if(carPart.getY()+ carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);
        }

        //+++ baloons

        baloonlist = new Array();
        // A 1280x80 strip across the bottom, below the play area the clamps allow.
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        //+++ back

        backb =((Texture) carr.getAssetManager().get("menu/back.png"));
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        // back and next sit side by side in the top-right corner, each 80x80.
        back.setPosition(1110,630);


        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stopping the completion sounds keeps them from carrying over into the menu.
                carvoice.stop();  ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    click.play(VOLUME);
                return true;

            }
        });
        mainStage.addActor(back);

        //next

        backb4 =((Texture) carr.getAssetManager().get("menu/nextround.png"));
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);


        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Navigation happens only while the button reports checked; a libGDX Button
                // toggles its checked state on click.
                if (next.isChecked()){
                    carvoice.stop();  ovazii.stop();
                    carr.setScreen(new Gruzovik(carr));
                }
            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;

            }
        });
        mainStage.addActor(next);

        camera=new OrthographicCamera();
        // Same size as the stage viewport; it is updated each frame but not passed to the stage.
        camera.setToOrtho(false, h * viewWidth / viewHeight,h);

        spawnTimer = 0;
        // With 0.7 s between balloons, the 41-balloon cap is reached about 28.7 s after
        // completion.
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {
        camera.update();

        // Same effect as the on-screen back button: stop completion sounds and return to the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            carvoice.stop();ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // Balloons spawn only after completion and while fewer than 41 have been created.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            // Only one balloon is spawned per frame. spawnTimer runs only once the puzzle is
            // finished, so balloons appear one interval apart.
            if (spawnTimer > spawnInterval) {
                // Subtracting rather than resetting keeps the leftover time: a timer of 0.75
                // becomes 0.05, so spacing stays even and at most one balloon is added per frame.
                spawnTimer -= spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);

                // Tapping a balloon removes it from the stage and plays the pop sound.
                balloon.addListener(new InputListener() {
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            balloon.remove();
                                            drop.play(VOLUME);
                                            return true;
                                        }
                                    }
                );

                baloonlist.add(balloon);
                mainStage.addActor(balloon);
            }

            // toArray copies the actors so removing during the loop is allowed; any actor whose x
            // exceeds w or whose y exceeds h is removed, not only balloons.
            for( Actor actor: mainStage.getActors().toArray(Actor.class)){
                if (actor.getX()>w||actor.getY()>h){actor.remove();}
            }
        }
    }

    @Override
    public void dispose() {
        // Actors are destroyed before the atlas they draw from is unloaded, and the stage is
        // disposed last.
        background.destroy();
        back.remove();


        for (CarActor actor: carPartList) {actor.destroy();}
        carPartList.clear();
        for (CarForce force: shadowList) {force.destroy();}
        shadowList.clear();
        // flaglist holds the same objects as carPartList, so destroy() is called a second time on
        // placed parts.
        for (CarActor actor: flaglist) {actor.destroy();}
        flaglist.clear();

        carr.getAssetManager().unload("61slide/gruz.atlas");
        baloonlist.clear();
        mainStage.dispose();


    }
}
