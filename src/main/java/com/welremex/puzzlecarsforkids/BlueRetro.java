/*
 * Runs one car-assembly puzzle screen. show() loads the atlas and sounds, then builds the stage: a
 * faded car outline, nine invisible target zones, nine draggable parts and back/next buttons. Each
 * part's listener keeps the part inside the play area while it is dragged. On release it checks
 * the zones: a matching zone snaps the part in, locks it and adds it to flaglist. When flaglist
 * reaches the length of carNameList, the outline swaps to the solved image and update() starts
 * spawning balloons that pop when tapped. dispose() destroys the actors, unloads the atlas and
 * disposes the stage.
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

public class BlueRetro extends BaseScreen{
    /**
     * Used as a field-level loop counter while the parts are built. Listeners capture the final
     * local carpart, not this index, so its value after the loop (9) is never read by them.
     */
    int carPartIndex;
    /**
     * Every sound on this screen is played at this 0.7 volume.
     */
    float VOLUME=0.7f;
    /**
     * update() adds delta to this timer. Once it exceeds spawnInterval (0.7 s, set at the end of
     * show()), one balloon spawns and the interval is subtracted, so leftover time carries into
     * the next wait.
     */
    private float spawnTimer ;
    private float spawnInterval ;
    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private TextureAtlas atlas;
    private TextureRegion shadowRegion,carRegion,carSolvedRegion,carPartRegion;
    private  String[] carNameList;
    private Texture backTexture,nextTexture;
    private ImageButton back,next;
    private GeneralActor car,comm;
    /**
     * Zones in shadowNames order. touchUp uses the list positions to assign fixed z-indices.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * carPartList holds all nine parts in build order. flaglist gains one entry per correctly
     * placed part, and its size is the solved test used in touchUp and update().
     */
    private ArrayList<CarActor> carPartList,flaglist;
    private OrthographicCamera camera;
    private Sound click,ovazii,whoosh,drop,carvoice;
    private Array baloonlist;
    /**
     * Reset on every release and set when the dropped part overlaps any zone. Only then is the
     * part sent back to where the drag began.
     */
    boolean overForce;
    /**
     * Reused on each pass of the zone loop, so after show() it refers to the last zone built.
     */
    private CarForce shadow;

    public BlueRetro(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();

    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so findRegion can be called right below.
        // The other get calls throw if their assets were not already loaded elsewhere.
        carr.getAssetManager().load("65slide/bluretro.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The world width comes from the height times the view aspect ratio. For example, with h
        // at 720 and a 16:9 ratio the world is 1280 wide.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling the key itself, so update() can route it to
        // the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr17.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background covers y from 80 upward, leaving room for the 80-high comm strip placed
        // at y 0.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        //construct car
        atlas = (TextureAtlas) carr.getAssetManager().get("65slide/bluretro.atlas");
        car = new GeneralActor();

        carRegion=atlas.findRegion("bluretro"+ (0));
        carSolvedRegion=atlas.findRegion("bluretro"+ (1));
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        car.setPosition(w/2f-car.getWidth()/2,h/3.5f);
        // The outline stays at 0.8 alpha until the puzzle is solved, when it is set to 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
 //construct shadows
        String[] shadowNames={"blur1","blur2","blur3","blur4","blur5","blur6","blur7","blur8","blur9"};
        shadowList =new ArrayList<CarForce>();
        for(int i=0;i<shadowNames.length;i++){
            shadow = new CarForce(shadowNames[i]);
            shadowRegion=atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            // A centred origin is what the snap math in touchUp relies on to line up part and zone
            // centres.
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // Alpha 0 hides the zones, but they stay on the stage and are still tested by overlaps
            // on release.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if(i==0){
                shadow.setPosition(266, 262);
            }
            if(i==1){
                shadow.setPosition(397, 244);
            }
            if(i==2){
                shadow.setPosition(397, 342);
            }
            if(i==3){
                shadow.setPosition(541, 342);
            }
            if(i==4){
                shadow.setPosition(604, 243);
            }
            if(i==5){
                shadow.setPosition(746, 342);
            }
            if(i==6){
                shadow.setPosition(784, 207);
            }
            if(i==7){
                shadow.setPosition(909, 210);
            }
            if(i==8){
                shadow.setPosition(372, 199);
            }
            }


        // Same names as shadowNames. Its length, 9, is the number of placed parts needed to solve
        // the puzzle.
        carNameList=new String[]{"blur1","blur2","blur3","blur4","blur5","blur6","blur7","blur8","blur9"};
        flaglist =new ArrayList<CarActor>();
        carPartList =new ArrayList<CarActor>();

            //construct carparts
        for( carPartIndex =0;carPartIndex<carNameList.length; carPartIndex++){
            // Declared final so the anonymous listener can capture it; each listener acts only on
            // its own part.
            final CarActor carpart = new CarActor(carNameList[carPartIndex]);
            carPartRegion = atlas.findRegion(carNameList[carPartIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carpart.setTexture(carPartRegion);
            carpart.setWidth(carpart.getWidth());
            carpart.setHeight(carpart.getHeight());
            carpart.setOriginCenter();
            if(carPartIndex==0){
                carpart.setPosition(728, 103);
            }
            if(carPartIndex==1){
                carpart.setPosition(80, 555);
            }
            if(carPartIndex==2){
                carpart.setPosition(65, 126);
            }
            if(carPartIndex==3){
                carpart.setPosition(550, 558);
            }
            if(carPartIndex==4){
                carpart.setPosition(1044, 118);
            }
            if(carPartIndex==5){
                carpart.setPosition(404, 140);
            }
            if(carPartIndex==6){
                carpart.setPosition(66, 271);
            }
            if(carPartIndex==7){
                carpart.setPosition(1098, 270);
            }
            if(carPartIndex==8){
                carpart.setPosition(928, 551);
            }

           // Added in index order, so carPartList.get(i) is the part built with carNameList[i].
           carPartList.add(carpart);

            carpart.setRectangleBoundary();
            carpart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event,float x, float y, int pointer, int button) {
                    // In scene2d, returning false here means this listener gets no touchDragged or
                    // touchUp for the touch, so a locked part ignores the whole gesture.
                    if(!carpart.dragable) return false; //<-- Allow dragging only if dragable is true
                    click.play(VOLUME);
                    // The offset is the grab point in the part's local coordinates. The
                    // stage-space grab point minus this offset gives the part's position at grab
                    // time, which touchUp uses to send it back.
                    carpart.offsetY = y;
                    carpart.offsetX = x;
                    carpart.originalX=event.getStageX();
                    carpart.originalY=event.getStageY();

                    // Clamps the part so x stays in 0..w-width and y in 90..h-height. For example,
                    // a part at x -20 moves to 0, and one at y 60 moves to 90, above the bottom
                    // strip.
                    if(carpart.getX()<0) carpart.setX(0);
                    if(carpart.getX()+carpart.getWidth()>w) carpart.setX(w-carpart.getWidth());
                    if(carpart.getY()<90) carpart.setY(90);
                    if(carpart.getY()+carpart.getHeight()>h) carpart.setY(h-carpart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(!carpart.dragable) return; //<-- Allow dragging only if dragable is true
                    // Moving by the pointer's local position minus the grab offset keeps the same
                    // point under the finger. For example, grabbed at local (30,40) with the
                    // pointer now at local (35,38), the part moves by (5,-2).
                    carpart.moveBy(x - carpart.offsetX, y - carpart.offsetY);
                    // The part is enlarged while dragged, and toFront draws it above the other
                    // parts.
                    carpart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carpart.toFront();
                    if(carpart.getX()<0) carpart.setX(0);
                    if(carpart.getX()+carpart.getWidth()>w) carpart.setX(w-carpart.getWidth());
                    if(carpart.getY()<90) carpart.setY(90);
                    if(carpart.getY()+carpart.getHeight()>h) carpart.setY(h-carpart.getHeight());

                }


                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    for (CarForce force : shadowList) {
                        // Zones are checked in list order. A matching zone returns at once; a
                        // non-matching overlap only sets overForce and the loop goes on.
                        if (carpart.overlaps(force, false)) {
                            overForce = true;
                            carpart.toFront();
                            carpart.addAction(Actions.scaleTo(1, 1));
                            if (carpart.getPartIndex() == force.getForceIndex()) {

                                // Aligns the part's centre with the zone's centre. For a zone at x
                                // 397, a zone originX of 60 and a part originX of 60, x1 = 60 - 60
                                // + 397 = 397.
                                float x1 = force.getOriginX() - carpart.getOriginX() + force.getX();
                                float y1 = force.getOriginY() - carpart.getOriginY() + force.getY();
                                carpart.dragable = false; //So a part can't be dragged once placed in the correct location.
                                whoosh.play(VOLUME); //Play submit sound
                                carpart.addAction(Actions.moveTo(x1, y1, 0.3F)); //Snap part to correct position.

                                force.addPart(carpart); //Register part within the drop zone of the correct answer.
                                flaglist.add(carpart); //Keep track of how many parts the user has placed.
                                // Applied after every correct drop. setZIndex moves an actor to
                                // the top when the index is at least the child count, so while the
                                // stage has fewer children than these values the call order
                                // decides layering, with each part set just above its zone.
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


                                if (flaglist.size() == carNameList.length) { // If the user has placed all of the parts.
                                    for(CarActor carActor : carPartList) { //Fade out all parts
                                        carActor.addAction(Actions.alpha(0));
                                    }
                                    for(CarForce carForce : shadowList) { //Fade out all shadows
                                        carForce.addAction(Actions.alpha(0));
                                    }
                                    // Swaps in the solved art at full alpha and pulses it up to
                                    // 1.05 and back over one second.
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1,1,0.5f)));
                                   carvoice.play(VOLUME);
                                   ovazii.play(VOLUME);
                                }

                                // Returning skips the send-back and clamping below, which would
                                // fight the 0.3 s snap move.
                                return;
                            }


                        }
                    }
                    // A part dropped over a wrong zone slides back to its grab-time position over
                    // 0.5 s. A part dropped over no zone stays where it was released.
                    if(overForce){
                        carpart.addAction(Actions.moveTo(carpart.originalX-carpart.offsetX,carpart.originalY-carpart.offsetY,0.5f));
                    }
                    carpart.addAction(Actions.scaleTo(1, 1));
                    // The same clamp as during the drag, in case the release left the part past an
                    // edge.
                    if(carpart.getX()<0) carpart.setX(0);
                    if(carpart.getX()+carpart.getWidth()>w) carpart.setX(w-carpart.getWidth());
                    if(carpart.getY()<90) carpart.setY(90);
                    if(carpart.getY()+carpart.getHeight()>h) carpart.setY(h-carpart.getHeight());
                }


    });
            mainStage.addActor(carpart);
        }
        baloonlist =new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // An 80-high strip across the bottom, the band the part clamp keeps parts above.
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);


        backTexture=(Texture) carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80,80);
        // Back and next sit side by side at the top right, each 80 by 80.
        back.setPosition(1110,630);
        back.addListener(new InputListener(){
            // touchUp only fires because touchDown returns true. It stops the celebration sounds
            // before leaving so they don't carry into the menu.
            public void touchUp( InputEvent event, float x, float y, int pointer, int button){
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            public boolean touchDown( InputEvent event, float x, float y, int pointer, int button){
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);

        nextTexture=(Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){
            public void touchUp( InputEvent event, float x, float y, int pointer, int button){
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Cab(carr));
                }
            }
            public boolean touchDown( InputEvent event, float x, float y, int pointer, int button){
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);


        camera = new OrthographicCamera();
        // The camera is sized to the same world as the stage viewport and is refreshed every frame
        // in update().
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer =0;
        spawnInterval = .7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // The device back key does the same as the back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer only runs once the puzzle is solved, so no backlog builds up before the first
        // balloon.
        // Popped balloons stay in baloonlist, so at most 41 balloons are ever spawned after
        // solving.
        if (flaglist.size()==(carNameList.length) && baloonlist.size<41 ) {
            spawnTimer += delta;
            if ( spawnTimer > spawnInterval) {
                spawnTimer -=  spawnInterval;
                // Each balloon removes itself and plays the pop sound when touched.
                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);

            }

            // Iterating a copied array lets actors be removed without disturbing the stage's own
            // child list. Any actor past w or h is removed, not only balloons, but this runs only
            // after the puzzle is solved.
            for(Actor actor : mainStage.getActors().toArray(Actor.class)){// <--Remove actors that left the screen
                if(actor.getX()> w || actor.getY()> h){
                    actor.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        // Parts are destroyed through carPartList, and the lists are cleared so they hold no stale
        // actors.
        for (CarActor actor  : carPartList) {
            actor.destroy();
        }
        carPartList.clear();

        for (CarForce carForce  : shadowList) {
            carForce.destroy();
        }
        shadowList.clear();

        for (CarActor actor  : flaglist) {
            actor.destroy();
        }
        flaglist.clear();
        // Only the atlas this screen loaded is unloaded; the shared sounds and menu textures stay
        // in the asset manager.
        carr.getAssetManager().unload("65slide/bluretro.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }

}
