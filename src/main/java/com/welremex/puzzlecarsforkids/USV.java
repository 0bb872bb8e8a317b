/*
 * Runs one drag-and-drop puzzle round in which seven loose pieces must be dropped onto seven
 * invisible target slots over a dimmed picture in the middle of a background. show() loads the
 * atlas and sounds, builds every actor and attaches the drag listeners, and update(delta) handles
 * the back key and the reward phase. The list of placed pieces, flaglist, is the state they share:
 * once its size equals the number of piece names, the finished picture is revealed in show()'s
 * listener and update() starts spawning balloons that pop when tapped. dispose() destroys the
 * actors, clears the lists and unloads the atlas.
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

public class USV extends BaseScreen{
    /**
     * The game object, used for assets, the ad controller and switching screens.
     */
    private final CarPuzzleBaby carr;

    private Sound drop, click, ovazii, whoosh, carvoice;
    private TextureAtlas atlas;
    private OrthographicCamera camera;
    private GeneralActor background,comm;
    private GeneralActor car;
    /**
     * spawnTimer accumulates frame time in seconds and spawnInterval is the gap between balloons,
     * both reset at the end of show().
     */
    private float spawnTimer, spawnInterval;
    private TextureRegion backgroundRegion, carRegion, name, name2, carDoneRegion;
    /**
     * Only ever grows, because a popped balloon is removed from the stage but not from this array,
     * so its size counts every balloon spawned so far.
     */
    private Array<BaloonFly> baloonlist;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList, flaglist;
    /**
     * Shared by all piece listeners and reset at the start of each touchUp, so it only describes
     * the most recent drop.
     */
    boolean overForce;
    private CarForce shadow;
    private Texture backb4,backb;
    /**
     * A field rather than a local because it doubles as the loop counter when the pieces are
     * built.
     */
    int carIndex;
    private String[] carNameList;
    private ImageButton back, next;
    /**
     * Volume used for every sound played on this screen.
     */
    float VOLUME=0.7f;
    public USV (CarPuzzleBaby car) {
        super(car);
        this.carr = car;
        create();
    }
    @Override
    public void show () {
        // finishLoading blocks until the atlas is ready, so the findRegion calls below can run
        // straight away.
        carr.getAssetManager().load("28slide/usv.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The viewport height is h and its width keeps the viewWidth:viewHeight ratio, so stage
        // coordinates stay fixed whatever the screen size.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight,h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps Android from closing the app, which lets update() handle the key by
        // returning to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion =new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background starts at y = 80, above the 80-pixel strip that comm fills at the bottom,
        // which is also why the drag clamps use 80 as the floor.
        background.setSize(1280,640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("28slide/usv.atlas");
        car = new GeneralActor();
        carRegion = atlas.findRegion("usv0");
        carDoneRegion = atlas.findRegion("usv1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // Centers the picture on the stage, and alpha 0.8 on the next line keeps it faded until
        // the puzzle is solved.
        car.setPosition(w/2-car.getWidth()/2, h/2-car.getHeight()/2);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String carNames[] ={"us1","us2","us3","us4","us5","us6","us7"};
        shadowList = new ArrayList<>();
        // Each target slot uses the same region as its matching piece but starts fully
        // transparent, so it only serves as an invisible drop area.
        for (int ii=0; ii<7; ii++) {
            shadow = new CarForce(carNames[ii]);
            name = atlas.findRegion(carNames[ii]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            // The center origin matters for the drop snap, which lines up the origins of piece and
            // slot.
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed slot positions, where each slot's picture fits the outline of the car in the
            // middle.
            if (ii==0) shadow.setPosition(270, 243);
            if (ii==1) shadow.setPosition(776, 149);
            if (ii==2) shadow.setPosition(406, 233);
            if (ii==3) shadow.setPosition(660, 231);
            if (ii==4) shadow.setPosition(776, 307);
            if (ii==5) shadow.setPosition(406, 433);
            if (ii==6) shadow.setPosition(326, 152);

        }

        carNameList = carNames;
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();
        for (carIndex=0;carIndex<carNameList.length; carIndex++) {
            final CarActor carPart = new CarActor(carNameList[carIndex]);
            name2 = atlas.findRegion(carNameList[carIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            carPart.setTexture(name2);

            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting positions keep the pieces away from the middle picture, near the edges of
            // the stage.
            if (carIndex==0) carPart.setPosition(1060, 230);
            if (carIndex==1) carPart.setPosition(20, 220);
            if (carIndex==2) carPart.setPosition(770, 480);
            if (carIndex==3) carPart.setPosition(1080, 90);
            if (carIndex==4) carPart.setPosition(40, 530);
            if (carIndex==5) carPart.setPosition(40, 100);
            if (carIndex==6) carPart.setPosition(560, 90);
            carPartList.add(carPart);
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means the stage sends no drag or touchUp
                    // events to this listener for it.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // x and y are local to the piece, so offsetX/offsetY hold where inside it the
                    // finger landed.
                    carPart.offsetY = y;
                    carPart.offsetX = x;

                    // The stage point minus the local offset gives the piece's position at
                    // touchDown, which touchUp uses to send it back.
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the piece within the stage width and between y = 80 and the top; for
                    // example, a 100-wide piece at x = 1200 on a 1280-wide stage is moved to 1180.
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<80) carPart.setY(80);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged (InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the local touch point minus the grab offset keeps the same spot of
                    // the piece under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));

                    carPart.toFront();
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<80) carPart.setY(80);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());


                }

                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    // Every slot is checked, so a piece lying over a wrong slot and the right one
                    // still snaps to the right one.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1f, 1f));
                            // The piece only locks in when its index matches the slot's index.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Aligns the two origins, which are centers here; with a slot at
                                // (270, 243) whose originX is 50 and a piece whose originX is 40,
                                // x = 50 - 40 + 270 = 280.
                                x = force.getOriginX() - carPart.getOriginX() + force.getX();
                                y = force.getOriginY() - carPart.getOriginY() + force.getY();

                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(x, y, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // setZIndex clamps an index beyond the child count to the last
                                // place, so pair 0 ends up on top and the later calls insert the
                                // other pairs at their given positions; the order of these calls
                                // therefore decides the final layering.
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

                                // All pieces placed: pieces and slots fade out, the picture
                                // switches to its finished region at full alpha, pulses to 1.05
                                // and back over one second, and both sounds play.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList) {
                                        part.addAction(Actions.alpha(0f));
                                    }
                                    for (CarForce forc : shadowList) {
                                        forc.addAction(Actions.alpha(0f));
                                    }
                                    car.setTexture(carDoneRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning here skips the send-back and clamping below, which
                                // would otherwise fight the moveTo snap.
                                return;
                            }
                        }
                    }
                    // A piece dropped only over wrong slots slides back to where it was picked up;
                    // a piece dropped on empty space stays where it is, clamped to the bounds.
                    if (overForce) {
                        // For example, a touchDown at stage (1100, 260) with local offset (40, 30)
                        // sends the piece back to (1060, 230).
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<80) carPart.setY(80);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }
        baloonlist = new Array<>();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        // Lets the ad controller show ads while this screen is active.
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        back = new ImageButton((new TextureRegionDrawable( new TextureRegion(backb))));
        back.setSize(80,80);
        back.setPosition( 1110,630);

        // touchDown returns true so that this listener receives touchUp, where the sounds are
        // stopped and the menu screen is set.
        back.addListener(new InputListener()
        {
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            public boolean  touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(back);

        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        next = new ImageButton((new TextureRegionDrawable( new TextureRegion(backb4))));
        next.setSize(80,80);
        next.setPosition( 1190,630);

        next.addListener(new InputListener()
        {
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Switching to the next puzzle happens only when the button reports itself checked
                // at touch release.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new YellowTruck(carr));
                }
            }
            public boolean  touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // Matches the stage's viewport size, so the camera covers the same h-high area in stage
        // units.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        // Zero at start, so the first balloon appears one interval after the puzzle is solved.
        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update (float delta) {
        // Stops both voice sounds before returning, so they do not keep playing over the menu.
        camera.update();

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // At most 41 balloons are ever spawned, because popping one does not shrink baloonlist.
        if (flaglist.size() == carNameList.length && baloonlist.size<41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the overshoot; with an interval of 0.7 and frames of 0.016 s,
                // the timer reaches 0.704 on the 44th frame, a balloon spawns and 0.004 carries
                // over.
                spawnTimer -= spawnInterval;
                // A tap pops the balloon by taking it off the stage and playing the balloon sound.
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Iterates over a copy of the stage's actors, so removing actors inside the loop is
            // allowed; any actor past the right or top edge is removed, which clears balloons that
            // have flown off.
            for (Actor i : mainStage.getActors().toArray(Actor.class)) {
                if (i.getX() > w || i.getY() > h) {
                    i.remove();
                }
            }
        }
    }

    @Override
    public void dispose () {
        // Destroys the actors first, then unloads the atlas their regions came from, and finally
        // disposes the stage.
        background.destroy();
        back.remove();
        for (CarActor actor : carPartList) {
            actor.destroy();
        }
        carPartList.clear();
        for (CarForce force : shadowList) {
            force.destroy();
        }
        shadowList.clear();
        for (CarActor actor : flaglist) {
            actor.destroy();
        }
        flaglist.clear();
        // Unloads only the atlas that show() loaded; the sounds and menu textures stay in the
        // shared asset manager.
        carr.getAssetManager().unload("28slide/usv.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }

}
