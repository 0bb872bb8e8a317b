/*
 * A drag-and-drop puzzle screen. show() loads its own background, voice and atlas, then builds the
 * stage: a dimmed base picture, seven transparent target actors at fixed spots, and seven
 * draggable pieces, plus a bottom banner and back and next buttons. Releasing a piece over the
 * target with the same index animates it into place. Once all seven are placed, the pieces and
 * targets fade out, the base swaps to a finished picture and a voice plays. From then on, update()
 * spawns tappable balloons, and dispose() unloads the assets that show() loaded.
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

/**
 * The stage and all actors are created in show(), not in the constructor, so every field below
 * stays null until show() has run.
 */
public class Raceta extends BaseScreen {


    /**
     * The game object, used for the asset manager, the ads controller and screen switching.
     */
    private final CarPuzzleBaby carr;
    private Sound click, carvoice, drop, whoosh;
    private GeneralActor background;
    private GeneralActor car;
    private CarForce shadow;
    private ImageButton back,next;
    private OrthographicCamera camera;
    private Texture backb,backb4;
    /**
     * Index i in shadowList and index i in carPartList belong together, and touchUp reads both
     * lists by fixed indices 0 to 6, so each must hold exactly seven entries.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * flaglist gains one piece per successful snap; its size reaching carNameList.length is the
     * completion test used by touchUp and update().
     */
    private ArrayList<CarActor> flaglist;
    private ArrayList<CarActor> carPartList;

    private GeneralActor comm;

    /////////////////////////////////////////////////////////////////
    //    Spawning Balloons
    /////////////////////////////////////////////////////////////////

    private Array baloonlist;
    private TextureAtlas atlas;
    private TextureRegion carRegion, shadowRegion, partRegion,backgroundRegion,carDoneRegion;


    private String[] carNameList;
    /**
     * spawnTimer only accumulates after the puzzle is done; spawnInterval is set to 0.7 seconds at
     * the end of show().
     */
    private float spawnTimer, spawnInterval;
    /**
     * Reset on every release, and set when the piece overlaps any target, right or wrong.
     */
    boolean overForce;
    /**
     * A field used as the loop counter in show(); the listeners capture the local carActor
     * instead, because this counter is already 7 by the time any touch arrives.
     */
    int currentIndex;
    float   VOLUME=0.7f;


    public Raceta(CarPuzzleBaby g) {
        super(g);
        carr = g;
        create();
    }

