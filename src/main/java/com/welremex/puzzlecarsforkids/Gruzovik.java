/*
 * Builds and runs a drag-and-drop truck puzzle screen on a libGDX stage: eight loose part pieces
 * must each be dropped onto the hidden target slot whose index matches their own. show() loads the
 * atlas and creates the background, the dimmed truck picture, the invisible targets, the draggable
 * parts, a bottom strip and the back and next buttons. A release that overlaps the matching target
 * snaps the part into place and records it in flaglist. Once all eight are recorded, the parts and
 * targets fade out, the truck swaps to its finished picture and sounds play, and update() then
 * releases tappable balloons at a fixed interval. dispose() destroys the actors, unloads the atlas
 * and disposes the stage.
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

public class Gruzovik extends BaseScreen {


    /**
     * Shared playback volume for every sound this screen plays.
     */
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;
    private Texture backb, backb4;
    private ImageButton back, next;
    private TextureRegion backgroundRegion, carRegion, shadowRegion, partRegion, carWinRegion;
    private GeneralActor background, car, comm;
    private Array baloonlist;
    private CarForce shadow;
    private TextureAtlas atlas;
    private ArrayList<CarForce> shadowList;
    private ArrayList<CarActor> carPartList, flaglist;
    private String[] carNameList;
    private OrthographicCamera camera;
    private Sound click,  whoosh, carvoice, ovazii, drop;
    /**
     * Loop counter for building the parts in show(); each listener captures its own final carPart
     * rather than this index.
     */
    int currentIndex;
    /**
     * Seconds gathered toward the next balloon; it only grows after the puzzle is solved.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Set during a release when the part overlaps some target without matching it, which sends the
     * part back to where it was grabbed.
     */
    boolean overForce;

    public Gruzovik(final CarPuzzleBaby carr){
        super(carr);
        this.carr = carr;
        // create() runs as soon as carr is stored, before show() builds the stage.
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("30slide/gruzovik.atlas", TextureAtlas.class);
        // finishLoading blocks until the queued atlas is ready, so the get at 76 succeeds; the
        // sounds and textures fetched with get below must already be loaded in the manager, or get
        // throws.
        carr.getAssetManager().finishLoading();

        // The viewport is h tall and keeps the viewWidth:viewHeight aspect ratio, so the 1280-wide
        // layout below scales to fit any window.
        mainStage = new Stage(new FitViewport(h*(viewWidth)/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);

        // The Android back key is caught here so update() can handle it as a return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Raised 80 units so it sits directly above the 80-tall bottom strip placed at y 0.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("30slide/gruzovik.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("gruzovik0");
        carWinRegion = atlas.findRegion("gruzovik1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2 - car.getWidth()/2, h/2 - car.getHeight()/2);
        // The truck stays slightly see-through until the puzzle is solved; the win sequence at 240
        // sets it back to full alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] shadowNames =  {"gru1", "gru2", "gru3", "gru4", "gru5", "gru6", "gru7", "gru8"};
        shadowList = new ArrayList<>();
        for (int i=0; i < shadowNames.length; ++i) {
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent, but they still take part in the overlap test on
            // release and can still receive a snapped part.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Target slot i holds part i; these coordinates fix where each piece ends up on the
            // truck.
            if(i==0) shadow.setPosition(210, 216);
            if(i==1) shadow.setPosition(371, 195);
            if(i==2) shadow.setPosition(616, 208);
            if(i==3) shadow.setPosition(809, 326);
            if(i==4) shadow.setPosition(809, 169);
            if(i==5) shadow.setPosition(616, 339);
            if(i==6) shadow.setPosition(371, 391);
            if(i==7) shadow.setPosition(371, 161);

        }

        carNameList = new String[]{"gru1", "gru2", "gru3", "gru4", "gru5", "gru6", "gru7", "gru8"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<>();
        for(currentIndex =0; currentIndex < carNameList.length; ++currentIndex) {

            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Loose parts are shown at two thirds of their atlas size; the 1.5 scale applied on a
            // snap brings a placed part back to full size so it matches its target.
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();

            // Starting spots around the screen edges, so the parts do not cover the truck outline.
            if(currentIndex ==0) carPart.setPosition(1074, 172);
            if(currentIndex ==1) carPart.setPosition(50, 497);
            if(currentIndex ==2) carPart.setPosition(484, 564);
            if(currentIndex ==3) carPart.setPosition(1012, 97);
            if(currentIndex ==4) carPart.setPosition(614, 80);
            if(currentIndex ==5) carPart.setPosition(82, 97);
            if(currentIndex ==6) carPart.setPosition(832, 562);
            if(currentIndex ==7) carPart.setPosition(34, 302);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning false for a placed part means this touch is not routed to it, so
                    // its drag and release handlers never run for that touch.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);

                    // The grab point in the part's own coordinates; moving by the difference keeps
                    // that point under the finger, e.g. grabbed at (20, 30), a drag reported at
                    // (25, 28) moves the part by (5, -2).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    // Stage position of the grab; originalX - offsetX is where the part sat when
                    // picked up, the spot it animates back to at 252.
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps keep the part inside 0..w horizontally and 110..h vertically, so it
                    // never slides under the bottom strip, e.g. with w 1280 and width 100, x 1200
                    // becomes 1180; getWidth ignores scale, so the clamps use the unscaled size.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110) carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (!carPart.dragable) return;

                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

                    // A scaleTo with no duration applies at once, so the held part is enlarged for
                    // as long as it is dragged.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));

                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110) carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;

                    // The first overlapping target with a matching index wins; overlaps with the
                    // wrong targets only mark overForce.
                    for (CarForce force : shadowList) {

                        if (carPart.overlaps(force, false)) {

                            overForce = true;

                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));


                            if (carPart.getPartIndex() == force.getForceIndex()) {

                                // Lines up the two origins so the part's centre lands on the
                                // target's centre, e.g. a target at (371, 195) with origin (60,
                                // 40) and a part origin of (30, 20) gives (401, 215).
                                float pox = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float poy = force.getOriginY() - carPart.getOriginY() + force.getY();

                                // A placed part can no longer be picked up, so it stays locked to
                                // its target.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);

                                carPart.addAction(Actions.moveTo(pox, poy, 0.3f));

                                force.addPart(carPart);

                                // flaglist counts placed parts; the puzzle is solved when its size
                                // reaches the number of names.
                                flaglist.add(carPart);

                                // Every snap re-layers all eight pairs, each part just above its
                                // own target; setZIndex moves an actor to that slot in the stage's
                                // child order, or to the end when the number exceeds the child
                                // count, so the call order and the large values decide the final
                                // stacking.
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

                                // Reached only by the eighth successful snap, since a placed part
                                // can never be dropped again.
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor actor : carPartList) {
                                        actor.addAction(Actions.alpha(0f));
                                    }
                                    for (CarForce actor : shadowList) {
                                        actor.addAction(Actions.alpha(0f));
                                    }
                                    car.setTexture(carWinRegion);
                                    // The finished truck turns fully opaque, then swells to 105%
                                    // and back, half a second each way.
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }

                                // Leaving here skips the snap-back and the scale reset below, so a
                                // placed part keeps its 1.5 scale.
                                return;
                            }
                        }
                    }

                    // A part dropped over empty space stays where it was released; only a wrong
                    // target sends it back, animated over half a second.
                    if (overForce) {

                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));

                    }

                    // Returns a loose part to its normal, two-thirds-size look.
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110) carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());

                }
            });

            mainStage.addActor(carPart);
        }

        baloonlist = new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        //Back button
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        back.setPosition(1110, 630);

        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Win sounds are stopped before the screen changes so they do not carry into the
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

        //Next button
        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190, 630);

        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The screen only changes while the button reports itself checked.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Helicopter(carr));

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
        // The camera uses the same world size as the viewport and is refreshed every frame in
        // update().
        camera.setToOrtho(false, h*(viewWidth)/viewHeight, h);

        spawnTimer = 0;
        // One balloon every 0.7 seconds once the puzzle is solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {

        camera.update();

        // Handles the back key caught in show() the same way as the on-screen back button.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // The timer runs only once the puzzle is solved, so balloons appear one interval apart.
        // baloonlist never shrinks when a balloon is popped, so at most 41 balloons appear in total.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {

            if (spawnTimer > spawnInterval) {

                // Subtracting instead of zeroing keeps the leftover time, so the spacing stays
                // even, e.g. a timer of 0.75 becomes 0.05.
                spawnTimer = spawnTimer - spawnInterval;

                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A tapped balloon leaves the stage but stays in baloonlist, so it still
                        // counts toward the limit of 41.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);

            }

            // Iterates over a copy of the stage's actors, because removing from the live child
            // list while walking it would skip entries; any actor, not just a balloon, whose x
            // passes w or whose y passes h is removed.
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

        for( CarActor actor: carPartList){
            actor.destroy();
        }
        carPartList.clear();

        for( CarForce force: shadowList){
            force.destroy();
        }
        shadowList.clear();

        for( CarActor a: flaglist){
            a.destroy();
        }
        flaglist.clear();

        // Only the atlas loaded in show() is released; the shared sounds and menu textures stay in
        // the asset manager for other screens.
        carr.getAssetManager().unload("30slide/gruzovik.atlas");
        baloonlist.clear();
        // Disposing the stage also releases the batch it created, so this screen cannot be shown
        // again without show() rebuilding mainStage.
        mainStage.dispose();

    }

}
