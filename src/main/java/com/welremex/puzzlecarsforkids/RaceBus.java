/*
 * Runs one puzzle level in which the child drags eleven bus pieces onto invisible drop targets
 * laid over a semi-transparent bus, and finishing it shows the completed bus, plays sounds and
 * releases tappable balloons. show builds the whole stage: background, bus, targets, pieces,
 * bottom bar and back/next buttons. Each piece's listener handles press, drag and release, and a
 * release over the target whose force index equals the piece's part index snaps it in and adds it
 * to flaglist. touchUp and update both treat flaglist reaching carNameList's length as the solved
 * state, and dispose releases actors, atlas and stage.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * mainStage, w, h, viewWidth and viewHeight are not declared here, so they come from BaseScreen.
 */
public class RaceBus extends BaseScreen{
    private final CarPuzzleBaby carr;
    /**
     * Counter of the piece-building loop in show; the listeners capture the final carPart rather
     * than i, so each stays tied to its own piece.
     */
    int i;
    /**
     * Targets in ra1 to ra11 order; the z-order code in touchUp addresses positions 0 to 10
     * directly, so this list must keep exactly eleven entries in this order.
     */
    private ArrayList<CarForce> shadowList;
    private GeneralActor background;
    private GeneralActor car;
    private GeneralActor comm;
    private CarForce shadow;
    private Texture backb;
    private Texture backb4;
    private ImageButton back;
    private ImageButton next;
    private TextureAtlas atlas;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private TextureRegion carWinRegion;
    private ArrayList<CarActor> carPartList;
    private OrthographicCamera camera;
    private TextureRegion name;
    private TextureRegion name2;

    /**
     * Pieces already snapped into place; its size reaching carNameList.length is the solved
     * condition read by touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    private String[] carNameList;

    private Sound click;
    private Sound ovazii;
    private Sound drop;
    private Sound carvoice;
    private Sound whoosh;

    /**
     * Every balloon spawned; entries are not removed when a balloon is tapped or leaves the
     * screen, so its size counts spawns and caps them at 41.
     */
    private Array baloonlist;

    /**
     * Seconds between balloon spawns once the puzzle is solved.
     */
    private float spawnInterval;

