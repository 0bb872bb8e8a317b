/*
 * A drag-and-drop car puzzle screen. In show, eight pieces from one atlas are scattered around the
 * screen, and eight invisible target slots sit over a dimmed car image. A piece dropped on the
 * slot with the same index snaps into place and locks. A piece dropped on any other slot slides
 * back. When all eight are placed, pieces and slots fade out, the car switches to its finished
 * image and sounds play; update then starts spawning tappable balloons. Back and next buttons, the
 * Android back key, and dispose stop the sounds or release the screen's actors, atlas and stage.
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
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * The puzzle state is shared by the piece listeners, update and dispose: flaglist counts placed
 * pieces, and baloonlist counts spawned balloons.
 */
public class StripedGreen extends BaseScreen{
    private OrthographicCamera camera;
    private GeneralActor background;
    private GeneralActor comm;
    private ArrayList<CarActor> carPartList;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private GeneralActor car;
    private TextureRegion carRegion;
    private ImageButton back,next;
    private TextureAtlas atlas;
    private TextureRegion backgroundRegion,carWinRegion;
    private Texture backb,backb4;
    /**
     * Only grows: balloons removed from the stage by a tap or by leaving the screen keep their
     * entry, so the size is the number ever spawned.
     */
    private Array baloonlist;
    /**
     * Seconds since the last spawn; it only starts counting once every piece is placed.
     */
    private float spawnTimer;
    private float spawnInterval;
    private String[] carNameList;
    private ArrayList<CarActor> flaglist;
    private TextureRegion name,name2;
    private Sound click,ovazii,whoosh,carvoice,drop;
    /**
     * Loop counter for building pieces in show; after that loop it is left at carNameList.length.
     */
    int currentIndex;
    /**
     * Set in a piece's touchUp when the dropped piece overlaps at least one slot, matching or not.
     */
    boolean overForce;
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;
    /**
     * Only stores the game reference; the actors are built in show, which needs the stage and
     * loaded assets.
     */
    public StripedGreen(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }
    @Override
    public void show() {
        // finishLoading blocks until every queued asset is loaded, so the atlas get further down
        // returns a ready atlas.
        carr.getAssetManager().load("63slide/stripedgreen.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The width is h scaled by viewWidth/viewHeight, so the world keeps that aspect ratio at
        // height h.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // The back key is caught here so it reaches the check in update instead of leaving the
        // app.
        Gdx.input.setCatchKey(Input.Keys.BACK,true);
        //sound effects
        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");
        //load background
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture)carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // 640 high at y 80 leaves the bottom 80 pixels for the 1280x80 panel added below.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        //load atlas
        atlas = carr.getAssetManager().get("63slide/stripedgreen.atlas");
        //load drivers car
        car = new GeneralActor();
        carRegion = atlas.findRegion("stripedgreen0");
        carWinRegion = atlas.findRegion("stripedgreen1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centred horizontally, with its bottom edge a quarter of the way up.
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 4f);
        // Kept at 0.8 alpha until the puzzle is finished, when the win sequence raises it to 1.
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);




