/*
 * A drag-and-drop puzzle screen: ten car parts are scattered around a translucent car picture, and
 * the player drops each one onto its invisible matching outline. show() loads the atlas and builds
 * the stage: background, car, outline targets (CarForce), draggable parts (CarActor), bottom bar
 * and buttons. Each part's listener drags it, snaps it onto a matching outline or slides it back,
 * and adds it to flaglist. When flaglist holds all ten parts, the car switches to its open picture
 * and update() starts spawning tappable balloons. update() and dispose() read lists that only
 * show() creates, so show() has to have run first.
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

public class NewYearCar extends BaseScreen {
    /**
     * Volume for click, whoosh, balloon pop and car voice; ovazii is played at its default volume
     * instead.
     */
    float VOLUME=0.7f;
    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private Texture nextButtonTexture;
    private Texture backButtonTexture;
    private ImageButton next;
    private ImageButton back;
    private Sound click;
    /**
     * Used only as the loop counter in show(); each listener captures its own final carPart rather
     * than reading this index.
     */
    int partIndex;
    private OrthographicCamera camera;
    private Sound ovazii;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarActor> flaglist;
    private TextureAtlas atlas;
    private String[]carNameList ;
    private TextureRegion carRegion;
    private TextureRegion carOpenRegion;
    private TextureRegion shadowRegion;
    private TextureRegion partRegion;
    private GeneralActor car;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private GeneralActor comm;
    /**
     * Set during each release: true when the released part overlaps any outline, which decides
     * whether a wrong drop slides back.
     */
    boolean overForce;
    Sound whoosh;
    Sound drop;
    private Sound carvoice;
    private TextureRegion backgroundRegion;
    private Array<BaloonFly> baloonlist;
    /**
     * Accumulates frame time only after the puzzle is complete and is compared with spawnInterval
     * (0.7 s) to pace balloons.
     */
    private float spawnTimer;
    private float spawnInterval;

    public NewYearCar(CarPuzzleBaby game) {
        super(game);
        this.carr = game;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the get() calls further down find it;
        // dispose() unloads it again.
        carr.getAssetManager().load("15slide/newyearcar.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // Width is scaled so the viewport keeps the viewWidth:viewHeight ratio at height h, e.g.
        // 1280 by 720 with h of 720 gives 1280 wide.
        mainStage = new Stage(new FitViewport((viewWidth * h)/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the system from handling the key, so update() can return to the menu
        // itself.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh= carr.getAssetManager().get("sounds/whoosh.ogg");

        carvoice= carr.getAssetManager().get("sounds/carvoice.ogg");
        drop=carr.getAssetManager().get("sounds/balloon.ogg");


        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        // Raised by 80 so it sits above the 80-high bar placed at y 0.
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = (TextureAtlas)carr.getAssetManager().get("15slide/newyearcar.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("newyearcar0");
        carOpenRegion = atlas.findRegion("newyearcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carOpenRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2f - car.getWidth()/2f, h/2f- car.getHeight()/2f);
        // The car stays at 0.8 alpha until completion sets it to full.
        car.addAction(Actions.alpha(0.8f));

        mainStage.addActor(car);

        // Same names in the same order as carNameList, so outline i and part i come from the same
        // atlas region.
        String[] shadowNames = {"newyear 8",
                "newyear1",
                "newyear2",
                "newyear3",
                "newyear4",
                "newyear5",
                "newyear6",
                "newyear7",
                "newyear9",
                "newyear10",
        };

        shadowList = new ArrayList<>();
        for (int i = 0; i< 10; i++){
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Outlines are fully transparent; they act only as hidden drop targets.
            shadow.addAction(Actions.alpha(0f));

            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i==0) shadow.setPosition(806,159);
            if (i==1) shadow.setPosition(238,219);
            if (i==2) shadow.setPosition(384,205);
            if (i==3) shadow.setPosition(305,369);
            if (i==4) shadow.setPosition(537,208);
            if (i==5) shadow.setPosition( 589,369);
            if (i==6) shadow.setPosition( 676,204);
            if (i==7) shadow.setPosition( 693,369);
            if (i==8) shadow.setPosition( 930,165);
            if (i==9) shadow.setPosition( 361,163);

        }


        carNameList = new String[]{"newyear 8",
                        "newyear1",
                        "newyear2",
                        "newyear3",
                        "newyear4",
                        "newyear5",
                        "newyear6",
                "newyear7",
                "newyear9",
                "newyear10",};

                flaglist = new ArrayList<>();
        carPartList = new ArrayList<CarActor>();
        for (partIndex=0; partIndex<carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            partRegion = atlas.findRegion(carNameList[partIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);

            // Parts rest at two-thirds of atlas size; the 1.5 scale applied on drop brings them
            // back to exactly atlas size, and 1.6 while dragging shows them at about 1.07 times.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);


            // Centered after resizing, so scaling grows around the middle and the snap maths below
            // lines up centers.
            carPart.setOriginCenter();

            if (partIndex==0)carPart.setPosition(30,280);
            if (partIndex==1)carPart.setPosition(330,90);
            if (partIndex==2)carPart.setPosition(480,600);
            if (partIndex==3)carPart.setPosition(100,110);
            if (partIndex==4)carPart.setPosition( 1040,90);
            if (partIndex==5)carPart.setPosition( 600,90);
            if (partIndex==6)carPart.setPosition( 40,470);
            if (partIndex==7)carPart.setPosition( 260,580);
            if (partIndex==8)carPart.setPosition( 740,530);
            if (partIndex==9)carPart.setPosition( 910,580);


            carPartList.add(carPart);

            // Set after size and position are final, for the overlaps() test on release.
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Placed parts have dragable false; returning false declines the touch, so no
                    // drag or release events reach this listener.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);


                    // The offset is the grab point inside the part; originalX/Y is that touch in
                    // stage coordinates, used to slide back after a wrong drop.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();


                    // Keeps the part on screen horizontally and its bottom at y 105 or higher,
                    // which keeps it above the 80-high bottom bar. The same clamp repeats in drag
                    // and release.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX( w - carPart.getWidth());
                    if (carPart.getY() < 155 - 50 ) carPart.setY(155 - 50 );
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());


                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (!carPart.dragable) return;
                    // x and y are local to the part, so moving by their difference from the grab
                    // offset keeps the grabbed point under the finger: grabbed at (20,30) and now
                    // at (35,30) moves it by (15,0).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // No duration is given, so the enlarged drag scale applies at once.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX( w - carPart.getWidth());
                    if (carPart.getY() < 155 - 50 ) carPart.setY(155 - 50 );
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());



                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce=false;
                    for(CarForce force:shadowList) {
                    // Outlines are checked in list order; the first one that overlaps and matches
                    // the part's index takes it.
                    if(carPart.overlaps(force, false)) {
                        overForce = true;
                        carPart.toFront();
                        carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                        if (carPart.getPartIndex() == force.getForceIndex()) {
                            // With both origins centered, this puts the part's center on the
                            // outline's center: an outline at (384,205) with origin (50,40) and a
                            // part with origin (30,20) gives (404,225).
                            float newX = force.getOriginX() - carPart.getOriginX() + force.getX();
                            float newY = force.getOriginY() - carPart.getOriginY() + force.getY();

                            // Locks the part so later touches are declined in touchDown.
                            carPart.dragable = false;


                            whoosh.play(VOLUME);
                            carPart.addAction(Actions.moveTo(newX, newY, 0.3f));
                            force.addPart(carPart);
                            // flaglist counts placed parts; its size reaching carNameList.length
                            // (10) marks completion, here and in update().
                            flaglist.add(carPart);

                            // Rebuilt on every correct drop, after toFront calls have reordered
                            // actors, so each part is layered just above its own outline.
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

                            shadowList.get(9).setZIndex(150);
                            carPartList.get(9).setZIndex(155);

                            // All ten placed: fade parts and outlines, show the open car at full
                            // alpha, pulse it, and play both sounds.
                            if(flaglist.size()==carNameList.length){

                                for(CarActor actor:carPartList){
                                    actor.addAction(Actions.alpha(0f));
                                }

                                for(CarForce forcea:shadowList){
                                    forcea.addAction(Actions.alpha(0f));
                                }


                                car.setTexture(carOpenRegion);

                                // Alpha jumps to full, then the car grows to 1.05 and back over
                                // one second.
                                car.addAction(Actions.sequence(
                                        Actions.alpha(1f),
                                        Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                        Actions.scaleTo(1f, 1f, 0.5f)));


                                carvoice.play(VOLUME);
                                ovazii.play();



                            }

                            // Returning here skips the slide-back and the scale reset below, so a
                            // placed part keeps its 1.5 scale.
                            return;
                        }

                    }
                }
                    // Reached only when no outline matched. If the part overlapped some outline,
                    // it slides back to where it was at touchDown (touch point minus grab offset).
                    // If it overlapped none, it stays where it was dropped.
                    if(overForce){
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));

                    }
                    // Restores the resting scale after the drag enlargement.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX( w - carPart.getWidth());
                    if (carPart.getY() < 155 - 50 ) carPart.setY(155 - 50 );
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }
            });
            mainStage.addActor(carPart);


        }

        baloonlist = new Array<>();


        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // The 80-high strip along the bottom edge, drawn above the puzzle actors because it is
        // added after them.
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1f));

        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backButtonTexture =(Texture) carr.getAssetManager().get("menu/back.png");
        backButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backButtonTexture)));
        back.setSize(80, 80);
        // The back and next buttons sit side by side along the top edge, 80 pixels apart.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {


            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Long sounds are stopped before leaving so they don't keep playing on the menu.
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


        nextButtonTexture = (Texture) carr.getAssetManager().get("menu/nextround.png");
        nextButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextButtonTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {


            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Acts only while the button reports itself checked, and then stops sounds and
                // opens the OpenCar screen.
                if(next.isChecked()){

                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();

                    carr.setScreen(new OpenCar(carr));}

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(next);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, (viewWidth * h)/viewHeight, h);

        spawnTimer = 0;
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float dt) {

        camera.update();
        // это обработка кнопки назад в меню.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK))
        {
            carvoice.stop();
            ovazii.stop();


            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer advances only once the puzzle is finished.
        if (flaglist.size() == carNameList.length) spawnTimer+=dt;



        // Balloons are removed from the stage when tapped but never from baloonlist, so it only
        // grows and at most 41 balloons are created per visit.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            if (spawnTimer > spawnInterval) {
                // Subtracting rather than zeroing keeps the remainder: a timer of 0.75 becomes
                // 0.05, so the spacing stays at 0.7 s on average even when frames overrun.
                spawnTimer=spawnTimer - spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);

                balloon.addListener(new InputListener(){



                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A tap pops the balloon by taking it off the stage and playing the pop
                        // sound.
                        balloon.remove();

                        drop.play(VOLUME);
                        return true;
                    }
                });


                baloonlist.add(balloon);


                mainStage.addActor(balloon);
            }

            // Iterates over a copied array so actors can be removed during the loop; any actor
            // past the right or top edge, such as a balloon that has risen away, is removed.
            for(Actor actor: mainStage.getActors().toArray(Actor.class)){
                if(actor.getX()>w || actor.getY()>h){
                    actor.remove();
                }}


        }

    }



    @Override
    public void dispose() {
        background.destroy();
        back.remove();

        // Destroys every part, including the placed ones, then empties the list.
        for(CarActor actor: carPartList) {
            actor.destroy();
        }
        carPartList.clear();

        for(CarForce actor: shadowList) {
            actor.destroy();
        }
        shadowList.clear();

        // Entries here are the same part objects already handled in the carPartList loop above.
        for(CarActor actor: flaglist) {
            actor.destroy();
        }
        flaglist.clear();

        // Balances the load in show(), so the atlas is loaded again the next time this screen is
        // shown.
        carr.getAssetManager().unload("15slide/newyearcar.atlas");

        // Only empties the list; balloons still on the stage go with the stage's dispose below.
        baloonlist.clear();


        mainStage.dispose();

    }
}
