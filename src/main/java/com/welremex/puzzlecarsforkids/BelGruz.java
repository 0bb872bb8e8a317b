/*
 * A libGDX screen runs a drag-and-drop car puzzle: eight pieces cut from one atlas start around
 * the edges and must be dropped onto eight invisible targets laid over a faded outline of the car.
 * show() builds the whole stage and wires a drag listener to each piece. The touchUp handler snaps
 * a piece onto a matching target, locks it and records it in flaglist. update() watches flaglist,
 * and once all eight pieces are placed it spawns tappable balloons on a timer. The back key, the
 * back button and the next button all stop the two completion sounds before switching screens.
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

public class BelGruz extends BaseScreen {

    /**
     * Shared volume passed to every Sound.play call on this screen.
     */
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;

    private TextureAtlas atlas;

    private Sound click, whoosh, carvoice, ovazii, drop;
    private TextureRegion backgroundRegion, carRegion,carSolvedRegion, name, name2;
    private Texture backb, backb4;

    private OrthographicCamera camera;
    private GeneralActor background, comm, car;
    /**
     * Raw libGDX Array of spawned balloons; popping a balloon removes it from the stage but not
     * from this list, so its size counts every balloon ever spawned and caps spawning.
     */
    private Array baloonlist;
    private CarForce shadow;

    /**
     * Index-parallel with shadowList: entry i of both lists is built from the same atlas region
     * name, and the z-order block in touchUp addresses them pairwise by index.
     */
    private ArrayList<CarActor> carPartList;
    /**
     * Pieces snapped into their target; its size reaching carNameList.length marks the puzzle
     * solved for both touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarForce> shadowList;

    int currentIndex;
    private String[] carNameList;
    /**
     * Reset on each release and set when the released piece overlaps any target, matching or not.
     */
    boolean overForce;

    /**
     * spawnTimer accumulates frame time; a balloon spawns each time it passes spawnInterval (0.7
     * s, set in show()).
     */
    private float spawnTimer, spawnInterval;

    private ImageButton back, next;

    public BelGruz(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        // finishLoading blocks until the atlas is ready so the get() below succeeds; the sounds,
        // background and menu textures are only fetched with get(), so they must already be loaded
        // in the manager.
        carr.getAssetManager().load("54slide/belgruz.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // Viewport width h * viewWidth / viewHeight keeps the world height at h and scales width
        // to the same aspect ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps Android from handling the key itself; update() turns it into a
        // return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg",
                Sound.class);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg",
                Sound.class);
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg",
                Sound.class);
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg",
                Sound.class);
        drop = carr.getAssetManager().get("sounds/balloon.ogg",
                Sound.class);


        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Background fills 1280x640 starting at y=80, leaving the bottom 80 pixels for the menu
        // bar added later.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);
        // end of background


        // CAR START ////////////////////////////
         atlas = carr.getAssetManager().get("54slide/belgruz.atlas", TextureAtlas.class);

        car = new GeneralActor();
        carRegion = atlas.findRegion("belgruz0");
        carSolvedRegion = atlas.findRegion("belgruzq1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline car in the w×h world; pieces and targets are positioned in absolute
        // coordinates on top of it.
        car.setPosition(w / 2.0f - car.getWidth() / 2.0f, h / 2.0f - car.getHeight() / 2.0f);
        // The unsolved outline shows at 80% opacity; the completion sequence restores alpha to 1
        // when it swaps in the solved texture.
        car.addAction(Actions.alpha(0.8f));

        mainStage.addActor(car);
        // CAR END ///////////////////////////////////////

        String[] carName= {"belg1", "belg2", "belg3", "belg4", "belg5", "belg6", "belg7", "belg8"};

        // Each CarForce target uses the same region as its piece but is faded to alpha 0, so it
        // acts as an invisible drop zone sitting exactly where that piece belongs.
        shadowList = new ArrayList();

        for(int i = 0; i < carName.length; i++) {

            shadow = new CarForce(carName[i]);

            name = atlas.findRegion(carName[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),  shadow.getHeight());
            shadow.addAction(Actions.alpha(0));

            shadowList.add(shadow);

            mainStage.addActor(shadow);

            // Target i's fixed resting place; a correctly dropped piece i ends up at exactly this
            // position.
            if (i == 0) shadow.setPosition(332, 201);
            if (i == 1) shadow.setPosition(477, 205);
            if (i == 2) shadow.setPosition(332, 348);
            if (i == 3) shadow.setPosition(564, 153);
            if (i == 4) shadow.setPosition(813, 161);
            if (i == 5) shadow.setPosition(566, 291);
            if (i == 6) shadow.setPosition(361, 359);
            if (i == 7) shadow.setPosition(408, 159);

        }// for loop end



        carNameList = new String[]{"belg1", "belg2", "belg3", "belg4", "belg5", "belg6", "belg7", "belg8"};

        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();


        // currentIndex is a field used as the loop counter, so it holds 8 after the loop.
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex += 1) {

            // Declared final so the anonymous listener below can capture it.
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting positions spread around the screen edges, away from the targets.
            if (currentIndex == 0) carPart.setPosition(584, 78);
            if (currentIndex == 1) carPart.setPosition(636, 550);
            if (currentIndex == 2) carPart.setPosition(997, 111);
            if (currentIndex == 3) carPart.setPosition(848, 570);
            if (currentIndex == 4) carPart.setPosition(88, 512);
            if (currentIndex == 5) carPart.setPosition(84, 105);
            if (currentIndex == 6) carPart.setPosition(44, 308);
            if (currentIndex == 7) carPart.setPosition(1064, 324);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a locked piece means the stage does not route this
                    // touch's drag and release events to the listener.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);



                    // Grab point in the piece's local space; touchDragged moves by the change from
                    // it so that point stays under the finger. Example: grabbed at (30,20), next
                    // drag reports (35,18), piece moves by (5,-2).
                    carPart.offsetY = y;
                    carPart.offsetX = x;

                    // Stage position of the touch; touchUp subtracts the offsets to recover where
                    // the piece started. Example: piece at (584,78) touched at local (30,20) gives
                    // stage (614,98), back to (584,78).
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();


                    // Clamps keep the piece inside the world, and y >= 90 keeps it above the
                    // 80-pixel menu bar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }//touchDown

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;

                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // scaleTo without a duration enlarges the piece at once as a lifted effect;
                    // toFront draws it above every other actor while dragging.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();


                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;

                    // Targets are checked in list order; the first overlapping target whose index
                    // matches the piece snaps it, while an overlap with a wrong target only sets
                    // overForce.
                    for (CarForce force : shadowList){

                        if (carPart.overlaps(force, false)) {

                            overForce = true;

                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1f, 1f));

                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Aligns the piece's origin with the target's origin. Both come
                                // from the same region with centred origins, so this reduces to
                                // the target's own position, e.g. (332,201) for target 0.
                                float newOriginX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float newOriginY = force.getOriginY() - carPart.getOriginY() + force.getY();

                                // Locking the piece stops it from being dragged again, so it can
                                // enter flaglist only once.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);

                                carPart.addAction(Actions.moveTo(newOriginX, newOriginY, 0.3f));

                                force.addPart(carPart);

                                flaglist.add(carPart);

                                // fixed stacking order of shadows and parts
                                shadowList.get(0).setZIndex(500);
                                // Each of these values exceeds the 21 actors on the stage at this
                                // point, and scene2d moves an actor given an index past the end to
                                // the top. The calls therefore stack in call order: shadow 0 under
                                // part 0, up to part 7 on top, above the menu bar too.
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



                                // After the last piece, all pieces and targets fade out. The field
                                // car gets the solved texture, full alpha and a 1.05 pulse lasting
                                // one second in total, followed by both sounds.
                                if (flaglist.size() == carNameList.length) {
                                    // This loop variable shadows the field car only inside the
                                    // loop; the setTexture call after the loops refers to the
                                    // field again.
                                    for (CarActor car : carPartList) {

                                        car.addAction(Actions.alpha(0));
                                    }

                                    for (CarForce car : shadowList) {

                                        car.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(carSolvedRegion);

                                    car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));

                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }

                                // Returning skips the bounce-back and clamping below, leaving the
                                // 0.3 s moveTo in charge of the snapped piece.
                                return;

                            }
                        }

                    }

                    // Reaching here with overForce set means the piece overlapped only wrong
                    // targets, so it slides back to its drag start in 0.5 s; a drop on empty space
                    // leaves it where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, .5f));
                    }
                    carPart.addAction(Actions.scaleTo(1f, 1f));



                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());



                }//touch up

            });// listener end

            mainStage.addActor(carPart);
        }

        /////////////////////CAR END//////////////////////////////



        // BALOONS ///////////////////////////
        baloonlist = new Array();
        // Balloons end /////////////////////


        // menu  ///////////////////////////////////
        comm = new GeneralActor();
        // Bottom 80-pixel menu strip under the background.
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png", Texture.class);
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // Back and next sit side by side in the top-right corner, each 80x80.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Both completion sounds are stopped so they don't keep playing over the next
                // screen.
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

        backb4 = carr.getAssetManager().get("menu/nextround.png", Texture.class);
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches to the next puzzle only while the button reports checked; scene2d's own
                // Button click handling toggles that state.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Beetle(carr));
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

        });

        mainStage.addActor(next);



        // camera
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);


        spawnTimer = 0;
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {
        camera.update();

        // Same exit as the back button: stop the completion sounds and return to the menu.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Capping at spawnInterval + delta stops time piling up while the puzzle is unsolved. With
        // delta 0.016 the timer tops out at 0.716, falls to 0.016 after a spawn, and the next
        // balloon comes about 0.7 s later instead of one every frame.
        spawnTimer = Math.min(spawnTimer + delta, spawnInterval + delta);

        if (flaglist.size() == carNameList.length) {

            // At most 41 balloons are ever spawned, since popped balloons stay in baloonlist.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {

                    spawnTimer -= spawnInterval;

                    final BaloonFly b = new BaloonFly(carr);

                    b.addListener(new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            // A tapped balloon leaves the stage but still counts toward the cap.
                            b.remove();
                            drop.play(VOLUME);

                            return true;
                        }
                    });


                    baloonlist.add(b);
                    mainStage.addActor(b);
                }

                // Removes any stage actor past the right or top edge, not only balloons. It
                // iterates a copied array so removal doesn't disturb the stage's list, and only
                // runs while the spawn cap has not been reached.
                for (Actor frame : mainStage.getActors().toArray(Actor.class)) {
                    if (frame.getX() > w || (frame.getY() > h)) {
                        frame.remove();
                    }
                }
            }// if limited numbers

        }//if puzzle finished

    }

    @Override
    public void dispose() {


        // Teardown destroys the actors, unloads this screen's atlas, disposes the stage and stops
        // all sounds.
        background.destroy();



        back.remove();



        for (CarActor car : carPartList) {
            car.destroy();
        }
        carPartList.clear();

        for (CarForce car : shadowList) {
            car.destroy();
        }
        shadowList.clear();

        for (CarActor circ : flaglist) {
            circ.destroy();
        }
        flaglist.clear();

        // Only the atlas loaded in show() is unloaded; the shared sounds and menu textures stay in
        // the asset manager.
        carr.getAssetManager().unload("54slide/belgruz.atlas");



        baloonlist.clear();


        // Disposing the stage releases its batch; the actors were already removed or destroyed
        // above.
        mainStage.dispose();

        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();



    }
}
