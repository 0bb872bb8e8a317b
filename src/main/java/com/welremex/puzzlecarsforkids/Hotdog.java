/*
 * Runs one puzzle round in which nine picture pieces are dragged onto matching invisible target
 * slots laid over a faint outline, then finishes with a fully opaque completed picture and a
 * stream of tappable balloons. show builds the whole stage: background, outline, nine CarForce
 * targets and nine CarActor pieces paired by their position in two lists, a bottom bar, and back
 * and next buttons. Each piece's listener handles grab, drag and drop. A correct drop snaps the
 * piece into its target and records it in flaglist, and nine records trigger the finish effects.
 * update spawns balloons while that holds, and dispose tears down actors, the atlas and the stage.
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

public class Hotdog extends BaseScreen {


    private final CarPuzzleBaby carr;
    private GeneralActor background;
    private GeneralActor car;
    private String[] carNameList;
    private CarForce shadow;
    /**
     * Loop counter used while building the pieces; it already equals nine once show returns, so
     * each touch listener works on its own captured piece rather than on this field.
     */
    int currentIndex;
    private GeneralActor comm;

    private ImageButton next;
    private Texture nextTexture;
    private Texture backTexture;
    private ImageButton back;

    private Sound click;
    private Sound ovazii;
    private Sound whoosh;
    private Sound carvoice;
    private Sound drop;
    private TextureAtlas atlas;
    /**
     * Every balloon ever created this round; tapped balloons leave the stage but stay in this
     * array, so its size caps total spawns, not balloons on screen.
     */
    private Array baloonlist;
    private OrthographicCamera camera;
    private float spawnTimer;
    private float spawnInterval;
    private TextureRegion backgroundRegion;
    private TextureRegion carRegion;
    private TextureRegion partRegion;
    private TextureRegion shadowRegion;
    /**
     * Pieces already snapped into their matching target; its size reaching carNameList.length is
     * the completion test used by both the drop handler and update.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Targets and pieces share list order, so entry i here pairs with entry i of carPartList when
     * layering them.
     */
    private ArrayList<CarForce> shadowList;
    private TextureRegion completedCarRegion;
    private ArrayList<CarActor> carPartList;

    float VOLUME=0.7f;
    /**
     * Shared by all pieces; reset at the start of every release and set when the released piece
     * overlaps any target.
     */
    boolean overForce;

    public Hotdog(CarPuzzleBaby game) {
        super(game);
        carr=game;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready so findRegion below can read it; the
        // sounds and textures fetched with get must already be loaded, since AssetManager.get
        // throws for assets that are not.
        carr.getAssetManager().load("31slide/hotdog.atlas",TextureAtlas.class);
        carr.getAssetManager().finishLoading();


        // World height is h and width follows the ratio viewWidth/viewHeight, the same size the
        // camera gets at the end of show.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight,h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK keeps the platform from acting on it, so update can stop sounds and return
        // to the menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click=carr.getAssetManager().get("sounds/click.ogg");
        ovazii=carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh=carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background =new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas=carr.getAssetManager().get("31slide/hotdog.atlas");
        car = new GeneralActor();
        carRegion=atlas.findRegion("hotdog0");
        completedCarRegion = atlas.findRegion("hotdog1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        completedCarRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        car.setPosition(w/2-car.getWidth()/2,h/2-car.getHeight()/2);
        // The outline stays at 0.8 alpha until the completion sequence raises it to 1.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String[] shadowNames={"hod1","hod2","hod3","hod4","hod5","hod6","hod7","hod8","hod9"};
        shadowList=new ArrayList<CarForce>();
        for (int i = 0; i <9; i++ ){
            shadow = new CarForce(shadowNames[i]);
            shadowRegion=atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(),shadow.getHeight());
            // Targets are fully transparent; only their bounds for overlap tests and their origin
            // for snapping are used.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            // Fixed stage positions; the target at index i is the slot for the piece at index i.
            if (i==0) {shadow.setPosition(320, 137);}
            if (i==1) {shadow.setPosition(374,328);}
            if (i==2) {shadow.setPosition(521, 467);}
            if (i==3) {shadow.setPosition(733, 467);}
            if (i==4) {shadow.setPosition(530, 159);}
            if (i==5) {shadow.setPosition(857, 159);}
            if (i==6) {shadow.setPosition(530, 335);}
            if (i==7) {shadow.setPosition(362, 222);}
            if (i==8) {shadow.setPosition(763, 129);}
        }

        carNameList = new String[]{"hod1","hod2","hod3","hod4","hod5","hod6","hod7","hod8","hod9"};


        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();
        for (currentIndex  = 0; currentIndex < carNameList.length; currentIndex ++) {

            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            partRegion=atlas.findRegion( carNameList[currentIndex]);
            partRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(partRegion);
            // Pieces start at two thirds of their region size; dragging scales them by 1.6 and a
            // drop over a target by 1.5, around the centered origin set next.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();

            if (currentIndex == 0) {carPart.setPosition(1010,90);}
            if (currentIndex == 1) {carPart.setPosition(960,540);}
            if (currentIndex == 2) {carPart.setPosition(10,295);}
            if (currentIndex == 3) {carPart.setPosition(256,90);}
            if (currentIndex == 4) {carPart.setPosition(60,510);}
            if (currentIndex == 5) {carPart.setPosition(60,90);}
            if (currentIndex == 6) {carPart.setPosition(474,90);}
            if (currentIndex == 7) {carPart.setPosition(1030,270);}
            if (currentIndex == 8) {carPart.setPosition(254,388);}

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Placed pieces refuse the touch, and returning false means scene2d sends this
                    // listener no drag or release for it, so a placed piece can never be added to
                    // flaglist twice.
                    if (!(carPart.dragable)) return false;
                    click.play(VOLUME);

                    // offset is the grab point in the piece's own coordinates and original the
                    // same point on the stage; their difference is the piece's position at grab
                    // time.
                    carPart.offsetX = x; carPart.offsetY = y;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Keeps the piece inside width w and between y 100 and h, clear of the
                    // 80-pixel bar at the bottom; for example an x of -12 becomes 0.
                    if(carPart.getX()<0) {carPart.setX(0);}
                    if (carPart.getX()+carPart.getWidth()>w) {carPart.setX(w-carPart.getWidth());}
                    if(carPart.getY()<100) {carPart.setY(100);}
                    if (carPart.getY()+carPart.getHeight()>h) {carPart.setY(h-carPart.getHeight());}

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer){
                    if (!(carPart.dragable)) {

                        return;}

                    // Moving by the difference between the current local touch point and the grab
                    // offset keeps the grabbed spot under the finger.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.6f,1.6f));
                    carPart.toFront();

                    if(carPart.getX()<0) {carPart.setX(0);}
                    if (carPart.getX()+carPart.getWidth()>w) {carPart.setX(w-carPart.getWidth());}
                    if(carPart.getY()<100) {carPart.setY(100);}
                    if (carPart.getY()+carPart.getHeight()>h) {carPart.setY(h-carPart.getHeight());}
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     overForce=false;

                    // Every target is tested, not only the matching one, so overForce also records
                    // a drop onto a wrong slot.
                    for (CarForce f : shadowList) {
                        if (carPart.overlaps(f, false)) {
                            overForce = true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.5f,1.5f));
                            if (carPart.getPartIndex() == f.getForceIndex()) {
                                // Puts the piece's origin on the target's origin in stage
                                // coordinates: a target at x 320 with originX 50 and a piece with
                                // originX 30 gives endX 340.
                                float endX=f.getOriginX()-carPart.getOriginX()+f.getX();
                                float endY=f.getOriginY()-carPart.getOriginY()+f.getY();
                                // Locking the piece here makes the touchDown check above reject
                                // any later grab.
                                carPart.dragable=false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(endX,endY,0.3f));

                                f.addPart(carPart);

                                flaglist.add(carPart);
                                // With only about two dozen actors on the stage, every value here
                                // is past the end, so each call just moves that actor to the top;
                                // the result is each piece drawn directly above its own target,
                                // later pairs above earlier ones and above the bar and buttons.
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




                                // The ninth correct drop hides all pieces and targets and shows
                                // the completed region on the outline, pulsing it up to 1.05 scale
                                // and back over one second.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor cp:carPartList) {
                                        cp.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce crc:shadowList) {
                                        crc.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(completedCarRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1f,1f,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }

                                // Returning skips the fall-back handling below, which would
                                // otherwise reset the scale to 1 and slide the snapped piece away.
                                return;
                            }
                        }
                    }

                    // Reached only when no matching target took the piece: over a wrong target it
                    // slides back to its grab-time position (touch at stage x 400 with offset 20
                    // returns to 380); over no target it stays where released.
                    if (overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    // The clamp below acts on the release position at once, while any return slide
                    // started above keeps moving the piece afterwards.
                    carPart.addAction(Actions.scaleTo(1.0f,1.0f));

                    if(carPart.getX()<0) {carPart.setX(0);}
                    if (carPart.getX()+carPart.getWidth()>w) {carPart.setX(w-carPart.getWidth());}
                    if(carPart.getY()<100) {carPart.setY(100);}
                    if (carPart.getY()+carPart.getHeight()>h) {carPart.setY(h-carPart.getHeight());}

                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array<BaloonFly>();

        comm= new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backTexture=carr.getAssetManager().get("menu/back.png");
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back=new ImageButton(new TextureRegionDrawable(new TextureRegion(backTexture)));
        back.setSize(80,80);
        back.setPosition(1110,630);
        back.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The long completion sounds are stopped so they do not carry over into the menu.
                carvoice.stop();
                ovazii.stop();
                carr.adsController.showInterstitial();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(back);

        nextTexture=carr.getAssetManager().get("menu/nextround.png");
        nextTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next=new ImageButton(new TextureRegionDrawable(new TextureRegion(nextTexture)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Navigation runs only while the button reports checked; touchDown must return
                // true for touchUp to reach this listener at all.
                if(next.isChecked()){
                    carvoice.stop();
                    ovazii.stop();
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Loader(carr));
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
        camera.setToOrtho(false,h*viewWidth/viewHeight,h);
        // The timer starts at zero each time the screen is shown, and a balloon is due every 0.7
        // seconds once all pieces are placed.
        spawnTimer=0; spawnInterval=0.7f;
    }

    @Override
    public void update(float dt) {

        camera.update();
        // Polled every frame; works because show asked the platform to leave the BACK key to the
        // app.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));}


        // Time accumulates only after completion; subtracting the interval instead of zeroing
        // keeps leftover time, so a timer of 0.72 spawns one balloon and keeps 0.02.
        if (flaglist.size() == carNameList.length) spawnTimer+=dt;
        if(flaglist.size() == carNameList.length){
            // Stops after 41 balloons have been created in total; the off-screen sweep below sits
            // inside this check, so it stops then too.
            if (baloonlist.size<41) {
                if (spawnTimer > spawnInterval) {
                    spawnTimer-=spawnInterval;
                    final BaloonFly b = new BaloonFly(carr);
                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Tapping removes the balloon from the stage but not from baloonlist,
                            // so it still counts toward the cap.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }

                // Copying the actors to an array first lets removal happen during the loop; any
                // actor beyond w or h is removed, not only balloons.
                for (Actor a : mainStage.getActors().toArray(Actor.class)) {
                    if (a.getX()>w||a.getY()>h) a.remove();
                }
            }
        }
        }

        @Override
        public void dispose () {
            background.destroy();
            back.remove();
            for (CarActor cp :carPartList){
                cp.destroy();
            }
            carPartList.clear();
            for (CarForce cf: shadowList) {
                cf.destroy();
            }
            shadowList.clear();
            // flaglist holds the same piece objects as carPartList, so destroy runs on placed
            // pieces here as well.
            for (CarActor qui: flaglist){
                qui.destroy();
            }
            flaglist.clear();
            // Releases the atlas loaded in show; the other shared assets stay loaded for later
            // screens.
            carr.getAssetManager().unload("31slide/hotdog.atlas");
            baloonlist.clear();
            mainStage.dispose();
            // Stops any sound still playing from this screen.
            drop.stop();
            ovazii.stop();
            click.stop();
            carvoice.stop();
        }
    }
