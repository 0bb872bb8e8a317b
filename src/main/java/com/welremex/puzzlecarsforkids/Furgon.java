/*
 * A drag-and-drop puzzle screen: eight van parts start scattered around the edges, and each must
 * be dropped onto its own invisible outline over a faded van picture. show builds the whole scene
 * from the game's asset manager and gives each part a touch listener that tests the outlines for
 * overlap on release. A part whose getPartIndex equals an outline's getForceIndex snaps into place
 * and is recorded in flaglist. Once flaglist holds all eight, the parts and outlines fade out, the
 * van switches to its finished image and sounds play. From then on, update spawns balloons that
 * pop when tapped.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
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

public class Furgon extends BaseScreen{

    /**
     * Held so show, update and the listeners can reach the shared asset manager, the ads
     * controller and setScreen.
     */
    private CarPuzzleBaby carr;
    private GeneralActor background;
    private GeneralActor car;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private ImageButton back;
    private ImageButton next;
    private Texture backb;
    private Texture backb4;
    private OrthographicCamera camera;
    /**
     * Seconds counted toward the next balloon; it only grows after the puzzle is complete.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Parts already snapped into place; its size reaching carNameList.length is the completion
     * test used in both touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * All draggable parts in carNameList order, so index k here pairs with index k in shadowList
     * for the z-index layering.
     */
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarForce> shadowList;
    private CarForce shadow;
    private TextureRegion name;
    private TextureRegion name2;
    private GeneralActor comm;
    /**
     * Only its size is read, to cap spawning; tapping a balloon removes it from the stage but not
     * from this list, so the cap counts every balloon ever spawned.
     */
    private Array baloonlist;
    /**
     * Used as the loop counter in show; the listeners capture the final local carPart rather than
     * this changing field.
     */
    int currentIndex;
    private String[] carNameList;
    float VOLUME = 0.7f;
    private Sound click;
    private Sound drop;
    private Sound ovazii;
    private Sound carvoice;
    private Sound whoosh;
    private TextureAtlas atlas;
    private TextureRegion carDoneRegion;
    /**
     * Shared by every part's listener and reset at the start of each touchUp, so it only reflects
     * the current drop.
     */
    boolean overForce;

    public Furgon(final CarPuzzleBaby gam) {
        super(gam);
        this.carr = gam;
        create();

    }

    @Override
    public void show(){

        // finishLoading blocks until the atlas is ready, so the get at the atlas lookup below
        // succeeds; the sounds and other textures fetched with get must already be loaded, or
        // AssetManager throws.
        carr.getAssetManager().load("51slide/furgon.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The stage width is scaled from height h by viewWidth/viewHeight to keep that aspect
        // ratio, and the stage becomes the input processor so the listeners below receive touches.
        mainStage = new Stage( new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps Android from handling the key itself, so update can switch to the
        // menu instead.
        Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK,true);

        click =  carr.getAssetManager().get("sounds/click.ogg", Sound.class);
        ovazii =  carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
        whoosh =  carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
        carvoice =  carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);
        drop =  carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);

        background = new GeneralActor();
        backgroundRegion = new TextureRegion( carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Starts at y 80 so it sits just above the 80-pixel comm strip placed at the bottom.
        background.setPosition(0,80);


        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("51slide/furgon.atlas",TextureAtlas.class);

        car = new GeneralActor();
        carRegion = atlas.findRegion("furgon0");
        carDoneRegion = atlas.findRegion("furgon1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // Centers the van on the w by h area.
        car.setPosition((w/2f - car.getWidth()/2f),(h/2f - car.getHeight()/2f));
        // Kept at 0.8 alpha until completion raises it to 1.0, which marks the unfinished state.
        car.addAction(Actions.alpha(0.8f));

        mainStage.addActor(car);


        // Outline k is the target for carNameList[k]. Alpha 0 hides the outlines, but they still
        // take part in overlap tests. They are added before the parts, so the parts draw above
        // them.
        String[] shadowName = { "furg1", "furg2","furg3","furg4", "furg5","furg6","furg7",  "furg8"} ;
        shadowList = new ArrayList<>();
        for (int k = 0; k < shadowName.length; k++) {
            shadow = new CarForce(shadowName[k]);
            name = atlas.findRegion(shadowName[k]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if(k == 0) {shadow.setPosition(263,169);}
            if(k == 1) {shadow.setPosition(281,345);}
            if(k == 2) {shadow.setPosition(445,169);}
            if(k == 3) {shadow.setPosition(505,346);}
            if(k == 4) {shadow.setPosition(678,207);}
            if(k == 5) {shadow.setPosition(849,169);}
            if(k == 6) {shadow.setPosition(701,346);}
            if(k == 7) {shadow.setPosition(773,163);}
        }

        carNameList = new String[] {"furg1", "furg2","furg3","furg4","furg5", "furg6","furg7","furg8"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<>();
        for (currentIndex = 0; currentIndex < carNameList.length ; currentIndex++){
            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Parts wait in the tray at 1/1.5 size. Scaling by 1.5 about the center set next draws
            // a snapped part at full region size again: a 150-wide region shows at 100 and then
            // grows back to 150.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();


            // The starting spots lie around the stage edges and away from the van in the middle.
            if(currentIndex == 0){carPart.setPosition(1037,88);}
            if(currentIndex == 1){carPart.setPosition(12,516);}
            if(currentIndex == 2){carPart.setPosition(26,78);}
            if(currentIndex == 3){carPart.setPosition(479,540);}
            if(currentIndex == 4){carPart.setPosition(1064,272);}
            if(currentIndex == 5){carPart.setPosition(573,73);}
            if(currentIndex == 6){carPart.setPosition(805,539);}
            if(currentIndex == 7){carPart.setPosition(86,283);}


            carPart.setRectangleBoundary();
            carPartList.add(carPart);
            carPart.addListener(new InputListener(){
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed part means no drag starts and the touch is not
                    // captured.
                    if( !carPart.dragable )return false;
                    click.play(VOLUME);
                    // The offset is the grab point in local coordinates and the original is the
                    // same point in stage coordinates. Their difference is where the part stood: a
                    // local (20,30) and stage (120,230) give (100,200), the spot used for the
                    // bounce-back.
                    carPart.offsetX = x;
                    carPart.offsetY = y;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the part within the stage horizontally and between y 100 and the top
                    // edge.
                    if(carPart.getX() < 0) {carPart.setX(0);}
                    if(carPart.getX() > w - carPart.getWidth()) {carPart.setX(w - carPart.getWidth());}
                    if(carPart.getY() < 100) {carPart.setY(100);}
                    if(carPart.getY() > h - carPart.getHeight()) {carPart.setY( h - carPart.getHeight());}


                    return true;
                }
                @Override
                public void touchDragged( InputEvent event, float x, float y, int pointer ) {
                    if( !carPart.dragable )return;
                    // Moving by the gap between the current and original local grab points keeps
                    // the same spot of the part under the finger.
                    carPart.moveBy( x - carPart.offsetX, y - carPart.offsetY );
                    carPart.addAction(Actions.scaleTo(1.6f,1.6f));
                    carPart.toFront();


                    if(carPart.getX() < 0) {carPart.setX(0);}
                    if(carPart.getX() > w - carPart.getWidth()) {carPart.setX(w - carPart.getWidth());}
                    if(carPart.getY() < 100) {carPart.setY(100);}
                    if(carPart.getY() > h - carPart.getHeight()) {carPart.setY( h - carPart.getHeight());}

                }
                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    // Each outline is checked in order; the first matching one ends the handler.
                    overForce = false;
                    for (CarForce forc : shadowList){
                        if(carPart.overlaps(forc, false)){
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f,1.5f));

                            // Only the outline with the same index accepts the part; others just
                            // mark overForce.
                            if(carPart.getPartIndex() == forc.getForceIndex()){
                                // Places the part so its origin lands on the outline's origin.
                                // With the outline at (263,169) and origin (60,40), and the part's
                                // origin (40,25), the target is (283,184).
                                float x1 = forc.getOriginX() - carPart.getOriginX() + forc.getX();
                                float y1 = forc.getOriginY() - carPart.getOriginY() + forc.getY();
                                // Once cleared, touchDown and touchDragged ignore this part for
                                // good.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);

                                carPart.addAction(Actions.moveTo(x1,y1,0.3f));
                                forc.addPart(carPart);
                                flaglist.add(carPart);

                                // The same fixed layering runs after every placement, so stacking
                                // follows part index, not drop order. In libGDX a value past the
                                // actor count moves the actor to the top, so the order of these
                                // calls also matters.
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


                                // The eighth correct drop completes the puzzle and starts the
                                // reveal.
                                if(flaglist.size() == carNameList.length){
                                    for (CarActor actor : carPartList){
                                        actor.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce forc2 : shadowList){
                                        forc2.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carDoneRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1.0f),Actions.scaleTo(1.05f,1.05f, 0.5f),Actions.scaleTo(1f,1f, 0.5f)));


                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning skips the bounce-back, scale reset and clamping below.
                                return;
                            }
                        }
                    }
                    // A part dropped on a wrong outline glides back over 0.5 s to where its drag
                    // began. A drop on empty space leaves it where it was released.
                    if(overForce){
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY -carPart.offsetY,0.5f));
                    }
                    // Undoes the 1.6 drag scale so a loose part shows at tray size again.
                    carPart.addAction(Actions.scaleTo(1f,1f));
                    if(carPart.getX() < 0) {carPart.setX(0);}
                    if(carPart.getX() > w - carPart.getWidth()) {carPart.setX(w - carPart.getWidth());}
                    if(carPart.getY() < 100) {carPart.setY(100);}
                    if(carPart.getY() > h - carPart.getHeight()) {carPart.setY( h - carPart.getHeight());}
                }


            });
            mainStage.addActor(carPart);
        }


        baloonlist = new Array();
        comm = new GeneralActor();
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg",Texture.class));
        // A full-width strip 80 pixels high along the bottom of the stage, below the background.
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png",Texture.class);
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        // The back button and the next button at x 1190 sit side by side in the top-right corner,
        // 80 pixels each.
        back.setPosition(1110, 630);
        back.addListener(new InputListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the completion sounds so they do not carry over into the menu.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
        });

        mainStage.addActor(back);

        backb4 = carr.getAssetManager().get("menu/nextround.png",Texture.class);
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        next= new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // ImageButton flips its checked state on each click, so this switch happens only
                // on taps that leave the button checked.
                if(next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new GarbageCar(carr));
                }
            }
        });

        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // Given the same width and height as the stage viewport.
        camera.setToOrtho(false,h*viewWidth/viewHeight, h);

        spawnTimer = 0f;
        // One balloon every 0.7 seconds once spawning starts.
        spawnInterval = 0.7f;

    }

    /**
     * Runs every frame: it handles the device back key and, after completion, spawns balloons and
     * removes actors that have left the area.
     */
    @Override
    public void update(float delta) {
        camera.update();

        if(Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is complete, so the first balloon appears one
        // interval after completion.
        if( flaglist.size() == carNameList.length ) spawnTimer += delta;
        // At most 41 balloons are ever created, because baloonlist never shrinks.
        if( flaglist.size() == carNameList.length && baloonlist.size < 41 ) {
            if( spawnTimer > spawnInterval ) {
                // Subtracting rather than zeroing carries the leftover time: a timer of 0.75
                // spawns one balloon and keeps 0.05 toward the next.
                spawnTimer -= spawnInterval;

                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A tap pops the balloon at once by taking it off the stage.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });

                baloonlist.add(b);
                mainStage.addActor(b);

            }

            // Iterating over a copied array lets actors be removed without disturbing the stage's
            // own list. Any actor past w or h is dropped, including balloons that drift off the
            // top. This sweep is inside the same condition, so it stops once 41 balloons exist.
            for (Actor actor0: mainStage.getActors().toArray(Actor.class)) {
                if (actor0.getX() > w || actor0.getY() > h){
                    actor0.remove();
                }

            }
        }

    }

    /**
     * Releases the screen's actors, its atlas and its stage.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        for (CarActor actor: carPartList)
        {
            actor.destroy();
        }
        carPartList.clear();
        for (CarForce forc: shadowList)
        {
            forc.destroy();
        }
        shadowList.clear();
        for (CarActor actor: flaglist)
        {
            actor.destroy();
        }
        flaglist.clear();
        // Only the van atlas is unloaded; the sounds and menu textures stay loaded for other
        // screens.
        carr.getAssetManager().unload("51slide/furgon.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }

}
