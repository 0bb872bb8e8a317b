/*
 * Runs one puzzle round in which seven pieces of an orange pickup are dragged onto invisible
 * target outlines laid over a faint picture of the whole vehicle. show loads the atlas, builds the
 * stage and gives each piece a drag listener. That listener records where a drag began and keeps
 * the piece inside the play area. On release it either snaps the piece to its matching target and
 * counts it in flaglist, or slides it back. Once flaglist reaches the length of carNameList,
 * pieces and targets fade out, the car switches to its finished picture and update starts spawning
 * tappable balloons; dispose releases the actors and unloads the atlas that show loaded.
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

public class OrangePickup extends BaseScreen {

    /**
     * Field used only as the loop counter in show; the listeners capture the final carPart
     * instead, because by the time they run this field already equals the list length.
     */
    int partIndex;
    /**
     * Volume passed to every play call on this screen, on libGDX's 0 to 1 scale.
     */
    float VOLUME=0.7f;

    private GeneralActor background;
    private GeneralActor car, comm;
    private  TextureRegion carWinRegion;
    private OrthographicCamera camera;
    private TextureRegion carRegion, backgroundRegion, name, name2;
    private CarForce shadow;
    private Sound ovazii, click, whoosh, carvoice, drop;
    private ImageButton back, next;
    private Texture backb, backb4;
    /**
     * Set during each release to record whether the piece touched any target at all, matching or
     * not.
     */
    boolean overForce;
    private String[] carNameList;
    private ArrayList<CarActor> carPartList;
    /**
     * Pieces already locked onto their targets; its size is the round's progress and reaching
     * carNameList.length means the round is won.
     */
    private ArrayList<CarActor> flaglist;
    /**
     * Balloons are only ever appended here and never removed, so its size counts every balloon
     * spawned and caps spawning in update.
     */
    private Array baloonlist;
    private ArrayList<CarForce> shadowList;
    /**
     * Accumulates frame time only after the round is won; each time it passes spawnInterval one
     * balloon is spawned.
     */
    private float spawnTimer;
    private float spawnInterval;
    private TextureAtlas atlas;

    private final CarPuzzleBaby carr;

    public OrangePickup(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }

    @Override
    public void show() {

        // finishLoading blocks until the atlas is ready, so the get call below succeeds; the
        // sounds and images fetched with get but not loaded here must already be in the asset
        // manager.
        carr.getAssetManager().load("46slide/orangepickup.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();

        // World width keeps the view's aspect ratio at height h; for example a 16:9 ratio with h
        // of 720 gives a 1280-unit-wide world.
        mainStage = new Stage(new FitViewport(1.0f * viewWidth/viewHeight*h, h));

        Gdx.input.setInputProcessor(mainStage); // Делаем рутовую сцену обрабочиком событий
        // Catching the back key keeps Android from handling it itself, so update can return to the
        // menu instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true); //устанавливаем обработчик для кнопки назад

        click = carr.getAssetManager().get("sounds/click.ogg");
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        // The background sits above the bottom 80 units, which the 80-tall bar added later covers.
        background.setSize(1280, 640);
        background.setPosition(0, 80);
        mainStage.addActor(background);

        atlas=carr.getAssetManager().get("46slide/orangepickup.atlas", TextureAtlas.class);

        car = new GeneralActor();
        carRegion = atlas.findRegion("orangepickup0");
        carWinRegion = atlas.findRegion("orangepickup1");

        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carWinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2 - car.getWidth()/2, h/4.5f);
        // At 0.8 alpha the whole-vehicle picture acts as a faint guide until the win swaps in
        // carWinRegion at full opacity.
        car.addAction(Actions.alpha(.8f));
        mainStage.addActor(car);


        // The position in this array is each target's index; the coordinates set at the end of the
        // loop are chosen by that same index.
        String[] filenames = {"orpick1", "orpick2", "orpick3","orpick4", "orpick5", "orpick6","orpick7"};
        shadowList = new ArrayList<CarForce>();
        for(int i = 0; i < 7; i++){
            shadow = new CarForce(filenames[i]);

            name = atlas.findRegion(filenames[i]);
            name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            shadow.setTexture(name);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Targets are fully transparent; only their bounds matter, for the overlap test when a
            // piece is released.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Fixed target positions in world units, each where that piece belongs on the guide
            // picture.
            if(i == 0) shadow.setPosition(273, 196);
            if(i == 1) shadow.setPosition(517, 310);
            if(i == 2) shadow.setPosition(517, 201);
            if(i == 3) shadow.setPosition(723, 388);
            if(i == 4) shadow.setPosition(723, 158);
            if(i == 5) shadow.setPosition(871,145);
            if(i == 6) shadow.setPosition(346,159);
        }

        // Same names in the same order as the target filenames, so piece i and target i are built
        // from the same atlas region.
        carNameList = new String[]{
                "orpick1", "orpick2", "orpick3","orpick4", "orpick5", "orpick6","orpick7"
        };

        flaglist = new ArrayList<CarActor>();
        //Создаем коллекцию частей машины
        carPartList = new ArrayList<CarActor>();
        //Добавляем фигуры в коллекцию
        for(partIndex = 0; partIndex < carNameList.length; partIndex++){

            // Declared final so the anonymous listener below can capture this exact piece.
            final CarActor carPart = new CarActor(carNameList[partIndex]);

            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);

            carPart.setWidth(carPart.getWidth());
            carPart.setHeight(carPart.getHeight());
            carPart.setOriginCenter();


            //Задаем начальные позиции фигур
            if(partIndex == 0) carPart.setPosition(980,96);
            // Starting positions are scattered around the edges of the play area, away from the
            // targets.
            if(partIndex == 1) carPart.setPosition(860,556);
            if(partIndex == 2) carPart.setPosition(649,116);
            if(partIndex == 3) carPart.setPosition(282,138);
            if(partIndex == 4) carPart.setPosition(62,451);
            if(partIndex == 5) carPart.setPosition(58,87);
            if(partIndex == 6) carPart.setPosition(470,547);

            carPartList.add(carPart);

            carPart.setRectangleBoundary();

            carPart.addListener(new InputListener() {

                //* При нажатии на элемент
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Placed pieces have dragable set to false; returning false means this
                    // listener does not take the touch, so no drag follows.
                    if (!carPart.dragable){
                        return false;
                    }

                    click.play(VOLUME);

                    // The offset is the touch point inside the piece and the original values are
                    // the touch point on the stage, used later to send a wrongly dropped piece
                    // back.
                    carPart.offsetY = y;
                    carPart.offsetX = x;
                    carPart.originalX = event.getStageX();
                    carPart.originalY = event.getStageY();

                    // Clamps x to between 0 and w minus the width and y to between 80 and h minus
                    // the height; for example a 100-wide piece at x 1250 with w of 1280 is moved
                    // to 1180.
                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                    // Returning true makes scene2d send the following drag and release events for
                    // this touch to this listener.
                    return true;
                }
                //* При перетаскивании элемента по сцене
                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (!carPart.dragable){
                        return;
                    }

                    // Moving by the local touch point minus the grab offset keeps the grabbed spot
                    // under the finger; grabbed at local x 30 and dragged to local x 42, the piece
                    // moves 12 units right.
                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The piece grows 10 percent while held and is raised above the other actors.
                    carPart.addAction(Actions.scaleTo(1.1f,1.1f));
                    carPart.toFront();

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }

                //* При отпускании
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    overForce = false;

                    //Через цикл пробегаем все тени
                    for (final CarForce force : shadowList) {
                        //Проверяем контакт одного героя с одной из теней
                        if (carPart.overlaps(force, false)) {
                            overForce = true ;
                            carPart.toFront();
                            carPart.addAction(Actions.scaleTo(1,1));

                            //Если да, и стоит правильная тень, то добавляем к ней этого героя
                            if (carPart.getPartIndex() == force.getForceIndex()) {

                                // Aligns the piece's origin with the target's origin; for example,
                                // a target at x 273 with origin x 50 and a piece with origin x 45
                                // give 50 - 45 + 273 = 278.
                                float homexpos = force.getOriginX() - carPart.getOriginX() + force.getX();
                                float homeypos = force.getOriginY() - carPart.getOriginY() + force.getY();

                                // The piece is locked before the 0.3-second glide so it cannot be
                                // grabbed again mid-move.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(homexpos, homeypos, 0.3f));
                                force.addPart(carPart);
                                flaglist.add(carPart);
                                // The stage holds fewer than 80 actors, so each index below is
                                // past the end and every call moves its actor to the top. The
                                // final stacking therefore follows call order: pair 0 lowest, pair
                                // 6 highest, each piece just above its own target.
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


                                // Seven placements complete the round.
                                if (flaglist.size() == carNameList.length) {
                                    for (CarActor piece : carPartList) {
                                        // Actions.alpha without a duration applies at once, so
                                        // pieces and targets vanish instantly as the finished car
                                        // appears.
                                        piece.addAction(Actions.alpha(0.0f));
                                    }
                                    for (CarForce shadow : shadowList) {
                                        shadow.addAction(Actions.alpha(0.0f));
                                    }

                                    car.setTexture(carWinRegion);

                                    // Full opacity is set instantly, then the car pulses to 105
                                    // percent and back over one second.
                                    car.addAction(
                                            Actions.sequence(
                                                    Actions.alpha(1.0f),
                                                    Actions.scaleTo(1.05f, 1.05f, 0.5f),
                                                    Actions.scaleTo(1f, 1f, 0.5f)
                                            )
                                    );
                                    carvoice.play(VOLUME);
                                    ovazii.play(VOLUME);
                                }

                                // Returning here skips the slide-back and clamping below, so the
                                // 0.3-second snap runs undisturbed.
                                return;
                            }
                        }
                    }
                    //Если попали на чужую тень, то часть вернется обратно
                    if (overForce) {

                        // The stage press point minus the local offset is where the piece stood at
                        // press time; pressed at stage x 500 with local offset 30, it slides back
                        // to x 470 over half a second.
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));



                    }
                    // A piece dropped clear of every target stays where it was released and only
                    // returns to normal size.
                    carPart.addAction(Actions.scaleTo(1f,1f));

                    if (carPart.getX() < 0) carPart.setX(0);
                    if (carPart.getX() + carPart.getWidth() > w) carPart.setX(w - carPart.getWidth());
                    if (carPart.getY() < 80) carPart.setY(80);
                    if (carPart.getY() + carPart.getHeight() > h) carPart.setY(h - carPart.getHeight());
                }
            });
            mainStage.addActor(carPart);

        }

        // A fresh list on each show, so balloon counting starts from zero in every round.
        baloonlist= new Array();

        comm = new GeneralActor();
        comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
        // This 80-tall bar across the bottom is the floor that the drag clamps keep pieces above.
        comm.setSize(1280, 80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        //показываем рекламу
        carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        back.setPosition(1110, 630);
        back.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The long win sounds are stopped before leaving so they do not carry over into
                // the next screen.
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }


        });
        mainStage.addActor(back);


        backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);

        next.addListener(new InputListener(){
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

                // Acts only while the button reports itself checked, since Button toggles that
                // state on each click.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();

                    carr.setScreen(new Parahod(carr));
                }
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });


        mainStage.addActor(next);


        camera = new OrthographicCamera();
        // The camera spans the same world size as the stage viewport and is refreshed every frame
        // in update.
        camera.setToOrtho(false, 1.0f*viewWidth/viewHeight*h, h);

        spawnTimer=0f;
        // After the win, one balloon appears about every 0.7 seconds.
        spawnInterval=0.7f;
    }

    @Override
    public void update(float delta) {

        camera.update();

        // The back key, caught in show, leaves for the menu after silencing the win sounds.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        if (flaglist.size() == carNameList.length) spawnTimer+=delta;
        if (flaglist.size() == carNameList.length){
            // baloonlist never shrinks, so spawning and the off-screen cleanup stop for good after
            // 41 balloons.
            if (baloonlist.size<41) {
                if (spawnTimer > spawnInterval) {
                    // Subtracting rather than zeroing keeps the overshoot; at 0.75 seconds the
                    // timer restarts at 0.05.
                    spawnTimer = spawnTimer - spawnInterval;
                    final BaloonFly balloon = new BaloonFly(carr);
                    balloon.addListener(new InputListener(){
                        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {

                            // A tapped balloon leaves the stage but stays counted in baloonlist.
                            balloon.remove();
                            drop.play(VOLUME);

                            return true;
                        }
                    });
                    baloonlist.add(balloon);
                    mainStage.addActor(balloon);
                }

                // Iterating over a copied array lets actors be removed inside the loop; any actor
                // whose position passes the right or top edge is removed, not only balloons.
                for (Actor temp : mainStage.getActors().toArray(Actor.class)) {
                    if (temp.getX()>w || temp.getY()>h) {
                        temp.remove();
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Actors are torn down before the stage that holds them is disposed at the end.
        background.destroy();
        back.remove();

        for (CarActor piece : carPartList){
            piece.destroy();
        }
        carPartList.clear();
        for (CarForce shadow : shadowList){
            shadow.destroy();
        }
        shadowList.clear();
        for (CarActor piece : flaglist){
            piece.destroy();
        }
        flaglist.clear();
        // Balances the load in show, so the next visit loads the atlas again.
        carr.getAssetManager().unload("46slide/orangepickup.atlas");
        baloonlist.clear();

        mainStage.dispose();
    }
}
