/*
 * Runs one car jigsaw screen: a dimmed car picture sits in the middle, eight invisible target
 * outlines sit at fixed spots over it, and eight smaller pieces lie around the edges to be
 * dragged. show() loads the assets and wires up every actor and listener. Each piece's touchUp
 * listener either snaps it onto its matching outline and locks it, or sends it back if it landed
 * on another outline. When flaglist holds all eight pieces, the solved picture and sounds play,
 * and update() starts spawning tappable balloons. The Back and Next buttons and the back key stop
 * the long sounds before switching screens, and dispose() tears the actors down.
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

public class Loader extends BaseScreen {
    private final CarPuzzleBaby carr;
    private Sound click, whoosh, drop,carvoice, ovazii;
    /**
     * Shared playback volume for every click, whoosh, balloon and car sound on this screen.
     */
    float VOLUME=0.7f;
    private ImageButton back, next;
    private GeneralActor background, car, comm;
    private Texture backTexture, nextTexture;
    private TextureRegion backgroundRegion, partRegion, carRegion, carRegionSolved;
    private TextureRegion shadowRegion;
    /**
     * Holds every balloon created after the puzzle is solved. Tapping a balloon removes it from
     * the stage but not from this list, so its size counts balloons spawned so far.
     */
    private Array baloonlist;
    private ArrayList<CarForce> shadowList;
    private CarForce shadow;
    private TextureAtlas atlas;
    private String[] carNameList;
    /**
     * Kept as a field because the part-building loop in show() uses it as its counter. It reads 8
     * once show() returns.
     */
    int partIndex;
    /**
     * carPartList holds all pieces in name order. flaglist gains a piece each time one snaps into
     * place, so its size is the puzzle's progress.
     */
    private ArrayList<CarActor> carPartList, flaglist;
    private OrthographicCamera camera;
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Set afresh on every release in touchUp. It records whether the piece overlapped any outline,
     * including one it does not match.
     */
    boolean overForce;

    public Loader(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    /**
     * Assets queued here are blocking-loaded before use, so get() calls further down find them
     * ready.
     */
    @Override
    public void show() {
        carr.getAssetManager().load("background/backgr10.jpg", Texture.class);
        carr.getAssetManager().load("sounds/pogruzchik.ogg", Sound.class);
        carr.getAssetManager().load("33slide/loader.atlas", TextureAtlas.class);
        // finishLoading blocks until the three queued assets are in memory. Without it, the get()
        // calls for the background, atlas and loader sound below would fail.
        carr.getAssetManager().finishLoading();
        // The world is h units tall, and its width keeps the viewWidth:viewHeight aspect ratio, so
        // the fixed pixel positions below land in the same place on any screen.
        mainStage =new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps the system from closing the app, so update() can treat it as
        // a return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // These sounds are not queued in show(), so they must already be loaded elsewhere.
        // AssetManager.get throws if an asset is not loaded.
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/pogruzchik.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");
        //background
        background=new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr10.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280f, 640f);
        background.setPosition(0, 80);
        mainStage.addActor(background);
        atlas=(TextureAtlas) carr.getAssetManager().get("33slide/loader.atlas");
        car=new GeneralActor();
        carRegion=atlas.findRegion("loader0");
        carRegionSolved=atlas.findRegion("loader1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carRegionSolved.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the car picture: x = w/2 − width/2, and likewise for y.
        car.setPosition(w/2f-car.getWidth()/2, h/2f-car.getHeight()/2);
        // The unsolved car is drawn at 80% opacity. The completion step raises it to full opacity
        // with the solved region.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
        // A part fits an outline only when getPartIndex() equals getForceIndex(). Both objects
        // are built from these names, so this list and carNameList must keep the same entries in
        // the same order.
        final String[] shadowNameList={"loa1","loa2","loa3","loa4","loa5","loa6","loa7","loa8"};
        shadowList=new ArrayList<CarForce>();
        for (int i=0; i<shadowNameList.length; i++){
             shadow=new CarForce(shadowNameList[i]);
             shadowRegion=atlas.findRegion(shadowNameList[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Outlines are fully transparent but still take part in the overlap test in touchUp,
            // so they act as invisible drop zones.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Index i here pairs with index i in carNameList, so outline i is the home of piece i.
            if (i==0)shadow.setPosition(253, 145);
            if (i==1)shadow.setPosition(574, 412);
            if (i==2)shadow.setPosition(725, 411);
            if (i==3)shadow.setPosition(718, 110);
            if (i==4)shadow.setPosition(718, 261);
            if (i==5)shadow.setPosition(480, 161);
            if (i==6)shadow.setPosition(867,107);
            if (i==7)shadow.setPosition(433,106);
        }
        carNameList = new String[]{"loa1","loa2","loa3","loa4","loa5","loa6","loa7","loa8"};
        flaglist=new ArrayList<CarActor>();
        carPartList=new ArrayList<CarActor>();
        for (partIndex=0; partIndex<carNameList.length; partIndex++){
            final CarActor carPart = new CarActor(carNameList[partIndex]);
            partRegion=atlas.findRegion(carNameList[partIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Pieces start at two thirds of their atlas size. The 1.5 scale applied on a drop over
            // an outline brings them back to full size, since 1.5 × (1/1.5) = 1.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            // The origin is set after shrinking, so it is the centre of the reduced piece. Scaling
            // and the snap-target maths both rely on that centre.
            carPart.setOriginCenter();
            if (partIndex==0) carPart.setPosition(992,299);
            if (partIndex==1) carPart.setPosition(968,598);
            if (partIndex==2) carPart.setPosition(97, 131);
            if (partIndex==3) carPart.setPosition(80,544);
            if (partIndex==4) carPart.setPosition(1029, 92);
            if (partIndex==5) carPart.setPosition(45, 250);
            if (partIndex==6) carPart.setPosition(669, 80);
            if (partIndex==7) carPart.setPosition(415, 545);
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener(){
                                    @Override
                                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                        // Returning false for a locked piece means scene2d sends
                                        // no drag or up events to this listener for that touch. A
                                        // placed piece therefore cannot be moved again.
                                        if (!carPart.dragable)return false;
                                        click.play(VOLUME);
                                        // offset is the touch point inside the piece, and original
                                        // is the same point in stage coordinates. Their difference
                                        // is the piece's corner at grab time, which the send-back
                                        // move in touchUp reuses.
                                        carPart.offsetY=y;
                                        carPart.offsetX=x;
                                        carPart.originalX=event.getStageX();
                                        carPart.originalY=event.getStageY();
                                        if (carPart.getX()<0)carPart.setX(0);
                                        if (carPart.getX()+carPart.getWidth()>w)carPart.setX(w-carPart.getWidth());
                                        // Pieces are kept inside the screen and no lower than y =
                                        // 110, so they never sit in the bottom strip.
                                        if (carPart.getY()<110)carPart.setY(110);
                                        if (carPart.getY()+carPart.getHeight()>h)carPart.setY(h-carPart.getHeight());
                                        return true;
                                    }

                                    @Override
                                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                                        if (!carPart.dragable)return;
                                        // Moving by the difference from the grab offset keeps the
                                        // same spot of the piece under the finger. For example, if
                                        // the piece was grabbed at local x 40 and the finger is
                                        // now at local x 55, it moves 15 right.
                                        carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);

                                        // The scale is instant and is reapplied on every drag
                                        // event. toFront keeps the dragged piece above the others
                                        // while it moves.
                                        carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                                        carPart.toFront();
                                        if (carPart.getX()<0)carPart.setX(0);
                                        if (carPart.getX()+carPart.getWidth()>w)carPart.setX(w-carPart.getWidth());
                                        if (carPart.getY()<110)carPart.setY(110);
                                        if (carPart.getY()+carPart.getHeight()>h)carPart.setY(h-carPart.getHeight());
                                    }

                                    @Override
                                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                        // Every outline is tested in list order. A match snaps and
                                        // returns at once, while a non-matching overlap only marks
                                        // the piece to be sent back.
                                        overForce=false;
                                        for (CarForce carForce: shadowList){
                                            if (carPart.overlaps(carForce, false)){
                                                overForce=true;
                                                carPart.toFront();
                                                // The piece is shown at full atlas size while it
                                                // sits over an outline, whether or not it matches.
                                                carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                                                if (carPart.getPartIndex()==carForce.getForceIndex()){
                                                    // Aligns the piece centre with the outline centre,
                                                    // since both origins are their centres. For example,
                                                    // with the outline at x 253 with originX 100 and a
                                                    // piece with originX 60, destX = 100 − 60 + 253 =
                                                    // 293, and the piece centre lands at 353 = 253 +
                                                    // 100.
                                                    float destinationX=carForce.getOriginX()-carPart.getOriginX()+carForce.getX();
                                                    float destinationY=carForce.getOriginY()-carPart.getOriginY()+carForce.getY();
                                                    // Locking the piece makes the next touchDown return
                                                    // false. It also ensures the piece is added to
                                                    // flaglist only once, which the completion check
                                                    // depends on.
                                                    carPart.dragable=false;
                                                    whoosh.play(VOLUME);
                                                    carPart.addAction(Actions.moveTo(destinationX, destinationY, 0.3f));
                                                    carForce.addPart(carPart);
                                                    flaglist.add(carPart);
                                                    // The stacking order is reset after every snap,
                                                    // because toFront calls during dragging reorder the
                                                    // actors. Each outline is put just under its own
                                                    // piece.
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
                                                    // flaglist only grows on a successful snap, so
                                                    // reaching the name count means every piece is
                                                    // placed. This branch runs once, on the final snap.
                                                    if (flaglist.size()==carNameList.length)
                                                    {
                                                        for (CarActor officeTool: carPartList)
                                                            officeTool.addAction(Actions.alpha(0f));
                                                        for (CarForce carForce1: shadowList)
                                                            carForce1.addAction(Actions.alpha(0f));
                                                        // Pieces and outlines fade out at once. The car
                                                        // swaps to the solved region at full opacity and
                                                        // pulses to 1.05 scale and back over one second.
                                                        car.setTexture(carRegionSolved);
                                                        car.addAction(Actions.sequence(
                                                                Actions.alpha(1),
                                                                Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                                                Actions.scaleTo(1f, 1f, 0.5f)));
                                                        carvoice.play(VOLUME);
                                                        ovazii.play(VOLUME);

                                                    }
                                                    // Returning here skips the send-back move and the
                                                    // edge clamps below, so they cannot override the 0.3
                                                    // s move to the outline.
                                                    return;

                                                }
                                            }

                                        }
                                        // Only a drop onto a wrong outline returns the piece to
                                        // where it was grabbed, at full reduced size. A drop on
                                        // empty space leaves it where it was released, apart from
                                        // the clamps.
                                        if (overForce) {
                                            carPart.addAction(Actions.moveTo(carPart.originalX-carPart.offsetX, carPart.originalY-carPart.offsetY, 0.5f));
                                            carPart.addAction(Actions.scaleTo(1f, 1f));}
                                        if (carPart.getX()<0)carPart.setX(0);
                                        if (carPart.getX()+carPart.getWidth()>w)carPart.setX(w-carPart.getWidth());
                                        if (carPart.getY()<110)carPart.setY(110);
                                        if (carPart.getY()+carPart.getHeight()>h)carPart.setY(h-carPart.getHeight());
                                    }
                                }

            );
            mainStage.addActor(carPart);}
        baloonlist=new Array();
        comm=new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);
        // The buttons are added after the pieces, so they are drawn above any piece dragged near
        // the top right.
        carr.adsController.showAds(true);
        backTexture=(Texture) carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back=new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The loader and applause sounds can still be playing after completion, so they
                // are stopped before leaving the screen.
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
        nextTexture=(Texture) carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next=new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The switch only happens when the button reports itself checked at touch-up time.
                if (next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new MalCar(carr));
                }
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

                                                // The camera is sized to the same world as the stage
                                                // viewport and is updated every frame in update().
                                                camera=new OrthographicCamera();
                                                        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
                                                        spawnTimer = 0;
                                                        spawnInterval = 0.7f;
    }

    @Override
    public void update(float v) {
        camera.update();
        // A back key press returns to the menu screen with the same sound shutdown as the Back
        // button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs only once the puzzle is solved, so balloons start one every 0.7 s.
        if (flaglist.size()==carNameList.length){
        spawnTimer += v;
        // Because baloonlist never shrinks here, at most 41 balloons appear per solved puzzle.
        // After that, both spawning and the off-screen sweep stop.
        if (baloonlist.size<41){
            if (spawnTimer > spawnInterval) {
                // Subtracting rather than zeroing carries the leftover time forward. For example,
                // at 0.016 s frames the timer reaches 0.704 on the 44th frame, spawns, and keeps
                // 0.004 toward the next balloon.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);

                // Tapping a balloon removes it from the stage and plays the balloon sound.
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
            // drop actors that have left the screen
            for (Actor remove: mainStage.getActors().toArray(Actor.class)){
                // The actors are copied to an array first, so removing one does not disturb the
                // iteration. Only the right and top edges are checked, so any actor, not just a
                // balloon, with x > w or y > h is removed.
                if (remove.getX()>w || remove.getY()>h) remove.remove();
            }
        }
}
    }

    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        // Each list is iterated over a copy, because removing from the list being looped over
        // would throw ConcurrentModificationException.
        for (CarActor carActor:new ArrayList<CarActor>(carPartList))
        {carActor.destroy();
            carPartList.remove(carActor);
        }
        for (CarForce carForce:new ArrayList<CarForce>(shadowList))
        {carForce.destroy();
            shadowList.remove(carForce);
        }
        for (CarActor carActor:new ArrayList<CarActor>(flaglist))
        {carActor.destroy();
            flaglist.remove(carActor);
        }
        // Unloads the atlas and loader sound that show() loaded for this screen. Shared sounds
        // such as click stay loaded for other screens.
        carr.getAssetManager().unload("33slide/loader.atlas");
        baloonlist.clear();
        mainStage.dispose();
carr.getAssetManager().unload("sounds/pogruzchik.ogg");
    }
}
