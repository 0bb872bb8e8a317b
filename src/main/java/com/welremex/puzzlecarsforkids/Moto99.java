/*
 * Runs a drag-and-drop motorcycle puzzle screen built on libGDX scene2d. show loads the screen's
 * assets and places a faint picture of the whole vehicle, seven hidden target slots and seven
 * draggable pieces, then adds back and next buttons. Each piece's listener moves it while dragged.
 * On release it snaps the piece into the slot with the same index, or sends it back if it lies
 * over a different slot. Once flaglist holds every piece, the pieces and slots fade, the full
 * picture plays its win animation and update starts releasing tappable balloons; dispose destroys
 * the actors and unloads what show loaded.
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
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Moto99 extends BaseScreen {

    private final CarPuzzleBaby carr;
    /**
     * Serves only as the counter of the piece loop in show; the listeners capture the final
     * carPart, not this index.
     */
    int currentIndex;
    /**
     * Passed to every play call in this screen; libGDX Sound volume runs from 0 to 1.
     */
    float VOLUME = 0.7f;
    /**
     * Counts spawned balloons; tapped or off-screen balloons are never taken out, so its size caps
     * the total spawns at 41.
     */
    private Array baloonlist;
    private TextureAtlas atlas;
    /**
     * Reused as the loop variable while the slots are built, so afterwards it only holds the last
     * slot.
     */
    private CarForce shadow;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarForce> shadowList;
    private String[] carNameList;
    private Sound drop, click, ovazii, whoosh, carvoice;
    private ImageButton back, next;
    private GeneralActor background, car, comm;
    private TextureRegion carWinRegion, carRegion, shadowRegion, partRegion, backgroundRegion;
    private Texture backb, backb4;
    private float spawnTimer;
    private float spawnInterval;
    private OrthographicCamera camera;
    /**
     * Pieces locked into their slots; its size reaching carNameList.length marks the puzzle as
     * solved for both touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Shared by all piece listeners and reset at the start of each release, so it only describes
     * the latest drop.
     */
    boolean overForce;

    public Moto99(CarPuzzleBaby carr) {

        super(carr);
        this.carr = carr;

        create();
    }

    @Override
    public void show() {

        // finishLoading blocks until these queued assets are ready, so the get calls below can
        // succeed; the click, whoosh, ovazii and balloon sounds and the menu textures are not
        // queued here, so they must already be loaded in the asset manager.
        carr.getAssetManager().load("background/backgr1.jpg", Texture.class);
        carr.getAssetManager().load("sounds/motovoice.ogg", Sound.class);
        carr.getAssetManager().load("29slide/moto99.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The stage width comes from h times the viewWidth/viewHeight ratio, so the world keeps
        // that aspect; a 16:9 ratio with h = 720 gives 1280 x 720.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps Android from handling the key itself, so update can turn it into a
        // return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/motovoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        Texture background1 =(Texture) carr.getAssetManager().get("background/backgr1.jpg");
        backgroundRegion = new TextureRegion(background1);
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Placed at y = 80 to sit above the 80-pixel strip taken by comm at y = 0; the drag clamps
        // use the same 80 as the lowest allowed y.
        background.setSize(1280,640);
        background.setPosition(0,80);

        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("29slide/moto99.atlas");


        car = new GeneralActor();
        carRegion = atlas.findRegion("moto990");
        carWinRegion = atlas.findRegion("moto991");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // Centres the outline picture in the w by h world.
        car.setPosition(w/2f - car.getWidth()/2f, h/2f - car.getHeight()/2f);

        // Kept at 0.8 alpha as a guide; the win sequence raises it to 1.
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);


        // Slot i and piece i use the same atlas name, which is what lets touchUp pair them through
        // getForceIndex and getPartIndex.
        String shadowNames [] = {"mot1","mot2","mot3","mot4","mot5","mot6","mot7"};

        shadowList = new ArrayList<>();
        for (int i=0;i<7;i++){
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots are invisible but still take part in the overlap test on release.
            shadow.addAction(alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Target positions, indexed in the same order as shadowNames.
            if (i==0) shadow.setPosition(276, 168);
            if (i==1) shadow.setPosition(387, 164);
            if (i==2) shadow.setPosition(557, 398);
            if (i==3) shadow.setPosition(782, 399);
            if (i==4) shadow.setPosition(782, 166);
            if (i==5) shadow.setPosition(387, 280);
            if (i==6) shadow.setPosition(558, 202);

        }

        // car part
        carNameList = new String[]{"mot1","mot2","mot3","mot4","mot5","mot6","mot7"};

        flaglist = new ArrayList<>();

        carPartList = new ArrayList<>();
        for(currentIndex=0; currentIndex<carNameList.length; currentIndex++){

            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting spots scattered around the outline, all at or above the 80-pixel banner
            // line.
            if (currentIndex==0) carPart.setPosition(1100, 90);
            if (currentIndex==1) carPart.setPosition(630, 550);
            if (currentIndex==2) carPart.setPosition(530, 110);
            if (currentIndex==3) carPart.setPosition(440, 540);
            if (currentIndex==4) carPart.setPosition(60, 450);
            if (currentIndex==5) carPart.setPosition(900, 520);
            if (currentIndex==6) carPart.setPosition(50, 85);

            carPartList.add(carPart); //add current part to the list
            carPart.setRectangleBoundary();

            carPart.addListener(
                    new InputListener(){

                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                            // part on touch

                            if (!carPart.dragable) return false; // stop action on touch finger if part is "old"


                            click.play(VOLUME);  //sound
                            // x and y are local to the piece, so these offsets record where on the
                            // piece the finger landed.
                            carPart.offsetY = y; // touch distance to the digital center of the part
                            carPart.offsetX = x;
                            // Stage position of the touch; minus the offsets it gives the piece's
                            // position when the drag began. A piece at (100, 200) touched at local
                            // (30, 40) stores (130, 240), and touchUp can send it back to (100,
                            // 200).
                            carPart.originalX = event.getStageX();  // save current position of part
                            carPart.originalY = event.getStageY();
                            // stopped by screen borders
                            if (carPart.getX() < 0)    carPart.setX(0);
                            if ((carPart.getX() + carPart.getWidth()) > w)   carPart.setX(w - carPart.getWidth());
                            if (carPart.getY() < 80)    carPart.setY(80);
                            if ((carPart.getY() + carPart.getHeight()) > h)   carPart.setY(h - carPart.getHeight());

                            return true;
                        }

                        public void touchDragged (InputEvent event, float x, float y, int pointer) {

                            if (!carPart.dragable) return; // stop move current part if it "killed"


                            // Move current part if push on it
                            carPart.moveBy(x-carPart.offsetX, y-carPart.offsetY); // offset!
                            // Enlarged while dragging; touchUp scales it back to 1 unless it locks in.
                            carPart.addAction(scaleTo(1.1f,1.1f));
                            // Draws the dragged piece above every other actor.
                            carPart.toFront();

                            // stopped by screen borders
                            if (carPart.getX() < 0)    carPart.setX(0);
                            if ((carPart.getX() + carPart.getWidth()) > w)   carPart.setX(w - carPart.getWidth());
                            if (carPart.getY() < 80)    carPart.setY(80);
                            if ((carPart.getY() + carPart.getHeight()) > h)   carPart.setY(h - carPart.getHeight());
                        }
                        public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

                            /*
                             'overForce' is set if the car part overlaps a shadow; if its index matches the shadow's, the part snaps into place
                             */
                            overForce = false;

                            // Checks the slots in list order; a matching slot ends the release
                            // through the return further down.
                            for (CarForce shadifon : shadowList){


                                if (carPart.overlaps(shadifon, false)) {

                                    overForce = true;
                                    // part overlaps
                                    carPart.toFront();
                                    carPart.addAction(scaleTo(1,1));


                                    if (carPart.getPartIndex() == shadifon.getForceIndex()) {

                                        // Since both actors use centred origins, this lines up the
                                        // piece's centre with the slot's. A slot at x = 387 and
                                        // 100 wide (origin 50) and a piece 120 wide (origin 60)
                                        // give newX = 387 + 50 - 60 = 377.
                                        float newX = shadifon.getOriginX() - carPart.getOriginX() + shadifon.getX();
                                        float newY = shadifon.getOriginY() - carPart.getOriginY() + shadifon.getY();

                                        // Locked pieces refuse later touches through the check in
                                        // touchDown.
                                        carPart.dragable = false;   // block action on touch finger
                                        whoosh.play(VOLUME);
                                        carPart.addAction(moveTo(newX, newY, 0.3f));
                                        shadifon.addPart(carPart);
                                        flaglist.add(carPart);
                                        // The stage has about nineteen children at this point, and
                                        // scene2d moves an actor to the top when its z-index is at
                                        // or past the child count. So every call here moves its
                                        // actor to the top in call order, leaving slot 0, piece 0,
                                        // slot 1, piece 1 and so on up to piece 6 above everything
                                        // else, with each piece over its own slot.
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

                                        // True once the last piece locks in.
                                        if (flaglist.size() == carNameList.length) {

                                            // Fades every piece and slot so only the outline
                                            // picture remains, which is then swapped to the
                                            // finished region.
                                            for (CarActor toy : carPartList){
                                                toy.addAction(alpha(0));
                                            }
                                            for (CarForce shadow : shadowList){
                                                shadow.addAction(alpha(0));
                                            }

                                            car.setTexture(carWinRegion);
                                            // Shows the picture at full opacity at once, then
                                            // grows it to 1.05 over half a second and shrinks it
                                            // back over another half second.
                                            car.addAction(sequence(alpha(1), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f)));
                                            carvoice.play(VOLUME);
                                            ovazii.play(VOLUME);
                                        }
                                        // Skips the snap-back and clamping below, which apply only
                                        // to pieces that did not lock in.
                                        return;

                                    }
                                }
                            }

                            // A matching slot has already returned, so reaching here with
                            // overForce set means the piece lies over a wrong slot; it glides back
                            // over 0.5 s to where the drag began. A piece dropped over no slot
                            // stays where it is.
                            if (overForce) {
                                carPart.addAction(moveTo(carPart.originalX -carPart.offsetX, carPart.originalY -carPart.offsetY, 0.5f));

                            }
                            // Undoes the 1.1 drag enlargement.
                            carPart.addAction(scaleTo(1,1));
                            // These clamps act on the current position, not on the end point of a
                            // moveTo that is still running.
                            if (carPart.getX() < 0)    carPart.setX(0);
                            if ((carPart.getX() + carPart.getWidth()) > w)   carPart.setX(w - carPart.getWidth());
                            if (carPart.getY() < 80)    carPart.setY(80);
                            if ((carPart.getY() + carPart.getHeight()) > h)   carPart.setY(h - carPart.getHeight());
                        }
                    }

            );

            mainStage.addActor(carPart);
        }




        baloonlist = new Array();
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg") );
        comm.setSize(1280f,80f);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        back.setPosition(1110,630);

        back.addListener(
                new InputListener() {

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // Stops the long sounds so they do not keep playing after the screen
                        // changes.
                        carvoice.stop();
                        ovazii.stop();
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

        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80f,80f);
        next.setPosition(1190,630);

        next.addListener(
                new InputListener() {

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        // Moves on only while the button reports checked; scene2d buttons flip
                        // that state on each click.
                        if (next.isChecked()) {

                            carvoice.stop();
                            ovazii.stop();
                            carr.setScreen(new NewsCar(carr));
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


        camera = new OrthographicCamera();             //camera setup
        // Sized like the stage world; update is the only other place that touches this camera.
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);


        spawnTimer = 0;
        // Balloons appear 0.7 seconds apart once the puzzle is solved.
        spawnInterval = .7f;

    }

    @Override
    public void update(float delta) {

        camera.update();


        // Leaves for the menu because the BACK key is caught in show.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {   // for Android
            carvoice.stop();
            ovazii.stop();

            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }


        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        if (flaglist.size() == carNameList.length) {
            // Stops spawning after 41 balloons, since baloonlist never shrinks.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {

                    // Keeping the remainder holds the average rate. A timer at 0.75 drops to 0.05,
                    // so the next balloon comes 0.65 s later.
                    spawnTimer -= spawnInterval; //not to 0 but leftovers

                    // actor to baloon
                    BaloonFly baloon = new BaloonFly(carr);

                    baloon.addListener(

                            new InputListener(){

                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                                    // Takes the balloon off the stage but leaves it in baloonlist,
                                    // so it still counts toward the cap.
                                    baloon.remove();
                                    drop.play(VOLUME);
                                    return true;
                                }

                            }
                    );

                    baloonlist.add(baloon);
                    mainStage.addActor(baloon);
                }


                // Iterates over a copied array so removing actors does not upset the loop. It
                // checks every stage actor, not only balloons, and drops any actor whose x is past
                // w or whose y is past h.
                for (Actor gl : mainStage.getActors().toArray(Actor.class)) {
                    if (gl.getX()>w || gl.getY()>h) {
                        gl.remove();
                    }


                }
            }
        }

    }



    @Override
    public void dispose() {

        // Tears down the actors before mainStage.dispose below.
        background.destroy();
        back.remove();
        for (CarActor tested : carPartList){
            tested.destroy();
        }
        carPartList.clear();
        for (CarForce tested : shadowList){
            tested.destroy();
        }
        shadowList.clear();
        for (CarActor tested : flaglist){
            tested.destroy();
        }
        flaglist.clear();


        // Unloads the atlas and engine sound queued in show; the other assets fetched here stay
        // with the asset manager.
        carr.getAssetManager().unload("29slide/moto99.atlas");
        baloonlist.clear();

        mainStage.dispose();


        carr.getAssetManager().unload("sounds/motovoice.ogg");

    }
}
