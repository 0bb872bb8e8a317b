/*
 * Runs a drag-and-drop puzzle screen with a translucent boat outline, eight invisible target slots
 * and eight pieces scattered around them. show() loads the assets, builds the stage and attaches
 * touch listeners to each piece. Each listener keeps the dragged piece on screen, and on release
 * it locks the piece only if getPartIndex() matches the overlapped slot's getForceIndex(). Once
 * flaglist holds as many pieces as carNameList has names, the outline turns into the finished
 * boat, the pieces and slots fade out, and update() starts spawning tappable balloons. The back
 * button, next button and hardware back key stop the voice sounds before switching screens, and
 * dispose() destroys the actors and unloads the boat assets.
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

public class Boat extends BaseScreen {

    /**
     * Shared by every piece's release handler and reset at the start of each release; it becomes
     * true when the released piece overlaps any slot, whether or not that slot matches.
     */
    boolean overForce;
    /**
     * Seconds since the last balloon; update() subtracts the 0.7 s interval instead of zeroing it,
     * so with dt 0.016 the 44th frame reaches 0.704, spawns a balloon and keeps 0.004.
     */
    private float spawnTimer;
    private float spawnInterval;
    private Sound click;
    private Sound ovazii,whoosh,boatvoice,drop;

    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;

    private GeneralActor background;
    private TextureRegion backgroundRegion,name,name2,carRegion,completedCarRegion;
    
    /**
     * Spawned balloons; popping one removes it from the stage but not from this list, so the cap
     * of 41 in update() counts every balloon spawned.
     */
    private Array baloonlist;
    private GeneralActor comm;
    private ImageButton back;
    private ImageButton next;
    private Texture backb,backb4;
    private TextureAtlas atlas;
    /**
     * Volume for the click, whoosh, pop and boat voice sounds; ovazii plays at default volume.
     */
    float VOLUME = 0.7f;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * Used as the loop counter in show() and left at 8 afterwards; listeners capture their own
     * carPart instead of this index.
     */
    int currentIndex;
    private GeneralActor car;

    private String[] carNameList;

    /**
     * Filled in index order, like shadowList, so carPartList.get(i) and shadowList.get(i) form a
     * piece and its matching slot.
     */
    private ArrayList<CarActor> carPartList;

    /**
     * Pieces already locked in place; its size reaching carNameList.length is the completion test
     * used by touchUp and update().
     */
    private ArrayList<CarActor> flaglist;

    public Boat(CarPuzzleBaby carr){
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("background/backgr7.jpg", Texture.class);

        carr.getAssetManager().load("sounds/boatvoice.ogg",Sound.class);

        carr.getAssetManager().load("11slide/boat.atlas", TextureAtlas.class);


        // Blocks until the three queued assets are loaded, so the get() calls below can return
        // them.
        carr.getAssetManager().finishLoading();

       mainStage = new Stage( new FitViewport(h*viewWidth/viewHeight,h));
       Gdx.input.setInputProcessor(mainStage);
       // Catches the Android back key so update() can handle it with isKeyJustPressed instead of
       // the system closing the app.
       Gdx.input.setCatchKey(Input.Keys.BACK, true);


        // sounds

        ovazii =carr.getAssetManager().get("sounds/ovazii.ogg");
        // These sounds and the menu textures are fetched without being queued here, so the asset
        // manager must already hold them or get() fails.
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        boatvoice = carr.getAssetManager().get("sounds/boatvoice.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion( (Texture) carr.getAssetManager().get("background/backgr7.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The 1280x640 background sits at y 80, leaving the bottom 80 pixels for the comm banner
        // placed at (0, 0).
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas)carr.getAssetManager().get("11slide/boat.atlas");
        car = new GeneralActor();



       carRegion = atlas.findRegion("boat0");
       completedCarRegion = atlas.findRegion("boat1");


        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        completedCarRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);

        car.setSize(car.getWidth(),car.getHeight());
        // Centred horizontally on w and drawn at 80% opacity until completion sets alpha to 1.
        car.setPosition(w / 2f - car.getWidth() / 2,90);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);


        // Same names and order as carNameList, so slot i and piece i use the same atlas region.
        String[] texturenames2 = {"bo1","bo2","bo3","bo4","bo5","bo6","bo7","bo8"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 8; i++){
            shadow = new CarForce(texturenames2[i]);
             name = atlas.findRegion(texturenames2[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            shadow.setTexture(name);
            shadow.setOriginCenter();

            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots stay on the stage fully transparent, so they can still be tested with
            // overlaps() while the player only sees the boat outline.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);


            // Each slot has a fixed position by index, and together they lay the pieces out over
            // the outline.
            if (i == 0) {
                shadow.setPosition(319f,87f);
            }
            if (i == 1) {
                shadow.setPosition(502f,87f);
            }
            if (i == 2) {
                shadow.setPosition(660f,87f);
            }


            if (i == 3) {
                shadow.setPosition(308f,233f);
            }
            if (i == 4) {
                shadow.setPosition(659f,247f);
            }

            if (i == 5) {
                shadow.setPosition(358f,402f);
            }
            if (i == 6) {
                shadow.setPosition(609f,404f);
            }

            if (i == 7) {
                shadow.setPosition(438f,533f);
            }

        }


        carNameList = new String[] {"bo1","bo2","bo3","bo4","bo5","bo6","bo7","bo8"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

            // Declared final so the anonymous listener below can refer to this piece.
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            carPart.setTexture(name2);
            // Pieces wait at two-thirds of their region size, so a 150-pixel-wide region becomes
            // 100 pixels. setOriginCenter follows the resize so later scaling pivots on the new
            // centre.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();
            if (currentIndex == 0)
                carPart.setPosition(60, 280);
            if (currentIndex == 1)
                carPart.setPosition(800, 400);
            if (currentIndex == 2)
                carPart.setPosition(60, 420);
            if (currentIndex == 3)
                carPart.setPosition(100, 110);
            if (currentIndex == 4)
                carPart.setPosition(1020, 130);
            if (currentIndex == 5)
                carPart.setPosition(1000, 320);
            if (currentIndex == 6)
                carPart.setPosition(970, 530);
             if (currentIndex == 7)
               carPart.setPosition(320, 620);



            carPartList.add(carPart);

            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning false for a locked piece means this listener gets no drag or
                    // touchUp for that touch.
                    if (!carPart.dragable)
                        return false;

                    click.play(VOLUME);
                    // The offsets are the grab point inside the piece, and the original values are
                    // the same point in stage coordinates; touchUp subtracts one from the other to
                    // find where the piece started.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // The piece is kept between x 0 and w minus its width, and between y 90 and h
                    // minus its height, which keeps it above the 80-pixel banner.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }

                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable)
                        return;

                    // Moving by the difference between the current local touch point and the grab
                    // offset keeps the grabbed point under the finger. A grab at (20, 30) that is
                    // now at (35, 25) moves the piece by (15, -5).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

                    // The piece grows to 1.6x while dragged and is raised above the other actors.
                    carPart.addAction(Actions.scaleTo(1.6f,1.6f));

                    carPart.toFront();

                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }

                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }

                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force,false)) {
                            overForce = true;

                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            // Only a slot with the same index accepts the piece; any other
                            // overlapped slot just leaves overForce set.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Lines up the piece's origin with the slot's origin. A slot at
                                // (319, 87) with origin (60, 40) and a piece origin of (50, 30)
                                // gives a target of (329, 97).
                                float newX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float newY = force.getOriginY() - carPart.getOriginY() + force.getY();

                                // Turns the piece off so touchDown rejects it from now on, which
                                // also means it can be added to flaglist only once.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(newX, newY, 0.3f));
                                force.addPart(carPart);


                                flaglist.add(carPart);

                                // update z index
                                shadowList.get(0).setZIndex(500);
                                // Reapplied after every successful drop, giving each piece a value
                                // just above the one given to its own slot.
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

                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor ani: carPartList)
                                    ani.addAction(Actions.alpha(0));

                                    for (CarForce sh: shadowList )
                                        sh.addAction(Actions.alpha(0));

                                    // Switches the outline to the completed image, then shows it
                                    // fully opaque with a 0.5 s pulse up to 1.05x and back.
                                    car.setTexture(completedCarRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1.0f, 1.0f, 0.5f)));

                                   boatvoice.play(VOLUME);
                                   ovazii.play();
                                }

                                // Leaves early so the snap-back and clamping below cannot
                                // interrupt the 0.3 s move into the slot.
                                return;
                            }
                        }
                    }

                    // A piece dropped on a wrong slot slides back over 0.5 s to where it was
                    // grabbed; stage x 130 grabbed at offset 30 returns it to x 100. A piece
                    // dropped on no slot stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1.0f,1.0f));


                    // The clamp acts on the current position, while any queued move continues from
                    // there.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if (carPart.getX() + carPart.getWidth() > w) {
                        carPart.setX(w - carPart.getWidth());
                    }

                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if (carPart.getY() + carPart.getHeight() > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }

            });

            mainStage.addActor(carPart);

        }




        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);


        // Passes true to showAds on the carr object.
        carr.adsController.showAds(true);



        backb =(Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        // Back and next sit side by side at the top right, at x 1110 and 1190.
        back.setPosition(1110,630);
        back.addListener(new InputListener(){

            @Override
            public void touchUp(InputEvent event,float x, float y, int pointer, int button){
                // Stops both voice sounds so they don't keep playing over the menu.
                boatvoice.stop();

                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }





            @Override
            public boolean touchDown(InputEvent event,float x, float y, int pointer, int button){

                click.play(VOLUME);
                return true;
            }




        });

        mainStage.addActor(back);



        backb4 =(Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){

            @Override
            public void touchUp(InputEvent event,float x, float y, int pointer, int button){

                // Switches to the next screen only when the button reports itself checked.
                if (next.isChecked())
                {
                    ovazii.stop();
                    boatvoice.stop();

                    ovazii.stop();

                   carr.setScreen(new Buldozer(carr));

                }

            }





            @Override
            public boolean touchDown(InputEvent event,float x, float y, int pointer, int button){

                click.play(VOLUME);
                return true;
            }




        });

        mainStage.addActor(next);



        camera = new OrthographicCamera();
        // Uses the same width and height as the stage viewport, and update() refreshes it every
        // frame.
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float dt) {



        camera.update();

        // Receives the back key that setCatchKey kept from the system, and leaves for the menu the
        // same way the back button does.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            boatvoice.stop();

            ovazii.stop();

            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += dt;

        if (flaglist.size() == carNameList.length) {

            // Spawning and the off-screen sweep below both stop once 41 balloons have been
            // spawned.
            if (baloonlist.size < 41) {

                if (spawnTimer > spawnInterval) {

                    spawnTimer -= spawnInterval;
                    final BaloonFly b = new BaloonFly(carr);

                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // A tap removes the balloon from the stage and plays the pop sound.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }
                // Walks a copy of the stage's actors so remove() can run inside the loop; any
                // actor whose x passes w or y passes h is removed, not only balloons.
                for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                    if (actor.getX() > w || actor.getY() > h)
                        actor.remove();
                }
            }
        }

    }

    @Override
    public  void dispose(){
        // Destroys the actors this screen created and then disposes of the stage.
        background.destroy();
        back.remove();

        for(CarActor carPart: carPartList) {
            carPart.destroy();
        }
        carPartList.clear();

        for (CarForce force : shadowList) {
            force.destroy();
        }
        shadowList.clear();

        for (CarActor car : flaglist) {
            car.destroy();
        }
        flaglist.clear();

        // Unloads the boat atlas and boat voice that show() queued.
        carr.getAssetManager().unload("11slide/boat.atlas");
        baloonlist.clear();
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/boatvoice.ogg");

    }
}
