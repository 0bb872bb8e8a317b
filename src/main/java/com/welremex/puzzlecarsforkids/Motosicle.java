/*
 * A motorcycle jigsaw screen. show loads the assets, places a faint outline of the whole
 * motorcycle, six invisible target shadows and six smaller draggable pieces, and wires up the
 * touch listeners. Dropping a piece on the shadow with the matching index snaps it into place and
 * records it in flaglist. When all six are placed, the pieces and shadows fade, the finished
 * picture appears and a voice plays. After that, update spawns tappable balloons on a timer. The
 * back and next buttons, and the device back key, stop the sounds and switch screens.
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

public class Motosicle extends BaseScreen {
    private TextureAtlas atlas;
    private GeneralActor background;
    private TextureRegion backgroundRegion;
    private OrthographicCamera camera;
    private TextureRegion name2;
    private String [] carNameList;
    /**
     * carPartList holds every piece in creation order, which matches the shadow order. flaglist
     * gets a piece only when it snaps into its shadow, so its size counts the solved pieces.
     */
    private ArrayList<CarActor> carPartList, flaglist;
    private GeneralActor car, comm;
    private TextureRegion carSolvedRegion, carRegion;
    private ImageButton back, next;
    private Texture backb, backb4;

    float VOLUME=0.7f;
    private Sound ovazii, click, whoosh, carvoice, drop;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    private Array<BaloonFly> baloonlist;
    /**
     * spawnTimer builds up only after the puzzle is solved; spawnInterval is the gap in seconds
     * between balloons.
     */
    private float spawnTimer, spawnInterval;
    /**
     * currentIndex is a field reused as the loop counter in show, so it ends at 6; the listeners
     * capture the final local carPart instead of reading it.
     */
    int currentIndex;
    /**
     * overForce is shared by every piece's listener and is reset at the start of each touchUp, so
     * it only reflects the most recent drop.
     */
    boolean overForce;
    private final CarPuzzleBaby carr;

    /**
     * create is called here, while show is where the screen's actors are built.
     */
    public Motosicle(CarPuzzleBaby pgame) {
        super(pgame);
        carr = pgame;
        create();
    }

    public void show() {

        carr.getAssetManager().load("background/backgr1.jpg", Texture.class);
        carr.getAssetManager().load("sounds/motovoice.ogg", Sound.class);
        carr.getAssetManager().load("9slide/motosicle.atlas", TextureAtlas.class);
        // finishLoading blocks until these three assets are ready. The other sounds and the menu
        // textures fetched below are not loaded here, so they must already be in the asset
        // manager, or AssetManager.get throws.
        carr.getAssetManager().finishLoading();

        // The stage is h units tall and as wide as the viewWidth:viewHeight ratio allows.
        // FitViewport letterboxes it on screens with a different shape.
        mainStage = new Stage(new FitViewport(h*viewWidth / viewHeight, h));

        Gdx.input.setInputProcessor(mainStage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
        click = carr.getAssetManager().get("sounds/click.ogg");
        whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
        carvoice = carr.getAssetManager().get("sounds/motovoice.ogg");
        drop = carr.getAssetManager().get("sounds/balloon.ogg");

        background = new GeneralActor();
        backgroundRegion = new TextureRegion( (Texture)carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280, 640);
        // Starting at y=80 leaves the bottom strip free for the 80-pixel comm bar added later.
        background.setPosition(0, 80);

        mainStage.addActor(background);

        atlas = carr.getAssetManager().get("9slide/motosicle.atlas");

        car = new GeneralActor();
        carRegion = atlas.findRegion("motosicle0");
        carSolvedRegion = atlas.findRegion("motosicle1");
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carSolvedRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        // Centres the outline on the screen, for example x = 640 - width/2 when w is 1280. The 0.8
        // alpha shows it as a faint guide until the puzzle is solved.
        car.setPosition(w / 2f - car.getWidth() / 2, h / 2f - car.getHeight() / 2);
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);


		 /* shadows */
        String[] shadowNameList;
        shadowNameList =  new String[] {"moto1", "moto2", "moto3", "moto4", "moto5", "moto6"};
        shadowList=new ArrayList<CarForce>();
        TextureRegion carPartRegion;
        for(int i=0;i<shadowNameList.length;i++){
            shadow=new CarForce(shadowNameList[i]);
            carPartRegion=atlas.findRegion(shadowNameList[i]);
            carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shadow.setTexture(carPartRegion);
            shadow.setOriginCenter();
            shadow.setRectangleBoundary();
            shadow.setSize(shadow.getWidth(), shadow.getHeight());
            // Shadows are fully transparent but keep their rectangle boundary, so they still act
            // as drop targets in the overlap test.
            shadow.addAction(Actions.alpha(0));
            shadowList.add(shadow);
            mainStage.addActor(shadow);

            // Each shadow's fixed position matches where its part sits inside the outline car.
            // Index i here lines up with the piece of the same index below.
            if(i==0){shadow.setPosition(256f, 143f);}
            if(i==1){shadow.setPosition(775f, 218);}
            if(i==2){shadow.setPosition(278f, 346f);}
            if(i==3){shadow.setPosition(580f, 346f);}
            if(i==4){shadow.setPosition(606f, 218);}
            if(i==5){shadow.setPosition(722f, 133);}


        }

        carNameList =  new String[] {"moto1", "moto2", "moto3", "moto4", "moto5", "moto6"};
        flaglist = new ArrayList<CarActor>();
        carPartList = new ArrayList<CarActor>();

        // Each piece uses the region named the same as its shadow, so entry i in carPartList pairs
        // with entry i in shadowList.
        for(currentIndex=0;currentIndex<carNameList.length;currentIndex++){
            //現在の項目に基づいてCarActorオブジェクトを作成します
            final CarActor carPart = new CarActor(carNameList[currentIndex]);

            //現在の項目に基づいてアトラスの領域を見つけます
            name2=atlas.findRegion(carNameList[currentIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
            // Pieces start at two thirds of the region size. The origin is set after resizing, so
            // it is the centre of the reduced piece.
            carPart.setWidth(carPart.getWidth()/1.5f);
            carPart.setHeight(carPart.getHeight()/1.5f);
            carPart.setOriginCenter();
            if(currentIndex==0){carPart.setPosition(50f,480f);}
            if(currentIndex==1){carPart.setPosition(1020f, 100f);}
            if(currentIndex==2){carPart.setPosition(360f, 120f);}
            if(currentIndex==3){carPart.setPosition(710f, 100f);}
            if(currentIndex==4){carPart.setPosition(780f, 540f);}
            if(currentIndex==5){carPart.setPosition(40f, 110f);}
            carPartList.add(carPart);


            // The boundary is built after the size change, so overlap tests use the reduced piece.
            carPart.setRectangleBoundary();
            //リスナーを作成するインライン
            carPart.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                         int button) {

                    // Returning false for a piece that has already snapped means the stage sends
                    // it no drag or release events.
                    if (!carPart.dragable) {
                        return false;}

                    click.play(VOLUME);

                    //オブジェクトの座標を保存してください
                    carPart.offsetY = y;
                    // x and y are the grab point inside the piece; touchDragged moves by the
                    // difference from it, so the piece stays under the finger.
                    carPart.offsetX = x;

                    //ドラッグ前の絶対座標を保存します
                    carPart.originalX = event.getStageX();
                    // Stage coordinates of the touch. The return path subtracts the grab offset
                    // from them to rebuild the piece's position before the drag.
                    carPart.originalY = event.getStageY();

                    //constrain to bounds
                    if(carPart.getX()<0.0f){carPart.setX(0f);};
                    if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());};
                    if(carPart.getY()<110f){carPart.setY(110f);};
                    if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());};


                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (!carPart.dragable) {return;}

                    carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
                    // The piece is enlarged while dragged; scaleTo without a duration applies at
                    // once. toFront draws it over the other actors.
                    carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
                    carPart.toFront();

                    //constrain to bounds
                    if(carPart.getX()<0.0f){carPart.setX(0f);};
                    if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());};
                    if(carPart.getY()<110f){carPart.setY(110f);};
                    if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());};


                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Each shadow is checked in list order. The first one that overlaps and has
                    // the matching index ends the handler through the return below.
                    overForce=false;
                    //チェックオーバーラップ
                    for (CarForce currentShadow : shadowList) {
                        if (carPart.overlaps(currentShadow, false)) {
                            overForce=true;
                            carPart.toFront();
                            // Any overlap enlarges the piece. A wrong match falls through to the
                            // code after the loop, which moves it back and sets the scale to 1.
                            carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            // A piece fits only the shadow whose force index equals its part
                            // index. Overlapping any other shadow sends it back.
                            if (carPart.getPartIndex() == currentShadow.getForceIndex()) {

                                // アニメーションに移動する各オブジェクトの座標を計算する
                                float newX = currentShadow.getOriginX() - carPart.getOriginX() + currentShadow.getX();
                                // Puts the piece's centre on the shadow's centre, because both
                                // origins are centred. Example: shadow at (256,143) with origin
                                // (100,50) and piece origin (60,30) gives newX = 100-60+256 = 296
                                // and newY = 50-30+143 = 163. Scale is applied about the origin,
                                // so the centres still line up at scale 1.5.
                                float newY = currentShadow.getOriginY() - carPart.getOriginY() + currentShadow.getY();

                                // The piece is locked; touchDown now refuses it, and addPart links
                                // it to the shadow.
                                carPart.dragable = false;
                                whoosh.play(VOLUME);
                                carPart.addAction(Actions.moveTo(newX, newY, 0.3f));
                                currentShadow.addPart(carPart);
                                flaglist.add(carPart);


                                //change Zindex of each actor, so each part is drawn above its shadow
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

                                //check if we solved the puzzle
                                if (flaglist.size() == carNameList.length) {

                                    for (CarActor carPart:carPartList){
                                        carPart.addAction(Actions.alpha(0));
                                    }
                                    for (CarForce solvedShadow:shadowList){
                                        solvedShadow.addAction(Actions.alpha(0));}
                                    // The outline is replaced by the finished picture at full
                                    // opacity, which pulses to 1.05 and back over one second.
                                    car.setTexture(carSolvedRegion);
                                    car.addAction
                                            (Actions.sequence(Actions.alpha(1),
                                                    Actions.scaleTo(1.05f, 1.05f,0.5f),
                                                    Actions.scaleTo(1,1,0.5f)));
                                    carvoice.play(VOLUME);
                                    ovazii.play();
                                }
                                // Returning here skips both the move back and the scale reset
                                // below, so a snapped piece stays at 1.5.
                                return;
                            }
                        }
                    }
                    // The piece goes back only if it was dropped on a wrong shadow. Example:
                    // grabbed at stage (120,500) with offset (20,30), it glides back to (100,470)
                    // over 0.5 s. A drop on empty space leaves it where it landed.
                    if(overForce) {

                        //returning the piece to the original place
                        carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
                        //return to norm size
                    }
                    // Puts the drag enlargement back to normal size, then clamps the drop point
                    // inside the same bounds used while dragging.
                    carPart.addAction(Actions.scaleTo(1f, 1f));
                    //constrain to bounds
                    if(carPart.getX()<0.0f){carPart.setX(0f);};
                    if(carPart.getX()+carPart.getWidth()>w){carPart.setX(w-carPart.getWidth());};
                    if(carPart.getY()<110f){carPart.setY(110f);};
                    if(carPart.getY()+carPart.getHeight()>h){carPart.setY(h-carPart.getHeight());};


                }

            });
            mainStage.addActor(carPart);
        }

        baloonlist = new Array<BaloonFly>();

        comm = new GeneralActor();
        comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80);
        comm.setPosition(0,0);
        comm.addAction(Actions.alpha(1));
        mainStage.addActor(comm);

        // Asks the game's ads controller to show its ads on this screen.
        carr.adsController.showAds(true);

        backb = (Texture)carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(80, 80);
        // Back and next sit side by side in the top-right corner, above the background's top edge
        // at 720.
        back.setPosition(1110, 630);
        back.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                carvoice.stop();
                ovazii.stop();
                carr.setScreen(new CarBabyPuzzleMenu(carr));
            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(back);
        backb4 = (Texture)carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
        next.setSize(80, 80);
        next.setPosition(1190, 630);
        next.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The screen changes only if the button is in the checked state when the release
                // reaches this listener.
                if (next.isChecked()) {

                    carvoice.stop();
                    ovazii.stop();

                    carr.setScreen(new SportCar(carr));
                }
            }
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        mainStage.addActor(next);

        camera=new OrthographicCamera();
        camera.setToOrtho(false,h * viewWidth / viewHeight, h);

        spawnTimer=0;
        spawnInterval=0.7f;
    }

    /**
     * Runs every frame. It handles the device back key and, once the puzzle is solved, spawns
     * balloons and clears actors that have left the screen.
     */
    @Override
    public void update(float delta) {
        camera.update();

        // The back key is caught in show, so it reaches this check instead of closing the app.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            carvoice.stop();
            ovazii.stop();
            carr.setScreen(new CarBabyPuzzleMenu(carr));
        }

        // Leftover time carries over after each spawn. Example: at delta 0.016 the timer passes
        // 0.7 after 44 frames (0.704); 0.004 is kept, so the spacing averages 0.7 s.
        if (flaglist.size() == carNameList.length) spawnTimer += delta;

        // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
        if (flaglist.size() == carNameList.length){
            // baloonlist only grows, since a tapped balloon leaves the stage but stays in the
            // array. So at most 41 balloons are created, and once that many exist this block,
            // including the off-screen cleanup, stops running.
            if(baloonlist.size<41){
                if (spawnTimer > spawnInterval) {
                    spawnTimer -= spawnInterval;
                    final BaloonFly b = new BaloonFly(carr);
                    b.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Tapping a balloon removes it from the stage and plays the pop sound.
                            b.remove();
                            drop.play(VOLUME);
                            return true;
                        }
                    });
                    baloonlist.add(b);
                    mainStage.addActor(b);
                }
                // Iterates over a copy of the actor list, so actors can be removed during the
                // loop. Any actor, not only a balloon, is removed once its x passes w or its y
                // passes h.
                for(Actor actor: mainStage.getActors().toArray(Actor.class))
                {
                    if(actor.getX()>w||actor.getY()>h)
                    {
                        actor.remove();
                    }
                }

            }
        }
    }

    /**
     * Destroys the screen's actors and clears its lists before the stage is disposed.
     */
    @Override
    public void dispose() {
        background.destroy();
        back.remove();
        for (CarActor p:carPartList) {p.destroy();}
        carPartList.clear();
        for (CarForce p:shadowList) {p.destroy();}
        shadowList.clear();
        for (CarActor p:flaglist) {p.destroy();}
        flaglist.clear();
        // Only the atlas and the motorcycle voice are unloaded. The background, the shared sounds
        // and the menu textures stay in the asset manager.
        carr.getAssetManager().unload("9slide/motosicle.atlas");
        baloonlist.clear();
        mainStage.dispose();
        carr.getAssetManager().unload("sounds/motovoice.ogg");

    }

}
