/*
 * A drag-and-drop puzzle screen: nine parts start scattered near the edges, and dropping each one
 * on its matching invisible target snaps it into place over a semi-transparent car picture. show()
 * loads the atlas and builds, in draw order, the background, the car picture, nine targets, nine
 * draggable parts, the bottom strip and two navigation buttons. The part listeners share
 * shadowList, carPartList and flaglist; flaglist grows by one part per snap. When it holds all
 * nine, touchUp hides parts and targets and reveals the finished car, and update() starts spawning
 * tappable balloons. dispose() destroys the actors and unloads the atlas.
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

public class NewsCar extends BaseScreen {
    private final CarPuzzleBaby carr;
    /**
     * Shared playback volume for click, whoosh, carvoice and drop; ovazii is played without a
     * volume argument.
     */
    float VOLUME = 0.7f;
    private OrthographicCamera camera;
    private GeneralActor background;
    private Texture backb, backb4;
    private ImageButton back, next;
    private TextureAtlas atlas;
    private Sound ovazii, click, whoosh, carvoice, drop;

    /**
     * Seconds gathered toward the next balloon; it only grows once all nine parts are placed.
     */
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Raw Array of every spawned balloon; entries are never removed when a balloon is tapped, so
     * its size counts all spawns and caps them at 41.
     */
    private Array baloonlist;

    private GeneralActor comm;

    private TextureRegion backgroundRegion;
    private TextureRegion name, name2;
    private TextureRegion carRegion, carWinRegion;

    private GeneralActor car;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    /**
     * Set in touchUp when the dropped part overlaps any target, matching or not; it decides
     * whether an unmatched drop slides back.
     */
    boolean overForce;

    private ArrayList<CarActor> carPartList;
    /**
     * A field used as the show() loop counter; it is 9 once the loop ends, so the listeners
     * capture the final carPart and never read it.
     */
    int partIndex;
    private String carNameList[];

    /**
     * Each part is added here once, when it snaps; the part is then locked, so it cannot be added
     * again, and a size equal to carNameList.length (9) is the win test used in touchUp and
     * update().
     */
    private ArrayList<CarActor> flaglist;

    public NewsCar(CarPuzzleBaby car) {
        super(car);
        this.carr = car;
        create();
    }

    @Override
    public void show() {
        carr.getAssetManager().load("12slide/news.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The viewport width scales viewWidth by h / viewHeight, keeping the viewWidth:viewHeight
        // aspect at height h.
        mainStage = new Stage(new FitViewport(viewWidth * h / viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops Android from handling the key itself, so update() can route it to
        // the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        //sounds
        ovazii = (Sound) (carr.getAssetManager().get("sounds/ovazii.ogg"));
        click = (Sound) (carr.getAssetManager().get("sounds/click.ogg"));
        whoosh = (Sound) (carr.getAssetManager().get("sounds/whoosh.ogg"));
        carvoice = (Sound) (carr.getAssetManager().get("sounds/carvoice.ogg"));
        drop = (Sound) (carr.getAssetManager().get("sounds/balloon.ogg"));

        // Create background
        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // At y 80 the 640-high background fills the space above the 80-high bottom strip placed at
        // y 0.
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas = (TextureAtlas) (carr.getAssetManager().get("12slide/news.atlas"));

        // Create car
        car = new GeneralActor();
        carRegion = atlas.findRegion("news0");
        carWinRegion = atlas.findRegion("news1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2 - car.getWidth() / 2, h / 2 - car.getHeight() / 2);
        // The car stays at 70% opacity as a guide until the win sets alpha to 1.
        car.addAction(alpha(.7f));
        mainStage.addActor(car);

        String[] shadowNameList = new String[]{"new1", "new2", "new3", "new4", "new5", "new6", "new7", "new8", "new9"};
        shadowList = new ArrayList<CarForce>();

        // Each target has the same region as its part but alpha 0, so it is invisible; its
        // hard-coded position is where the matching part lands.
        for (int i = 0; i < 9; i++) {
            shadow = new CarForce(shadowNameList[i]);
            name = atlas.findRegion(shadowNameList[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) shadow.setPosition(239, 140);
            if (i == 1) shadow.setPosition(383, 140);
            if (i == 2) shadow.setPosition(335, 385);
            if (i == 3) shadow.setPosition(616, 204);
            if (i == 4) shadow.setPosition(796, 192);
            if (i == 5) shadow.setPosition(583, 385);
            if (i == 6) shadow.setPosition(795, 413);
            if (i == 7) shadow.setPosition(349, 337);
            if (i == 8) shadow.setPosition(722, 136);
        }

        carNameList = new String[]{"new1", "new2", "new3", "new4", "new5", "new6", "new7", "new8", "new9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        // Parts are added after the targets so they start drawn above them; each is shrunk to two
        // thirds of its region size, and its origin is then centred so later scaling happens
        // around the middle.
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth() / 1.5f);
            carPart.setHeight(carPart.getHeight() / 1.5f);
            carPart.setOriginCenter();
            if (partIndex == 0) carPart.setPosition(60, 280);
            if (partIndex == 1) carPart.setPosition(470, 90);
            if (partIndex == 2) carPart.setPosition(30, 520);
            if (partIndex == 3) carPart.setPosition(100, 110);
            if (partIndex == 4) carPart.setPosition(1040, 90);
            if (partIndex == 5) carPart.setPosition(1050, 300);
            if (partIndex == 6) carPart.setPosition(870, 580);
            if (partIndex == 7) carPart.setPosition(360, 580);
            if (partIndex == 8) carPart.setPosition(620, 580);
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A snapped part has dragable false; returning false here means the stage
                    // sends this listener no drag or up events for that touch.
                    if (!carPart.dragable)
                        return false;
                    click.play(VOLUME);
                    // offsetX/Y is the grab point in the part's own coordinates and originalX/Y
                    // the stage point of the press; subtracting one from the other gives the
                    // part's position at press, e.g. a press at stage (200, 300) with offset (20,
                    // 30) means the part sat at (180, 270).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamps keep the part on screen and at least at y 110, above the 80-high
                    // bottom strip.
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable)
                        return;
                    // Moving by the current local point minus the grab offset keeps the grabbed
                    // spot under the finger; the part is enlarged and raised above the others
                    // while it is held.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }


                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Every target is checked; an overlap with a wrong target only sets overForce,
                    // and the loop goes on looking for the matching one.
                    for (CarForce shadow : shadowList) {
                        if (carPart.overlaps(shadow, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // A part snaps only onto the shadow whose getForceIndex equals its
                            // getPartIndex. Both lists are built from the same nine names in the
                            // same order.
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                // Places the part so its origin lines up with the target's, e.g. a
                                // target at x 239 with origin 50 and a part origin of 40 gives x1
                                // = 249.
                                float x1 = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float y1 = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Locking the part here makes its next touchDown return false.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(x1, y1, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);
                                // With the 23 actors added in show() and no balloons yet, every
                                // index below exceeds the child count, so scene2d moves each actor
                                // to the end in call order; the result is the pairs target0, part0
                                // through target8, part8 drawn last, each part just above its
                                // target.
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
                                // All nine parts are placed: parts and targets fade out, the car
                                // shows the finished region at full opacity and pulses to 1.05
                                // scale and back over one second.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor el : carPartList) {
                                        el.addAction(alpha(0f));
                                    }
                                    for (CarForce el : shadowList) {
                                        el.addAction(alpha(0f));
                                    }
                                    car.setTexture(carWinRegion);
                                    car.addAction(sequence(alpha(1f), scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();
                                }
                                // Returning skips the slide-back and scale reset below, which
                                // would undo the snap.
                                return;
                            }
                        }
                    }
                    // Reaching here with overForce true means the part overlapped only wrong
                    // targets, so it slides back to where it was at press over 0.5 s; a drop on
                    // empty space leaves it where it was released.
                    if (overForce == true) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 110)
                        carPart.setY(110);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array();

        // bottom strip
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(alpha(1f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);

        // Create back and next buttons
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable
                (new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            // touchDown returning true is what lets this touchUp fire; the long sounds are stopped
            // before leaving so they do not carry into the menu.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }

            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(back);

        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable
                (new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // The screen changes only when the button reports itself checked; otherwise the
                // tap just plays the click.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new NewYearCar(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera uses the same width and height as the viewport; update() refreshes it every
        // frame.
        camera.setToOrtho(false, viewWidth * h / viewHeight, h);

        spawnTimer = 0;
        // One balloon per 0.7 s, so the 41-balloon cap is reached about 28.7 s after the win.
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {

        camera.update();
        // Works because BACK was caught in show(); the two long sounds are stopped before
        // switching, as the back button does.
        boolean backKeyPressed = Gdx.input.isKeyJustPressed(Input.Keys.BACK);
        if (backKeyPressed) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // Spawning needs both the win and fewer than 41 balloons ever spawned; tapping a balloon
        // frees no slot.
        if (flaglist.size() == carNameList.length && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval keeps a steady average rate. The timer runs only after
                // the win.
                spawnTimer = spawnTimer - spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping removes the balloon from the stage and plays drop, but it stays
                        // in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }

            // Iterates over a copied array so remove() can run mid-loop; any stage actor past the
            // right or top edge is removed, not only balloons, and this runs only after the win.
            for (Actor el : mainStage.getActors().toArray(Actor.class)) {
                if (el.getX() > w || el.getY() > h)
                    el.remove();
            }

        }
    }

    @Override
    public void dispose() {
        // Actors are torn down before the atlas is unloaded, and the stage is disposed last.
        background.destroy();
        back.remove();

        for (CarActor el : carPartList) {
            el.destroy();
        }
        carPartList.clear();
        for (CarForce el : shadowList) {
            el.destroy();
        }
        shadowList.clear();
        for (CarActor el : flaglist) {
            el.destroy();
        }
        flaglist.clear();

        // Only the atlas this screen loaded is unloaded; the shared sounds and menu textures stay
        // in the asset manager.
        carr.getAssetManager().unload("12slide/news.atlas");

        baloonlist.clear();
        mainStage.dispose();
    }
}
