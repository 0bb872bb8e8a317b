/*
 * Runs one puzzle screen where the player drags nine picture pieces onto invisible slots laid over
 * a faded car picture. show builds the stage: background, car, nine slots (CarForce) and nine
 * draggable pieces (CarActor) made from the same atlas names, plus a bottom bar and back and next
 * buttons. Each piece's listener snaps it into its matching slot and records it in flaglist. Once
 * flaglist holds all nine pieces, the listener hides the pieces and slots, swaps in the finished
 * car and plays sounds. update then spawns tappable balloons on a timer and removes actors that
 * pass the top or right edge. dispose releases the actors, the atlas and the stage.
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
import java.util.Iterator;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PizzaCar extends BaseScreen {
    /**
     * Game object that supplies the asset manager, the ad controller and screen switching.
     */
    private final CarPuzzleBaby carr;
    private GeneralActor car;
    private TextureRegion  carRegion, carSolvedRegion;
    private GeneralActor comm, background;
    private TextureAtlas atlas;
    private TextureRegion name2, name, backgroundRegion;
    private CarForce shadow;
    private ArrayList <CarForce> shadowList;
    /**
     * Volume for most effects; ovazii plays at the default volume instead.
     */
    float VOLUME = 0.7f;
    private Sound whoosh;
    private Sound ovazii;
    private Sound click;
    private Sound carvoice;
    /**
     * Pieces in creation order; index i here pairs with slot i in shadowList, which the z-order
     * calls in touchUp rely on.
     */
    private ArrayList<CarActor> carPartList;
    /**
     * Pieces already snapped into their slot; its size reaching carNameList.length is the solved
     * test used both in touchUp and in update.
     */
    private ArrayList<CarActor> flaglist;
    private ImageButton next;
    private ImageButton back;
    private Sound drop;
    /**
     * Every balloon ever spawned; entries are not removed when a balloon is tapped or leaves the
     * screen, so its size caps the total spawned.
     */
    private Array baloonlist;
    private Texture back4, backb;
    private OrthographicCamera camera;
    /**
     * Seconds gathered toward the next balloon; it only advances after the puzzle is solved.
     */
    private float spawnTimer ;
    private float spawnInterval ;

    private String[] carNameList;
    /**
     * Set in touchUp when the dropped piece overlaps any slot; it decides whether a wrong drop is
     * sent back.
     */
    boolean overForce;
    /**
     * Used as the loop counter in show; the listeners capture their own final carPart, not this
     * index.
     */
    int currentIndex;



    public PizzaCar(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }
    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the get call below succeeds; the
        // sounds and textures fetched with get alone must already be loaded, since
        // AssetManager.get fails for an asset that is not loaded.
        carr.getAssetManager().load("6slide/PizzaCar.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // Viewport height is h and its width keeps the viewWidth to viewHeight ratio, the same
        // size the camera gets at the end of show.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor (mainStage);
        // Catching the back key stops Android from handling it, leaving update to react to it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii =  carr.getAssetManager().get("sounds/ovazii.ogg");
        click =  carr.getAssetManager().get("sounds/click.ogg");
        whoosh =  carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice =  carr.getAssetManager().get("sounds/carvoice.ogg");
        drop =  carr.getAssetManager().get("sounds/balloon.ogg");
        background = new GeneralActor();
        backgroundRegion = new TextureRegion ((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // Background fills 1280 by 640 starting at y 80, just above the 80-pixel bar placed at y
        // 0.
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("6slide/PizzaCar.atlas");
        car = new GeneralActor ();
        carRegion = atlas.findRegion("PizzaCar0");
        carSolvedRegion = atlas.findRegion("PizzaCar1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight() );
        car.setPosition(w/2-car.getWidth()/2, h/2-car.getHeight()/2);
        // The unsolved car stays slightly faded until the solved region and alpha 1 are applied.
        car.addAction(alpha(0.8f));
        mainStage.addActor(car);

        String carf[] = {"pizza2", "pizza3", "pizza4", "pizza5", "pizza6", "pizza7","pizza8", "pizza9", "pizza10",};
        shadowList = new ArrayList <CarForce> ();
        for(int i = 0; i<=8; ++i) {
            shadow = new CarForce(carf[i]);
            name = atlas.findRegion(carf[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture (name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth() , shadow.getHeight());
            // Slots are fully transparent, so they act only as invisible drop targets for
            // overlaps; each index gets the fixed spot chosen below.
            shadow.addAction(alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if (i == 0) {
                shadow.setPosition(452, 130);
            }
            if (i == 1) {
                shadow.setPosition(315, 153);
            }
            if (i == 2) {
                shadow.setPosition(490, 162);
            }
            if (i == 3) {
                shadow.setPosition(335, 360);
            }
            if (i == 4) {
                shadow.setPosition(491, 303);
            }
            if (i == 5) {
                shadow.setPosition(673, 394);
            }
            if (i == 6) {
                shadow.setPosition(673, 304);
            }
            if (i == 7) {
                shadow.setPosition(644, 126);
            }
            if (i == 8) {
                shadow.setPosition(789, 126);
            }
        }

        carNameList = new String[]{"pizza2", "pizza3", "pizza4", "pizza5", "pizza6", "pizza7", "pizza8", "pizza9", "pizza10"};
        flaglist = new ArrayList <CarActor> ();
        carPartList = new ArrayList<CarActor>();

        for(currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture (name2);
            // Pieces start at two thirds of their size; because the origin is centered after this,
            // the scale of 1.5 on a drop restores full size around the center, e.g. a width of 150
            // becomes 100 and then draws as 150.
            carPart.setWidth(carPart.getWidth() / 1.5f );
            carPart.setHeight(carPart.getHeight() /1.5f);
            carPart.setOriginCenter();

            if(currentIndex == 0) {
                carPart.setPosition(680, 600);
            }
            if(currentIndex == 1) {
                carPart.setPosition(940, 530);
            }
            if(currentIndex == 2) {
                carPart.setPosition(450, 600);
            }
            if(currentIndex == 3) {
                carPart.setPosition(40, 300);
            }
            if(currentIndex == 4) {
                carPart.setPosition(1060, 250);
            }
            if(currentIndex == 5) {
                carPart.setPosition(510, 100);
            }
            if(currentIndex == 6) {
                carPart.setPosition(760, 90);
            }
            if(currentIndex == 7) {
                carPart.setPosition(70, 530);
            }
            if(currentIndex == 8) {
                carPart.setPosition(130, 90);
            }

            carPartList.add(carPart);

            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means this listener gets no drag or up
                    // events for that touch, so snapped pieces stay put.
                    if(!carPart.dragable)
                        return false;

                    click.play(VOLUME);

                    // offset is the touch point in the piece's local coordinates and original is
                    // the same point in stage coordinates, so original minus offset gives the
                    // piece's position at touch down, used later to send it back.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamping keeps the piece inside the screen width and between y 115 and h,
                    // clear of the bottom bar.
                    if(carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if(carPart.getX() + carPart.getWidth()   > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if(carPart.getY() < 115) {
                        carPart.setY(115);
                    }
                    if(carPart.getY() + carPart.getHeight() > h ) {
                        carPart.setY(h-carPart.getHeight() );
                    }

                    return true;

                }

                @Override
                public void touchDragged (InputEvent event, float x, float y, int pointer) {
                    if(!carPart.dragable) return;

                    // Moving by the change in local position keeps the same point of the piece
                    // under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarged while dragged and raised above the other actors.
                    carPart.addAction(scaleTo(1.6f, 1.6f));
                    carPart.toFront();
                    if(carPart.getX() < 0) {
                        carPart.setX(0);
                    }
                    if(carPart.getX() + carPart.getWidth()  > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if(carPart.getY() < 115) {
                        carPart.setY(115);
                    }
                    if(carPart.getY() + carPart.getHeight() > h ) {
                        carPart.setY(h-carPart.getHeight());
                    }
                }
                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    // Each drop rescans all nine slots; a piece over its own slot snaps in and
                    // returns early, which skips the send-back and clamping below.
                    overForce = false;
                    for (CarForce shadow: shadowList) {
                        if (carPart.overlaps(shadow, false)) {

                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(scaleTo(1.5f, 1.5f));
                            if (carPart.getPartIndex() == shadow.getForceIndex()) {

                                // Both origins are centers, so this lines up the piece's center
                                // with the slot's; e.g. a slot at x 452 with origin 75 and a piece
                                // origin of 50 give targetX 477, placing the piece center at 527,
                                // the slot's center.
                                float targetX = shadow.getOriginX() - carPart.getOriginX() + shadow.getX();
                                float targetY = shadow.getOriginY() - carPart.getOriginY() + shadow.getY();
                                // Making the piece undraggable is what makes touchDown ignore it
                                // from now on.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(moveTo(targetX, targetY, 0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);

                                // restore the drawing order of the parts
                                shadowList.get(1).setZIndex(80);
                                // libGDX moves an actor to the end of its parent's children when
                                // given a z-index at or past the child count; with 23 actors on
                                // the stage at this point every value here qualifies, so the call
                                // order alone sets the layering and leaves slot 0 and piece 0
                                // drawn on top.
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
                                shadowList.get(0).setZIndex(500);
                                carPartList.get(0).setZIndex(550);

                                // With all nine placed, pieces and slots are hidden, the finished
                                // car appears at full opacity with a short pulse, and both sounds
                                // play; this same flaglist size also starts the balloon timer in
                                // update.
                                if(flaglist.size() == carNameList.length ) {
                                    for (CarActor carPart: carPartList) {
                                        carPart.addAction(alpha(0));
                                    }
                                    for (CarForce otherShadow: shadowList) {
                                        otherShadow.addAction(alpha(0));
                                    }
                                    car.setTexture (carSolvedRegion);
                                    car.addAction(sequence(alpha(1),  scaleTo (1.05f, 1.05f, 0.5f), scaleTo (1, 1, 0.5f) ));
                                    carvoice.play (VOLUME);
                                    ovazii.play();
                                }
                                return;
                            }
                        }
                    }
                    // A piece dropped on a wrong slot glides back to where it was picked up, while
                    // a piece dropped on no slot stays where it was released.
                    if(overForce) {
                        carPart.addAction(moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Back to normal size, then clamped to the same area as while dragging.
                    carPart.addAction(scaleTo(1, 1));
                    if(carPart.getX() < 0) {
                        carPart.setX(0);
                    }

                    if(carPart.getX() + carPart.getWidth()  > w) {
                        carPart.setX(w - carPart.getWidth());
                    }
                    if(carPart.getY() < 115) {
                        carPart.setY(115);
                    }
                    if(carPart.getY() + carPart.getHeight() > h ) {
                        carPart.setY(h-carPart.getHeight());
                    }
                }

            });
            mainStage.addActor(carPart);

        }

        baloonlist = new Array();
        comm = new GeneralActor ();
        comm.setTexture( (Texture) carr.getAssetManager().get("menu/comm.jpg") );
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(alpha(1));
        mainStage.addActor(comm);
        // Ads are switched on while this screen is built.
        carr.adsController.showAds( true );
        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }
        });
        mainStage.addActor(back);

        back4 = carr.getAssetManager().get("menu/nextround.png");
        back4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(back4)));
        next.setSize(80,80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Leaves for the next screen only when the button reports itself checked.
                if( next.isChecked() ) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Roadroller(carr));
                }
            }
        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // Camera uses the same width and height as the stage viewport, with y pointing up.
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer = 0;
        // Once solved, a balloon appears every 0.7 seconds.
        spawnInterval =  0.7f;
    }
    @Override
    public void update(float delta) {
        camera.update();
        // The back key does the same as the back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;
        // Because baloonlist only grows, at most 41 balloons are ever spawned.
        if (flaglist.size() == carNameList.length  && baloonlist.size < 41) {
            if (spawnTimer > spawnInterval) {
                // Subtracting rather than zeroing keeps leftover time, e.g. a timer of 0.75 leaves
                // 0.05 toward the next balloon.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping a balloon takes it off the stage and plays the pop sound; it
                        // still stays in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // Runs over an array copy of the actors so removals do not disturb the loop; any
            // actor, not only balloons, is removed once its x passes w or its y passes h.
            for(final Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if(actor.getX() > w || actor.getY() > h ) {
                    actor.remove();

                }
            }
        }
    }

    @Override
    public void dispose() {

        // Actors are destroyed and the lists emptied through their iterators before the atlas
        // whose regions they draw is unloaded.
        background.destroy();
        back.remove();
        for(Iterator<CarActor> iterator = carPartList.iterator(); iterator.hasNext();) {
            final CarActor carPart = iterator.next();
            carPart.destroy();
            iterator.remove();
        }
        for(Iterator<CarForce> iterator = shadowList.iterator(); iterator.hasNext();) {
            final CarForce shadow = iterator.next();
            shadow.destroy();
            iterator.remove();
        }
        for(Iterator<CarActor> iterator = flaglist.iterator(); iterator.hasNext();) {
            final CarActor carPart = iterator.next();
            carPart.destroy();
            iterator.remove();
        }
        // Only the atlas loaded in show is unloaded; the sounds and menu textures stay in the
        // asset manager.
        carr.getAssetManager().unload("6slide/PizzaCar.atlas");
        baloonlist.clear();
        mainStage.dispose();
        // Stops any sound that may still be playing.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();
    }
}
