/*
 * A loading screen that first loads its own few graphics at once, then queues the game's sounds,
 * atlases and textures and loads them a step per frame. show() builds a stage with a background, a
 * logo, a car with an animated wheel and a progress bar, and it queues the game assets. render()
 * advances the loading, moves the car along the bar by the smoothed progress, and hands over to
 * the menu screen once loading finishes. resize() sets the fixed positions that render() moves
 * from, so it must run after show() and before the car moves. hide() releases only the loading
 * screen's own assets.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class LoadingScreen extends BaseScreen {
    private Stage stage;
    private Image screenBg;
    private TextureRegion logoRegion;
    private GeneralActor logo;
    private GeneralActor carLoding;
    private GeneralActor desin;
    private Image lineRun;
    private Image fon;
    private TextureRegion carRegion;
    private TextureRegion des;
    private AnimatedActor weel;
    private TextureRegion[] weelFrames;
    private Array<TextureRegion> weelFramesArray;
    private Animation weelAnimation;
    private final CarPuzzleBaby carr;




    /**
     * percent is the smoothed progress in the range 0 to 1. startX is the car's resting x, and
     * endX is how far the car travels from there when percent reaches 1.
     */
    private float percent, startX, endX;

    public LoadingScreen(final CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;

    }

    @Override
    public void create() {

    }

    @Override
    public void show() {

        // These five assets are what this screen draws, so they are queued first and loaded at
        // once by finishLoading below.
        carr.getAssetManager().load("load/loadingScreen.atlas", TextureAtlas.class);
        carr.getAssetManager().load("load/backgrload.jpg", Texture.class);
        carr.getAssetManager().load("load/logo.png", Texture.class);
        carr.getAssetManager().load("load/desin.png", Texture.class);
        carr.getAssetManager().load("load/caranim.atlas", TextureAtlas.class);
        // finishLoading blocks until all queued assets are loaded. The game assets are queued only
        // after this call, so they still load step by step in render() and not in this blocking
        // call.
        carr.getAssetManager().finishLoading();
        // The world height is h and the width is scaled by viewWidth/viewHeight, so the stage
        // keeps that aspect ratio and FitViewport letterboxes it into the window.
        stage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        TextureAtlas atlas = carr.getAssetManager().get("load/loadingScreen.atlas", TextureAtlas.class);
        TextureAtlas atlaSmallCar = carr.getAssetManager().get("load/caranim.atlas", TextureAtlas.class);

        logo = new GeneralActor();
        logoRegion = new TextureRegion(carr.getAssetManager().get("load/logo.png", Texture.class));
        // A filter set through a region changes its whole texture, so atlas pages are filtered for
        // every region on them. Linear smooths the halved and scaled sprites.
        logoRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logo.setTexture(logoRegion);
        // Scales the size the actor reports after setTexture by 1/1.3. For example, 520 by 260
        // becomes 400 by 200.
        logo.setSize(logo.getWidth()/1.3f, logo.getHeight()/1.3f);

        // The frame names must match the region names in the car atlas, in play order. A name that
        // is missing makes findRegion return null, and the setFilter call on the next lines then
        // fails.
        String[] weelsName = {"carweel1", "carweel2"};
        weel = new AnimatedActor();
        weelFrames = new TextureRegion[2];
        for (int i = 0; i < weelFrames.length; i++) {
            weelFrames[i] = atlaSmallCar.findRegion(weelsName[i]);
            weelFrames[i].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        weelFramesArray = new Array<TextureRegion>(weelFrames);
        // With two frames at 0.15 s each in LOOP mode, the wheel cycles every 0.3 s.
        weelAnimation = new Animation<TextureRegion>(0.15f, weelFramesArray, Animation.PlayMode.LOOP);
        weel.setAnimation(weelAnimation);
        weel.setSize(weel.getWidth() / 2, weel.getHeight() / 2);





        carLoding = new GeneralActor();
        carRegion = new TextureRegion(atlaSmallCar.findRegion("carload"));
        carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        carLoding.setTexture(carRegion);
        carLoding.setSize(carLoding.getWidth() / 2, carLoding.getHeight() / 2);
        screenBg = new Image(carr.getAssetManager().get("load/backgrload.jpg", Texture.class));
        lineRun = new Image(atlas.findRegion("bar"));
        fon = new Image(atlas.findRegion("fon"));
        // Only the starting size of fon is set here. resize() replaces it with 140 by 30.
        fon.setSize(fon.getWidth() / 1.5f, fon.getHeight() / 1.5f);


        // Actors are drawn in the order they are added, so the background is at the back and the
        // wheel is drawn last, over the car and fon.
        stage.addActor(screenBg);
        stage.addActor(lineRun);
        stage.addActor(carLoding);
        stage.addActor(logo);
        stage.addActor(fon);
        stage.addActor(weel);


        carr.adsController.showAds(false);
        // From here the assets are only queued. They load a step at a time through update() in
        // render(), and that drives the progress shown on screen.
        carr.getAssetManager().load("sounds/balloon.ogg", Sound.class);
        carr.getAssetManager().load("sounds/carvoice.ogg", Sound.class);
        carr.getAssetManager().load("sounds/click.ogg", Sound.class);
        carr.getAssetManager().load("sounds/ovazii.ogg", Sound.class);
        carr.getAssetManager().load("sounds/whoosh.ogg", Sound.class);
        carr.getAssetManager().load("menu/balloonatlas.atlas", TextureAtlas.class);
        carr.getAssetManager().load("background/backgr1.jpg", Texture.class);
        carr.getAssetManager().load("background/backgr15.jpg", Texture.class);
        carr.getAssetManager().load("background/backgr17.jpg", Texture.class);
        carr.getAssetManager().load("menu/ambulance1.png", Texture.class);
        carr.getAssetManager().load("menu/backgrload.jpg", Texture.class);
        carr.getAssetManager().load("menu/comm.jpg", Texture.class);
        carr.getAssetManager().load("menu/shareb.png", Texture.class);
        carr.getAssetManager().load("menu/nextround.png", Texture.class);
        carr.getAssetManager().load("menu/anfasretro1.png", Texture.class);
        carr.getAssetManager().load("menu/asoll1.png", Texture.class);
        carr.getAssetManager().load("menu/avtovoz1.png", Texture.class);
        carr.getAssetManager().load("menu/back.png", Texture.class);
        carr.getAssetManager().load("menu/credits.png", Texture.class);
        carr.getAssetManager().load("menu/beettle1.png", Texture.class);
        carr.getAssetManager().load("menu/behappy1.png", Texture.class);
        carr.getAssetManager().load("menu/belgruzq1.png", Texture.class);
        carr.getAssetManager().load("menu/beluniversal1.png", Texture.class);
        carr.getAssetManager().load("menu/bicycle1.png", Texture.class);
        carr.getAssetManager().load("menu/bluretro1.png", Texture.class);
        carr.getAssetManager().load("menu/boat1.png", Texture.class);
        carr.getAssetManager().load("menu/buldozer1.png", Texture.class);
        carr.getAssetManager().load("menu/busDubbl1.png", Texture.class);
        carr.getAssetManager().load("menu/cab1.png", Texture.class);
        carr.getAssetManager().load("menu/car1.png", Texture.class);
        carr.getAssetManager().load("menu/cementmixer1.png", Texture.class);
        carr.getAssetManager().load("menu/coffecar1.png", Texture.class);
        carr.getAssetManager().load("menu/cowcar1.png", Texture.class);
        carr.getAssetManager().load("menu/cran1.png", Texture.class);
        carr.getAssetManager().load("menu/excavator1.png", Texture.class);
        carr.getAssetManager().load("menu/farmcar1.png", Texture.class);
        carr.getAssetManager().load("menu/firecar1.png", Texture.class);
        carr.getAssetManager().load("menu/furgon1.png", Texture.class);
        carr.getAssetManager().load("menu/garbage1.png", Texture.class);
        carr.getAssetManager().load("menu/greenmoto1.png", Texture.class);
        carr.getAssetManager().load("menu/greensport1.png", Texture.class);
        carr.getAssetManager().load("menu/gruz1.png", Texture.class);
        carr.getAssetManager().load("menu/gruzovik1.png", Texture.class);
        carr.getAssetManager().load("menu/helicopter1.png", Texture.class);
        carr.getAssetManager().load("menu/hosecart1.png", Texture.class);
        carr.getAssetManager().load("menu/hotdog1.png", Texture.class);
        carr.getAssetManager().load("menu/icecreamcar1.png", Texture.class);
        carr.getAssetManager().load("menu/kabluk1.png", Texture.class);
        carr.getAssetManager().load("menu/limuzin1.png", Texture.class);
        carr.getAssetManager().load("menu/loader1.png", Texture.class);
        carr.getAssetManager().load("menu/malcar1.png", Texture.class);
        carr.getAssetManager().load("menu/milktruck1.png", Texture.class);
        carr.getAssetManager().load("menu/minivan1.png", Texture.class);
        carr.getAssetManager().load("menu/moto991.png", Texture.class);
        carr.getAssetManager().load("menu/motosicle1.png", Texture.class);
        carr.getAssetManager().load("menu/news1.png", Texture.class);
        carr.getAssetManager().load("menu/newyearcar1.png", Texture.class);
        carr.getAssetManager().load("menu/opencar1.png", Texture.class);
        carr.getAssetManager().load("menu/opengreen1.png", Texture.class);
        carr.getAssetManager().load("menu/orangepickup1.png", Texture.class);
        carr.getAssetManager().load("menu/parahod1.png", Texture.class);
        carr.getAssetManager().load("menu/paravoz1.png", Texture.class);
        carr.getAssetManager().load("menu/pickup1.png", Texture.class);
        carr.getAssetManager().load("menu/PizzaCar1.png", Texture.class);
        carr.getAssetManager().load("menu/podemnik1.png", Texture.class);
        carr.getAssetManager().load("menu/pogruzchik1.png", Texture.class);
        carr.getAssetManager().load("menu/racebus1.png", Texture.class);
        carr.getAssetManager().load("menu/raketa1.png", Texture.class);
        carr.getAssetManager().load("menu/range1.png", Texture.class);
        carr.getAssetManager().load("menu/redsportcar1.png", Texture.class);
        carr.getAssetManager().load("menu/reduniversal1.png", Texture.class);
        carr.getAssetManager().load("menu/relingy1.png", Texture.class);
        carr.getAssetManager().load("menu/retrocar1.png", Texture.class);
        carr.getAssetManager().load("menu/roadroller1.png", Texture.class);
        carr.getAssetManager().load("menu/roseuniversal1.png", Texture.class);
        carr.getAssetManager().load("menu/rosevan1.png", Texture.class);
        carr.getAssetManager().load("menu/scoolbus1.png", Texture.class);
        carr.getAssetManager().load("menu/skooter1.png", Texture.class);
        carr.getAssetManager().load("menu/smallcar1.png", Texture.class);
        carr.getAssetManager().load("menu/sportcar1.png", Texture.class);
        carr.getAssetManager().load("menu/sportorange1.png", Texture.class);
        carr.getAssetManager().load("menu/stripedgreen1.png", Texture.class);
        carr.getAssetManager().load("menu/taxi1.png", Texture.class);
        carr.getAssetManager().load("menu/tractor1.png", Texture.class);
        carr.getAssetManager().load("menu/usv1.png", Texture.class);
        carr.getAssetManager().load("menu/vilochnyloader1.png", Texture.class);
        carr.getAssetManager().load("menu/yellowtruck1.png", Texture.class);
        carr.getAssetManager().load("menu/game.png", Texture.class);
        carr.getAssetManager().load("menu/like.png", Texture.class);


    }


    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera on the world, so positions below are world units and not
        // pixels.
        stage.getViewport().update(width, height, true);
        screenBg.setSize((int) w, (int) h);

        // Centres the logo horizontally and places it 40 units above the vertical centre.
        logo.setX(((int) w - logo.getWidth()) / 2f);
        logo.setY(((int) h - logo.getHeight()) / 2f+40f);


        carLoding.setX(140);
        // The car sits one fourteenth of the free height above the bottom. For a stage 480 high
        // and a car 60 high, that gives y = 30.
        carLoding.setY((stage.getHeight() - carLoding.getHeight()) / 14 - 0);

        weel.setX(140);
        // The wheel uses the car's height and not its own, so the wheel and the car share the same
        // y.
        weel.setY((stage.getHeight() - carLoding.getHeight()) / 14 - 0);
        // startX is read after setX(140), so it is 140. render() moves the car from 140 up to 140
        // + 740 = 880 as percent goes to 1.
        startX = carLoding.getX();
        endX = 740;



        lineRun.setSize(40, 30);
        // Both bar pieces share the car's y plus 4, so they line up with it. render() later moves
        // and resizes lineRun every frame.
        lineRun.setX(carLoding.getX() - 100);
        lineRun.setY(carLoding.getY() + 4);
        fon.setSize(140, 30);
        fon.setX(0);
        fon.setY(carLoding.getY() + 4);

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // update() loads a step and returns true only when the queue is empty. At that point the
        // menu screen is set.
        if (carr.getAssetManager().update()) {
            carr.setScreen(new CarBabyPuzzleMenu(carr));
            // The return skips the rest of this frame. The screen switch can call hide(), which
            // disposes the stage, so act and draw must not run on it afterwards.
            return;
        }
        // Linear apply gives percent + (progress - percent) * 0.1, so each frame closes a tenth of
        // the gap. With percent 0 and progress 0.5, the first frame yields 0.05 and the next
        // yields 0.095.
        percent = Interpolation.linear.apply(percent, carr.getAssetManager().getProgress(), 0.1f);
        // At percent 0.05 the car is at 140 + 740 * 0.05 = 177. The wheel on the next line sits 25
        // units further right, at 202.
        carLoding.setX(startX + endX * percent);
        weel.setX(startX + 25 + endX * percent);

        // The bar follows the car, 60 units to the right of its x, and its width is recomputed
        // from percent on each frame.
        lineRun.setX(carLoding.getX() + 60);
        lineRun.setWidth((450 * percent - 1550));
        lineRun.invalidate();

        // act() advances the actors, and this is what steps the wheel animation. draw() then
        // renders the whole stage.
        stage.act();
        stage.draw();

    }

    @Override
    public void hide() {
        // Only the loading screen's five assets are unloaded here. The queued game assets stay in
        // the manager for the menu and the game screens.
        carr.getAssetManager().unload("load/loadingScreen.atlas");
        carr.getAssetManager().unload("load/backgrload.jpg");
        carr.getAssetManager().unload("load/logo.png");
        carr.getAssetManager().unload("load/desin.png");
        carr.getAssetManager().unload("load/caranim.atlas");
        // The stage was created in show(), so each show() followed by hide() builds one stage and
        // disposes one stage.
        stage.dispose();

    }

    /**
     * This is left empty because hide() already releases everything this screen owns.
     */
    @Override
    public void dispose() {
    }


}