    private float spawnTimer;
    /**
     * Recomputed on each release: true when the piece overlapped at least one target.
     */
    boolean overForce;
    float VOLUME=0.7f;
    public RaceBus(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        // The atlas is loaded synchronously here, blocking until done, and unloaded in dispose, so
        // each show pairs with one dispose.
        carr.getAssetManager().load("14slide/racebus.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The world is h tall and as wide as the view aspect ratio allows, and the same size is
        // reused for the camera below.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the system from handling it, so update can route it to the menu
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // These assets are fetched with get, which throws unless they are already loaded in the
        // shared AssetManager.
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");

        drop=carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        background.setPosition(0, 80);

        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("14slide/racebus.atlas");


        car = new GeneralActor();

        carRegion = atlas.findRegion("racebus0");
        carWinRegion = atlas.findRegion("racebus1");
         carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
         carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the bus in a w by h area; alpha 0.8 keeps it see-through until the win swaps in
        // the finished art.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
        car.addAction(alpha(.8f));
        mainStage.addActor(car);
        String[] shadowNameList = new String[]{"ra1", "ra2", "ra3", "ra4", "ra5", "ra6", "ra7", "ra8", "ra9", "ra10", "ra11"};

        shadowList = new ArrayList<CarForce>();

        for (int i = 0; i < 11; i++) {

            // Target i uses region name i, the same name as piece i in carNameList.
            shadow = new CarForce(shadowNameList[i]);
            name = atlas.findRegion(shadowNameList[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());

            // Targets are fully transparent; only their positions and boundaries serve drop
            // detection.
            shadow.addAction(alpha(.0f));
            shadowList.add(shadow);

            mainStage.addActor(shadow);
            // Fixed layout: each index has one hard-coded target position over the bus art.
            if (i == 0)
                shadow.setPosition(185, 188);
            if (i == 1)
                shadow.setPosition(404, 183);
            if (i == 2)
                shadow.setPosition(192, 397);
            if (i == 3)
                shadow.setPosition(405, 312);
            if (i == 4)
                shadow.setPosition(603, 196);
            if (i == 5)
                shadow.setPosition(603, 358);
            if (i == 6)
                shadow.setPosition(808, 209);
            if (i == 7)
                shadow.setPosition(808, 303);
            if (i == 8)
                shadow.setPosition(959, 302);
            if (i == 9)
                shadow.setPosition(664, 324);
            if (i == 10)
                shadow.setPosition(803, 181);

        }
        carNameList = new String[]{"ra1", "ra2", "ra3", "ra4", "ra5", "ra6", "ra7", "ra8", "ra9", "ra10", "ra11"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (i = 0; i < carNameList.length; i++) {
            final CarActor carPart = new CarActor(carNameList[i]);
            name2 = atlas.findRegion(carNameList[i]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Pieces start at two thirds of their atlas size; a 150-wide region becomes 100 wide,
            // and the 1.5 scale applied on placement brings it back to 150 on screen.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            // The origin is set after resizing so later scale actions grow and shrink the piece
            // around its centre.
            carPart.setOriginCenter();
            // Starting spots are spread along the screen edges, away from the bus in the middle.
            if (i == 0)
                carPart.setPosition(30, 280);
            if (i == 1)
                carPart.setPosition(330, 90);
            if (i == 2)
                carPart.setPosition(480, 600);
            if (i == 3)
                carPart.setPosition(100, 110);
            if (i == 4)
                carPart.setPosition(1040, 90);
            if (i == 5)
                carPart.setPosition(600, 90);
            if (i == 6)
                carPart.setPosition(40, 470);
            if (i == 7)
                carPart.setPosition(260, 580);
            if (i == 8)
                carPart.setPosition(740, 530);
            if (i == 9)
                carPart.setPosition(910, 580);
            if (i == 10)
                carPart.setPosition(70, 580);

            carPartList.add(carPart);
            // The boundary is built after the size is final, so overlap tests use the shrunken
            // size.
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means this listener gets no drag or
                    // release events for that touch.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // offsetX/Y is the grab point in the piece's own coordinates and originalX/Y
                    // the same point on the stage, so their difference is the piece's corner at
                    // press time: grabbing at local (20,30) and stage (120,330) gives (100,300).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();


                    // keep the part inside the play area above the bottom bar
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    // For a piece 100 wide at x 1200 and a w of 1280, this pulls it back to 1180.
                    if (carPart.getX()+carPart.getWidth() > w)
                        carPart.setX(w-carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY(110);
                    if ((carPart.getY() +carPart.getHeight()) >h)
                        carPart.setY( h-carPart.getHeight());


                    return true;
                }
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moving by the distance from the grab point keeps the same spot of the piece
                    // under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // scaleTo without a duration applies at once; toFront draws the dragged piece
                    // over all others.
                    carPart.addAction(scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth() > w)
                        carPart.setX(w-carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY (110);

                    if (carPart.getY()+ carPart.getHeight()> h)
                        carPart.setY (h-carPart.getHeight());

                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Each release starts unflagged; the loop below sets it when any target is
                    // overlapped.
                    overForce = false;
                    for (CarForce shadow : shadowList) {
                        // Targets are tested in list order, so a piece lying over several reaches
                        // each until its own matching one.
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            // The 1.5 scale is applied on any overlap and is reset to 1 below if
                            // the target does not match.
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));

                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // The offset lines up the two centres: a target at x 185 with
                                // originX 60 and a piece with originX 40 gives 60 - 40 + 185 =
                                // 205, putting the piece's centre at 245, the target's centre.
                                float forceX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float forceY =shadow.getOriginY() - carPart.getOriginY()+shadow.getY();
                                // Locking the piece makes its touchDown return false from now on.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(forceX,forceY, .3f));

                                shadow.addPart(carPart);
                                flaglist.add(carPart);
                                // The stage holds 27 actors before any balloon appears, fewer than
                                // any index used here, so each call moves that actor to the top in
                                // call order, leaving each piece just above its own target and
                                // later pairs above earlier ones.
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
                                shadowList.get(10).setZIndex(150);
                                carPartList.get(10).setZIndex(155);
                                // all parts placed: show the finished bus
                                if (flaglist.size() == carNameList.length) {

                                    // Pieces and targets fade out instantly, leaving only the
                                    // finished bus art visible.
                                    for (CarActor c : carPartList) {
                                        c.addAction(alpha(.0f));
                                    }
                                    for (CarForce sha : shadowList) {
                                        sha.addAction(alpha(.0f));
                                    }

                                    car.setTexture(carWinRegion);
                                    // The bus becomes fully opaque at once, then grows to 1.05
                                    // over half a second and shrinks back over another half.
                                    car.addAction(sequence(alpha(1f), scaleTo(1.05f, 1.05f, .5f),scaleTo(1f, 1f, .5f)));

                                    carvoice.play(VOLUME);
                                    // This sound plays at default volume, unlike the others, which
                                    // use VOLUME.
                                    ovazii.play();


                                }

                                // Leaving here skips the snap-back and scale reset below, so a
                                // placed piece keeps its 1.5 scale.
                                return;

                            }

                        }
                    }
                    // Reached without a match: a piece over a wrong target slides back to its
                    // press position in half a second, while a piece over no target stays where it
                    // was dropped.
                    if (overForce) {
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, .5f));
                    }
                    carPart.addAction(scaleTo(1f, 1f));


                    // The same edge clamp as during the drag keeps a dropped piece on screen and
                    // above y 110.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth() > w)
                        carPart.setX(w-carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY (110);

                    if (carPart.getY()+ carPart.getHeight()> h)
                        carPart.setY (h-carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }
        // The generic Array<Actor> is held in a raw Array field, so its size is all update reads.
        baloonlist = new Array<Actor>();


        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));

