/*
 * Runs one taxi jigsaw screen: show loads the taxi atlas, puts a see-through unsolved car picture
 * over a background, lays out nine invisible target slots and nine draggable pieces, and wires the
 * buttons. It must run before update or dispose, because they use the lists, stage and sounds it
 * creates. Each piece's listener adds the piece to flaglist when it snaps into its matching slot.
 * When flaglist holds as many pieces as carNameList has names, the pieces and slots fade out, the
 * car switches to its solved region, and update starts spawning tappable BaloonFly actors. The
 * back button and the BACK key lead to CarBabyPuzzleMenu, and the next button leads to USV.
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

/**
 * The mainStage, w, h, viewWidth and viewHeight used throughout are not declared here, so they are
 * inherited from BaseScreen.
 */
public class Taxi extends BaseScreen {

    /**
     * Holds every spawned balloon; only its size is read, to cap spawning.
     */
    private Array baloonlist;
    /**
     * Volume for every Sound.play call except ovazii.play(), which uses the default volume.
     */
    float VOLUME = 0.7f;
    /**
     * Pieces already snapped into their matching slot. Its size is compared with
     * carNameList.length to detect that the puzzle is solved.
     */
    private ArrayList<CarActor> flaglist;
    private TextureAtlas atlas;
    private String[] carNameList;
    /**
     * Slots are stored in the same order as the pieces in carPartList, so index k in both lists
     * refers to the same part name; the z-order block in touchUp relies on this pairing.
     */
    private ArrayList<CarForce> carForceList;
    private ArrayList<CarActor> carPartList;
    private TextureRegion partRegion ;
    /**
     * Kept as a field, but each listener captures its own final local carPart, so no listener
     * depends on loopIndex after the loop ends.
     */
    int loopIndex;
    private GeneralActor background, car;
    private TextureRegion backgroundRegion, carRegion, shadowRegion;
    private OrthographicCamera camera;
    private CarForce carForce;
    private Texture backb, backb4;
    private ImageButton back, next;
    private GeneralActor comm;
    /**
     * Set in touchUp when the dropped piece overlaps any slot, whether or not that slot is the
     * matching one.
     */
    boolean overForce;
    private Sound whoosh, click, ovazii, carvoice, drop;
    private final CarPuzzleBaby carr;
    /**
     * Gathers delta time in update once the puzzle is solved; it is reset to zero in show.
     */
    private float spawnTimer;
    private float spawnInterval;
    private TextureRegion carSolvedRegion;

