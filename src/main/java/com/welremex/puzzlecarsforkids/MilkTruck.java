/*
 * Runs one vehicle puzzle screen: nine part images start around the screen edges, and the player
 * drags each onto its faint outline over a faded truck picture. A drop on the matching outline
 * snaps the part into place and locks it. A drop on a wrong outline sends the part back to where
 * it was grabbed. The placed-part list is shared between the drop handler and update(). When it
 * holds all nine parts, the parts and outlines fade out, the truck switches to its finished image,
 * sounds play, and update() starts spawning tappable balloons. show() builds every field that
 * update() and dispose() use, so it must run first.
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

public class MilkTruck extends BaseScreen{
    /**
     * Volume passed to every Sound.play call on this screen, on libGDX's 0 to 1 scale.
     */
    float VOLUME = 0.7f;
    private Sound ovazii;
    private Sound whoosh;
    private Sound carvoice;
    private GeneralActor comm;
    private ImageButton back;
    private Texture backb;
    private Texture backb4;
    private ImageButton next;
    private ArrayList<CarActor> carPartList;
    /**
     * Its length (9) is the count of correct placements that marks the puzzle as finished.
     */
    private String carNameList[];
    /**
     * Parts dropped on their matching outline. A part is added once only, because it stops being
     * draggable at that moment, so the list's size counts finished placements.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Used only as the loop counter in show(). Each listener captures its own final carPart, so
     * the counter's end value (9) never reaches the handlers.
     */
    int partIndex;
    private ArrayList<CarForce> shadowList;
    private Sound click;
    private Sound drop;
    private CarForce shadow;
    private TextureAtlas atlas;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private TextureRegion carRegionWon;
    private GeneralActor car;
    private TextureRegion name;
    private TextureRegion name2;
    private float spawnTimer;
    private Array baloonlist;
    private float spawnInterval;
    private OrthographicCamera camera;
    private final CarPuzzleBaby carr;
    /**
     * Set during touchUp to record whether the dropped part overlapped any outline at all. It
     * decides whether the part is sent back.
     */
    boolean overForce;

    public MilkTruck(CarPuzzleBaby carr){
        super(carr);
        this.carr =carr;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the atlas lookup further down cannot
        // fail for lack of loading.
        carr.getAssetManager().load("60slide/milktruck.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The stage width is derived from h so the aspect ratio stays viewWidth/viewHeight. For
        // example, h 720 with a 16:9 ratio gives 1280, which matches the background width and the
        // button positions used below.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the Android back key from leaving the app, so update() can handle it
        // by polling.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // The background starts at y 80, leaving the bottom 80-unit strip for the comm bar. The
        // same 80 is the lower clamp for dragged parts.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) carr.getAssetManager().get("60slide/milktruck.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("milktruck0");
        carRegionWon = atlas.findRegion("milktruck1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        carRegionWon.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        // Centres the truck on the screen. Alpha 0.8 keeps it dimmed until completion raises it to
        // 1.
        car.setPosition(w/2-car.getWidth()/2,h/2-car.getHeight()/2);
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        // Outline regions, in the same order as carNameList, so outline i and part i come from the
        // same atlas region name.
        String[] shadowregionString = {"milktr1","milktr2","milktr3",
                "milktr4","milktr5","milktr6","milktr7","milktr8","milktr9"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowregionString[i]);
            name = atlas.findRegion(shadowregionString[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // Alpha 0.4 makes the outlines look like faint targets under the coloured parts.
            shadow.addAction(alpha(0.4f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Each position belongs to one array index. Reordering shadowregionString without
            // moving these lines would put outlines in the wrong spots on the truck.
            if (i == 0) shadow.setPosition(284,205);
            if (i == 1) shadow.setPosition(411,213);
            if (i == 2) shadow.setPosition(555,347);
            if (i == 3) shadow.setPosition(579,259);
            if (i == 4) shadow.setPosition(733,404);
            if (i == 5) shadow.setPosition(733,243);
            if (i == 6) shadow.setPosition(411,347);
            if (i == 7) shadow.setPosition(777,210);
            if (i == 8) shadow.setPosition(388,370);
        }

        carNameList = new String[] {"milktr1","milktr2","milktr3","milktr4","milktr5"
                ,"milktr6","milktr7","milktr8","milktr9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Start positions spread around the screen edges, away from the truck in the middle.
            if (partIndex == 0) carPart.setPosition(506, 81);
            if (partIndex == 1) carPart.setPosition(76, 79);
            if (partIndex == 2) carPart.setPosition(51, 528);
            if (partIndex == 3) carPart.setPosition(390, 572);
            if (partIndex == 4) carPart.setPosition(670, 585);
            if (partIndex == 5) carPart.setPosition(960, 104);
            if (partIndex == 6) carPart.setPosition(68, 285);
            if (partIndex == 7) carPart.setPosition(1092, 290);
            if (partIndex == 8) carPart.setPosition(1060, 449);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                // Returning false for a locked part means the stage sends it no drag or up events.
                // Otherwise the handler stores the grab point in part-local coordinates plus the
                // stage touch point, so a bad drop can return the part.
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    return true;
                }

                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // Moves by the gap between the current local touch point and the original grab
                    // point, so the part stays under the finger. For example, grabbed at local x
                    // 20 and now touched at local x 35, the part moves 15 right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The 10% enlargement marks the part being dragged, and toFront draws it above
                    // the other parts.
                    carPart.addAction(scaleTo(1.1f, 1.1f));
                    carPart.toFront();

                    // Clamps keep the whole part within x 0..w and y 80..h, above the bottom bar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());

                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Checks outlines in list order. An overlapping outline whose index does not
                    // match only sets overForce, and the search goes on, so a part resting over
                    // two outlines can still find its own.
                    for (CarForce force : shadowList) {

                        if (carPart.overlaps(force, false)) {
                            overForce = true;

                            carPart.toFront();
                            carPart.addAction(scaleTo(1.0f, 1.0f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Origins are centred, so this target puts the part's centre on
                                // the outline's centre. For example, an outline at (284,205) with
                                // origin (50,40) and a part with origin (50,40) gives
                                // moveTo(284,205).
                                final float deltax = force.getOriginX() - carPart.getOriginX() + force.getX();
                                final float deltay = force.getOriginY() - carPart.getOriginY() + force.getY();
                                // Locking the part makes any later touchDown return false, so a
                                // placed part cannot be dragged off again.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(deltax, deltay, 0.3f));
                                force.addPart(carPart);

                                flaglist.add(carPart);

                                // None of these values is below the 23 actors present before
                                // completion, so each call simply moves that actor to the front.
                                // The resulting stack follows the call order: each part sits just
                                // above its own outline, pair 8 is on top, and the pairs cover the
                                // comm bar and buttons.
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

                                // The ninth correct placement triggers the finish. Every part and
                                // outline fades out, the truck swaps to the finished region,
                                // becomes fully opaque and pulses to 1.05 and back over one
                                // second.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor actor : carPartList) {
                                        actor.addAction(alpha(0.0f));
                                    }
                                    for (CarForce force1 : shadowList) {
                                        force1.addAction(alpha(0.0f));
                                    }
                                    car.setTexture(carRegionWon);
                                    car.addAction(sequence(alpha(1.0f), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                // Leaving here skips the return-to-start code below, which is only
                                // for drops that hit no matching outline.
                                return;
                            }
                        }
                    }
                    // originalX - offsetX is the part's position when it was grabbed, so the part
                    // slides back there over 0.5 s. A drop on empty space leaves the part where it
                    // was released.
                    if (overForce) {
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(scaleTo(1.0f, 1.0f));

                    // These clamps act on the current position, before the return animation has
                    // moved the part.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());

                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }
        // Balloons are added and never taken out of this list; tapping one only removes it from
        // the stage. The list's size therefore counts spawns, and update() stops at 41.
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // touchDown returns true so this listener also receives touchUp. The finish sounds are
        // stopped before leaving so they do not carry over into the menu.
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);

        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Moves on to the next vehicle screen only while the button reports itself
                // checked. The finish sounds are stopped first.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new MiniVan(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);
        camera = new OrthographicCamera();
        // Sized to the same width and height as the stage viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // Handles the back key caught in show(). It leaves for the menu like the back button, but
        // without the interstitial.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer only advances after all parts are placed, so no balloons appear during play.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // The timer runs only after completion and is reduced by one interval rather
                // than reset, so one balloon spawns every 0.7 s.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    // Tapping a balloon removes it from the stage and plays a sound.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Iterates over a copied array because removing children while walking the stage's own
            // list would skip entries. Any actor past the right or top edge is removed, not only
            // balloons.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {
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
        // Unloads only the atlas that show() loaded. The sounds and menu textures taken from the
        // asset manager stay loaded.
        carr.getAssetManager().unload("60slide/milktruck.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }
}
