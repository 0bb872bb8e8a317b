/*
 * Runs one jigsaw-style car puzzle screen: show() loads the atlas and builds a background, a faded
 * car outline, nine invisible target slots and nine draggable pieces scattered around the play
 * area. Each piece's listener drags it, keeps it inside the area above the bottom bar, and on
 * release tests it against every slot. A piece whose index equals an overlapped slot's index snaps
 * into place and is recorded in flaglist. When all nine are recorded, pieces and slots fade, the
 * solved car image plays its sounds, and update() starts releasing tappable balloons. show() must
 * run before update(), because update() reads the lists and sounds that show() creates.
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

public class BelUniversal extends BaseScreen {

    private final CarPuzzleBaby carr;
    private TextureAtlas atlas;
    /**
     * Reset on every release and set once the released piece overlaps any slot; it decides whether
     * a wrongly placed piece is sent back.
     */
    boolean overForce;
    private TextureRegion carPartRegion;
    private GeneralActor car;
    private String[] carNameList;
    /**
     * Seconds accumulated by update() only after the puzzle is solved, compared against
     * spawnInterval (0.7 s from show()).
     */
    private float spawnTimer;
    private float spawnInterval;
    private CarForce shadow;
    private Sound click, ovazii, whoosh, carvoice, drop;
    /**
     * Pieces already snapped into their slot. Its size reaching carNameList.length (9) is the
     * solved test used in both touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarForce> shadowList;
    private TextureRegion shadowRegion;
    private TextureRegion carSolvedRegion;
    private TextureRegion carRegion;
    /**
     * Used as the loop counter in show() and left at 9 afterwards; the listeners capture the final
     * carPart, not this field.
     */
    int currentIndex;
    private TextureRegion backgroundRegion;
    private GeneralActor background;
    private ImageButton back, next;
    private GeneralActor comm;

    private Texture backb, backb4;

    private OrthographicCamera camera;
    /**
     * Shared volume passed to every play() call in this screen.
     */
    float VOLUME =0.7f;
    private Array baloonlist;


    public BelUniversal(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        carr.getAssetManager().load("25slide/beluniversal.atlas", TextureAtlas.class);


        // Blocks until every queued asset, including the atlas queued above, is loaded, so the
        // get() calls below return loaded objects.
        carr.getAssetManager().finishLoading();


        // The world width is derived from the height and the view ratio. For example, a height of
        // 720 with a 16:9 ratio gives 1280, which is the width the background and bottom bar are
        // sized to.
        mainStage = new Stage (new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the Android back key keeps it from leaving the app, so update() can handle it
        // and return to the menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh= carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice= carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");




        //set background

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The 640-high background starts at y=80, which leaves the bottom 80 pixels for the bar
        // created further down.
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);



        atlas = carr.getAssetManager().get("25slide/beluniversal.atlas");

        //////////////////////////////////CAR WITH TOUCH
        car = new GeneralActor();
        carRegion = atlas.findRegion("beluniversal0");
        carSolvedRegion = atlas.findRegion("beluniversal1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline in the world; the slot positions below are laid out over it.
        car.setPosition((w/2)-car.getWidth()/2,(h/2)-car.getHeight()/2);
        // Partly transparent while unsolved; the solve sequence sets it to full alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        //add shadows
        String[] shadownames = new String[]{"belu1","belu2","belu3","belu4","belu5","belu6","belu7","belu8","belu9"};
        shadowList = new ArrayList<>();
        for (int k=0; k<9; k++){
            shadow= new CarForce(shadownames[k]);
            shadowRegion = atlas.findRegion(shadownames[k]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // Fully transparent, yet the slot still has bounds for the overlap test in touchUp, so
            // it works as an invisible drop zone.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed coordinates where each slot sits over the outline; a matching piece ends up
            // centred on its slot.
            if(k==0){shadow.setPosition(266,171);}
            if(k==1){shadow.setPosition(428,178);}
            if(k==2){shadow.setPosition(266,311);}
            if(k==3){shadow.setPosition(429,327);}
            if(k==4){shadow.setPosition(673,234);}
            if(k==5){shadow.setPosition(546,430);}
            if(k==6){shadow.setPosition(812,237);}
            if(k==7){shadow.setPosition(940,242);}
            if(k==8){shadow.setPosition(803,180);}

        }

        //create list of car body parts
        carNameList = new String[]{"belu1","belu2","belu3","belu4","belu5","belu6","belu7","belu8","belu9"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            carPartRegion = atlas.findRegion(carNameList[currentIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();

            // Starting spots are spread around the edges, all with x at least 0 and y at least 80.
            if(currentIndex==0) {carPart.setPosition(764, 80);}
            if(currentIndex==1) {carPart.setPosition(112,512);}
            if(currentIndex==2) {carPart.setPosition(41,122);}
            if(currentIndex==3) {carPart.setPosition(550,558);}
            if(currentIndex==4) {carPart.setPosition(1070,80);}
            if(currentIndex==5) {carPart.setPosition(330,140);}
            if(currentIndex==6) {carPart.setPosition(80,197);}
            if(currentIndex==7) {carPart.setPosition(1080,290);}
            if(currentIndex==8) {carPart.setPosition(928,551);}

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {


                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                    // Snapped pieces have dragable false. Returning false means this piece does
                    // not take the touch, so its touchDragged and touchUp are not called and it
                    // can't be moved or counted again.
                    if (!carPart.dragable) return false;

                    click.play(VOLUME);


                    // Offset is the grab point in the piece's own coordinates and original is the
                    // same point on the stage. Their difference is the piece's corner at grab
                    // time: a grab at local (20,30) and stage (500,400) returns the piece to
                    // (480,370).
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps x to [0, w - width] and y to [90, h - height]; the 90 keeps pieces
                    // above the 80-pixel bottom bar.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    return true;

                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;

                    // Moving by the difference between the current local touch point and the grab
                    // offset keeps the same spot under the finger: local x going from 20 to 35
                    // shifts the piece 15 to the right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The enlarged scale is a lifted look while dragging; every path in touchUp
                    // scales the piece back to 1.0.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());


                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;
                    // Slots are checked in list order. Overlapping a slot with another index only
                    // sets overForce and the loop continues, so a matching slot later in the list
                    // can still accept the piece.
                    for (CarForce force : shadowList) {
                        if (carPart.overlaps(force, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                            if (carPart.getPartIndex() == force.getForceIndex()) {
                                // Lines up the two origins, which setOriginCenter put at the
                                // centres. For a slot at x 266 with origin x 50 and a piece with
                                // origin x 40, cx = 50 - 40 + 266 = 276.
                                float tir = force.getOriginX() - carPart.getOriginX();
                                float tiry = force.getOriginY() - carPart.getOriginY();
                                float cx = tir + force.getX();
                                float cy = tiry + force.getY();

                                // Disabled before the snap animation starts, so touches during the
                                // move are ignored.
                                carPart.dragable = false;

                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(cx, cy, 0.3f));

                                force.addPart(carPart);
                                // Each piece can be added only once, because it is no longer
                                // dragable afterwards.
                                flaglist.add(carPart);


                                // All these values exceed the number of actors on the stage (about
                                // two dozen before any balloons). scene2d treats an index past the
                                // end as the top, so the actual order is the call order: each
                                // piece lies just above its own slot and piece 8 is above
                                // everything.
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



                                // Nine recorded pieces mean the puzzle is solved. The separate
                                // pieces and slots fade out and the single solved image replaces
                                // them.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor carActor : carPartList) {
                                        carActor.addAction(alpha(0));
                                    }
                                    for (CarForce force1 : shadowList) {
                                        force1.addAction(alpha(0));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    // alpha(1) removes the faded look at once, then the car pulses
                                    // to 1.05 and back over one second.
                                    car.addAction(sequence(alpha(1), scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);

                                }
                                // Leaves the listener so the send-back and clamping below don't
                                // disturb the snap animation.
                                return;
                            }
                        }
                    }
                    // Only a piece dropped on a wrong slot slides back to where it was grabbed,
                    // over 0.5 s; a piece dropped on empty space stays where it was released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                    // Keeps the release position inside the same play area used while dragging.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

            });

            mainStage.addActor(carPart);
        }

        // Gets every balloon update() spawns; its size is the spawn cap, and popping a balloon
        // doesn't shrink it.
        baloonlist = new Array<GeneralActor>();
        //.........menu

        comm= new GeneralActor();
        // The 1280x80 bar covers the strip below the background and sits under the buttons.
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(alpha(1.0f));
        mainStage.addActor(comm);

        //add ads
        carr.adsController.showAds(true);
        //////Back button//////////////////
        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The two solve sounds may still be playing, so they are stopped before the screen
                // changes; the back key in update() does the same.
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

        //////Next button//////////////////
        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Navigates only while the button reports checked; the sounds are stopped first,
                // as with the back button.
                if (next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new BlueRetro(carr));

                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        mainStage.addActor(next);

        camera= new OrthographicCamera();
        // Set to the same world size as the stage viewport and updated each frame in update().
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer = 0;
        spawnInterval = 0.7f;

    }

    @Override
    public void update(float delta) {
        camera.update();

        // Handled here because show() caught the back key; it mirrors the on-screen back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Nothing below runs until all pieces are snapped.
        if(flaglist.size()==carNameList.length){
            spawnTimer += delta;
            // At most 41 balloons are ever spawned, whether or not they were popped.
            if(baloonlist.size<41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting keeps the remainder. The timer only runs once the puzzle is
                    // solved, so balloons spawn at a steady pace.
                    spawnTimer -= spawnInterval;

                    final BaloonFly balloon = new BaloonFly(carr);
                    // Tapping a balloon pops it: it is taken off the stage and the balloon sound
                    // plays.
                    balloon.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            balloon.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(balloon);
                    mainStage.addActor(balloon);
                }


                // Iterates over a copy, because remove() changes the stage's child list. Any actor
                // whose x passes w or whose y passes h is removed, which clears balloons that have
                // flown off the top or right edge.
                for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                    if (actor.getX() > w || (actor.getY() > h)) {
                        actor.remove();
                    }
                }
            }
            }
    }



    @Override
    public void dispose() {
       // Releases the actors made in show() and clears their lists, then unloads this screen's
       // atlas and disposes the stage.
       background.destroy();
       back.remove();
        for (CarActor carActor : carPartList) {
            carActor.destroy();
        }
        carPartList.clear();
        for (CarForce force : shadowList) {
            force.destroy();
        }
        shadowList.clear();
        for(CarActor actor:flaglist){
            actor.destroy();
        }
        flaglist.clear();
       // Done after the pieces and slots are destroyed, because their regions come from this
       // atlas.
       carr.getAssetManager().unload("25slide/beluniversal.atlas");
       baloonlist.clear();
       mainStage.dispose();


    }
}
