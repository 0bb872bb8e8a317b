/*
 * A drag-and-drop car puzzle screen: seven parts start scattered around the screen, and each snaps
 * onto the invisible target of the same index over a dimmed car picture. show loads the atlas
 * synchronously, builds every actor and wires the touch listeners. Those listeners share
 * overForce, flaglist and both actor lists. When flaglist holds all seven parts, the parts and
 * targets fade out, the car switches to its solved region, and update starts spawning tappable
 * balloons until 41 exist. dispose unloads the atlas that show loaded.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class CoffeCar extends BaseScreen {
    /**
     * Used only as the loop counter while the parts are built; the listeners capture their own
     * final carPart, so they never read it.
     */
    int currentIndex;
    /**
     * Volume passed to every play call on this screen.
     */
    float VOLUME =0.7f;

    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;
    private GeneralActor background;
    private GeneralActor car;
    private TextureAtlas atlas;

    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private TextureRegion carSolvedRegion;
    private TextureRegion shadowRegion;
    private TextureRegion partRegion;

    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;
    private CarForce shadow;
    private Texture backb;
    private Texture backb4;
    private ImageButton back;
    private ImageButton next;
    private Sound click;
    private Sound ovazii;
    private Sound whoosh;
    private Sound carvoice;
    private Sound drop;
    private String[] carNameList;

    /**
     * Every spawned balloon is added here and never taken out, even after it is tapped or leaves
     * the screen, so its size counts total spawns and caps them at 41.
     */
    private Array baloonlist;
    /**
     * Set in a part's touchUp when the dropped part overlaps any target, matching or not.
     */
    boolean overForce;
    private float spawnTimer;
    private float spawnInterval;
    private GeneralActor comm;

    public CoffeCar(CarPuzzleBaby gam) {
        super(gam);
        carr = gam;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the queued atlas is ready, so the get of the atlas further
        // down succeeds. The sounds and other textures are fetched with get only, so they must
        // already be loaded in the asset manager before this screen is shown.
        carr.getAssetManager().load("58slide/coffecar.atlas",TextureAtlas.class);

        carr.getAssetManager().finishLoading();
        // The viewport is h tall, and its width keeps the viewWidth to viewHeight ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));

        // The stage must be the input processor for any actor listener to fire; catching BACK lets
        // update handle the key instead of the system.
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        background.setTexture(backgroundRegion);
        // The background fills the area above the 80-pixel strip that comm covers at the bottom.
        background.setSize(1280,640);
        background.setPosition(0,80);

        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("58slide/coffecar.atlas");
        car = new GeneralActor();

        carRegion = atlas.findRegion("coffecar0");

        carSolvedRegion = atlas.findRegion("coffecar1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // Centres the unsolved car; it stays at 0.8 alpha until the puzzle is solved.
        car.setPosition(w/2f-car.getWidth()/2f,h/2f-car.getHeight()/2f);
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        // Targets are added at alpha 0, so they are never seen and serve only as overlap areas for
        // dropped parts.
        String[] shadowNames = new String[]{"coffe1","coffe2","coffe3","coffe4","coffe5","coffe6","coffe7"};

        shadowList = new ArrayList<CarForce>();


        for(int i = 0; i < 7; i++) {
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            shadow.addAction(alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Target i is placed where piece i belongs in the car picture; moving one breaks the
            // alignment with the artwork.
            if (i == 0) {
                shadow.setPosition(338, 171);
            }
            if (i == 1) {
                shadow.setPosition(392, 333);
            }
            if (i == 2) {
                shadow.setPosition(511, 221);
            }
            if (i == 3) {
                shadow.setPosition(584, 403);
            }
            if (i == 4) {
                shadow.setPosition(584, 333);
            }
            if (i == 5) {
                shadow.setPosition(705,176);
            }
            if (i == 6) {
                shadow.setPosition(794,404);
            }
        }



        // Same names as the targets, so part i and target i share a region; the array length, 7,
        // is also the count that marks the puzzle solved.
        carNameList = new String[]{"coffe1","coffe2","coffe3","coffe4","coffe5","coffe6","coffe7"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (currentIndex = 0; currentIndex <  carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            partRegion =  atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting positions scatter the parts around the edges, clear of the centred car.
            if(currentIndex==0) carPart.setPosition(1028,294);
            if(currentIndex==1) carPart.setPosition(56,564);
            if(currentIndex==2) carPart.setPosition(511,108);
            if(currentIndex==3) carPart.setPosition(1004,127);
            if(currentIndex==4) carPart.setPosition(458,611);
            if(currentIndex==5) carPart.setPosition(70,74);
            if(currentIndex==6) carPart.setPosition(80,301);


            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int point, int button) {

                    // Returning false on a locked part means the stage sends no touchDragged or
                    // touchUp for this touch to this listener, so a placed part ignores further
                    // input.
                    if (!carPart.dragable)
                        return false;
                    click.play(VOLUME);
                    // offsetX and offsetY keep the grab point under the finger. Example: grabbed
                    // at local (20,30), a later drag at local (25,30) moves the part 5 right.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    // Stage coordinates at touch start; minus the offsets they give the part's
                    // start corner. Example: touch at stage (400,300), local (20,30), returns the
                    // part to (380,270).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // check if item is outside the stage or not
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int point) {


                    if (!carPart.dragable)
                        return;
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged while dragged and brought in front of the other actors;
                    // touchUp scales it back to 1.
                    carPart.addAction( scaleTo(1.1f,1.1f));
                    carPart.toFront();
                    // check if item is outside the stage or not
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                public void touchUp(InputEvent event, float x, float y, int point, int button) {
                    // Reset on each release so an earlier drop cannot leave a stale value.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction( scaleTo(1f,1f));
                            // Only the shadow whose force index equals this part's part index
                            // accepts it. A wrong shadow only sets overForce, which sends the part
                            // back below.
                            if (carPart.getPartIndex() == force.getForceIndex()) {

                                // Both actors have centred origins, so this puts the part's centre
                                // on the target's centre. Example: target at (338,171) with origin
                                // (50,40), part origin (45,40) gives (343,171).
                                float offX, offY;
                                offX = force.getOriginX() - carPart.getOriginX();
                                offY = force.getOriginY() - carPart.getOriginY();
                                offX = offX + force.getX();
                                offY = offY + force.getY();

                                carPart.dragable=false; // nemishe dige jabejash kard
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(offX, offY, 0.3f ));

                                force.addPart(carPart);
                                // A part is added here once only, because after locking, its
                                // touchDown returns false and touchUp never runs again for it.
                                flaglist.add(carPart);
                                // restore the drawing order of shadows and parts
                                shadowList.get(0).setZIndex(500);
                                // In scene2d, a z-index at or above the parent's child count moves
                                // the actor to the end. With fewer children than these values,
                                // each call moves its actor to the top, so the call order leaves
                                // each part just above its own target.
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
                                // Completion runs in the touchUp that places the seventh part:
                                // parts and targets vanish, and the car shows the solved region at
                                // full alpha with a short pulse.
                                if (flaglist.size() ==  carNameList.length) {

                                    for (CarActor actor : carPartList) {
                                        actor.addAction( alpha(0));
                                    }
                                    for (CarForce s : shadowList) {
                                        s.addAction( alpha(0));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(sequence(alpha(1),scaleTo(1.05f,1.05f,0.5f),scaleTo(1f,1f,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }
                                // Returning skips the send-back and the clamping below, which
                                // would fight the snap animation.
                                return;
                            }
                        }
                    }
                    // A part dropped on a wrong target glides back to where the drag began; a part
                    // that touches no target stays where it was dropped.
                    if (overForce) {
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction( scaleTo(1f,1f));

                    // These clamps act on the current position, before any moveTo action has run.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);


        }
        baloonlist = new Array();

        comm=new  GeneralActor();

        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));

        // A full-width strip along the bottom 80 pixels, under the background area.
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction( alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb =  carr.getAssetManager().get("menu/back.png");

        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        back=new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));

        back.setSize(80f,80f);
        // The back and next buttons sit side by side in the top-right corner, 80 pixels apart.
        back.setPosition(1110,630);
        back.addListener(new InputListener() {


            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {


                // Both sounds are stopped before the screen changes so they do not keep playing
                // over the menu.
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

        backb4 =  carr.getAssetManager().get("menu/nextround.png");

        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        next=new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));

        next.setSize(80f,80f);
        next.setPosition(1190,630);
        next.addListener(new InputListener() {


            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if(next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Cran(carr));
                }
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(next);
        // The camera matches the stage's virtual size; update refreshes it every frame.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // Balloons spawn at most once per 0.7 seconds.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // The hardware back key does the same as the back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Balloons appear only once all seven parts are placed, and only while fewer than 41 have
        // been spawned.
        if (flaglist.size() != carNameList.length || baloonlist.size >= 41)
            return;
        spawnTimer += delta;
        if ( spawnTimer > spawnInterval) {
            // Subtracting the interval keeps the leftover time. Example: a timer of 0.75 with an
            // interval of 0.7 spawns a balloon and carries 0.05 into the next frame. The timer
            // counts only after the puzzle is solved, so the first balloon appears about one
            // interval after solving.
            spawnTimer -= spawnInterval;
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

        // toArray copies the actors, so removing items inside the loop is allowed. Any actor, not
        // only a balloon, whose x is past w or whose y is past h is removed.
        for (Actor item : mainStage.getActors().toArray(Actor.class)) {
            if (item.getX() > w || item.getY() > h)
                item.remove();
        }
    }
    @Override
    public void dispose() {
        // The back button is removed from the stage but not destroyed; the next button is left as
        // is.
        background.destroy();
        back.remove();
        for (CarActor item : carPartList) {
            item.destroy();
        }
        carPartList.clear();
        for (CarForce item : shadowList) {
            item.destroy();
        }
        shadowList.clear();
        for (CarActor item : flaglist) {
            item.destroy();
        }
        flaglist.clear();

        // Unloading pairs with the load in show, so the atlas is loaded again the next time this
        // screen is shown.
        carr.getAssetManager().unload("58slide/coffecar.atlas");
        baloonlist.clear();
        mainStage.dispose();
        // The sounds are stopped here but not unloaded, since this screen only fetched them with
        // get.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();
    }

}
