/*
 * A crane jigsaw screen in which eight pieces are dragged from scattered start spots onto faint
 * outlines placed over a crane silhouette. show() loads the atlas and background, creates the
 * outline actors (CarForce) and the draggable pieces (CarActor), and gives each piece a listener
 * that snaps it into place when it is released over the outline with the same index. flaglist
 * counts placed pieces; when it reaches the number of names, every piece and outline fades out,
 * the finished crane texture appears with sounds, and update() begins spawning tappable balloons.
 * The back and next buttons, and the Back key, stop the two completion sounds before switching
 * screens.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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

public class Cran extends BaseScreen {

    /**
     * Game object that supplies the asset manager and ads controller, and performs screen
     * switches.
     */
    private final CarPuzzleBaby  carr;

    private GeneralActor background, car;
    private ImageButton back, next;
    private Texture backb, backb4;
    private TextureRegion carRegion;
    private TextureRegion carDoneRegion;
    private OrthographicCamera camera;
    private Sound whoosh, carvoice, click, ovazii, drop;

    /**
     * Seconds gathered toward the next balloon; it only grows once every piece is placed.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Every balloon ever spawned; popped balloons stay in it, so its size is the total spawned.
     */
    private Array baloonlist;

    private GeneralActor comm;
    /**
     * Playback volume passed to every sound played on this screen.
     */
    float VOLUME = 0.7f;
    private TextureAtlas atlas;


    private TextureRegion backgroundRegion;
    private TextureRegion name;
    private TextureRegion name2;

    /**
     * Outlines, pieces and placed pieces share one order: index i in shadowList and carPartList
     * refers to the same crane part.
     */
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarActor> flaglist;
    private CarForce shadow;

    private String[] carNameList;
    /**
     * Kept as a field only as the loop counter; listeners use their captured final piece, because
     * this reads 8 once the loop ends.
     */
    int currentIndex;
    /**
     * Shared by all piece listeners and reset at the start of each release.
     */
    boolean overForce;

    public Cran(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }


    @Override
    public void show() {
        // Only these two are queued; the sounds and menu textures fetched later with get() must
        // already be loaded, or get() throws.
        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("32slide/cran.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // Viewport width is h scaled by viewWidth/viewHeight, so the stage keeps that aspect ratio
        // at height h.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);

        // Catch the Back key to return to the menu.
        Gdx.input.setCatchKey(Keys.BACK, true);
        // Nalashtuvannia sound
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        // Nalashtuvannia background
        background = new GeneralActor();
        backgroundRegion = new TextureRegion(
                (Texture) carr.getAssetManager().get("background/backgr10.jpg"));
        backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Placed above the 80-pixel strip at the bottom where the banner actor sits.
        background.setSize(1280.0f, 640.0f);
        background.setPosition(0.0f, 80.0f);
        mainStage.addActor(background);



        atlas = carr.getAssetManager().get("32slide/cran.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("cran0");
        carDoneRegion = atlas.findRegion("cran1");



        carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally, resting on the top of the bottom banner.
        car.setPosition(w / 2 - car.getWidth() / 2, 80.0f);
        // Vstanovlyuemo prozorist i dodajemo na stage
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        // mistsia pazliv
        String[] s = {"cra1", "cra2", "cra3", "cra4", "cra5", "cra6",
                "cra7", "cra8"};
        shadowList = new ArrayList<CarForce>();
        // Outlines are added before the pieces, so at first the pieces draw above them.
        for (int i = 0; i < 8; i++) {

            shadow = new CarForce(s[i]);
            name = atlas.findRegion(s[i]);
            name.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Faint outlines read as drop targets, not as placed parts.
            shadow.addAction(Actions.alpha(0.4f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            if (i == 0 ) shadow.setPosition(383,545);
            if (i == 1 ) shadow.setPosition(354,392);
            if (i == 2 ) shadow.setPosition(767,220);
            if (i == 3 ) shadow.setPosition(509,246);
            if (i == 4 ) shadow.setPosition(544,145);
            if (i == 5 ) shadow.setPosition(539,93);
            if (i == 6 ) shadow.setPosition(665,93);
            if (i == 7 ) shadow.setPosition(767,92);

        }

        carNameList = new String[] { "cra1", "cra2", "cra3", "cra4", "cra5", "cra6",
                "cra7", "cra8"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            if (currentIndex == 0 ) carPart.setPosition(179, 252);
            if (currentIndex == 1 ) carPart.setPosition(13, 107);
            if (currentIndex == 2 ) carPart.setPosition(4, 462);
            if (currentIndex == 3 ) carPart.setPosition(741, 481);
            if (currentIndex == 4 ) carPart.setPosition(1045, 102);
            if (currentIndex == 5 ) carPart.setPosition(30, 286);
            if (currentIndex == 6 ) carPart.setPosition(1060, 245);
            if (currentIndex == 7 ) carPart.setPosition(207, 457);

            carPartList.add(carPart);
            // Called after the texture and size are set, so the boundary used by overlaps()
            // matches the drawn piece.
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Once placed, returning false means this listener gets no drag or release for
                    // the touch, which locks the piece.
                    if (carPart.dragable == false) {
                        return false;
                    }

                    click.play(VOLUME);

                    // The grab point is kept in piece-local coordinates, and the touch in stage
                    // coordinates, so a wrong drop can be undone on release.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // heavy handed boundaries control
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

                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (carPart.dragable == false) {
                        return;
                    }

                    // x and y are local, so their difference from the grab point is the finger's
                    // motion; grabbed at (20,30) and now at (35,30), the piece moves 15 right and
                    // the grab point stays under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarged while dragged and raised above the other actors.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();

                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;

                    // Goes through the outlines in order; a matching outline ends the handler,
                    // while a non-matching overlap only sets the flag and the loop carries on.
                    for (CarForce currentForce : shadowList) {

                        if (carPart.overlaps(currentForce, false)) {

                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                            if (carPart.getPartIndex() ==
                                    currentForce.getForceIndex()) {

                                // Aligns the two origins, which were set to the centres; an
                                // outline at x 383 with origin 50 and a piece with origin 45 gives
                                // 383 + 50 − 45 = 388.
                                float newXVar = currentForce.getOriginX()
                                        - carPart.getOriginX() + currentForce.getX();
                                float newYVar = currentForce.getOriginY()
                                        - carPart.getOriginY() + currentForce.getY();

                                // Locks the piece so later touches are refused in touchDown.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(newXVar, newYVar,
                                        0.3f));
                                currentForce.addPart(carPart);
                                // Each piece can be added only once, because it is locked right
                                // after.
                                flaglist.add(carPart);

                                // Koryguvannia rivnia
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

                                // All parts placed: hide them and show the finished crane
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor actor : carPartList) {
                                        actor.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce forces : shadowList) {
                                        forces.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carDoneRegion);
                                    // Opacity jumps to full, then the crane swells to 1.05 and
                                    // back over one second.
                                    car.addAction(Actions.sequence(Actions.alpha(1.0f),
                                            Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1.00f, 1.00f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Skips the bounce-back and clamping below, so the snap animation
                                // runs undisturbed.
                                return;
                            }
                        }
                    }
                    // Set only when the piece overlapped some outline but not its own; a drop away
                    // from every outline leaves the piece where it was released.
                    if (overForce == true)
                    {
                        // Stage touch minus grab offset is the corner the piece had when grabbed,
                        // so it slides back there in half a second.
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    // heavy handed boundaries control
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

        // Nalashtuvannia bulbashok
        baloonlist = new Array();

        // Bottom banner filling the 80 units below the background, shown together with ads.
        comm = new GeneralActor();
        Texture comm2 = carr.getAssetManager().get("menu/comm.jpg");
        comm.setTexture(comm2);
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1.0f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);

        back.addListener(new InputListener() {

            // touchDown returned true, so this runs on release even outside the button; the
            // completion sounds are stopped so they do not continue into the menu.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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
        next.addListener(new InputListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The button's own click listener was registered earlier and toggles the checked
                // state on a completed tap before this runs, so the switch happens only on a
                // release over the button.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Excavator(carr));
                }
            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // With this interval, one balloon is added about every 0.7 seconds after completion.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float deltaTime) {

        camera.update();
        // Same exit as the back button, stopping the completion sounds first.
        if (Gdx.input.isKeyJustPressed(Keys.BACK)){
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        if (flaglist.size() == carNameList.length) spawnTimer += deltaTime;
        // Because baloonlist never shrinks, at most 41 balloons appear in total, popped or not.
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) {
            if (spawnTimer > spawnInterval) {
                // The remainder is kept, so a timer of 0.75 becomes 0.05; at most one balloon
                // spawns per frame, however long the frame was.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Removes it from the stage only; it stays counted in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // The children are copied first so actors can be removed inside the loop, and any
            // actor whose x passes w or whose y passes h is removed, not just balloons.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h)
                    actor.remove();
            }
        }
    }

    @Override
    public void dispose() {

        background.destroy();
        back.remove();
        for (CarActor actor: carPartList){
            actor.destroy();
        }
        carPartList.clear();

        for (CarForce force: shadowList){
            force.destroy();
        }
        shadowList.clear();

        for (CarActor actor: flaglist){
            actor.destroy();
        }
        flaglist.clear();
        // Only the atlas is unloaded here; the sounds and the other textures stay in the asset
        // manager.
        carr.getAssetManager().unload("32slide/cran.atlas");
        baloonlist.clear();
        // Disposing the stage releases its batch after the actors have been destroyed.
        mainStage.dispose();
    }
}
