/*
 * Runs one car-assembly puzzle screen: show() loads the atlas and lays out a faint car picture,
 * nine invisible target shadows and nine draggable parts, and gives each part its own drag
 * listener. Dropping a part on the shadow with the same index snaps it into place and records it
 * in flaglist. Once flaglist holds all nine, the parts and shadows fade, the car switches to its
 * finished image and update() starts spawning balloons that can be tapped away. show() must run
 * before update(), because it builds the stage, lists and timers that update() reads, and
 * dispose() unloads the atlas that show() loaded.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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

public class Ambulance extends BaseScreen {
    private Texture backb, backb4;
    private ImageButton next, back;
    private TextureAtlas atlas;
    private Sound  whoosh,click,ovazii,carvoice,drop;
    private TextureRegion backgroundRegion,carRegion,carWinRegion,name,name2;
    private GeneralActor background,comm,car;
    /**
     * Playback volume shared by every sound this screen plays.
     */
    float VOLUME = 0.7f;
    private CarForce shadow;
    private OrthographicCamera camera;
    /**
     * Loop counter of the part-building loop in show(); since it is a field, it holds 9 once that
     * loop ends.
     */
    int currentIndex;
    /**
     * Targets in index order; entry i is the slot for part i, and the z-order code in touchUp
     * addresses them by position.
     */
    private ArrayList<CarForce> shadowList;
    /**
     * flaglist collects the parts already placed, so its size is the win counter; carPartList
     * holds every part in index order.
     */
    private ArrayList<CarActor> flaglist,carPartList;
    /**
     * Set during a drop when the part overlaps any shadow; it decides whether a wrongly placed
     * part is sent back.
     */
    boolean overForce;
    private String[] carNameList;
    /**
     * Counts spawned balloons; entries are only added in update() and cleared in dispose(), so
     * tapped or removed balloons still count toward the limit of 41.
     */
    private Array baloonlist;
    private final CarPuzzleBaby carr;
    private float spawnTimer; // Время от спавна до спавна, сек
    /**
     * Seconds between balloons, set to 0.7 at the end of show().
     */
    private float spawnInterval; //Табельный интервал спавна


    /**
     * Hands the game object to BaseScreen and keeps it for asset, screen and ad calls.
     */
    public Ambulance(CarPuzzleBaby carpuzzle) {
        super(carpuzzle);
        this.carr = carpuzzle;
        create();
    }

    @Override
    public void show() {
        // Blocks until the atlas is loaded, because regions are read from it right below; the
        // sounds, background and menu textures are fetched with get() and must already be loaded,
        // or get() fails.
        carr.getAssetManager().load("53slide/ambulance.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // The viewport keeps height h and takes its width from the viewWidth to viewHeight ratio,
        // fitting the stage to the screen.
        mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        Gdx.input.setInputProcessor  (mainStage);
        // Catching BACK stops Android from handling the key itself, so update() can react to it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        click = (Sound) carr.getAssetManager().get("sounds/click.ogg");
        ovazii = (Sound) carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = (Sound) carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = (Sound) carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = (Sound) carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = (new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg",Texture.class)));
        backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280,640);
        // Starts at y 80 so it sits above the 80-pixel-high bottom strip added later.
        background.setPosition(0,80);
        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("53slide/ambulance.atlas",TextureAtlas.class);
        car = new GeneralActor();
        carRegion = atlas.findRegion("ambulance0");
        carWinRegion= atlas.findRegion("ambulance1");
        carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(),car.getHeight());
        car.setPosition(w/2-car.getWidth()/2,230);
        // Partly transparent car outline that the parts are laid over; its alpha goes to 1 on the
        // win.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);

        // Shadow names; their order fixes the index each shadow is matched by.
        String[] shadowname={
                "amb1",
                "amb2",
                "amb3",
                "amb4",
                "amb5",
                "amb6",
                "amb7",
                "amb8",
                "amb9",
        };
        //создаём фальшборт под тени
        shadowList=new ArrayList<CarForce>();
        // Each shadow starts fully transparent, so it only marks a drop area, and is placed over
        // its spot on the car picture.
        for (int i=0; i < shadowname.length; i++)
        {
            shadow = new CarForce(shadowname[i]);
            name = atlas.findRegion(shadowname[i]);
            name.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            shadow.addAction(Actions.alpha( 0.0f));
            shadowList.add(shadow);

            //расставляем тени по сцене
            mainStage.addActor(shadow);
            // Fixed coordinates of each target on the car image, in the same order as shadowname.
            if (i==0) shadow.setPosition(293, 230);
            if (i==1) shadow.setPosition(309, 433);
            if (i==2) shadow.setPosition(458, 230);
            if (i==3) shadow.setPosition(648, 271);
            if (i==4) shadow.setPosition(494, 433);
            if (i==5) shadow.setPosition(651, 402);
            if (i==6) shadow.setPosition(858, 267);
            if (i==7) shadow.setPosition(690, 375);
            if (i==8) shadow.setPosition(803, 233);
        }
        //закончили расставлять принты
        carNameList=new String[]{
                "amb1",
                "amb2",
                "amb3",
                "amb4",
                "amb5",
                "amb6",
                "amb7",
                "amb8",
                "amb9",

        };
        flaglist = new ArrayList();
        carPartList=new ArrayList(); //весь список проверки
        // Builds the parts in the same order as the shadows, so part i and shadow i belong
        // together.
        for(currentIndex = 0; currentIndex < carNameList.length; currentIndex++) {
            final CarActor carPart = new CarActor(carNameList[currentIndex]);
            name2 = atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            carPart.setTexture(name2);
            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();
            // Scattered starting places around the car, all at y 90 or above and clear of the
            // bottom strip.
            if (currentIndex==0) carPart.setPosition(1014,90);
            if (currentIndex==1) carPart.setPosition(26,356);
            if (currentIndex==2) carPart.setPosition(41,90);
            if (currentIndex==3) carPart.setPosition(46,540);
            if (currentIndex==4) carPart.setPosition(538,111);
            if (currentIndex==5) carPart.setPosition(892,546);
            if (currentIndex==6) carPart.setPosition(674,551);
            if (currentIndex==7) carPart.setPosition(1038,370);
            if (currentIndex==8) carPart.setPosition(404,578);

            carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false for a placed part means scene2d sends this listener no drag
                    // or release events for that touch, so the part stays locked.
                    if(!carPart.dragable) return false;
                    click.play(VOLUME);
                    // offset is the grab point inside the part and original is the press point in
                    // stage coordinates; touchUp subtracts one from the other to get the place to
                    // send the part back to.
                    carPart.offsetX = x;
                    carPart.offsetY = y;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();
                    // Clamps the part inside the stage, with its bottom edge no lower than y 90.
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<90) carPart.setY(90);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                    return true;
                }
                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(!carPart.dragable) return;
                    // Moving by the gap between the current local point and the grabbed one keeps
                    // the same spot of the part under the finger; for example, grabbed at (20,30)
                    // and now at (25,28), the part moves by (5,-2).
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // Enlarged while dragged; the scale returns to 1 when the part is dropped
                    // anywhere but its own shadow.
                    carPart.addAction(Actions.scaleTo(1.1f, 1.1f));
                    // toFront makes the dragged part draw over the other actors.
                    carPart.toFront();
                    // The same clamping as on press, applied after every move.
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<90) carPart.setY(90);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                }
                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button){
                    // The flag is recomputed on every drop.
                    overForce = false;                          // нет нигде в пределах досягаемости
                    for(CarForce force: shadowList){
                        // Every overlapping shadow scales the part back to 1, but only the shadow
                        // whose index equals the part's index accepts it.
                        if(carPart.overlaps(force, false)){
                            overForce = true;                   //есть, уже хоть где-то
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1f, 1f));
                            if(carPart.getPartIndex() == force.getForceIndex()){
                                // Puts the part's origin on the shadow's origin; both are built
                                // from the same region name with centered origins, so a shadow at
                                // (293,230) yields exactly (293,230).
                                float forceX = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float forceY = force.getOriginY() - carPart.getOriginY() + force.getY();
                                // Clearing dragable makes touchDown reject any further touches on
                                // this part.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(forceX, forceY, 0.3f ));
                                force.addPart(carPart);
                                // flaglist grows by one per correct drop, and its size is compared
                                // with the nine names below.
                                flaglist.add(carPart);
                                // With the 23 actors show() adds, every value here exceeds the
                                // child count, so each setZIndex call moves that actor to the
                                // front; the net order is the call order, shadow then part, from
                                // index 0 up to index 8, which ends frontmost.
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

                                // Win: all nine parts are placed. Parts and shadows fade out, the
                                // car takes the finished image at full alpha and pulses once, and
                                // spawnTimer restarts for the balloons.
                                if(flaglist.size() == carNameList.length){
                                    for (CarActor actor : carPartList) {
                                        actor.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce shadow : shadowList) {
                                        shadow.addAction(Actions.alpha(0));
                                    }
                                    car.setTexture(carWinRegion);
                                    car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                    spawnTimer = 0.0f;
                                }
                                // Returning here skips the send-back and clamping below for a part
                                // that has snapped in.
                                return;
                            }
                        }
                    }
                    // A part dropped on a wrong shadow slides back over 0.5 s to where it was
                    // pressed; a part dropped on empty space stays there.
                    if(overForce){  //если пересеклись с какой-то формой
                        carPart.addAction(Actions.moveTo( carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f ));
                    }
                    // Cancels the 1.1 enlargement applied while dragging.
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    if (carPart.getX()<0) carPart.setX(0);
                    if (carPart.getX()+carPart.getWidth()>w) carPart.setX(w-carPart.getWidth());
                    if (carPart.getY()<90) carPart.setY(90);
                    if (carPart.getY()+carPart.getHeight()>h) carPart.setY(h-carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);
        }
        baloonlist = new Array<>();


        // Opaque 80-pixel strip along the bottom of the stage.
        comm = new GeneralActor();
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg",Texture.class));
        comm.setSize(1280,80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);


        backb = carr.getAssetManager().get("menu/back.png",Texture.class);
        backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        back = new ImageButton (new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80,80);
        // Back sits at the top right, just left of next.
        back.setPosition(1110,630);
        back.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Stops win sounds that may still be playing before leaving for the menu.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
        });
        mainStage.addActor(back);

        backb4 = carr.getAssetManager().get("menu/nextround.png",Texture.class);
        backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        next = new ImageButton (new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Moves on to AnfasRetro only when next reports the checked state.
                if (next.isChecked()) {
                    carvoice.stop();
                    ovazii.stop();
                    carr.setScreen(new  AnfasRetro(carr));
                }
            }
        });
        mainStage.addActor(next);

        // Asks the platform to show the banner ad while this screen is up.
        carr.adsController.showAds( true );

        camera = new OrthographicCamera();
        // Same world size as the stage viewport.
        camera.setToOrtho(false, h * viewWidth / viewHeight, h ); // В мировых единицах измерения

        // Once the puzzle is solved, balloons come 0.7 s apart.
        spawnTimer = 0.0f;
        spawnInterval = 0.7f;
    }

    @Override
    public void update(float delta) {
        camera.update();
        // The hardware back key does the same as the on-screen back button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }
        // The timer is reset at the win, so the first balloon comes one interval after it.
        spawnTimer += delta;
        if ((flaglist.size() == carNameList.length) && (baloonlist.size < 41)) { //если нажали на все принты и общее кол-во шаров меньше 41
            // Subtracting the interval keeps the overshoot; for example, a timer of 0.75 spawns
            // one balloon and leaves 0.05, so spawns average one per 0.7 s even with uneven
            // frames.
            if (spawnTimer > spawnInterval) {
                spawnTimer -= spawnInterval;
                final BaloonFly balloon = new BaloonFly(carr);
                balloon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        // A tapped balloon leaves the stage but stays in baloonlist, so it still
                        // counts toward the 41.
                        balloon.remove();
                        drop.play(VOLUME);
                        return true;
                    }
                });
                baloonlist.add(balloon);
                mainStage.addActor(balloon);
            }
            // After the win, removes any stage actor, not only balloons, once its x passes w or
            // its y passes h; it iterates over a copied array, so removing inside the loop is
            // allowed.
            for (Actor actor : mainStage.getActors().toArray(Actor.class)) {
                if ((actor.getX() > w) || (actor.getY() > h)) actor.remove();
            }
        }
    }

    /**
     * Destroys the actors, unloads the atlas loaded in show(), disposes the stage and stops this
     * screen's sounds; the shared sound assets stay loaded.
     */
    @Override
    public void dispose() {
        // Освобождаем ресурсы
        background.destroy();
        back.remove();
        for (CarActor actor: carPartList) {
            actor.destroy();
        }
        carPartList.clear();
        for (CarForce shadow: shadowList) {
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor f: flaglist) {
            f.destroy();
        }
        flaglist.clear();
        carr.getAssetManager().unload("53slide/ambulance.atlas");
        baloonlist.clear();
        mainStage.dispose();
        drop.stop();
        ovazii.stop();
        click.stop();
        carvoice.stop();
    }

}
