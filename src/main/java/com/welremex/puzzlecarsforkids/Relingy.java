/*
 * A drag-and-drop car puzzle screen. show() loads the atlas and sounds and builds the stage: a
 * faded car base, seven invisible target slots, seven draggable parts, a bottom bar and back/next
 * buttons. Each part's touchUp tests the part against every slot; a part dropped on its matching
 * slot snaps there, locks and is added to flaglist. Once flaglist is as long as carNameList, the
 * parts and slots fade, the base switches to its solved image and sounds play. update() then
 * spawns tappable balloons until 41 have been added, and dispose() tears the actors, atlas and
 * stage down.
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

public class Relingy extends BaseScreen {
    private final CarPuzzleBaby carr;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private Sound click, ovazii, carvoice, drop, whoosh;
    /**
     * Loop counter for the part-building loop in show(); each listener captures its own final
     * carPart, not this field.
     */
    int currentIndex;
    /**
     * Set in touchUp when the dropped part overlaps any slot, matching or not; it decides whether
     * the part slides back.
     */
    boolean overForce;
    /**
     * Counts spawned balloons; a tapped balloon is removed from the stage but not from this list,
     * so its size is the number spawned so far.
     */
    private Array baloonlist;
    /**
     * spawnTimer collects frame time after the puzzle is solved; a balloon spawns each time it
     * passes spawnInterval.
     */
    private float spawnTimer, spawnInterval;
    private String[] carNameList;
    private ImageButton next, back;
    private GeneralActor comm, background, car;
    private OrthographicCamera camera;
    /**
     * carPartList holds all seven parts in build order; flaglist holds only the parts already
     * snapped into place, so its size is the solved count.
     */
    private ArrayList<CarActor> carPartList, flaglist;
    private TextureRegion  backgroundRegion, carPartRegion,carRegion, carSolvedRegion, shadowRegion;
    private TextureAtlas atlas;
    private Texture nextTexture, backTexture;
    /**
     * Shared playback volume for every sound on this screen.
     */
    float VOLUME=0.7f;


    public Relingy(CarPuzzleBaby cardrop) {
        super(cardrop);
        this.carr = cardrop;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the findRegion calls below can
        // succeed; AssetManager.get throws for any asset not loaded, so the sounds and textures
        // fetched here must already be loaded.
        carr.getAssetManager().load("45slide/relingy.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // World width follows the view aspect ratio at height h; for example a 16:9 ratio with h =
        // 720 gives 1280 units wide.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catches the Android back key so update() can return to the menu instead of the system
        // handling it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        background = new GeneralActor();
        backgroundRegion = new TextureRegion(((Texture) carr.getAssetManager().get("background/backgr1.jpg")));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Background fills the area above the 80-unit bottom bar that comm occupies.
        background.setPosition(0,80);
        mainStage.addActor(background);
        //////Car Base
        atlas = carr.getAssetManager().get("45slide/relingy.atlas");
        car = new GeneralActor();
        carRegion =atlas.findRegion("relingy0");
        carSolvedRegion =atlas.findRegion("relingy1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the base horizontally and puts its bottom at one fifth of the height.
        car.setPosition(w/2 - car.getWidth() / 2, h/5);
        // Faded until solved; the solve branch raises alpha back to 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
        //Car Shadow
        String[] shadowNames = new String[]{"relin1", "relin2", "relin3", "relin4", "relin5", "relin6", "relin7"};
        shadowList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            shadow = new CarForce(shadowNames[i]);
            shadowRegion =atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Slots are fully transparent but still take part in the overlap test, so they act as
            // hidden drop targets.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Each slot's position is where its part ends up on the assembled car.
            if(i==0) shadow.setPosition(434,288);
            if(i==1) shadow.setPosition(433,142);
            if(i==2) shadow.setPosition(624,288);
            if(i==3) shadow.setPosition(716,188);
            if(i==4) shadow.setPosition(826,193);
            if(i==5) shadow.setPosition(297,142);
            if(i==6) shadow.setPosition(762,143);
        }

        ///car parts
        carNameList = new String[]{"relin1", "relin2", "relin3", "relin4", "relin5", "relin6", "relin7"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion =atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            // Starting positions scatter the parts around the screen edges, away from the car
            // base.
            if (currentIndex==0) carPart.setPosition(514, 116);
            if (currentIndex==1) carPart.setPosition(84, 528);
            if (currentIndex==2) carPart.setPosition(893, 550);
            if (currentIndex==3) carPart.setPosition(550, 558);
            if (currentIndex==4) carPart.setPosition(1070, 83);
            if (currentIndex==5) carPart.setPosition(34, 107);
            if (currentIndex==6) carPart.setPosition(84, 307);
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A placed part is no longer dragable; returning false means this touch gets
                    // no drag or up events.
                    if (!carPart.dragable) {
                        return false;
                    }
                    click.play(VOLUME);
                    // The offset is the touch point inside the part and the original is the touch
                    // in stage coordinates; original minus offset gives the part's grab position,
                    // e.g. a touch at (600,200) with offset (30,20) returns to (570,180).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the part inside the w by h area and above the 80-unit bottom bar; the
                    // same clamp runs again on drag and on release.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {
                        return;
                    }
                    // x and y are local to the part, so moving by their difference from the grab
                    // offset keeps the grabbed point under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarges the part while it is dragged; every path through touchUp scales it
                    // back to 1.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80)
                        carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Walks every slot; an overlap with a slot of another index only sets
                    // overForce and the loop goes on, while the matching slot snaps the part and
                    // returns.
                    for (CarForce force : shadowList)
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1, 1));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Lines up the two origins, which are the centres set earlier; a
                                // slot at (434,288) with origin (50,40) and a part whose origin is
                                // also (50,40) gives a target of (434,288).
                                float newX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float newY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(newX, newY, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // While the stage has fewer children than these indices, setZIndex
                                // moves each actor to the end of the draw order, so the net effect
                                // is to restack the pairs on top in call order, with part 6 drawn
                                // last.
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

                                // puzzle completely solved
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor part : carPartList) part.addAction(Actions.alpha(0));
                                    for (CarForce partShadow : shadowList) partShadow.addAction(Actions.alpha(0));
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1, 1, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Returning skips the snap-back and clamping below, which would
                                // fight the moveTo toward the slot.
                                return;
                            }
                        }
                    // A part dropped over a wrong slot slides back to its grab position over 0.5
                    // s; a part dropped over no slot stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1, 1));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array<>();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // Bottom strip 80 units tall, the band the drag clamps keep parts out of.
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);
        backTexture = carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        // Back and next sit side by side in the top-right corner, 80 units each.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the celebration sounds so they do not carry over into the next screen.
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

        nextTexture = carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Switches screens only while the button reports checked; Button's own click
                // handling flips that state, and that listener was added before this one.
                if (next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new RetroCar(carr));}
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);
        camera = new OrthographicCamera();
        // Same size as the stage viewport; update() refreshes it every frame.
        camera.setToOrtho(false, h*viewWidth/ viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float dt) {
        camera.update();
        // The Android back key does the same as the on-screen back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // spawn balloons once the puzzle is solved
        if (flaglist.size() == carNameList.length) spawnTimer += dt;
        // The size check caps the run at 41 balloons in all, since removed balloons stay counted.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting keeps the leftover time; a timer of 0.75 becomes 0.05 instead of 0,
                // so the spawn rate does not drift.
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
            // Goes over a copy of every stage actor, not only balloons, so removal does not
            // disturb the loop; anything whose x passes w or whose y passes h is removed.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h) actor.remove();
            }
        }
    }

    @Override
    public void dispose() {
        // Destroys every actor this screen built, empties the lists, unloads the atlas that show()
        // loaded and disposes the stage last.
        background.destroy();
        back.remove();
        for (CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();
        for (CarForce i : shadowList) {
            i.destroy();
        }
        shadowList.clear();
        for (CarActor i : flaglist) {
            i.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("45slide/relingy.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
