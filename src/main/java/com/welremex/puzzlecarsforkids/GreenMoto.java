/*
 * A shape-matching puzzle screen for a green motorcycle. show() loads the motorcycle atlas and
 * builds a faded picture, eight invisible target outlines at fixed spots and eight shrunken
 * draggable pieces scattered around them. Each piece's listener drags it, clamps it to the play
 * area and, on release, tests it against the outlines; a piece dropped on its own outline snaps
 * into place, locks and is added to flaglist. When flaglist holds all eight, pieces and outlines
 * fade out, the picture swaps to its solved region, sounds play, and update() starts spawning
 * balloons that can be tapped away. Back returns to the menu, next moves on to the next screen,
 * and dispose() releases the actors and unloads the atlas.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class GreenMoto extends BaseScreen{

    private ImageButton back,next;


    /**
     * Seconds counted toward the next balloon; it only grows once every piece is placed, and it
     * keeps the leftover after each spawn.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Every balloon ever spawned; popping one removes it from the stage but not from this list, so
     * its size counts all spawns and caps them.
     */
    private Array baloonlist;
    /**
     * Volume for most sound effects; ovazii is played without it, at the default level.
     */
    float VOLUME = .7F;

    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private TextureAtlas atlas;

    private TextureRegion carRegion,carSolvedRegion,name,name2;
    private GeneralActor car;
    private CarForce shadow;

    private Sound ovazii,click,carvoice,whoosh,drop;

    private GeneralActor comm;
    private OrthographicCamera camera;
    private Texture backb,backb4;

    private ArrayList<CarForce> shadowList;
    private String[] carNameList;
    int currentIndex;
    /**
     * carPartList holds the eight pieces in name order and lines up index for index with
     * shadowList; flaglist collects pieces as they snap, so its size reaching eight marks the
     * puzzle solved.
     */
    private ArrayList<CarActor> carPartList,flaglist;
    /**
     * Set during a release when the piece overlaps any outline, even a wrong one; it decides
     * whether the piece snaps back.
     */
    boolean overForce;

    public GreenMoto(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, which the atlas lookup further down
        // relies on.
        carr.getAssetManager().load("24slide/greenmoto.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // AssetManager.get fails for assets that are not yet loaded, so these sounds and the
        // textures below must already be loaded before this screen is shown.
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background=new GeneralActor();
        backgroundRegion =new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The 1280x640 background starts at y 80, leaving the bottom 80-pixel strip for the comm
        // bar added later.
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("24slide/greenmoto.atlas");

        car=new GeneralActor();
        carRegion = atlas.findRegion("greenmoto0");
        carSolvedRegion = atlas.findRegion("greenmoto1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred on the screen and drawn at 0.8 alpha as a hint until the puzzle is solved.
        car.setPosition(w/2f- car.getWidth()/2,h/2f-car.getHeight()/2);
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        // Shadow of car create && add to shadow list
        String [] ss = new String[] {"grmoto1","grmoto2","grmoto3","grmoto4","grmoto5","grmoto6","grmoto7","grmoto8"};
        shadowList = new ArrayList<CarForce>();

        // The outlines are fully transparent, so they serve only as overlap targets for the
        // dropped pieces; each index gets a fixed spot on the picture.
        for (int i = 0;i<ss.length;i++){
            shadow = new CarForce(ss[i]);
            name =atlas.findRegion(ss[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            if(i==0)shadow.setPosition(316,156);
            if(i==1)shadow.setPosition(465,164);
            if(i==2)shadow.setPosition(353,385);
            if(i==3)shadow.setPosition(462,311);
            if(i==4)shadow.setPosition(635,168);
            if(i==5)shadow.setPosition(635,344);
            if(i==6)shadow.setPosition(796,164);
            if(i==7)shadow.setPosition(796,301);

        }

        // carPart create && add to car part list
        carNameList = new String[] {"grmoto1","grmoto2","grmoto3","grmoto4","grmoto5","grmoto6","grmoto7","grmoto8"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        // The loop counter is a field, so the listeners capture the final carPart rather than the
        // index, which has already reached eight by the time any touch arrives.
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Pieces start at two thirds of their region size; a 150-pixel-wide region becomes 100
            // wide.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();

            if(currentIndex==0)carPart.setPosition(1030,280);
            if(currentIndex==1)carPart.setPosition(190,90);
            if(currentIndex==2)carPart.setPosition(480,600);
            if(currentIndex==3)carPart.setPosition(60,280);
            if(currentIndex==4)carPart.setPosition(880,90);
            if(currentIndex==5)carPart.setPosition(600,90);
            if(currentIndex==6)carPart.setPosition(40,470);
            if(currentIndex==7)carPart.setPosition(260,580);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a locked piece means the stage sends it no drag or
                    // release events.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);
                    // The local grab point and the stage touch point are kept for dragging and for
                    // the snap-back in touchUp.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Keeps the piece between x 0 and w minus its width, and between y 100 and h
                    // minus its height, which keeps it clear of the bottom bar; the bounds use the
                    // unscaled size.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the difference from the grab point keeps that point under the
                    // finger: grabbed at local x 20 with the finger now at 35, the piece moves 15
                    // to the right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // While being dragged the piece is enlarged and raised above the other actors.
                    carPart.addAction(scaleTo(1.6f, 1.6f));
                    carPart.toFront();
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Reset on every release, because the flag is shared by all eight listeners.
                    overForce = false;
                    for (CarForce shadow : shadowList) {
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // Shadows and pieces are built from the same eight name strings, so a
                            // match pairs the piece with the outline of the same name.
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {

                                // The target lines up the piece's origin with the outline's
                                // origin; with the outline at x 316, outline origin 60 and piece
                                // origin 40, targetX is 316 + 60 - 40 = 336.
                                float targetX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float targetY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(targetX, targetY, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // libGDX moves an actor to the end of its parent's children when
                                // the index is past the child count, and every value here is past
                                // the count of actors this screen adds, so these calls stack each
                                // outline-and-piece pair in list order.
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
                                // Reaching all eight placed pieces fades out the pieces and
                                // outlines and reveals the solved picture at full alpha with a
                                // short pulse.
                                if (flaglist.size() == carNameList.length ) {
                                    for (CarActor carForce : carPartList) {
                                        carForce.addAction(alpha(0));
                                    }
                                    for (CarForce shd : shadowList){
                                        shd.addAction(alpha(0));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(sequence(alpha(1),scaleTo(1.05f,1.05f,0.5f),scaleTo(1,1,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();
                                }
                                // Returning here skips the scale reset and clamping below, so a
                                // snapped piece keeps its 1.5 scale and its moveTo is not
                                // disturbed.
                                return;
                            }
                        }
                    }
                    // Snap-back happens only when a part is dropped over a wrong outline. Dropped
                    // on empty space, the part stays where it was released, back at scale 1.
                    if (overForce) {
                        // The original stage point minus the local grab offset is roughly where
                        // the piece sat when it was touched.
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));

                    }
                    // Runs for every release that did not snap, undoing the drag enlargement.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    // Clamped again, since the drop may have left the piece outside the play area.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 100) carPart.setY(100);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });

            mainStage.addActor(carPart);
        }

        // baloons
        baloonlist = new Array();

        comm=new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        //Back Button
        backb =(Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The back button sits at the top right, next to the next button at x 1190.
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        back.setPosition(1110,630);
        back.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Both sounds are stopped before switching screens because they may still be
                // playing after a solve.
                carvoice.stop();ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);
        // Next Button
        backb4 =(Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The switch happens only while the button reports itself checked.
                if(next.isChecked()){
                    carvoice.stop();ovazii.stop();
                    carr.setScreen(new Avtovoz(carr));
                }
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera is given the same world size as the stage's viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {

        camera.update();
        // The Android back key, caught in show(), leads back to the menu just as the back button
        // does.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer counts only after the puzzle is solved, so balloons start 0.7 seconds after
        // completion.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // Because popped balloons stay in baloonlist, at most 41 balloons are ever spawned.
        if(flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if(spawnTimer > spawnInterval) {
                // Subtracting keeps the overshoot: a timer of 0.75 becomes 0.05 rather than 0.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                // Tapping a balloon removes it from the stage and plays the drop sound.
                InputListener baloonlistener = new InputListener(){
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                };
                b.addListener(baloonlistener);
                baloonlist.add(b);
                mainStage.addActor(b);
            }

            // Iterates over a copy of the stage's actors so removals do not disturb the loop; any
            // actor whose x is past w or whose y is past h is removed, and this check only runs
            // until the spawn cap is reached.
            for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                if (a.getX() > w || a.getY() > h) {
                    a.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // dispose() removes the back button and destroys the background and the pieces and
        // outlines held in the lists.
        background.destroy();
        back.remove();
        for (CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();
        for(CarForce shadow:shadowList){
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor flag1:flaglist){
            flag1.destroy();
        }
        flaglist.clear();

        // Only the atlas loaded in show() is unloaded; the shared sounds and menu textures stay
        // with the asset manager.
        carr.getAssetManager().unload("24slide/greenmoto.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
