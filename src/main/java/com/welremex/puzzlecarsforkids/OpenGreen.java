/*
 * Runs a drag-and-drop car puzzle screen: show loads the atlas, then builds a background, a faded
 * car outline, six invisible target actors and six draggable parts, plus back and next buttons.
 * Each part's listener clamps drags to the play area, snaps a part onto the target whose index
 * matches, and sends it back to where it was grabbed if it lands on a target whose index does not
 * match. Once all six are placed, the parts and targets fade out, the car switches to its solved
 * texture, and update starts spawning tappable balloons. The lists of parts, targets and placed
 * parts are shared between the listeners, update and dispose.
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

public class OpenGreen extends BaseScreen {
    private final CarPuzzleBaby carr;
    private ImageButton back,next;
    private Texture backb,backb4;
    /**
     * Playback volume used for every sound this screen plays.
     */
    float VOLUME = 0.7f;

    private TextureRegion backgroundRegion;
    private GeneralActor background;
    private GeneralActor car;
    private TextureAtlas atlas;
    private OrthographicCamera camera;
    private Sound drop,carvoice,click,ovazii,whoosh;
    private ArrayList<CarActor> flaglist;
    private String[] carNameList;
    private ArrayList<CarActor> carPartList;
    private ArrayList<CarForce> shadowList;
    private TextureRegion carPartRegion,carRegion,carSolvedRegion,shadowRegion;
    private GeneralActor comm;
    private CarForce shadow;
    /**
     * Set during each touchUp when the dropped part overlaps any target, whether or not the
     * target's index matches.
     */
    boolean overForce;
    int partIndex;
    /**
     * Counts every balloon ever spawned; tapped or off-screen balloons leave the stage but stay in
     * this array, so the cap in update is on the total spawned.
     */
    private Array baloonlist;
    private float spawnTimer;
    private float spawnInterval;
    public OpenGreen(CarPuzzleBaby carr) {
        super(carr);
        this.carr=carr;
        create();
    }

    @Override
    public void show() {
        // finishLoading blocks until the atlas is ready, so the atlas get further down cannot fail
        // for a missing asset.
        carr.getAssetManager().load("72slide/opengreen.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        // The stage height is h and its width is scaled by viewWidth/viewHeight, so the viewport
        // keeps that aspect ratio at any screen size.
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching the back key keeps the system from handling it, so update can route it to the
        // menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        click = carr.getAssetManager().get("sounds/click.ogg",Sound.class);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg",Sound.class);
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg",Sound.class);
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg",Sound.class);
        drop = carr.getAssetManager().get("sounds/balloon.ogg",Sound.class);

        background = new GeneralActor();
        backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("72slide/opengreen.atlas",TextureAtlas.class);

        car = new GeneralActor();
        carRegion = atlas.findRegion("opengreen0");
        carSolvedRegion = atlas.findRegion("opengreen1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        car.setPosition(w/2-car.getWidth()/2,h/5);
        // The outline stays at 0.8 alpha until the puzzle is solved, then goes to full alpha.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        String [] shadowNames={"opgr1","opgr2","opgr3","opgr4","opgr5","opgr6"};
        shadowList=new ArrayList<>();
        for (int i=0;i<6;i++) {
            shadow = new CarForce(shadowNames[i]);
            shadowRegion = atlas.findRegion(shadowNames[i]);
            shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(shadowRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent, but they stay on the stage so the overlap test in
            // touchUp can still hit them.
            shadow.addAction(Actions.alpha(0f));
            shadowList.add(shadow);
            mainStage.addActor(shadow);
            if(i==0){shadow.setPosition(243,143);}
            if(i==1){shadow.setPosition(746,166);}
            if(i==2){shadow.setPosition(898,174);}
            if(i==3){shadow.setPosition(391,258);}
            if(i==4){shadow.setPosition(391,137);}
            if(i==5){shadow.setPosition(784,130);}
        }

        carNameList=new String[]{"opgr1","opgr2","opgr3","opgr4","opgr5","opgr6"};
        flaglist=new ArrayList<>();
        carPartList = new ArrayList<>();
        // partIndex is a field reused as the loop counter; each listener captures its own final
        // carPart, not the index, so later changes to partIndex do not affect the listeners.
        for (partIndex = 0; partIndex < carNameList.length; partIndex++) {
            final CarActor carPart=new CarActor(carNameList[partIndex]);
            carPartRegion = atlas.findRegion(carNameList[partIndex]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(carPartRegion);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            if(partIndex==0){carPart.setPosition(8,90);}
            if(partIndex==1){carPart.setPosition(24,259);}
            if(partIndex==2){carPart.setPosition(1071,90);}
            if(partIndex==3){carPart.setPosition(609,560);}
            if(partIndex==4){carPart.setPosition(48,532);}
            if(partIndex==5){carPart.setPosition(1048,266);}
            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Placed parts have dragable cleared and return false here, so they get no
                    // drag or touchUp events and cannot be counted twice.
                    if(!carPart.dragable)return false;
                    click.play(VOLUME);
                    // x and y are local to the part, so these offsets are where the finger holds
                    // the part; the stage coordinates are kept to work out the start position on a
                    // bad drop.
                    carPart.offsetY=y;
                    carPart.offsetX=x;
                    carPart.originalX=event.getStageX();
                    carPart.originalY=event.getStageY();
                    if(carPart.getX()<0)carPart.setX(0);
                    if(carPart.getX()+carPart.getWidth()>w)carPart.setX(w-carPart.getWidth());
                    // The bottom limit is 90 rather than 0, which keeps parts above the 80-pixel
                    // bar drawn at the bottom of the screen.
                    if(carPart.getY()<90)carPart.setY(90);
                    if(carPart.getY()+carPart.getHeight()>h)carPart.setY(h-carPart.getHeight());
                    // Returning true claims the touch, so this listener then receives touchDragged
                    // and touchUp.
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(!carPart.dragable)return;
                    // Moving by the change from the grab offset keeps the same point under the
                    // finger; grabbed at local x 20 with the finger now at local x 35, the part
                    // moves 15 right.
                    carPart.moveBy(x-carPart.offsetX, y-carPart.offsetY);
                    carPart.addAction(Actions.scaleTo(1.1f,1.1f));
                    carPart.toFront();
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    overForce=false;

                    // Only a matching target ends the loop; a part overlapping a wrong target sets
                    // overForce and keeps looking, so a matching target further down the list
                    // still wins.
                    for(final CarForce shadow : shadowList){
                        if(carPart.overlaps(shadow,false)){
                            overForce=true;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1.0f,1.0f));

                            if(carPart.getPartIndex() == shadow.getForceIndex()){
                                // Adding the gap between the two origins to the target position
                                // lines up the origins; with both origins centred, a target at x
                                // 243 with originX 60 and a part with originX 50 gives targetX
                                // 253.
                                float targetX = (shadow.getOriginX()-carPart.getOriginX())+shadow.getX();
                                float targetY = (shadow.getOriginY()-carPart.getOriginY())+shadow.getY();
                                carPart.dragable=false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(targetX,targetY,0.3f));
                                shadow.addPart(carPart);
                                flaglist.add(carPart);
                                // fixed drawing order of the placed parts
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

                                // flaglist reaching six means every part is placed, because only
                                // matching drops are added and placed parts can no longer be
                                // dragged.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor car1 : carPartList) {
                                        car1.addAction(Actions.alpha(0f));
                                    }
                                    for (CarForce shadow1 : shadowList) {
                                        shadow1.addAction(Actions.alpha(0f));
                                    }
                                    car.setTexture(carSolvedRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f),
                                            Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1.0f,1.0f,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }
                            // Returning here skips the return-to-start move and the clamping
                            // below, which would otherwise fight the snap animation.
                            return;
                            }
                        }
                    }

                    // originalX minus offsetX is the part's x when it was grabbed; a part touched
                    // at local x 20 while at x 100 had stage x 120, so it slides back to 100. A
                    // drop over no target leaves the part where it was released.
                    if(overForce) {
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX,
                                carPart.originalY - carPart.offsetY, 0.5f));
                    }
                    carPart.addAction(Actions.scaleTo(1.0f, 1.0f));
                    if (carPart.getX() < 0)
                        carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w)
                        carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 90)
                        carPart.setY(90);
                    if (carPart.getY() + carPart.getHeight() > h)
                        carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }

        baloonlist=new Array();
        comm=new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        carr.adsController.showAds(true);

        backb=carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion realbutton = new TextureRegion(backb);
        back = new ImageButton(new TextureRegionDrawable(realbutton));
        back.setSize(80f,80f);
        back.setPosition(1110,630);
        back.addListener(new InputListener(){

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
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

        backb4=carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion realbutton4 = new TextureRegion(backb4);
        next = new ImageButton(new TextureRegionDrawable(realbutton4));
        next.setSize(80f,80f);
        next.setPosition(1190,630);
        next.addListener(new InputListener(){

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The next screen opens only while the button reports itself checked.
                if(next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new Asoll(carr));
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
        // The camera uses the same size as the stage viewport but is only updated here; the stage
        // draws through its own viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h);

        spawnTimer = 0;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The cap keeps time from piling up while the puzzle is unsolved; with an interval of 0.7
        // the timer never goes above 0.7 plus one frame, so at most one balloon spawns per frame.
        // For example, 0.69 plus 0.016 gives 0.706, which spawns a balloon and leaves 0.006.
        spawnTimer = Math.min(spawnTimer + delta, spawnInterval + delta);
        // once the puzzle is solved, spawn up to 41 balloons
        if (flaglist.size() == carNameList.length && baloonlist.size<41) {
            if (spawnTimer > spawnInterval) {
                spawnTimer -= spawnInterval;
                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Tapping a balloon removes it from the stage but not from baloonlist, so
                        // it still counts toward the 41.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);
            }

            // Looping over a copy of the stage's actors lets actors be removed inside the loop;
            // any actor, not only balloons, is removed once its x passes w or its y passes h, and
            // this check runs only after the puzzle is solved.
            for (Actor o : mainStage.getActors().toArray(Actor.class)) {
                if (o.getX() > w || o.getY() > h) {
                    o.remove();
                }
            }
        }

    }
    @Override
    public void dispose () {
        background.destroy();
        back.remove();
        for(CarActor a : carPartList){
            a.destroy();
        }
        carPartList.clear();
        for(CarForce b : shadowList){
            b.destroy();
        }
        shadowList.clear();
        for(CarActor f : flaglist){
            f.destroy();
        }
        flaglist.clear();
        // The atlas is unloaded because show loads it again the next time the screen is shown; the
        // sounds and menu textures are only fetched here and are left loaded.
        carr.getAssetManager().unload("72slide/opengreen.atlas");
        baloonlist.clear();
        mainStage.dispose();
        // Stopping the sounds after the stage is disposed ends any cheer or voice still playing
        // when the screen closes.
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();
    }
}