    public Taxi(final CarPuzzleBaby carr){
        super(carr);
        this.carr= carr;
        create();
    }
    public void show(){
        // finishLoading blocks until the taxi atlas is ready, so the get call for it below
        // succeeds. The sounds, background and menu textures are fetched with get without being
        // loaded here, so they must already be loaded in the asset manager.
        carr.getAssetManager().load("3slide/taxi.atlas", TextureAtlas.class);

        carr.getAssetManager().finishLoading();
        // The viewport is h units tall and scaled to the viewWidth/viewHeight aspect ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK passes the key to the game, where update reads it with isKeyJustPressed.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");

        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background fills 1280 by 640 above the 80-unit strip at the bottom, which comm
        // covers from y 0.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

           atlas = carr.getAssetManager().get("3slide/taxi.atlas");
            car = new GeneralActor();
        carRegion = atlas.findRegion("taxi0");
        carSolvedRegion = atlas.findRegion("taxi1");

            carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            car.setTexture(carRegion);
            car.setSize(car.getWidth(), car.getHeight());
            // Centres the car on the stage: if w were 1280 and the car 400 wide, x = 640 - 200 =
            // 440.
            car.setPosition(w / 2.0f - car.getWidth() / 2, h / 2.0f - car.getHeight() / 2 );
            // At 0.8 alpha the unsolved picture stays faintly see-through; the solve sequence sets
            // it back to 1.
            car.addAction(Actions.alpha(0.8f));
            mainStage.addActor(car);

        // These are the same names, in the same order, as carNameList, so slot k and piece k use
        // the same atlas region and share a size.
        final String[] carshadowNameList = {"part1", "part2", "part3", "part4", "part5", "part6", "part7", "part8", "part9"};
        carForceList = new ArrayList<CarForce>();

        for(int k = 0; k < carshadowNameList.length; k++){
           carForce = new CarForce(carshadowNameList[k]);
            shadowRegion = atlas.findRegion(carshadowNameList[k]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carForce.setTexture(shadowRegion);
            carForce.setOriginCenter();
            carForce.setRectangleBoundary();    // RECTANGLE FOR COLLISION
            carForce.setSize(carForce.getWidth(), carForce.getHeight());
            // Slots are drawn fully transparent, but they stay on the stage as drop targets for
            // overlaps.
            carForce.addAction(Actions.alpha(0));
            carForceList.add(carForce);
            mainStage.addActor(carForce);
            // Each slot gets a fixed stage position by its index, so reordering carshadowNameList
            // would move parts to the wrong places.
            if(k == 0){
                carForce.setPosition(820, 227);
            }
            if(k == 1){
                carForce.setPosition(201, 201);
            }
            if(k == 2){
                carForce.setPosition(362, 202);
            }
            if(k == 3){
                carForce.setPosition(362, 395);
            }
            if(k == 4){
                carForce.setPosition(536, 397);
            }
            if(k == 5){
                carForce.setPosition(503, 238);
            }
            if(k == 6){
                carForce.setPosition(644, 395);
            }
            if(k == 7){
                carForce.setPosition(663, 237);
            }
            if(k == 8){
                carForce.setPosition(828, 198);
            }
        }

        carNameList = new String[]{   // listed names of all sprites that loaded from atlas
                "part1", "part2", "part3", "part4", "part5", "part6", "part7", "part8", "part9"};

        //initializing FLAGS list
        flaglist = new ArrayList<com.welremex.puzzlecarsforkids.CarActor>();
        //initializing CAR PARTS list
        carPartList = new ArrayList<com.welremex.puzzlecarsforkids.CarActor>();

        // Builds the draggable pieces. Their start positions are fixed by index and spread around
        // the edges: x 40 on the left, x 1000 to 1050 on the right, y 100 along the bottom and y
        // 550 to 560 near the top.
        for (loopIndex = 0; loopIndex < carNameList.length; loopIndex++){
            final CarActor carPart = new CarActor(carNameList[loopIndex]);

            partRegion = atlas.findRegion(carNameList[loopIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            if(loopIndex == 0){
                carPart.setPosition(40, 100);
            }
            if(loopIndex == 1){
                carPart.setPosition(1050, 300);
            }
            if(loopIndex == 2){
                carPart.setPosition(730, 100);
            }
            if(loopIndex == 3){
                carPart.setPosition(860, 560);
            }
            if(loopIndex == 4){
                carPart.setPosition(615, 550);
            }
            if(loopIndex == 5){
                carPart.setPosition(1000, 100);
            }
            if(loopIndex == 6){
                carPart.setPosition(40, 300);
            }
            if(loopIndex == 7){
                carPart.setPosition(40, 510);
            }
            if(loopIndex == 8){
                carPart.setPosition(430, 100);
            }

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A placed piece has dragable false. Returning false declines the touch, so
                    // that piece gets no drag or touchUp events.
                    if( ! carPart.dragable) return false;
                    click.play(VOLUME);// sound
                    // The offsets keep the grab point in piece-local coordinates, so moveBy in
                    // touchDragged keeps that point under the finger. originalX and originalY
                    // record the stage point for a later return move.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps the piece inside the w by h stage and above the 80-unit bottom strip;
                    // the same clamp runs after every drag and after a drop.
                    if(carPart.getX() < 0)
                        carPart.setX(0);
                    if(carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());

                    if(carPart.getY() < 80) // BOTTOM
                        carPart.setY(80);
                    if(carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight()); //  TOP
                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if( ! carPart.dragable) return;
                    //change position
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));//enlarge while dragging
                    //set part on top

                    carPart.toFront();

                    if(carPart.getX() < 0)
                        carPart.setX(0);
                    if(carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());

                    if(carPart.getY() < 80) // BOTTOM
                        carPart.setY(80);
                    if(carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight()); //  TOP
                }

                public void  touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    // Cleared on every drop, so a wrong-slot return only follows an overlap found
                    // during this drop.
                    overForce = false;
                    for (CarForce shadow : carForceList) {
                        // Every slot is tested. A piece lying over several slots snaps only into
                        // the one whose force index equals its part index.
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            //Corrected position
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {

                                carPart.addAction(Actions.scaleTo(1.0f, 1.0f));//rescaling after put by user
                                carPart.toFront();
                                // Lines up the piece's origin with the slot's origin. Both origins
                                // are centred and the regions match, so with a slot at x 820 and
                                // equal origins of 60, changeX = 60 - 60 + 820 = 820.
                                float changeX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float changeY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Locks the piece for good: touchDown will refuse it from now on.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(changeX, changeY, 0.3f));//move parts to slots
                                //Adding to placed parts list
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // The stage holds far fewer actors than these values. setZIndex
                                // moves an actor given an index past the end to the front, so the
                                // order of these calls, not the numbers, sets the final stacking:
                                // slot 0 lowest and piece 8 on top.
                                carForceList.get(0).setZIndex(50);
                                carPartList.get(0).setZIndex(55);
                                carForceList.get(1).setZIndex(80);
                                carPartList.get(1).setZIndex(85);
                                carForceList.get(2).setZIndex(90);
                                carPartList.get(2).setZIndex(95);
                                carForceList.get(3).setZIndex(100);
                                carPartList.get(3).setZIndex(105);
                                carForceList.get(4).setZIndex(150);
                                carPartList.get(4).setZIndex(155);
                                carForceList.get(5).setZIndex(150);
                                carPartList.get(5).setZIndex(155);
                                carForceList.get(6).setZIndex(130);
                                carPartList.get(6).setZIndex(135);
                                carForceList.get(7).setZIndex(130);
                                carPartList.get(7).setZIndex(135);
                                carForceList.get(8).setZIndex(200);
                                carPartList.get(8).setZIndex(205);

                                //all parts placed: show the finished car
                                if (flaglist.size() == carNameList.length) {
                                      // Hides every piece and slot by alpha only; they stay on the
                                      // stage.
                                      for (CarActor carPart : carPartList) {
                                     carPart.addAction(Actions.alpha(0));
                                 }
                                    for (com.welremex.puzzlecarsforkids.CarForce carForce : carForceList) {
                                            carForce.addAction(Actions.alpha(0));
                                    }
                                    // Switches to the solved picture, shown at full alpha by the
                                    // next action.
                                    car.setTexture(carSolvedRegion);

                                      // Alpha jumps to 1, then the car grows to 1.05 over 0.5 s
                                      // and shrinks back over 0.5 s, a one-second pulse.
                                      car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();

                                }

                                // Returning here skips the return-to-start move and the final
                                // clamp, so the 0.3 s snap tween runs unchanged.
                                return;
                            }
                        }
                    }
                    // A piece dropped on a wrong slot goes back to where its touch began:
                    // originalX - offsetX is the piece's x at touchDown. For example, a touch at
                    // stage x 300 with a local offset of 20 returns it to 280. A piece dropped
                    // away from every slot stays where it was released.
                    if(overForce){
                        //Not corrected position
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));

                    }
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));//rescaling after put by user

                    if(carPart.getX() < 0)
                        carPart.setX(0);
                    if(carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());

                    if(carPart.getY() < 80) // BOTTOM
                        carPart.setY(80);
                    if(carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight()); //  TOP
                }
            });
            mainStage.addActor(carPart);
        }
        // Starts empty; update fills it once the puzzle is solved.
        baloonlist = new Array<>();

        comm = new GeneralActor();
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
        // Back at x 1110 and next at x 1190, each 80 by 80, sit side by side at the top-right
        // edge.
        back.setPosition(1110, 630);
        back.addListener(new InputListener(){

            // Stops the long sounds before leaving, so they do not keep playing on the menu
            // screen.
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new com.welremex.puzzlecarsforkids.CarBabyPuzzleMenu(carr));

            }

            // Returning true claims the touch, so this listener also receives touchUp.
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);

                return true;
            }


        });

        mainStage.addActor(back);
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener(){

            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Moves on only when the button reports checked, and stops the same two sounds
                // first, as back does.
                if(next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new com.welremex.puzzlecarsforkids.USV(carr));
                }
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // Matches the viewport size; update calls camera.update every frame.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        spawnInterval = 0.7f;// how often ballonfly appear
    }
    /**
     * delta is the elapsed time added to spawnTimer.
     */
    public void update(float delta){


            camera.update();

        // The BACK key does the same as the back button.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new com.welremex.puzzlecarsforkids.CarBabyPuzzleMenu(carr));

        }

        // The timer runs only after the puzzle is solved, so balloons appear one interval apart.
        // The balloon list is never shrunk; a tapped balloon is removed only from the stage. So at
        // most 41 balloons spawn per screen.
        if(flaglist.size() == carNameList.length  && baloonlist.size < 41){
            spawnTimer += delta;
            if(spawnTimer > spawnInterval){// after all parts are placed

                // Subtracting the interval keeps the leftover time. With 0.1 s frames the timer
                // reaches 0.8, a balloon spawns, 0.1 remains, and the next balloon comes 0.6 s
                // later.
                spawnTimer = spawnTimer - spawnInterval;
                final BaloonFly b =  new BaloonFly(carr);
                b.addListener(new InputListener(){

                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {

                        // A tapped balloon leaves the stage and plays the drop sound, but stays in
                        // baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);

                mainStage.addActor(b);
            }

            // toArray copies the actors, so removing one does not disturb the stage array during
            // the loop. This removes any actor past the right or top edge, not only balloons. The
            // sweep runs only while the spawn condition holds.
            for(Actor actor: mainStage.getActors().toArray(Actor.class)){
                if(actor.getX() > w || actor.getY() > h){
                    actor.remove();
                }
            }
        }
    }
    /**
     * Destroys the actors this screen built and empties its lists.
     */
    public void dispose() {
        background.destroy();
        back.remove();

        for (CarActor carPart : carPartList){
            carPart.destroy();
        }
        carPartList.clear();
        for(CarForce carForce: carForceList){
            carForce.destroy();
        }
        carForceList.clear();
        for (CarActor carPart : flaglist){
            carPart.destroy();
        }
        flaglist.clear();
        // Unloads only the atlas that show loaded; the sounds and menu textures stay in the asset
        // manager.
        carr.getAssetManager().unload("3slide/taxi.atlas");
        baloonlist.clear();
        // Disposing the stage happens last, after its actors have been destroyed.
        mainStage.dispose();
    }
}
