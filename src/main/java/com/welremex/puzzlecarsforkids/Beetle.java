/*
 * A drag-and-drop car puzzle: seven parts start scattered around the screen and must be dropped
 * onto seven invisible target slots placed over a faded car picture. show builds every actor and
 * attaches touch listeners that share shadowList, carPartList, flaglist and overForce. Each
 * correct drop adds a part to flaglist, and when flaglist holds all seven, the puzzle is solved:
 * the parts and targets vanish, the solved car image pulses and sounds play. update then spawns
 * tappable balloons on a timer, and dispose releases the actors and unloads the atlas that show
 * loaded.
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

public class Beetle extends BaseScreen {
    /**
     * Used only as the loop counter while the parts are built. The listeners capture the final
     * local carPart instead, because this field has moved on to 7 by the time any touch arrives.
     */
    int currentIndex;
    /**
     * Every sound on this screen plays at this one volume.
     */
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;
    private TextureRegion name, name2;
    private Sound click,carvoice,ovazii,whoosh,drop;
    private TextureRegion carRegion,carSolvedRegion;
    private GeneralActor car;
    private GeneralActor comm;
    private TextureAtlas atlas;
    private String[] carNameList;
    private ArrayList<CarActor> carPartList;
    private float spawnTimer;
    private float spawnInterval;
    private Array baloonlist;
    /**
     * Drop targets, one per part, made from the same atlas regions as the parts. They are kept
     * fully transparent and are only used for overlap tests.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * Parts already locked into their own target. Its size reaching carNameList.length (7) marks
     * the puzzle as solved, both in touchUp and in update.
     */
    private ArrayList<CarActor>flaglist;
    private OrthographicCamera camera;
    private CarForce shadow;
    private TextureRegion backgroundRegion;
    private GeneralActor background;private Texture backb;
    private Texture backb4;   private ImageButton back,next;
    /**
     * Shared by every part's touchUp and reset at its start. It records whether the dropped part
     * overlapped any target at all, matching or not.
     */
    boolean overForce;

    public Beetle(CarPuzzleBaby carPuzzleBaby) {
      super(carPuzzleBaby);
        carr = carPuzzleBaby;
        create();

    }
    @Override
    public void show() {
    // finishLoading blocks until the atlas is ready. The get calls below need their assets already
    // loaded, and only the atlas is loaded here.
    carr.getAssetManager().load("43slide/beettle.atlas", TextureAtlas.class);
    carr.getAssetManager().finishLoading();
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop= (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas=(TextureAtlas) carr.getAssetManager().get("43slide/beettle.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("beettle0");
        carSolvedRegion = atlas.findRegion("beettle1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // The car is centred horizontally at a quarter of h. It stays at 0.8 alpha until the
        // solved image replaces it.
        car.setPosition( w/2f -car.getWidth()/2f,h/4f );
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] CarNames = {"beet1","beet2","beet3","beet4","beet5","beet6","beet7",};
        shadowList = new ArrayList<CarForce>();

        // Target i gets the region named CarNames[i]. Its index inside CarForce is what touchUp
        // compares against the part's index to accept a drop.
        for(int m=0;m<7;m++) {
            shadow = new CarForce(CarNames[m]);
            name =atlas.findRegion(CarNames[m]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // An alpha action with no duration is applied on the next act, so the targets never
            // show, although their bounds still take part in overlaps.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // These coordinates set where each part finally sits over the car. Moving a target
            // also moves where its part snaps.
            if(m==0){shadow.setPosition(301,179);}
            if(m==1){shadow.setPosition(444,182);}
            if(m==2){shadow.setPosition(444,313);}
            if(m==3){shadow.setPosition(640,313);}
            if(m==4){shadow.setPosition(709,215);}
            if(m==5){shadow.setPosition(806,314);}
            if(m==6){shadow.setPosition(814,172);}
        }

        carNameList = new String[]{"beet1","beet2","beet3","beet4","beet5","beet6","beet7"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        // Parts are built from the same seven names, in the same order, as the targets. Part i
        // therefore belongs to target i, and both lists can be indexed alike.
        for (currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            // Starting positions spread the parts around the edges, away from the car in the
            // middle.
            if (currentIndex == 0) carPart.setPosition(52, 284);
            if (currentIndex == 1) carPart.setPosition(76, 550);
            if (currentIndex == 2) carPart.setPosition(903, 535);
            if (currentIndex == 3) carPart.setPosition(54, 88);
            if (currentIndex == 4) carPart.setPosition(552, 86);
            if (currentIndex == 5) carPart.setPosition(1044, 88);
            if (currentIndex == 6) carPart.setPosition(564, 557);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A part locked into place clears dragable, so it ignores further touches, and
                    // returning false lets the event pass on to other actors.
                    if (!carPart.dragable) return false;
                    click.play(VOLUME);
                    // The local touch point is kept so that dragging keeps the grabbed spot under
                    // the finger. The stage point is kept so touchUp can send the part back to
                    // where it was picked up.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps the part inside 0..w horizontally and 90..h vertically. The lower
                    // limit keeps it above the 80-high comm strip at the bottom.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                    return true; //always true - followed by touchUp
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) return;
                    // x and y are local coordinates, so moving by their difference from the grab
                    // offset follows the pointer exactly.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The part is enlarged while dragged. touchUp scales it back to 1.0 unless it
                    // locks into its own target.
                    carPart.addAction(Actions.scaleTo( 1.1f, 1.1f));
                    carPart.toFront();

                    // The same bounds as in touchDown are applied after every move, so a part
                    // can't be dragged off screen.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());

                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Every target is checked, not just the matching one. Any overlap stops the
                    // enlargement, but only the part's own target can accept it.
                    overForce=false;
                    for(CarForce ForceShadow: shadowList) {
                        if(carPart.overlaps(ForceShadow,false)){
                            overForce=true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo( 1.0f, 1.0f));

                            if(carPart.getPartIndex()==ForceShadow.getForceIndex()) {
                                // Both origins are centres, so this lines the part's centre up
                                // with the target's centre. Example: target at x 301 with width
                                // 100 (origin 50) and part width 80 (origin 40) gives nx = 50 - 40
                                // + 301 = 311.
                                float nx = ForceShadow.getOriginX() - carPart.getOriginX() + ForceShadow.getX();
                                float ny = ForceShadow.getOriginY() - carPart.getOriginY() + ForceShadow.getY();

                                // Locking is permanent: touchDown now ignores the part, and
                                // flaglist grows by one for each correct drop.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(nx,ny,0.3f));
                                ForceShadow.addPart(carPart);
                                flaglist.add(carPart);
                                // Every index here is larger than the number of actors on the
                                // stage, so scene2d moves each actor to the top in call order. The
                                // result stacks shadow then part for 0 through 6 above all other
                                // actors, and the numbers themselves don't matter.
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

                                // Reached only on the seventh correct lock, because a locked part
                                // can never be dragged and dropped again.
                                if(flaglist.size()==carNameList.length) {

                                    // The parts and targets are hidden instantly so that only the
                                    // solved image shows.
                                    for (CarActor flag : carPartList){
                                        flag.addAction(Actions.alpha(0f));
                                    }
                                    for (CarForce forceShadow : shadowList){
                                        forceShadow.addAction(Actions.alpha(0f));
                                    }
                                    // The solved region replaces the faded car at full alpha, then
                                    // grows to 1.05 and back to 1.0 over one second in total.
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1.0f,1.0f,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                                return;
                            }
                        }
                    }
                    // A part dropped on a wrong target slides back to where it was picked up.
                    // originalX minus offsetX is the part's x at touchDown, for example stage 130
                    // minus local 30 gives 100. A drop on empty space leaves the part where it was
                    // released.
                    if(overForce==true){
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // Undoes the 1.1 drag scale for drops that locked nothing, and clamps the part
                    // back within bounds.
                    carPart.addAction(Actions.scaleTo( 1.0f, 1.0f));
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90) carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }
        // Holds every balloon spawned. update uses its size as the spawn limit.
        baloonlist  = new Array<BaloonFly>();

        comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0, 0);
        comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb = (Texture) carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80f,80f);
        back.setPosition(1110, 630);

        back.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y,int pointer, int button) {
                click.play(VOLUME);

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Both long sounds are stopped so they don't keep playing over the menu, and an
                // interstitial is requested before the screen switches.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));


            }

        });
        mainStage.addActor(back);

        backb4 = (Texture) carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80f,80f);
        next.setPosition(1190, 630);

        next.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y,int pointer, int button) {
                click.play(VOLUME);

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Acts only when the button reports itself checked, which scene2d's Button toggles
                // on each completed click.
                if(next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new GreenSport(carr));
                }
            }

        });
        mainStage.addActor(next);

        camera = new OrthographicCamera();
        // The camera uses the same world size as the stage's FitViewport.
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
        spawnTimer = 0;
        // A balloon every 0.7 seconds once the puzzle is solved.
        spawnInterval=0.7f;

    }

    @Override
    public void update(float delta) {
       camera.update();
        // The BACK key was caught in show, so it leads back to the menu here instead of leaving
        // the app.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // The timer runs only once the puzzle is solved, so the first balloon appears one
        // interval after completion.
        // Removed balloons stay in baloonlist, so at most 41 balloons are spawned per showing of
        // the screen.
        if(flaglist.size() == carNameList.length && baloonlist.size < 41 ) {
            spawnTimer += delta;
            if (spawnTimer > spawnInterval) {
                // Subtracting the interval keeps the overshoot. A timer reaching 0.72 restarts at
                // 0.02, so spawns stay 0.7 seconds apart on average at any frame rate.
                spawnTimer -= spawnInterval;
                final BaloonFly b = new BaloonFly(carr);
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A tapped balloon leaves the stage but stays counted in baloonlist.
                        b.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(b);
                mainStage.addActor(b);
            }
            // The actors are copied to an array first because removal changes the stage's actor
            // list. Any actor past w or h is removed, not just balloons, while parts stay within
            // those bounds through clamping.
            for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                if (a.getX() > w || a.getY() > h) {
                    a.remove();
                }
            }
        }

    }
    @Override
    public void dispose() {
        // Actors are destroyed before mainStage.dispose, and the atlas loaded in show is unloaded
        // so the next showing loads it again.
        background.destroy();
        back.remove();
        for (final CarActor a : carPartList) {
            a.destroy();
        }
        carPartList.clear();
        for (final CarForce a : shadowList) {
            a.destroy();
        }
        shadowList.clear();
        for (final CarActor a : flaglist) {
            a.destroy();
        }
        flaglist.clear();
        // Only this screen's atlas is unloaded. The shared sounds and menu textures stay in the
        // asset manager.
        carr.getAssetManager().unload("43slide/beettle.atlas");
        baloonlist.clear();
        mainStage.dispose();
    }


}
