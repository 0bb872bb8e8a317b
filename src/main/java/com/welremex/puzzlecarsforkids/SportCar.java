/*
 * A libGDX puzzle screen in which the child drags seven sport-car parts onto invisible target
 * slots laid over a faded car picture. show() loads the atlas and background, fetches sounds that
 * must already be in the asset manager, and builds the stage: the background, the car, one
 * CarForce target and one draggable CarActor per part name, a banner, and back and next buttons.
 * Each part's touchUp tests overlap against every target; a part on its matching target snaps into
 * place and is recorded in flaglist. When every part is placed, the parts and targets fade out,
 * the car swaps to its finished texture, and update() starts spawning tappable balloons.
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

public class SportCar extends BaseScreen {
    private final CarPuzzleBaby carr;

    public SportCar(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    private GeneralActor car;
    private GeneralActor background;
    private GeneralActor comm;
    private OrthographicCamera camera;
    /**
     * Set in touchUp when a released part overlaps any target; it decides whether the part is sent
     * back to where its drag began.
     */
    boolean overForce;
    /**
     * Counts up only after the puzzle is complete; each time it passes spawnInterval, one balloon
     * is spawned.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Used only as the loop counter for building parts; each listener captures its own final
     * carPart, so it does not depend on this value later.
     */
    int currentIndex;
    private TextureRegion name, name2;
    private TextureAtlas atlas;
    private TextureRegion carRegion;
    private TextureRegion carDoneRegion;
    private TextureRegion backgroundRegion;
    private CarForce   shadow;
    private ArrayList<CarForce> shadowList;
    private String[]  carNameList;
    /**
     * Holds parts in the same order as shadowList, because both name arrays list the names
     * identically; the z-index code pairs carPartList.get(k) with shadowList.get(k) on that basis.
     */
    private ArrayList<CarActor> carPartList;
    /**
     * Collects parts that were dropped on their own target; when its size reaches the number of
     * part names, the puzzle counts as solved.
     */
    private ArrayList<CarActor>  flaglist;
    /**
     * Only grows: balloons removed from the stage stay counted, so the size cap in update() limits
     * how many are ever spawned.
     */
    private Array baloonlist;
    float VOLUME = 0.7f;
    private Sound ovazii, carvoice,click, whoosh,drop;
    private ImageButton back, next;
    private Texture backb,backb4;

    @Override
    public void show() {
        carr.getAssetManager().load("background/backgr2.jpg", Texture.class);
        carr.getAssetManager().load("8slide/sportcar.atlas",TextureAtlas.class);
        // Blocks until the queued background and atlas are loaded, so the get() calls below
        // succeed.
        carr.getAssetManager().finishLoading();


        // Width is the height times viewWidth/viewHeight, so the stage keeps that aspect ratio at
        // any screen height.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Stops the Android back key from leaving the app; update() handles it instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

       // BACKGROUND

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr2.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Sits 80 units up, leaving the strip below for the 1280×80 banner placed at the origin.
        background.setPosition(0, 80);
        mainStage.addActor(background);


        // CAR
        atlas = carr.getAssetManager().get("8slide/sportcar.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("sportcar0");
        carDoneRegion = atlas.findRegion("sportcar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the car: x = w/2 − width/2, y = h/2 − height/2.
        car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 2.0f - car.getHeight() / 2.0f);
        // Kept at 80% opacity as a guide until the puzzle is solved, when it goes fully opaque.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        // SHADOWS (target places of the parts)
        String[] shadowNameList = {"sport1","sport3","sport4","sport5","sport6","sport7","sport2"};
        shadowList = new ArrayList<CarForce>();

        for(int i = 0;i<shadowNameList.length;i++) {
            shadow = new CarForce(shadowNameList[i]);
            name = atlas.findRegion(shadowNameList[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth()  ,  shadow.getHeight());
            // Targets are fully transparent but still take part in the overlap tests in touchUp.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each target index gets a fixed spot on the car picture; these match the part order
            // in carNameList.
            if(i==0)
                shadow.setPosition(145, 227);
            if(i==1)
                shadow.setPosition(304, 190);
            if(i==2)
                shadow.setPosition(451, 373);
            if(i==3)
                shadow.setPosition(452, 218);
            if(i==4)
                shadow.setPosition(674, 218);
            if(i==5)
                shadow.setPosition(837, 227);
            if(i==6)
                shadow.setPosition(836, 196);
        }


        // Part names; placed parts are collected in flaglist

        carNameList = new String[] {"sport1","sport3","sport4","sport5","sport6","sport7","sport2"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        // Draggable car parts

        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++)
        {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Parts start at two thirds of their texture size. Dragging scales them to 1.6 (about
            // 1.07 of texture size), and a correct drop scales them to 1.5, which gives exactly
            // the texture size of the target.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            // Origin is taken after the shrink, so later scaling grows the part about its centre.
            carPart.setOriginCenter();


            if(currentIndex==0)
                carPart.setPosition(800, 90);
            if(currentIndex==1)
                carPart.setPosition(900, 490);
            if(currentIndex==2)
                carPart.setPosition(360, 120);
            if(currentIndex==3)
                carPart.setPosition(460, 550);
            if(currentIndex==4)
                carPart.setPosition(1030, 110);
            if(currentIndex==5)
                carPart.setPosition(40, 110);
            if(currentIndex==6)
                carPart.setPosition(70, 530);


            carPartList.add(carPart);
            carPart.setRectangleBoundary();



            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning false makes scene2d skip touchDragged and touchUp for this touch,
                    // so parts already placed cannot be moved.
                    if (!carPart.dragable) {
                        return false;
                    }

                    click.play(VOLUME);

                    // The grab point in the part's local coordinates; dragging keeps this point
                    // under the finger.
                    carPart.offsetY = y;
                    carPart.offsetX = x;

                    // The touch position in stage coordinates; minus the offsets it gives the
                    // part's position when the drag began, which touchUp uses to send the part
                    // back.
                    carPart.originalX =  event.getStageX();
                    carPart.originalY =  event.getStageY();

                    // Keeps the part on screen and at least 110 units up, above the banner strip.
                    if(carPart.getX()<0)
                        carPart.setX(0);
                    if(carPart.getX()+carPart.getWidth()>w)
                        carPart.setX(w-carPart.getWidth());
                    if(carPart.getY()<110)
                        carPart.setY(110);
                    if(carPart.getY()+carPart.getHeight()>h)
                        carPart.setY(h-carPart.getHeight());


                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable)
                        return;

                    // x and y are local to the part, so the difference to the grab point is how
                    // far it must move. Example: grabbed at (20,30) with the finger now at local
                    // (35,30), the part moves 15 right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if(carPart.getX()<0)
                        carPart.setX(0);
                    if(carPart.getX()+carPart.getWidth()>w)
                        carPart.setX(w-carPart.getWidth());
                    if(carPart.getY()<110)
                        carPart.setY(110);
                    if(carPart.getY()+carPart.getHeight()>h)
                        carPart.setY(h-carPart.getHeight());


                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    // Reset on every release so a stale value from an earlier drop cannot trigger
                    // the send-back.
                    overForce = false;

                    for(CarForce shadow: shadowList) {

                        // Checks targets in list order; overlapping a wrong target only sets
                        // overForce and the loop goes on, so a matching target later in the list
                        // still wins.
                        if (carPart.overlaps(shadow,false)) {

                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if (carPart.getPartIndex() == shadow.getForceIndex()) {

                                // target position: part centred on its shadow
                                float actorW = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float actorH = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();

                                // Locks the part so its touchDown rejects any further touches.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(actorW, actorH, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // Re-stacks all seven pairs on each correct drop. With the 19
                                // actors show() adds, every value exceeds the child count, so each
                                // call moves that actor to the front. The final order is therefore
                                // the call order: target 0, part 0, target 1, and so on, with part
                                // 6 on top.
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

                                shadowList.get(6).setZIndex(130);
                                carPartList.get(6).setZIndex(135);

                                // Equality means all seven parts are placed; each part can be
                                // added only once because it is locked on placement.
                                if (flaglist.size() == carNameList.length) {


                                    for (CarActor part : carPartList) {

                                        part.addAction(Actions.alpha(0.0f));

                                    }
                                    for (CarForce dragItem : shadowList) {

                                        dragItem.addAction(Actions.alpha(0.0f));

                                    }

                                    car.setTexture(carDoneRegion);

                                    // Makes the car opaque at once, then grows it 5% and shrinks
                                    // it back, over half a second each.
                                    car.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    // Played without a volume argument, so it uses full volume
                                    // rather than VOLUME.
                                    ovazii.play();

                                }
                                // Leaves the listener so the send-back and rescale steps below do
                                // not undo the snap.
                                return;
                            }
                        }
                    }

                    // dropped on a wrong shadow: move back to where the drag started

                    if (overForce) {
                        // Only a part dropped on a wrong target is sent back, gliding over half a
                        // second to its position when the drag began; a part dropped on empty
                        // space stays where it was released.
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Restores the resting scale, two thirds of texture size.
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // Clamps the resting position again, with the same bounds as during the drag.
                    if(carPart.getX()<0)
                        carPart.setX(0);
                    if(carPart.getX()+carPart.getWidth()>w)
                        carPart.setX(w-carPart.getWidth());
                    if(carPart.getY()<110)
                        carPart.setY(110);
                    if(carPart.getY()+carPart.getHeight()>h)
                        carPart.setY(h-carPart.getHeight());

                }
            });

            mainStage.addActor(carPart);


        }



        // FLYING BALLONS

        baloonlist = new Array();



       // Communication banner ===============================================================================

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        // Show banner ads

        carr.adsController.showAds(true);

        // Back button =======================================

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // Back and next sit side by side at the top right, 80 units apart.
        back.setPosition(1110, 630);

        back.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the victory sounds so they do not carry over into the menu screen.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
        });
        mainStage.addActor(back);


        // Next Button ==========================================================================================
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);

        next.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches to the next screen only when the button reports itself as checked.
                if(next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Ambulance(carr));
                }
            }
        });
        mainStage.addActor(next);




        camera = new OrthographicCamera();
        // Matches the viewport's world size, with y pointing up.
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);

        spawnTimer = 0.0f;
        spawnInterval = 0.7f;





    }

    @Override
    public void update(float delta) {

        camera.update();

        // Does the same as the back button but shows no interstitial ad.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK )) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // BALLOONS

        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // Balloons appear only after completion, and spawning stops once 41 have been created.
        if(flaglist.size()==carNameList.length && baloonlist.size<41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the leftover time, so spawns stay evenly spaced. Example: a
                // timer of 0.75 becomes 0.05.
                spawnTimer -= spawnInterval;

                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        balloon.remove(); // Removing balloon
                        drop.play(VOLUME);

                        return true;
                    }
                });
                baloonlist.add(balloon);

                mainStage.addActor(balloon);
            }

            // Iterates over a copied array so removing actors inside the loop is allowed; every
            // actor past the right or top edge is removed, not only balloons.
            for(Actor actor: mainStage.getActors().toArray(Actor.class)) {

                if (actor.getX() > w || actor.getY() > h)
                    actor.remove();
            }
        }
    }

        /**
         * Destroys the screen's actors, empties the lists, unloads the part atlas and disposes the
         * stage.
         */
        @Override
    public void dispose() {

        background.destroy();

            back.remove();

            for(CarActor part:carPartList) {
                part.destroy();
            }
            carPartList.clear();

            for(CarForce shadow:shadowList) {
                shadow.destroy();
            }
            shadowList.clear();

            for(CarActor flag: flaglist) {
                flag.destroy();
            }
            flaglist.clear();
            // Unloads the atlas, so the next show() loads it again through finishLoading.
            carr.getAssetManager().unload("8slide/sportcar.atlas");

        baloonlist.clear();
        mainStage.dispose();


    }
}