    @Override
    public void show() {




        /////////////////////////////////////////////////////////////////
        //    Assets Loading
        /////////////////////////////////////////////////////////////////

        carr.getAssetManager().load("background/backgr8.jpg", Texture.class);
        carr.getAssetManager().load("sounds/racetavoice.ogg", Sound.class);

        carr.getAssetManager().load("20slide/raketa.atlas", TextureAtlas.class);


        // Blocks until every queued asset is loaded, so the get() calls below can succeed.
        carr.getAssetManager().finishLoading();
        // The width keeps the view's aspect ratio at height h; for example, h = 720 with a 1280 by
        // 720 view gives a width of 1280.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));

        // Catching BACK stops the platform from acting on that key itself, so update() can handle
        // it by returning to the menu.
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Only the voice is loaded in this method; get() throws for an asset that isn't loaded, so
        // click, whoosh and balloon must already be loaded when this screen shows.
        click= (Sound) carr.getAssetManager().get("sounds/click.ogg");
        whoosh= (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice= (Sound) carr.getAssetManager().get("sounds/racetavoice.ogg");
        drop= (Sound) carr.getAssetManager().get("sounds/balloon.ogg");


        /////////////////////////////////////////////////////////////////
        //    BACKGROUND
        /////////////////////////////////////////////////////////////////

        background = new GeneralActor();
        backgroundRegion = new TextureRegion( (Texture)carr.getAssetManager().get("background/backgr8.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        // Starting at y = 80 leaves the bottom 80 pixels for the banner placed at y = 0.
        background.setPosition(0,80);

        mainStage.addActor(background);

        /////////////////////////////////////////////////////////////////
        //    BASE CARACTOR
        /////////////////////////////////////////////////////////////////

        atlas=(TextureAtlas) carr.getAssetManager().get("20slide/raketa.atlas");

        this.car = new GeneralActor();
        // raketa0 is shown during play and raketa1 replaces it on completion.
        carRegion= atlas.findRegion("raketa0");
        carDoneRegion= atlas.findRegion("raketa1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2-car.getWidth()/2,h/2-car.getHeight()/2);
        // The base stays at 80% opacity until completion raises it to full.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        /////////////////////////////////////////////////////////////////
        //    SHADOW CARACTOR
        /////////////////////////////////////////////////////////////////

        String[] shadows=new String[]{"racet1","racet2","racet3","racet4","racet5","racet6","racet7"};

        shadowList = new ArrayList<>();


        for (int i=0; i<shadows.length; i++) {
            shadow = new CarForce(shadows[i]);
            shadowRegion= atlas.findRegion(shadows[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // The targets are made fully transparent, but they still take part in the overlap
            // checks in touchUp.
            shadow.addAction(Actions.alpha(0.0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Hard-coded stage coordinates; the position at index i must be where piece i is meant
            // to land.
            if (i==0) shadow.setPosition(252,147);
            if (i==1) shadow.setPosition(538,179);
            if (i==2) shadow.setPosition(537,325);
            if (i==3) shadow.setPosition(727,235);
            if (i==4) shadow.setPosition(726,390);
            if (i==5) shadow.setPosition(873,338);
            if (i==6) shadow.setPosition(937,434);

        }


        /////////////////////////////////////////////////////////////////
        //    CARS PART
        /////////////////////////////////////////////////////////////////

        carNameList=new String[] {"racet1","racet2","racet3","racet4","racet5","racet6","racet7"};

        flaglist=new ArrayList<>();
        carPartList=new ArrayList<>();

        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {

            CarActor carActor = new CarActor(carNameList[currentIndex]);

            partRegion = atlas.findRegion(carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carActor.setTexture(partRegion);
            carActor.setWidth(carActor.getWidth());
            carActor.setHeight(carActor.getHeight());
            carActor.setOriginCenter();

            // Starting spots are spread around the edges, away from the target area.
            if (currentIndex == 0) carActor.setPosition(700, 80 );
            if (currentIndex == 1) carActor.setPosition(40, 430 );
            if (currentIndex == 2) carActor.setPosition(50, 130  );
            if (currentIndex == 3) carActor.setPosition(490, 540  );
            if (currentIndex == 4) carActor.setPosition(1080, 100  );
            if (currentIndex == 5) carActor.setPosition(1100, 330  );
            if (currentIndex == 6) carActor.setPosition(350, 400  );
            carPartList.add(carActor);
            carActor.setRectangleBoundary();
            carActor.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                    // Returning false for a placed piece means this touch gets no drag or up
                    // events.
                    if (!carActor.dragable) return false;
                    click.play(VOLUME);
                    // The local grab point lets touchDragged move the piece by the finger's
                    // change; for example, grabbed at (30,20) and dragged to local (35,22) gives
                    // moveBy(5,2).
                    carActor.offsetY = y;
                    carActor.offsetX = x;
                    // The stage position of the press; touchUp subtracts the offsets to get the
                    // piece's position at press time. For example, a press at stage (730,100) with
                    // offset (30,20) gives (700,80), its start position.
                    carActor.originalX = e.getStageX();
                    carActor.originalY = e.getStageY();
                    if (carActor.getX() < 0) carActor.setX(0);
                    if (carActor.getX() + carActor.getWidth() > w) carActor.setX(w - carActor.getWidth());
                    // The lower bound of 90 keeps pieces above the 80-pixel banner with a 10-pixel
                    // gap; the same four clamps follow every move.
                    if (carActor.getY() < 90) carActor.setY(90);
                    if (carActor.getY() + carActor.getHeight() > h) carActor.setY(h - carActor.getHeight());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent e, float x, float y, int pointer) {
                    if (!carActor.dragable) return;

                    carActor.moveBy(x - carActor.offsetX, y - carActor.offsetY);
                    // The piece is enlarged while dragged and brought to the front so it draws
                    // over the others.
                    carActor.addAction(Actions.scaleTo(1.1f, 1.1f));
                    carActor.toFront();
                    if (carActor.getX() < 0) carActor.setX(0);
                    if (carActor.getX() + carActor.getWidth() > w) carActor.setX(w - carActor.getWidth());
                    if (carActor.getY() < 90) carActor.setY(90);
                    if (carActor.getY() + carActor.getHeight() > h) carActor.setY(h - carActor.getHeight());

                }

                @Override
                public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                    overForce = false;
                    // Targets are checked in list order, and a wrong overlapping target does not
                    // stop the loop, so a matching target later in the list can still take the
                    // piece.
                    for (CarForce force:shadowList){
                        if (carActor.overlaps(force,false)) {
                            overForce = true;
                            carActor.toFront();
                            carActor.addAction(Actions.scaleTo(1f, 1f));

                            if (carActor.getPartIndex() == force.getForceIndex()) {

                                // The piece's origin is aligned with the target's origin; with
                                // both origins centered, a target at (252,147) and both origins at
                                // (50,40) give (252 + 50 - 50, 147 + 40 - 40) = (252,147).
                                float targetX = force.getOriginX() - carActor.getOriginX() + force.getX();
                                float targetY = force.getOriginY() - carActor.getOriginY() + force.getY();
                                // Cleared before the slide starts, so the piece cannot be grabbed
                                // again during or after it.
                                carActor.dragable = false;

                                whoosh.play(VOLUME);
                                carActor.addAction(Actions.moveTo(targetX, targetY, 0.3f));
                                force.addPart(carActor);
                                flaglist.add(carActor);

                                // The stage holds fewer actors than these values, so libGDX moves
                                // each actor to the top in turn; the final stacking follows the
                                // call order, with piece 6 ending topmost.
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

                                // Each piece can snap only once because it stops being draggable,
                                // so seven entries means every piece is placed.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor cs:carPartList) {
                                        cs.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce cf:shadowList){
                                        cf.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carDoneRegion);
                                    // The finished base goes to full opacity and swells by 5% and
                                    // back over one second.
                                    car.addAction(Actions.sequence(Actions.alpha(1f),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1,1,0.5f)));
                                    carvoice.play(VOLUME);
                                }
                                // Returning here skips the fallback below, so a placed piece is
                                // not sent back or clamped.
                                return;
                            }
                        }
                    }

                    // Only a drop on a wrong target sends the piece back to where it was pressed,
                    // over half a second; a drop on empty space leaves it where it was released.
                    if (overForce) {
                        carActor.addAction(Actions.moveTo(carActor.originalX - carActor.offsetX, carActor.originalY -
                                carActor.offsetY, 0.5f));
                    }
                    carActor.addAction(Actions.scaleTo(1f, 1f));
                    if (carActor.getX() < 0) carActor.setX(0);
                    if (carActor.getX() + carActor.getWidth() > w) carActor.setX(w - carActor.getWidth());
                    if (carActor.getY() < 90) carActor.setY(90);
                    if (carActor.getY() + carActor.getHeight() > h) carActor.setY(h - carActor.getHeight());

                }
            });
            mainStage.addActor(carActor);

        } // for
        ///////////////
        // BALLOONS SPAWNS
        ///////////////
        baloonlist=new Array();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        // The banner fills the strip from y = 0 to 80 that the background leaves free; its texture
        // is fetched, not loaded, here.
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb= (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);

        // The click sounds on touchDown, and returning true there is what lets touchUp, which
        // switches screens, be delivered.
        back.addListener(new InputListener(){
                             @Override
                             public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                                 // The completion voice is stopped so it does not keep playing
                                 // into the next screen.
                                 carvoice.stop();
                                 carr.setScreen(new CarBabyPuzzleMenu(carr));

                             }

                             @Override
                             public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                                 click.play(VOLUME);
                                 return true;
                             }}

        );
        mainStage.addActor(back);

        backb4= (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener(){
                             @Override
                             public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                                 if (next.isChecked()) {

                                     carvoice.stop();
                                     carr.setScreen(new Range(carr));
                                 }

                             }

                             @Override
                             public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                                 click.play(VOLUME);
                                 return true;
                             }}

        );
        mainStage.addActor(next);


        camera = new OrthographicCamera();
        // The camera is sized to the same width and height as the stage viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);
        // The timer is reset on every show(), so balloons start fresh each visit.
        spawnTimer = 0;
        spawnInterval = 0.7f;


    }


    /////////////////////////////////////////////////////////////////
    //    Updating Game
    /////////////////////////////////////////////////////////////////
    @Override
    public void update(float delta) {
        camera.update();

        // Handles the BACK key caught in show().
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            carvoice.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        ///////////////
        // BALLOON SPAWN RULES
        ///////////////
        if (flaglist.size() == carNameList.length && baloonlist.size<41) {

            // spawnTimer counts only once the puzzle is done. Only one balloon is added per
            // frame, and the remainder is kept.
            if ( spawnTimer > spawnInterval) {
                // For example, a timer of 0.71 leaves 0.01 toward the next balloon; a single
                // 2-second frame leaves 1.3, so the following frames add one balloon each until
                // the timer drops to 0.7 or less.
                spawnTimer -= spawnInterval;
                BaloonFly b= new BaloonFly(carr);
                b.addListener(new InputListener() {
                                  @Override
                                  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                      // Tapping pops the balloon: it leaves the stage and the
                                      // sound plays, but it still counts toward the limit.
                                      b.remove();
                                      drop.play(VOLUME);
                                      return true;

                                  }
                              }
                );
                baloonlist.add(b);
                mainStage.addActor(b);

            }
            // Iterating over a copied array lets actors be removed inside the loop. Any actor
            // whose x is greater than w or whose y is greater than h is dropped, not only
            // balloons, and this runs only after completion.
            for (Actor actor:mainStage.getActors().toArray(Actor.class)) {
                if (actor.getX()>w||actor.getY()>h)actor.remove();
            }
        }


    }


    @Override
    public void dispose() {
        // Actors are destroyed and their lists cleared before the stage is disposed.
        background.destroy();
        back.remove();
        for (CarActor cs:carPartList) {
            cs.destroy();
        }
        carPartList.clear();
        for (CarForce cf:shadowList){
            cf.destroy();
        }
        shadowList.clear();
        for (CarActor cs:flaglist) {
            cs.destroy();
        }
        flaglist.clear();


        // Only the atlas and the voice that show() loaded are unloaded; the shared sounds and menu
        // textures stay loaded for other screens.
        carr.getAssetManager().unload("20slide/raketa.atlas");
        baloonlist.clear();
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/racetavoice.ogg");

    }

}