        // Same names and order as carNameList, so slot i and piece i are built from the same atlas
        // region; the match test compares getForceIndex with getPartIndex.
        String[] buf = new String[]{ "strigr1", "strigr2", "strigr3", "strigr4", "strigr5","strigr6","strigr7","strigr8" };
        //create all shadows for drivers car forces from array buf
        shadowList = new ArrayList<CarForce>();
        // Inside this loop, w is the counter and hides the screen-width field.
        for (int w = 0; w < 8; w++) {

            int i = w;
            shadow = new CarForce(buf[i]);
            name = atlas.findRegion(buf[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Alpha 0 hides the slot, but it stays on the stage with a boundary, so overlaps still
            // detects it.
            shadow.addAction(alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed stage positions place each slot over its spot on the car image.
            if (i == 0) shadow.setPosition(310, 180);
            if (i == 1) shadow.setPosition(456, 180);
            if (i == 2) shadow.setPosition(457, 298);
            if (i == 3) shadow.setPosition(648, 214);

            if (i == 4) shadow.setPosition(691, 298);
            if (i == 5) shadow.setPosition(800, 217);

            if (i == 6) shadow.setPosition(800, 302);
            if (i == 7) shadow.setPosition(775, 175);

        }

        carNameList = new String[]{ "strigr1", "strigr2", "strigr3", "strigr4", "strigr5","strigr6","strigr7","strigr8" };
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            // carPart is final so each listener below keeps its own piece; currentIndex has moved
            // on by the time any touch arrives.
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            // Start positions are spread around the edges, away from the car in the middle.
            if (currentIndex == 0) carPart.setPosition(908, 532);
            if (currentIndex == 1) carPart.setPosition(66, 549);
            if (currentIndex == 2) carPart.setPosition(41, 122);
            if (currentIndex == 3) carPart.setPosition(562, 586);

            if (currentIndex == 4) carPart.setPosition(1092, 138);
            if (currentIndex == 5) carPart.setPosition(616, 116);

            if (currentIndex == 6) carPart.setPosition(80, 345);
            if (currentIndex == 7) carPart.setPosition(1074, 288);
            carPartList.add(carPart);
            // The boundary is set after the texture and size, so touchUp's overlap test uses the
            // piece's real size.
            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a locked piece means its drag and up events aren't
                    // routed here, so a placed piece can't be picked up again.
                    if (!carPart.dragable) {
                        return false;
                    } else {
                        click.play(VOLUME);
                        // offset is the grab point inside the piece and original is the same point
                        // in stage coordinates. A piece at (41,122) grabbed at local (10,20) gives
                        // original (51,142); original minus offset gives (41,122) back, which
                        // touchUp uses as the return spot.
                        carPart.offsetX = x;
                        carPart.offsetY = y;
                        carPart.originalX = event.getStageX();
                        carPart.originalY = event.getStageY();
                        // Clamped inside the screen and at least 90 up, keeping the piece above
                        // the 80-pixel bottom panel.
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 90) carPart.setY(90);
                        if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                        return true;
                    }
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {
                        return;
                    } else {

                        // x and y are local to the piece, so moving by their difference from the
                        // grab point keeps that point under the finger. With offsetX 10 and a drag
                        // at local x 25, the piece moves 15 right.
                        carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                        // Instant 10% enlargement marks the held piece; toFront draws it over the
                        // others.
                        carPart.addAction(scaleTo(1.1f, 1.1f));
                        carPart.toFront();
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 90) carPart.setY(90);
                        if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    }

                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Reset per drop so an earlier drop can't leave a stale overlap.
                    overForce = false;
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(scaleTo(1f, 1f));
                            // Only the slot with the same index accepts the piece; any other
                            // overlapped slot just counts toward overForce.
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Lines up the two origins in stage coordinates. Both origins are
                                // centred, so the piece's centre lands on the slot's centre. A
                                // slot at (310,180) with origin (50,40) and a piece with origin
                                // (50,40) gives (310,180).
                                float nx = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float ny = force.getOriginY() - carPart.getOriginY() + force.getY();
                                // Locking here keeps a piece from being added to flaglist twice,
                                // so the size count below can reach eight only with eight distinct
                                // pieces.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(nx, ny, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                (shadowList.get(0)).setZIndex(500);
                                (carPartList.get(0)).setZIndex(550);
                                (shadowList.get(1)).setZIndex(80);
                                (carPartList.get(1)).setZIndex(85);

                                (shadowList.get(2)).setZIndex(90);
                                (carPartList.get(2)).setZIndex(95);


                                (shadowList.get(3)).setZIndex(100);
                                (carPartList.get(3)).setZIndex(105);

                                (shadowList.get(4)).setZIndex(150);
                                (carPartList.get(4)).setZIndex(155);

                                (shadowList.get(5)).setZIndex(150);
                                (carPartList.get(5)).setZIndex(155);

                                (shadowList.get(6)).setZIndex(150);
                                (carPartList.get(6)).setZIndex(155);


                                (shadowList.get(7)).setZIndex(150);
                                (carPartList.get(7)).setZIndex(155);
                                // All pieces placed: everything fades at once, the car shows its
                                // finished region at full alpha and pulses to 1.05 and back over
                                // one second.
                                if (flaglist.size() == carNameList.length){
                                    for (CarActor part : carPartList)

                                        part.addAction(Actions.alpha(0));
                                    ////////////////// for shadow forces
                                    for (CarForce part2 : shadowList)
                                        part2.addAction(Actions.alpha(0));
                                    car.setTexture(carWinRegion);
                                    car.addAction(sequence(alpha(1f), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);



                                }
                                // Returning skips the snap-back and clamping below, which would
                                // otherwise fight the move onto the slot.
                                return;
                            }
                        }
                    }
                    // Over a wrong slot, the piece animates back to its pickup position over 0.5
                    // seconds; over no slot, it stays where it was dropped.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));

                    }
                    // Undoes the drag enlargement and clamps the piece back on screen.
                    carPart.addAction(scaleTo(1f, 1f));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }
            });

            mainStage.addActor(carPart);
        }

        baloonlist = new Array();
        /// add common panels + buttons
        comm = new GeneralActor();
        comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1f));
        mainStage.addActor(comm);
        // Ads are shown when the screen opens; nothing in this class hides them.
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        // touchDown returns true so this listener also receives touchUp, where the screen switch
        // happens on release.
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The two long sounds are stopped before switching so they don't carry into the
                // menu.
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



        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The switch to the next puzzle only happens while the button reports checked;
                // sounds are stopped first, as with back.
                if (next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();

                    carr.setScreen( new Taxi(carr));}
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);


        camera = new OrthographicCamera();
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        // Balloons spawn every 0.7 seconds once the puzzle is finished.
        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();

        // Handles the back key caught in show, the same way as the back button.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            carvoice.stop();
            ovazii.stop();
            carr.setScreen( new CarBabyPuzzleMenu(carr));}
        // The timer runs from completion, not from the start.
        if (flaglist.size()==carNameList.length) {
            spawnTimer += delta;
            // Counts spawned balloons, not live ones, so spawning stops after 41 even if some were
            // tapped away. The off-screen sweep below also stops at that point.
            if (baloonlist.size < 41) { // here must be max balloon quantity
                if (spawnTimer > spawnInterval) {
                    // Subtracting keeps the cadence, and only one balloon spawns per frame.
                    spawnTimer = spawnTimer - spawnInterval;
                    final BaloonFly b = new BaloonFly(carr);
                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // A tap removes the balloon from the stage and plays the pop; its
                            // baloonlist entry stays.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }

                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }

                // Walks a copy of the actor list so remove() doesn't shift the array being
                // iterated.
                Array<Actor> actors = new Array<Actor>(mainStage.getActors());
                for (Actor a : actors) {
                    // Removes any stage actor whose position has passed the right or top edge, not
                    // only balloons.
                    if (a.getX() > w || a.getY() > h)
                        a.remove();
                }
            }
        }


    }///end of update

    @Override
    public void dispose() {
        // Tears down the actors, lists, atlas and stage this screen built in show.
        background.destroy();
        back.remove();
        for (CarActor part : carPartList) {
            part.destroy();

        }
        carPartList.clear();


        for (CarForce part : shadowList) {
            part.destroy();

        }
        shadowList.clear();
        for (CarActor a : flaglist) {
            a.destroy();

        }
        flaglist.clear();
        // Unloading the atlas releases the textures behind every piece and slot region, so those
        // actors can't be drawn after this.
        carr.getAssetManager().unload("63slide/stripedgreen.atlas");



        baloonlist.clear();
        // Disposing the stage also drops any balloons still on it.
        mainStage.dispose();
        // Stops any sound still playing from this screen.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();


    }

}
