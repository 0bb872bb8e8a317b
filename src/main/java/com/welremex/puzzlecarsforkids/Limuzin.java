/*
 * Runs a drag-and-drop puzzle screen where eight loose limousine parts must be dropped onto eight
 * invisible targets laid over a faded car picture. show builds every actor and attaches the touch
 * listeners. The listeners move parts and decide matches, and update watches a shared count of
 * placed parts. When that count reaches eight, the parts and targets fade, the finished car image
 * and two sounds play, and update starts releasing tappable balloons. The back button, the next
 * button and the back key each stop the car sounds before switching screens.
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

public class Limuzin extends BaseScreen {

    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private TextureRegion backgroundTexture;
    private OrthographicCamera camera;

    private TextureAtlas atlas;
    private GeneralActor car, comm;
    private ImageButton next;
    private ImageButton back;
    private TextureRegion carTextureIdle, carTextureDone, partRegion, shadowRegion;
    private Texture backTexture, nextTexture;
    /**
     * Every balloon ever spawned is added here, and nothing removes it before dispose, so its size
     * counts spawns rather than balloons on screen.
     */
    private Array baloonlist;
    private Sound ovazii, click, carvoice, whoosh, drop;

    /**
     * spawnTimer gathers frame time once the puzzle is complete; spawnInterval is the number of
     * seconds between balloons, set to 0.7 in show.
     */
    private float spawnTimer, spawnInterval;

    /**
     * Scratch reference reused while building the targets in show; the touchUp loop declares its
     * own variable with the same name.
     */
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList;
    /**
     * Parts that have snapped onto their matching target; its size reaching carNameList.length is
     * the completion test used in both touchUp and update.
     */
    private ArrayList<CarActor> flaglist;
    private String[] carNameList;
    /**
     * Serves as the loop counter while the parts are built in show.
     */
    int currentIndex;
    /**
     * Set in touchUp when the dropped part overlaps any target; if it is still true after the
     * loop, the part overlapped only wrong targets and is sent back.
     */
    boolean overForce;
    /**
     * Shared playback volume for every sound on this screen.
     */
    float VOLUME = 0.7f;


    public Limuzin(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {
        // The atlas is loaded synchronously here and unloaded in dispose; the sounds and textures
        // below are only fetched with get, which needs them to be loaded in the asset manager
        // already.
        carr.getAssetManager().load("59slide/limuzin.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // World height is h, and the width is scaled by viewWidth/viewHeight, so the fixed
        // coordinates used below keep their aspect ratio.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps it from leaving the app, so update can treat it as a return
        // to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundTexture = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundTexture.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundTexture);
        // The background sits above the 80-unit strip at the bottom that the comm bar fills later.
        background.setSize(1280f, 640f);
        background.setPosition(0, 80f);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("59slide/limuzin.atlas");
        car = new GeneralActor();
        carTextureIdle = atlas.findRegion("limuzin0");
        carTextureDone = atlas.findRegion("limuzin1");
        carTextureIdle.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carTextureDone.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carTextureIdle);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2 - car.getWidth() / 2, h / 4.5f);
        // The partly transparent car shows the outline to fill; completion raises it to full
        // alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);


        String[] sTex = {"limu1", "limu2", "limu3", "limu4", "limu5", "limu6", "limu7", "limu8"};
        shadowList = new ArrayList<>();


        for (int i = 0; i < 8; i++) {
            shadow = new CarForce(sTex[i]);
            shadowRegion = atlas.findRegion(sTex[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent and serve only as hit areas for the overlap tests in
            // touchUp.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Target positions in world units, one fixed spot per index on the car picture.
            if (i == 0)
                shadow.setPosition(251f, 196f);
            if (i == 1)
                shadow.setPosition(382f, 192f);
            if (i == 2)
                shadow.setPosition(382f, 260f);
            if (i == 3)
                shadow.setPosition(655f, 159f);
            if (i == 4)
                shadow.setPosition(575f, 260f);
            if (i == 5)
                shadow.setPosition(800f, 259f);
            if (i == 6)
                shadow.setPosition(913f, 159f);
            if (i == 7)
                shadow.setPosition(314f, 162f);
        }



        carNameList = new String[]{"limu1", "limu2", "limu3", "limu4", "limu5", "limu6", "limu7", "limu8"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            CarActor carpart = new CarActor(carNameList[currentIndex]);
            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carpart.setTexture(partRegion);
            carpart.setWidth(carpart.getWidth());
            carpart.setHeight(carpart.getHeight());
            carpart.setOriginCenter();

            // Starting positions scattered around the car, one per index.
            if (currentIndex == 0)
                carpart.setPosition(58f, 298f);
            if (currentIndex == 1)
                carpart.setPosition(50f, 580f);
            if (currentIndex == 2)
                carpart.setPosition(41f, 122f);
            if (currentIndex == 3)
                carpart.setPosition(804f, 551f);
            if (currentIndex == 4)
                carpart.setPosition(974f, 144f);
            if (currentIndex == 5)
                carpart.setPosition(1066f, 354f);
            if (currentIndex == 6)
                carpart.setPosition(558f, 513f);
            if (currentIndex == 7)
                carpart.setPosition(566f, 107f);

            // A final copy lets the anonymous listener refer to this particular part.
            final CarActor carPart = carpart;
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning false for a placed part means this listener gets no drag or
                    // touchUp for it, so a snapped part cannot be moved or counted again.
                    if (!carPart.dragable) {
                        return false;
                    }
                    click.play(VOLUME);
                    // The touch point inside the part (x, y) and in stage coordinates are both
                    // stored; touchDragged moves by the distance from the first, and touchUp uses
                    // both to send the part back.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the part within x from 0 to w minus its width and y from 80 to h minus
                    // its height, above the bottom bar; the same clamp repeats in touchDragged and
                    // touchUp.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80f)
                        carPart.setY(80f);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {
                        return;
                    }
                    // x and y are relative to the part, so moving by their distance from the grab
                    // point keeps the same spot under the finger; grabbed at 20 and now at 35, the
                    // part moves 15 units right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged and brought to the front while dragged; touchUp scales
                    // it back to 1.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();

                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80f)
                        carPart.setY(80f);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;
                    for (final CarForce shadow : shadowList) {
                        // Targets are checked in list order; the first one that overlaps and has
                        // the same index ends the method through the return below.
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                            // A part matches only the target whose getForceIndex equals its
                            // getPartIndex; overlapping any other target only sets overForce.
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Origins were set to the centres, so this puts the part's centre
                                // on the target's centre; for a target at x 251 with origin 50 and
                                // a part with origin 60, neededX is 241.
                                float neededX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float neededY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Locking before the snap animation makes touchDown ignore later
                                // touches on this part.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(neededX, neededY, .3f));
                                shadow.addPart(carPart);

                                flaglist.add(carPart);
                                // These indices exceed the stage's child count, so each call moves
                                // that actor to the end of the draw order. After the sequence the
                                // order ends shadow 0, part 0, shadow 1, part 1 and so on, with
                                // part 7 drawn above everything, including the bottom bar and
                                // buttons.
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

                                // Eight snapped parts finish the puzzle: loose parts and targets
                                // fade out, the car shows its finished image at full alpha with a
                                // short pulse, and both sounds play; update then begins spawning
                                // balloons.
                                if (flaglist.size() == carNameList.length) {

                                    for (final CarActor carPart : carPartList)
                                        carPart.addAction(Actions.alpha(0.0f));
                                    for (final CarForce fadingShadow : shadowList)
                                        fadingShadow.addAction(Actions.alpha(0.0f));

                                    car.setTexture(carTextureDone);
                                    car.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.scaleTo(1.05f, 1.05f, .5f), Actions.scaleTo(1.0f, 1.0f, .5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }

                                // Leaves touchUp so the send-back and clamp steps below do not run
                                // for a snapped part.
                                return;
                            }
                        }
                    }

                    // Reached when no target matched; overlapping a wrong target slides the part
                    // back over half a second, while a drop on empty space leaves it where it
                    // fell.
                    if (overForce) {
                        // originalX minus offsetX is the part's x at touch-down; a part at 58
                        // touched at local 20 gives stage 78, so it returns to 78 - 20 = 58.
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, .5f));
                    }
                    // The clamp below acts on the current position, not on where the return
                    // animation ends.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80f)
                        carPart.setY(80f);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // The bottom bar spans the full 1280 width and the 80 units kept clear by the drag clamps.
        comm.setSize(1280f, 80f);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1.0f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        backTexture = (Texture) carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80f, 80f);
        back.setPosition(1110f, 630f);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The car sounds are stopped before leaving so they do not carry over into the
                // menu screen.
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

        nextTexture = (Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80f, 80f);
        next.setPosition(1190f, 630f);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The screen changes only when the button reports itself as checked at touch-up.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new MilkTruck(carr));
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);


        // Set to the same world size as the stage viewport; update calls camera.update every
        // frame.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);


        // The timer starts empty, so the first balloon appears once 0.7 seconds of frame time have
        // passed after completion.
        spawnTimer = 0.0f;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float dt) {
        camera.update();

        // The back key, caught in show, leads to the menu just as the back button does.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only after completion, so no backlog builds up while parts are placed.
        if (flaglist.size() == carNameList.length)
            spawnTimer += dt;
        // At most 41 balloons are ever created, because baloonlist never shrinks before dispose
        // and tapped balloons leave only the stage.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if ((spawnTimer) > spawnInterval) {
                // Subtracting instead of zeroing keeps the overshoot, so 0.75 seconds leaves 0.05
                // toward the next balloon; still, at most one balloon spawns per frame even if
                // several intervals have passed.
                spawnTimer -= spawnInterval;

                // Each balloon removes itself from the stage and plays the drop sound when
                // touched.
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }


            // The actors are copied to an array first, so removing them does not disturb the
            // stage's own list during the loop. Any actor, not only balloons, whose x passes w or
            // whose y passes h is removed; this sweep runs only after completion while fewer than
            // 41 balloons have been spawned.
            for (Actor actor : mainStage.getActors().toArray(Actor.class))
                if (actor.getX() > w || actor.getY() > h) {
                    actor.remove();
                }
        }
    }

    @Override
    public void dispose() {
        // Tears down the actors built in show, clears the lists, unloads the atlas and disposes
        // the stage, then stops the sounds, which remain owned by the asset manager.
        background.destroy();
        back.remove();
        for (CarActor carPart : carPartList) {
            carPart.destroy();
        }
        carPartList.clear();
        for (CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor carPart : flaglist) {
            carPart.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("59slide/limuzin.atlas");
        baloonlist.clear();
        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();

    }
}
