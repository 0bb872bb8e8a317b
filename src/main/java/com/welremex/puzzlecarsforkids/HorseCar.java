/*
 * A drag-and-drop puzzle screen for a horse cart picture. show loads assets and builds the stage:
 * a background, the cart at 0.8 alpha, seven outline targets at alpha 0, and seven draggable
 * pieces, each with its own touch listener. Dropping a piece on the target whose force index
 * matches its part index slides it into place and records it in flaglist. Once all seven are
 * placed, pieces and targets fade out, the finished cart pulses and sounds play, and update starts
 * spawning tappable balloons. show must run before update or dispose, because it creates every
 * object they use.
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

public class HorseCar extends BaseScreen {
    private final CarPuzzleBaby carr;
    /**
     * One volume level passed to every sound played on this screen.
     */
    float VOLUME = 0.7f;
    private Sound click;
    private Sound ovazii;
    private Sound whoosh;
    private Sound carvoice;
    private Sound drop;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private TextureRegion carDoneRegion;
    private TextureRegion shadowRegion;
    private OrthographicCamera camera;
    /**
     * Used as the loop counter while the pieces are built in show.
     */
    int partIndex;
    private TextureAtlas atlas;
    private TextureRegion partRegion;
    private Array baloonlist;
    /**
     * Holds the pieces that have snapped into place; its size reaching carNameList.length is the
     * completion test used by touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    private String[] carNameList;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    private GeneralActor comm;
    private ImageButton next;
    private float spawnInterval;
    private float spawnTimer;
    boolean overForce;
    private GeneralActor car;
    private ImageButton back;
    private Texture nextTexture;
    private Texture backTexture;

    public HorseCar(CarPuzzleBaby carr) {
        super(carr);
        this.carr=carr;
        create();
    }
    @Override
    public void show() {
        // The background, the cart voice and the cart atlas are queued here, and finishLoading
        // blocks until they are ready so the get calls below succeed; the other sounds and menu
        // textures are fetched without being queued here.
        carr.getAssetManager().load("background/backgr1.jpg", Texture.class);
        carr.getAssetManager().load("sounds/hosecartvoice.ogg", Sound.class);
        carr.getAssetManager().load("39slide/hosecart.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The viewport is h units tall and h*viewWidth/viewHeight wide, keeping the
        // viewWidth:viewHeight aspect ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling the key, so update can send the player to
        // the menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        this.click=carr.getAssetManager().get("sounds/click.ogg");
        this.ovazii=carr.getAssetManager().get("sounds/ovazii.ogg");
        this.whoosh=carr.getAssetManager().get("sounds/whoosh.ogg");
        this.carvoice=carr.getAssetManager().get("sounds/hosecartvoice.ogg");
        this.drop=carr.getAssetManager().get("sounds/balloon.ogg");


//background
        background=new GeneralActor();
        backgroundRegion=new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("39slide/hosecart.atlas");

//car
        car=new GeneralActor();
        carRegion=atlas.findRegion("hosecart0");
        carDoneRegion=atlas.findRegion("hosecart1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        car.setPosition(w/2-car.getWidth()/2,h/2-car.getHeight()/2);
        // The cart starts partly faded as a guide and is only set to full alpha once the puzzle is
        // complete.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);



//shadows
        String[] shadowName = {"hose1", "hose2", "hose3", "hose4", "hose5", "hose6", "hose7"};
        shadowList = new ArrayList<CarForce>();

        for (int i = 0; i < shadowName.length; i++) {
            shadow = new CarForce(shadowName[i]);
            shadowRegion = atlas.findRegion(shadowName[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Outlines are fully transparent but stay on the stage, because touchUp still tests
            // overlap against their bounds.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each index pairs with the outline at the same index in shadowName, so the positions
            // here must stay in the same order as the names.
            if (i == 0) shadow.setPosition(239, 188);
            if (i == 1) shadow.setPosition(584, 182);
            if (i == 2) shadow.setPosition(412, 189);
            if (i == 3) shadow.setPosition(584, 377);
            if (i == 4) shadow.setPosition(830, 202);
            if (i == 5) shadow.setPosition(830, 425);
            if (i == 6) shadow.setPosition(886, 184);
        }


        //carActor
        carNameList = new String[]{"hose1", "hose2", "hose3", "hose4", "hose5", "hose6", "hose7"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {

            final CarActor carPart = new CarActor(carNameList[partIndex]);
            partRegion = atlas.findRegion(carNameList[partIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Pieces are shrunk to two thirds of their region size; a later scale of 1.5 brings
            // them back to full size (1/1.5 × 1.5 = 1).
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);

            // The origin is set after the resize, so it marks the centre of the shrunk piece; the
            // snap position in touchUp relies on this.
            carPart.setOriginCenter();


            if (partIndex == 0) carPart.setPosition(476, 437);
            if (partIndex == 1) carPart.setPosition(15, 80);
            if (partIndex == 2) carPart.setPosition(1110, 210);
            if (partIndex == 3) carPart.setPosition(827, 555);
            if (partIndex == 4) carPart.setPosition(55, 463);
            if (partIndex == 5) carPart.setPosition(896, 120);
            if (partIndex == 6) carPart.setPosition(494, 88);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Snapped pieces are no longer draggable, so returning false here also keeps
                    // touchDragged and touchUp from firing for them.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // The offsets are in the piece's local coordinates and the originals in stage
                    // coordinates; touchUp subtracts one from the other to find where the piece
                    // started. For example, a touch at stage (500, 450) landing at local (24, 13)
                    // on piece 0 gives a return point of (476, 437), its starting spot.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // The piece is kept between x 0 and w minus its width, and between y 100 and h
                    // minus its height, so it stays above the 80-unit bottom bar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the difference from the first touch offset keeps the grabbed point
                    // under the finger; with offset (24, 13) and a drag to local (30, 10), the
                    // piece moves by (6, −3).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // overForce ends up true if the piece overlaps any outline, matching or not,
                    // and it decides below whether the piece slides back.
                    overForce = false;
                    for (CarForce target : shadowList) {
                        if (carPart.overlaps(target, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if (carPart.getPartIndex() == target.getForceIndex()) {
                                // Origins are centres, so this lines up the piece's centre with
                                // the outline's centre. An outline at (239, 188) with origin (50,
                                // 40) and a piece with origin (33, 27) gives a target of (256,
                                // 201).
                                float addX = target.getOriginX() - carPart.getOriginX() + target.getX();
                                float addY = target.getOriginY() - carPart.getOriginY() + target.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);


                                carPart.addAction(Actions.moveTo(addX, addY, 0.3f));
                                // The piece stays at scale 1.5 after snapping, which undoes the
                                // two-thirds shrink so it matches the full-size outline.
                                target.addPart(carPart);
                                flaglist.add(carPart);


                                // While the stage has fewer children than these values, each call
                                // moves its actor to the top. The pairs therefore end up stacked
                                // in call order, with every piece drawn just above its own outline
                                // and later pairs above earlier ones.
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




                                // Placed pieces can no longer be dragged, so each can be added to
                                // flaglist at most once; reaching seven entries means every piece
                                // is placed.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor part : carPartList) {
                                        part.addAction(Actions.alpha(0f));
                                    }


                                    for (CarForce frame: shadowList) {
                                        frame.addAction(Actions.alpha(0f));
                                    }

                                    car.setTexture(carDoneRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f),
                                            Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);


                                }
                                // Returning here skips the slide-back and scale reset below, so
                                // the snapped piece keeps its target position and its 1.5 scale.
                                return;
                            }
                        }
                    }
                    // A drop on a wrong outline sends the piece back to where the drag began,
                    // while a drop on empty space leaves it where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Undoes the 1.6 scale applied while dragging, so an unplaced piece goes back
                    // to its shrunk size.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }

            });
            mainStage.addActor(carPart);
        }
//balloon
        baloonlist=new Array();
        //bottom bar
        comm=new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        // Ads are shown while this screen is open, and each button calls showInterstitial just
        // before it leaves the screen.
        carr.adsController.showAds(true);
//back
        backTexture=carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back=new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80,80);
        back.setPosition(1110,630);
        back.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The cart voice and the cheer may still be playing after completion, so they are
                // stopped before the screen changes.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

        });
        mainStage.addActor(back);
//next
        nextTexture=carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next=new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The move to the next screen happens only when the button reports itself checked.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Samosval(carr));
                }

            }
        });
        mainStage.addActor(next);

        camera=new OrthographicCamera();
        // The camera gets the same size as the stage viewport but is only updated in update.
        camera.setToOrtho(false,h*viewWidth/viewHeight,h);

        spawnTimer=0;
        // A balloon appears every 0.7 seconds once spawning begins.
        spawnInterval=0.7f;
    }
    @Override
    public void update(final float dt) {
        camera.update();
        // The hardware back key stops the completion sounds and returns to the menu without
        // showing an interstitial, unlike the on-screen back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs only once the puzzle is complete, so balloons spawn one interval apart.
        // Balloons spawn only after the puzzle is complete. Popped balloons stay in baloonlist, so
        // 41 is a cap on all spawned balloons, not on those on screen.
        if(flaglist.size()==carNameList.length &&baloonlist.size<41){
            spawnTimer+=dt;
            if(spawnTimer>spawnInterval){
                // Subtracting the interval instead of zeroing the timer keeps the leftover time.
                // With an interval of 0.7, a timer of 0.75 spawns one balloon and carries 0.05
                // into the next cycle.
                spawnTimer-=spawnInterval;
                final BaloonFly balloon =new BaloonFly(carr);
                balloon.addListener(new InputListener(){
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A touched balloon is removed from the stage but stays in baloonlist, so
                        // it still counts toward the spawn cap.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);
            }

            // The actors are copied to an array first because they are removed while the loop
            // runs. Any actor whose x passes w or whose y passes h is removed, not only balloons.
            for(Actor actor:mainStage.getActors().toArray(Actor.class)){
                if(actor.getX()>w||actor.getY()>h){
                    actor.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Teardown releases the actors built in show, then unloads the cart atlas and the cart
        // voice loaded for this screen only. Sounds and menu textures fetched but not loaded here
        // stay in the asset manager.
        background.destroy();
        back.remove();

        for (CarActor actor:carPartList) {

            actor.destroy();

        }
        carPartList.clear();
        for (CarForce target:shadowList) {
            target.destroy();
        }
        shadowList.clear();


        // flaglist holds the same piece objects as carPartList, so placed pieces reach destroy
        // from both loops.
        for (CarActor part:flaglist) {
            part.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("39slide/hosecart.atlas");
        baloonlist.clear();

        // The stage is disposed after all actor cleanup, because the loops above still work on
        // actors attached to it.
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/hosecartvoice.ogg");
    }
}
