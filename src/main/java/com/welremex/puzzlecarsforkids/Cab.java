/*
 * Runs one level of a drag-and-drop puzzle: eleven loose pieces must be dropped onto eleven
 * invisible target actors laid over a dimmed cab picture. show() builds the whole stage, and each
 * piece carries its own listener that clamps it to the play area while dragging. On release, the
 * listener tests the piece against every target and snaps it into place when the piece's part
 * index equals the target's force index. Once every piece is placed, the pieces and targets fade
 * out, the finished cab image appears, and update() starts releasing balloons that can be tapped
 * away. The back and next buttons, and the hardware back key, stop the long sounds and switch
 * screens.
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

public class Cab extends BaseScreen {
    private final CarPuzzleBaby carr;
    private OrthographicCamera camera;
    private TextureAtlas atlas;
    private TextureRegion backgroundRegion;
    private GeneralActor background;
    private TextureRegion cabRegion;
    private TextureRegion cabDoneRegion;
    private GeneralActor car;
    private GeneralActor comm;
    /**
     * Raw libGDX Array of spawned balloons; nothing removes entries when a balloon is tapped or
     * leaves the screen, so its size counts every balloon ever spawned.
     */
    private Array baloonlist;

    /**
     * Pieces in creation order; index i pairs with shadowList index i, because both are built from
     * the same name sequence.
     */
    private ArrayList<CarActor> carPartList;
    /**
     * Pieces already snapped into place; its size reaching carNameList.length is the win condition
     * checked in touchUp and update().
     */
    private ArrayList<CarActor> flaglist;

    private Sound ovazii;
    private Sound click;
    private Sound whoosh;
    private Sound carvoice;
    private Sound drop;
    float VOLUME = 0.7f;

    private ImageButton back;
    private Texture backb;


    private ImageButton next;
    private Texture backb4;


    /**
     * Seconds gathered toward the next balloon; it only advances after the puzzle is complete.
     */
    private float spawnTimer;
    private float spawnInterval;

    private String[] carNameList;
    private TextureRegion name;
    private TextureRegion name2;

    private CarForce shadow;
    private ArrayList<CarForce> shadowList;

    /**
     * Used as the loop counter when building pieces, so it is left at 11 after show(); the
     * listeners read indices from the actors instead.
     */
    int partIndex;
    /**
     * Shared across all piece listeners and reset at the start of every touchUp; it records
     * whether the dropped piece touched any target.
     */
    boolean overForce;


    public Cab(CarPuzzleBaby game) {
        super(game);
        this.carr = game;
        create();
    }

    @Override
    public void show() {

        // finishLoading blocks until the atlas is ready, so the findRegion calls below can read it
        // at once. The sounds and menu textures are fetched with get only, so they must already be
        // loaded in the manager; AssetManager.get throws if they are not.
        carr.getAssetManager().load("4slide/cab.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The viewport width is scaled from height h by viewWidth/viewHeight, so the visible area
        // keeps that aspect ratio.
        mainStage = new Stage(new FitViewport((h * viewWidth) / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops the system from acting on the key, which lets update() handle it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
        click = carr.getAssetManager().get("sounds/click.ogg", Sound.class);
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);
        drop = carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);

        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280f, 640f);
        // Raised by 80 to leave room for the 80-pixel-high comm strip placed at y 0 further down.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("4slide/cab.atlas", TextureAtlas.class);

        car = new GeneralActor();

        cabRegion = atlas.findRegion("cab0");
        cabDoneRegion = atlas.findRegion("cab1");

        cabRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        cabDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(cabRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally; subtracting height/1.8 instead of height/2 puts the picture's
        // centre slightly below mid-screen. For example, with h 720 and height 400, y is 360 −
        // 222.2 = 137.8.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 1.8f);
        // The cab is shown at 80% opacity until it is completed, when touchUp swaps in cab1 at
        // full opacity.
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);

        String[] shadow_name = {"part11", "part22", "part33", "part44", "part55", "part66", "part77", "part1111", "part88", "part99", "part1010"};
        shadowList = new ArrayList<>();

        // Builds the drop targets at alpha 0, so they are invisible but still have bounds for
        // overlap tests. Each hard-coded position i belongs to the name at the same index.
        for (int i = 0; i < 11; i++) {
            shadow = new CarForce(shadow_name[i]);
            name = atlas.findRegion(shadow_name[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) shadow.setPosition(253f, 180f);
            if (i == 1) shadow.setPosition(524f, 211f);
            if (i == 2) shadow.setPosition(705f, 211f);
            if (i == 3) shadow.setPosition(298f, 382f);
            if (i == 4) shadow.setPosition(473f, 382f);
            if (i == 5) shadow.setPosition(615f, 381f);
            if (i == 6) shadow.setPosition(824f, 169f);
            if (i == 7) shadow.setPosition(425f, 180f);
            if (i == 8) shadow.setPosition(334f, 386f);
            if (i == 9) shadow.setPosition(467f, 381f);
            if (i == 10) shadow.setPosition(614f, 385f);

        }
        carNameList = new String[]{"part11", "part22", "part33", "part44", "part55", "part66", "part77", "part1111", "part88", "part99", "part1010"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();


        // Creates the draggable pieces, each given its own scattered start position by index.
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            if (partIndex == 0) carPart.setPosition(40, 100);
            if (partIndex == 1) carPart.setPosition(1050, 300);
            if (partIndex == 2) carPart.setPosition(530, 100);
            if (partIndex == 3) carPart.setPosition(860, 560);
            if (partIndex == 4) carPart.setPosition(615, 550);
            if (partIndex == 5) carPart.setPosition(1000, 120);
            if (partIndex == 6) carPart.setPosition(40, 540);
            if (partIndex == 7) carPart.setPosition(40, 300);
            if (partIndex == 8) carPart.setPosition(190, 570);
            if (partIndex == 9) carPart.setPosition(395, 560);
            if (partIndex == 10) carPart.setPosition(335, 130);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Once a piece has snapped into place, dragable is false and touchDown returns
                    // false, so the piece gets no drag or touchUp events from then on. This means
                    // each piece is added to flaglist at most once.
                    if (carPart.dragable == false) {
                        return false;
                    }
                    click.play(VOLUME);
                    // The local grab point is kept so that dragging moves the piece by the
                    // finger's movement rather than jumping its corner to the finger. The stage
                    // coordinates are kept so a rejected drop can return the piece.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if ((carPart.getX() + carPart.getWidth()) > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    // The lower bound of 90 keeps pieces above the 80-pixel bar at the bottom. The
                    // other checks keep the piece within w and h.
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if ((carPart.getY() + carPart.getHeight()) > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (carPart.dragable == false) {
                        return;
                    }
                    // x and y are local to the piece, so subtracting the grab offset gives the
                    // finger's movement since the last event. For example, grabbed at (10,20) and
                    // now at (15,28), the piece moves by (5,8).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if ((carPart.getX() + carPart.getWidth()) > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if ((carPart.getY() + carPart.getHeight()) > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;
                    for (CarForce force : shadowList) {
                        // Targets are tested in list order; the first overlapping target with a
                        // matching index wins, and the return below skips the rest of the loop.
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1f, 1f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Moves the piece so that its origin lands on the target's origin;
                                // since both origins are centred, the centres line up. For
                                // example, with a target at (253,180), both origins at (50,40)
                                // give an end position of (253,180).
                                float endposx = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float endposy = force.getOriginY() - carPart.getOriginY() + force.getY();
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(endposx, endposy, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // fixed layering of shadows and parts
                                shadowList.get(0).setZIndex(50);
                                carPartList.get(0).setZIndex(55);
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
                                shadowList.get(7).setZIndex(130);
                                carPartList.get(7).setZIndex(135);
                                shadowList.get(8).setZIndex(200);
                                carPartList.get(8).setZIndex(205);
                                shadowList.get(9).setZIndex(200);
                                carPartList.get(9).setZIndex(205);
                                shadowList.get(10).setZIndex(200);
                                carPartList.get(10).setZIndex(205);

                                // Holds only on the drop that places the last piece, because a
                                // placed piece can never be counted again.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor carPart : carPartList) {
                                        carPart.addAction(Actions.alpha(0));
                                    }

                                    for (CarForce shadow : shadowList) {
                                        shadow.addAction(Actions.alpha(0));
                                    }

                                    car.setTexture(cabDoneRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                            Actions.scaleTo(1.0f, 1.0f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    // Played without a volume argument, so it uses the default
                                    // level rather than VOLUME.
                                    ovazii.play();

                                }
                                return;
                            }

                        }

                    }

                    // A piece that touched a target but not its own slides back to where it sat at
                    // touch-down: the stage touch point minus the local grab offset. For example,
                    // pressed at (100,200) with offset (10,20), it returns to (90,180). A piece
                    // dropped on no target stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));

                    }
                    carPart.addAction(Actions.scaleTo(1f, 1f));

                    // Clamps run immediately and act on the current position, before any moveTo
                    // started above has moved the piece.
                    if (carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if ((carPart.getX() + carPart.getWidth()) > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if (carPart.getY() < 90) {
                        carPart.setY(90);
                    }
                    if ((carPart.getY() + carPart.getHeight()) > h) {
                        carPart.setY(h - carPart.getHeight());
                    }
                }
            });

            mainStage.addActor(carPart);

        }


        // Reset on every show(), so the 41-balloon cap starts again each time the screen is shown.
        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        comm.setSize(1280f, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        // Ads are turned on each time the screen is built; both navigation buttons also request an
        // interstitial before leaving.
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png", Texture.class);
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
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
                // Navigation happens only while the button reports checked; the touchDown below
                // still plays the click sound either way.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Furgon(carr));
                }

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);


        camera = new OrthographicCamera();
        // Uses the same width and height as the stage viewport, so the camera and stage cover the
        // same area.
        camera.setToOrtho(false, (h * viewWidth) / viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;


    }

    @Override
    public void update(float delta) {

        camera.update();
        // Mirrors the back button but skips the interstitial.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer stays at 0 until the win condition holds, so the first balloon appears 0.7 s
        // after completion.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        if (flaglist.size() == carNameList.length) {
            // Because baloonlist never shrinks, spawning stops for good after 41 balloons. The
            // off-screen cleanup below sits inside this same check, so it stops too.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting the interval instead of zeroing the timer keeps leftover time,
                    // so the spawn rhythm stays near one balloon per 0.7 s even when frame times
                    // vary.
                    spawnTimer -= spawnInterval;
                    final BaloonFly b = new BaloonFly(carr);
                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Tapping takes the balloon off the stage but leaves it in baloonlist,
                            // so it still counts toward the cap.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }
                // Iterates over a copy, so remove() does not change the array being walked. The
                // test covers every stage actor, not only balloons, and removes any actor whose x
                // is past w or whose y is past h.
                for (Actor a : new Array<Actor>(mainStage.getActors())) {
                    if (a.getX() > w || a.getY() > h) {
                        a.remove();
                    }
                }
            }
        }

    }

    /**
     * Releases the atlas and the stage loaded for this screen.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        // Pieces in flaglist are the same objects held in carPartList, so each placed piece
        // receives destroy from both loops.
        for (final CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();

        for (final CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();

        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();

        // Only the atlas loaded in show() is unloaded; the sounds and textures fetched with get
        // stay in the manager.
        carr.getAssetManager().unload("4slide/cab.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }

}