        // The bar covers y 0 to 80 along the bottom, directly under the background, which starts
        // at y 80.
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);
        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // Back and next sit side by side in the top-right corner, 80 apart, each 80 square.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Both long sounds are stopped before leaving so they do not keep playing over the
                // menu.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }
        });
        mainStage.addActor(back);
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The move to the next level happens only while the button reports its checked
                // state.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Raceta(carr));

                }

            }
        });
        mainStage.addActor(next);
        camera = new OrthographicCamera();
        // The camera matches the stage's world size and is updated each frame in update.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        // With spawns starting from a zero timer, the first balloon appears 0.7 seconds after
        // solving.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // The device BACK key goes to the menu like the back button, but without an interstitial.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));

        }
        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // The cap counts every balloon ever spawned, so at most 41 appear per visit to this
        // screen.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            if (spawnTimer > spawnInterval) {
                // Subtracting instead of zeroing keeps the overshoot: a timer of 0.71 leaves 0.01
                // toward the next balloon.
                spawnTimer -= spawnInterval;

                // A tapped balloon removes itself from the stage and plays the drop sound, but
                // stays in baloonlist.
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);

                        return true;
                    }

                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }

            // drop actors that have left the screen
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                // toArray copies the actor list, so removing during the loop is allowed; the test
                // covers every stage actor, only past the right or top edge, and runs only while
                // solved and under the balloon cap.
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }
        }



    }


    /**
     * This destroys the actors, unloads the atlas, disposes the stage and stops the sounds.
     */
    @Override
    public void dispose() {

        background.destroy();
        back.remove();
        for (CarActor a : carPartList) {
            a.destroy();
        }
        carPartList.clear();

        for (CarForce s : shadowList) {
            s.destroy();
        }
        shadowList.clear();

        // flaglist is cleared with the other lists so no placed-piece references outlive the
        // screen.
        for (CarActor s : flaglist) {
            s.destroy();
        }
        flaglist.clear();
        // Unloading here balances the load in show, so the atlas is loaded again on the next show.
        carr.getAssetManager().unload("14slide/racebus.atlas");
        baloonlist.clear();
        // Disposing the stage releases its batch; the screen needs a new show before it can draw
        // again.
        mainStage.dispose();
        // Sounds are stopped but not disposed, since they stay in the shared AssetManager for
        // other screens.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();


    }

}
