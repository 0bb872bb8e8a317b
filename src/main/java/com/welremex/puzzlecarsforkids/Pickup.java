/*
 * A drag-and-drop car puzzle screen. show() loads the pickup atlas and builds the scene: a
 * background, a faded car outline, seven invisible target slots and seven draggable parts placed
 * around the edges, plus back and next buttons. Dropping a part on the slot whose index matches
 * its own snaps it into place; when all seven are placed, the parts and slots fade out, the car
 * shows its finished image and sounds play. From then on update() spawns balloons that pop when
 * touched. flaglist is the shared progress counter read by the drop handler and by update(), and
 * show() must run first because it creates every field the other methods use.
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

public class Pickup extends BaseScreen {
    private final CarPuzzleBaby carr;
    /**
     * Playback volume passed to every sound this screen plays.
     */
    float VOLUME = 0.7f;

    public Pickup(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    private GeneralActor background;
    private Texture backb, backb4;
    private ImageButton next,back;
    private TextureAtlas atlas;
    private OrthographicCamera camera;
    private GeneralActor car;
    private Sound drop,ovazii,whoosh,carvoice,click;
    private TextureRegion backgroundRegion,carIdleRegion,partRegion,shadowRegion,carDoneRegion;
   private GeneralActor comm;
   /**
    * Used only as the loop counter in show(), where it ends at 7; the drag listeners capture their
    * own final carPart and never read this field.
    */
   int partIndex;
   private ArrayList<CarForce> shadowList;
   private ArrayList<CarActor> carPartList;
   private String[] carNameList;
   private CarForce shadow;
    private float spawnTimer;
    private float spawnInterval;
   /**
    * Parts that have been snapped onto their matching slot. When its size reaches
    * carNameList.length (7), the puzzle is complete.
    */
   private ArrayList<CarActor> flaglist ;
    /**
     * Reset on each drop. It is set to true once the part overlaps a slot that does not match it,
     * and the part is then sent back to where the drag started.
     */
    boolean overForce;
    /**
     * Every balloon ever spawned. Popped or off-screen balloons are removed from the stage but not
     * from this list, so its size only grows and caps the total number spawned.
     */
    private Array baloonlist;

    @Override
    public void show() {
        carr.getAssetManager().load("44slide/pickup.atlas", TextureAtlas.class);
        // Blocks until the queued atlas is loaded, because the atlas is fetched by get() further
        // down and would not yet be available otherwise.
        carr.getAssetManager().finishLoading();
        // The viewport is h units tall and as wide as the viewWidth:viewHeight ratio allows, so
        // world coordinates keep that aspect ratio.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catches the Android back key so it does not leave the app; update() handles it instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click= (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii= (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh= (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice= (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop= (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        // The 640-high background starts at y=80, just above the 1280x80 strip added at the bottom
        // further down.
        background.setPosition(0, 80);
        mainStage.addActor(background);



        atlas = (TextureAtlas) carr.getAssetManager().get("44slide/pickup.atlas");
        car = new GeneralActor();
        carIdleRegion = atlas.findRegion("pickup0");
        carDoneRegion = atlas.findRegion("pickup1");
        carIdleRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carIdleRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w / 2f - car.getWidth() / 2f, h / 4.5f);
        // The outline stays at 80% opacity while unsolved; completion raises it to full alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
// Slot i and part i use the same region name, which pairs each part with the slot it must land on.
String[] strings={"pick1","pick2","pick3","pick4","pick5","pick6","pick7"};
        shadowList = new ArrayList<CarForce>();
        for (int i = 0; i < strings.length; i++) {
             shadow = new CarForce(strings[i]);
            shadowRegion = atlas.findRegion(strings[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // The slot is fully transparent but still takes part in the overlap tests in touchUp.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed slot positions in world units. Together they lay the part shapes out over the
            // centred car outline.
            if (i == 0) {
                shadow.setPosition(283,167);
            }
            if (i == 1) {
                shadow.setPosition(618, 204);
            }
            if (i == 2) {
                shadow.setPosition(428,281);
            }
            if (i == 3) {
                shadow.setPosition(428, 168);
            }
            if (i == 4) {
                shadow.setPosition(817,214);
            }
            if (i == 5) {
                shadow.setPosition(618, 296);
            }
            if (i == 6) {
                shadow.setPosition(786,174);
            }
        }
         // Same names in the same order as the slot list, so list index i means the same piece in
         // both lists.
         carNameList = new String[]{"pick1","pick2","pick3","pick4","pick5","pick6","pick7"};
        flaglist = new ArrayList<>();
        carPartList = new ArrayList<CarActor>();
        for (partIndex = 0; partIndex <carNameList.length; partIndex++){
                final CarActor carPart = new CarActor(carNameList[partIndex]);
                partRegion = atlas.findRegion(carNameList[partIndex]);
                partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                carPart.setTexture(partRegion);
                carPart.setWidth(carPart.getWidth());
                carPart.setHeight(carPart.getHeight());
                carPart.setOriginCenter();
                // Starting positions scattered around the screen edges, away from the car in the
                // centre.
                if (partIndex == 0) {
                    carPart.setPosition(46,502);
                }
                if (partIndex == 1) {
                    carPart.setPosition(454, 565);
                }
                if (partIndex == 2) {
                    carPart.setPosition(1017,118);
                }
                if (partIndex == 3) {
                    carPart.setPosition(586, 85);
                }
                if (partIndex == 4) {
                    carPart.setPosition(934,528);
                }
                if (partIndex == 5) {
                    carPart.setPosition(74, 108);
                }
                if (partIndex == 6) {
                    carPart.setPosition(64,271);
                }
                carPartList.add(carPart);

                carPart.setRectangleBoundary();
                carPart.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Placed parts are locked. Returning false means the stage does not route
                        // the drag or release of this touch to the listener.
                        if (!carPart.dragable) {
                            return false;
                        }
                        click.play(VOLUME);
                        // offsetX/offsetY hold the grab point inside the part, and
                        // originalX/originalY hold the touch in stage units. Their difference is
                        // the part's corner at press time: a part at (46,502) touched locally at
                        // (10,20) gives a stage touch of (56,522), and 56-10, 522-20 = (46,502).
                        carPart.offsetY = y;
                        carPart.offsetX = x;
                        carPart.originalX = event.getStageX();
                        carPart.originalY = event.getStageY();
                        // Keeps the part inside the screen horizontally and between y=90 and the
                        // top. The 90 floor keeps parts above the 80-unit strip at the bottom.
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 90) carPart.setY(90);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());
                        return true;
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        if (!carPart.dragable) {
                            return;
                        }
                        // x and y are local to the part, so subtracting the grab offset moves the
                        // part by exactly the pointer's motion and keeps the grabbed point under
                        // the finger.
                        carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                        // Enlarges the part slightly while it is dragged. The release handler
                        // scales it back to 1.
                        carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                        carPart.toFront();
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 90) carPart.setY(90);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        overForce = false;
                        for (CarForce shadow : shadowList) {
                            // Slots are checked in list order. The first overlapping slot with a
                            // matching index wins, and a non-matching overlap only marks the part
                            // for return.
                            if (carPart.overlaps(shadow, false)) {
                                overForce = true;
                                carPart.toFront();//make part front
                                carPart.addAction(Actions.scaleTo(1f, 1f));
                                if (carPart.getPartIndex() == shadow.getForceIndex()) {
                                    // Lines up the part's origin with the slot's origin. Both
                                    // origins are centred, so the centres coincide. With equal
                                    // origins the target is just the slot position, for example
                                    // (283,167) for slot 0.
                                    float targetX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                    float targetY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                    // Locked before the snap animation starts, so touches during
                                    // the 0.3 s move are ignored.
                                    carPart.dragable = false;
                                    whoosh.play(VOLUME);
                                    carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
                                    shadow.addPart(carPart);
                                    flaglist.add(carPart);
                                    // The stage root holds about 19 actors at this point, fewer
                                    // than any index used here. libGDX moves an actor to the end
                                    // of its parent's children when the index is at least the
                                    // child count, so these calls stack the pairs in call order:
                                    // slot 0, part 0, through to slot 6, part 6. Each part ends up
                                    // above its slot, and all of them above the bottom strip and
                                    // the buttons.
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

                                    // Runs only on the drop that completes the set, because each
                                    // part can be added to flaglist only once: it is locked right
                                    // after.
                                    if (flaglist.size() == carNameList.length) {
                                        for (CarActor carActor : carPartList) {
                                            carActor.addAction(Actions.alpha(0f));
                                        }
                                        for (CarForce carForce : shadowList) {
                                            carForce.addAction(Actions.alpha(0f));
                                        }
                                        car.setTexture(carDoneRegion);
                                        // Shows the finished car at full opacity, then pulses it
                                        // to 105% and back over one second.
                                        car.addAction(Actions.sequence(Actions.alpha(1f),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1f,1f,0.5f)));
                                        carvoice.play(VOLUME);
                                        ovazii.play(VOLUME);
                                    }
                                    // Skips the return-to-start and clamping below, so the queued
                                    // snap animation is left alone.
                                    return;
                                }
                            }
                        }
                        // A part dropped on open space stays where it was released. Only a drop on
                        // a wrong slot sends it back to its press-time corner.
                        if (overForce) {
                            carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));//return back if not match
                        }
                        carPart.addAction(Actions.scaleTo(1f, 1f));
                        // This clamps the current position only, not the target of a queued return
                        // animation.
                        if (carPart.getX() < 0) carPart.setX(0);
                        if (carPart.getX() + carPart.getWidth() > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 90) carPart.setY(90);
                        if (carPart.getY() + carPart.getHeight() > h)
                            carPart.setY(h - carPart.getHeight());
                    }
                });
                mainStage.addActor(carPart);
            }
        // The balloon list starts empty each time the screen is shown.
        baloonlist=new Array();
        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);
        carr.adsController.showAds(true);
        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the completion sounds, which may still be playing, before leaving the
                // screen.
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
        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
              // The screen switches only when the button reports itself checked at release. An
              // ImageButton toggles that state on each click.
              if(next.isChecked()) {
                  carvoice.stop();
                  ovazii.stop();
                  carr.setScreen(new Podemnik(carr));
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
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer = 0f;
        // One balloon per 0.7 s once the puzzle is solved.
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // Escape možnosť pre Android
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            // Stops the long voices before the screen change, so they don't carry over.
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // spawnTimer runs only after completion, so no backlog builds up while the puzzle is
        // being solved.
        if(flaglist.size() == carNameList.length) {
            spawnTimer += delta;

            // At most 41 balloons are spawned per showing, since the list is never shrunk. Once
            // the cap is reached, the off-screen cleanup inside this block also stops running.
            if (baloonlist.size < 41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting the interval instead of resetting to zero keeps the leftover
                    // time. A timer of 0.75 leaves 0.05, so the average rate stays steady with
                    // uneven frame times.
                    spawnTimer -= spawnInterval;
                    // Vytvoríme nový balón a pridáme ho do zoznamu aj do Stage
                        final BaloonFly balloon = new BaloonFly(carr);
                        balloon.addListener(new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                // Popping removes the balloon from the stage only; it stays in
                                // baloonlist and keeps counting toward the cap.
                                balloon.remove();          // balón zmizne
                                drop.play(VOLUME);     // zvuk pri popnutí
                                return true;
                            }
                        });
                        baloonlist.add(balloon);
                        mainStage.addActor(balloon);
                    }
                // Iterates over a copy of the stage's actors so that removing one does not disturb
                // the loop. Any actor whose lower-left corner has passed the right or top edge is
                // removed, which includes balloons that have floated away.
                for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                    if (a.getX() > w || a.getY() > h) {
                        a.remove();
                    }
                }
                }
            }
        }




    @Override
    public void dispose() {
        // Frees the screen's actors and lists. The parts in flaglist are also members of
        // carPartList.
        background.destroy();
        back.remove();
        for (CarActor line : carPartList) {
            line.destroy();
        }
        carPartList.clear();
        for (CarForce shadow : shadowList) {
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor flag : flaglist) {
            flag.destroy();
        }
        flaglist.clear();
        // Releases the atlas loaded in show(); the shared menu textures and sounds stay loaded in
        // the asset manager.
        carr.getAssetManager().unload("44slide/pickup.atlas");
        baloonlist.clear();
        mainStage.dispose();
        // Stops any sounds still playing once the stage is gone.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();

    }

}
