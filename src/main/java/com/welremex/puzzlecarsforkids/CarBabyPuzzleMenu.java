/*
 * Builds the main menu of the car puzzle game: a scrolling grid of 72 picture buttons, each
 * opening its own puzzle screen, plus a privacy button that opens a web page and a button that
 * opens OtherGames. show() does all the work on every call: it loads the privacy texture, gets the
 * other textures and the click sound from the game's AssetManager, where they must already be
 * loaded, builds a fresh Stage and makes it the input processor. Every button plays the click
 * sound on press and acts on release only when that release has toggled it checked; nine car
 * buttons also request an interstitial ad before switching screens. render() drives the stage,
 * resize() refits its viewport, and hide() tears the stage down, so the next show() rebuilds
 * everything from scratch.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Car picker screen; the w, h, viewWidth and viewHeight fields used in show() are inherited from
 * BaseScreen, since nothing here declares them. No actor exists until show() runs.
 */
public class CarBabyPuzzleMenu extends BaseScreen implements Screen {

    /**
     * Holds every actor of the menu; a new Stage replaces it on each show() and hide() disposes
     * it, so references to old actors do not survive a return to the menu.
     */
    public Stage uiStage;
    /**
     * table fills the stage and holds only the scroller; scrollTable is the four-column grid of
     * car buttons that the scroller shows.
     */
    private Table table, scrollTable;
    /**
     * Shows scrollTable inside the area left by table's padding, letting the 18 rows scroll
     * vertically.
     */
    private ScrollPane scroller;

    /**
     * One region per name in the cars1 list, in the same order, so index i shows
     * menu/<cars1[i]>.png; each button picks its picture by index, and each of the 72 indices is
     * used by exactly one button.
     */
    private TextureRegion[] carRegions;

    /**
     * Game object that supplies the AssetManager, the ads controller and setScreen; every listener
     * below reaches the rest of the game through this field.
     */
    private final CarPuzzleBaby carr;
    /**
     * Full-screen picture drawn behind everything, because it is the first actor added to the
     * stage.
     */
    private GeneralActor background;

    /**
     * Click sound taken from the AssetManager and played on every button press; the manager owns
     * it, so nothing here disposes it.
     */
    private Sound click;
    /**
     * Volume given to each click play, on the 0 to 1 scale that Sound.play takes; all button
     * presses share this one value.
     */
    float VOLUME = 0.7f;

    /**
     * These four declarations hold 72 car buttons, one for each entry of carRegions; each is built
     * in show() with its own listener and placed in scrollTable in a fixed order unrelated to the
     * order of creation.
     */
    private ImageButton motosicle, smaller, limuzin, greensport, skooter, opencar, moto99, opengreen, ambulance, buldozer, blueretro, beluniversal, belgruz, beettle, bicycle, behappy, boat, cab, pogruzchik, redsportcar, podemnik, pizzacar, orangepickup;
    private ImageButton usv, samosval, avtovoz, asoll, anfasretro, cementmixer, excavator, horsecart, tractor, malcar, minivan, loader, taxi, roadroller, furgon, garbagecar, firetruck, icecreamcar, vilochnpogruzchik, scoolbus, sportcar, sportorange;
    private ImageButton helicopter, gruzovik, reduniversal, rosevan, stripedgreen, raceta, paravoz, relingy, retrocar, parahod, pickup, kabluk, range, newscar, newyearcar, roseuniversal, yellowtruck, greenmoto, coffecar, farmcar, gruz, hotdog, cran, busdubb, milktruck;
    private ImageButton racebus, cowcar;

    /**
     * privacy opens the privacy page through the platform and gamebutton opens OtherGames; show()
     * places both at absolute positions in the top band above the grid.
     */
    public ImageButton privacy, creditsbutton, gamebutton, likebutton, sharebutton;

    private TextureRegion backb, backb2, backb4;

    /**
     * Y-up camera sized to the 1280 by 720 world in show(); it is separate from the camera of the
     * stage's viewport, which is what draws the menu.
     */
    private OrthographicCamera camera;
    /**
     * Picture for the privacy button; unlike the car pictures it is loaded by show() itself rather
     * than expected in the manager beforehand.
     */
    private Texture privacyTexture;

    /**
     * Keeps the game object for the listeners and calls create(); all menu actors and the stage
     * are made later, in show().
     */
    public CarBabyPuzzleMenu(CarPuzzleBaby car) {
        super(car);
        carr = car;
        create();
    }

    /**
     * Runs each time the menu becomes the current screen, so the stage, every actor and every
     * listener are new objects on each call.
     */
    @Override
    public void show() {


        // Queues privacy.png; finishLoading then blocks until the whole queue is loaded, so the
        // get() of that texture further down finds it.
        carr.getAssetManager().load("credits/privacy.png", Texture.class);
        carr.getAssetManager().finishLoading();

        // Fixed world size of 1280 by 720, used for the background size, the camera and the
        // absolute positions of the two top buttons.
        w = 1280;
        h = 720;

        // World height is h and world width is h scaled by viewWidth/viewHeight; with a 1280 by
        // 720 view pair that is 720*1280/720 = 1280, matching the background. FitViewport keeps
        // this ratio and letterboxes the rest of the window.
        uiStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
        // Routes touches to this stage; without it no button listener would fire. The stage from
        // any earlier show() stops receiving input here.
        Gdx.input.setInputProcessor(uiStage);

        // get() does not load anything; the sound must already be in the manager under this path,
        // or the call throws.
        click = carr.getAssetManager().get("sounds/click.ogg", Sound.class);

        // Picture names in the index order of carRegions; for example index 14 is car1, the
        // picture of the samosval button. Each name must match a file under menu/ exactly,
        // including case, as with PizzaCar1.
        String[] cars1 = { "ambulance1", "anfasretro1", "asoll1", "avtovoz1", "beettle1", "behappy1", "belgruzq1", "beluniversal1", "bicycle1", "bluretro1", "boat1", "buldozer1", "busDubbl1",
                "cab1", "car1", "cementmixer1", "coffecar1", "cowcar1", "cran1", "excavator1", "farmcar1", "firecar1", "furgon1", "garbage1", "greenmoto1", "greensport1", "gruz1", "gruzovik1", "helicopter1",
                "hosecart1", "hotdog1", "icecreamcar1", "kabluk1", "limuzin1", "loader1", "malcar1", "milktruck1", "minivan1", "moto991", "motosicle1", "news1", "newyearcar1", "opencar1",
                "opengreen1", "orangepickup1", "parahod1", "paravoz1", "pickup1", "PizzaCar1", "podemnik1", "pogruzchik1", "racebus1", "raketa1", "range1", "redsportcar1", "reduniversal1", "relingy1", "retrocar1",
                "roadroller1", "roseuniversal1", "rosevan1", "scoolbus1", "skooter1", "smallcar1", "sportcar1", "sportorange1", "stripedgreen1", "taxi1", "tractor1", "usv1", "vilochnyloader1", "yellowtruck1",};

        // Sized to the 72 names above; the loop runs over this length, so a shorter name list
        // would make it read past the list's end.
        carRegions = new TextureRegion[72];

        for (int i = 0; i < carRegions.length; i++) {

            // Each texture must already be loaded in the manager under that path; get() throws for
            // any name that is not.
            carRegions[i] = new TextureRegion(carr.getAssetManager().get("menu/" + cars1[i] + ".png", Texture.class));
            // Sets the filter on the shared texture itself, so every other region or actor that
            // uses the same texture is also smoothed linearly when scaled, as it is here to fit a
            // 300-wide cell.
            carRegions[i].getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        }

        // Added to the stage before anything else, so it is drawn under the grid and the two top
        // buttons; its size covers the whole 1280 by 720 world.
        background = new GeneralActor();
        background.setTexture(carr.getAssetManager().get("menu/backgrload.jpg", Texture.class));
        background.setSize(w, h);
        uiStage.addActor(background);

        // Each car button gets its own new style object, so setting imageUp changes only this
        // button; with no down or checked image set it shows the same picture in every state. This
        // one uses carRegions[43], menu/opengreen1.png, and sits in row 14, column 2 of the grid.
        opengreen = new ImageButton(new ImageButtonStyle());
        opengreen.getStyle().imageUp = new TextureRegionDrawable(carRegions[43]);
        opengreen.addListener(new ClickListener() {

            // Runs after the Button's own click listener, which was added first and toggles the
            // checked state only when the release completes a click over the button; a press that
            // ends off the button or is cancelled by a scroll drag leaves it unchecked.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Checked means this release finished a click; the button is new on each show()
                // and starts unchecked, so the first completed tap opens the puzzle.
                if (opengreen.isChecked()) {

                    // Switches the game to a new OpenGreen screen built on the same game object;
                    // the puzzle gets its assets through that object too.
                    carr.setScreen(new OpenGreen(carr));

                }
            }

            // Returning true claims the touch, which is what makes this listener receive the
            // matching touchUp; the sound plays on every press, including presses that turn into a
            // scroll instead of a click.
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[8] is menu/bicycle1.png; row 15, column 4. A completed tap opens the Bycycle
        // screen.
        bicycle = new ImageButton(new ImageButtonStyle());
        bicycle.getStyle().imageUp = new TextureRegionDrawable(carRegions[8]);
        bicycle.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (bicycle.isChecked()) {

                    carr.setScreen(new Bycycle(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[2] is menu/asoll1.png; row 14, column 3. Opens Asoll on a completed tap.
        asoll = new ImageButton(new ImageButtonStyle());
        asoll.getStyle().imageUp = new TextureRegionDrawable(carRegions[2]);
        asoll.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (asoll.isChecked()) {

                    carr.setScreen(new Asoll(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[5] is menu/behappy1.png; row 14, column 4, the end of that row. Opens
        // Behappy.
        behappy = new ImageButton(new ImageButtonStyle());
        behappy.getStyle().imageUp = new TextureRegionDrawable(carRegions[5]);
        behappy.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (behappy.isChecked()) {

                    carr.setScreen(new Behappy(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[62] is menu/skooter1.png; first cell of the last row, row 18. Opens Skooter.
        skooter = new ImageButton(new ImageButtonStyle());
        skooter.getStyle().imageUp = new TextureRegionDrawable(carRegions[62]);
        skooter.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (skooter.isChecked()) {

                    carr.setScreen(new Skooter(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[63] is menu/smallcar1.png; row 18, column 2. Opens the SmallCar screen.
        smaller = new ImageButton(new ImageButtonStyle());
        smaller.getStyle().imageUp = new TextureRegionDrawable(carRegions[63]);
        smaller.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (smaller.isChecked()) {

                    carr.setScreen(new SmallCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[25] is menu/greensport1.png; row 5, column 1. Opens GreenSport.
        greensport = new ImageButton(new ImageButtonStyle());
        greensport.getStyle().imageUp = new TextureRegionDrawable(carRegions[25]);
        greensport.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (greensport.isChecked()) {

                    carr.setScreen(new GreenSport(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[9] is menu/bluretro1.png; row 5, column 3. Opens BlueRetro.
        blueretro = new ImageButton(new ImageButtonStyle());
        blueretro.getStyle().imageUp = new TextureRegionDrawable(carRegions[9]);
        blueretro.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (blueretro.isChecked()) {

                    carr.setScreen(new BlueRetro(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[42] is menu/opencar1.png; row 9, column 1. Opens OpenCar.
        opencar = new ImageButton(new ImageButtonStyle());
        opencar.getStyle().imageUp = new TextureRegionDrawable(carRegions[42]);
        opencar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (opencar.isChecked()) {

                    carr.setScreen(new OpenCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[66] is menu/stripedgreen1.png; row 13, column 2. Opens StripedGreen.
        stripedgreen = new ImageButton(new ImageButtonStyle());
        stripedgreen.getStyle().imageUp = new TextureRegionDrawable(carRegions[66]);
        stripedgreen.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (stripedgreen.isChecked()) {

                    carr.setScreen(new StripedGreen(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[1] is menu/anfasretro1.png; row 4, column 2. Opens AnfasRetro.
        anfasretro = new ImageButton(new ImageButtonStyle());
        anfasretro.getStyle().imageUp = new TextureRegionDrawable(carRegions[1]);
        anfasretro.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (anfasretro.isChecked()) {

                    carr.setScreen(new AnfasRetro(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[26] is menu/gruz1.png; row 2, column 1. Opens Gruz.
        gruz = new ImageButton(new ImageButtonStyle());
        gruz.getStyle().imageUp = new TextureRegionDrawable(carRegions[26]);
        gruz.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (gruz.isChecked()) {

                    carr.setScreen(new Gruz(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[36] is menu/milktruck1.png; row 7, column 4. One of the nine buttons that
        // request an interstitial before opening their puzzle.
        milktruck = new ImageButton(new ImageButtonStyle());
        milktruck.getStyle().imageUp = new TextureRegionDrawable(carRegions[36]);
        milktruck.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (milktruck.isChecked()) {
                    // The ad request comes before setScreen, so it is issued while this menu is
                    // still the current screen; the MilkTruck screen is then set right away.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new MilkTruck(carr));

                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[33] is menu/limuzin1.png; row 7, column 3. Opens Limuzin.
        limuzin = new ImageButton(new ImageButtonStyle());
        limuzin.getStyle().imageUp = new TextureRegionDrawable(carRegions[33]);
        limuzin.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (limuzin.isChecked()) {

                    carr.setScreen(new Limuzin(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[16] is menu/coffecar1.png; row 16, column 1. Opens CoffeCar.
        coffecar = new ImageButton(new ImageButtonStyle());
        coffecar.getStyle().imageUp = new TextureRegionDrawable(carRegions[16]);
        coffecar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (coffecar.isChecked()) {

                    carr.setScreen(new CoffeCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[71] is menu/yellowtruck1.png, the last index of the array; row 14, column 1.
        // Opens YellowTruck.
        yellowtruck = new ImageButton(new ImageButtonStyle());
        yellowtruck.getStyle().imageUp = new TextureRegionDrawable(carRegions[71]);
        yellowtruck.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (yellowtruck.isChecked()) {

                    carr.setScreen(new YellowTruck(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[35] is menu/malcar1.png; row 17, column 2. Opens MalCar.
        malcar = new ImageButton(new ImageButtonStyle());
        malcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[35]);
        malcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (malcar.isChecked()) {

                    carr.setScreen(new MalCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[53] is menu/range1.png; row 11, column 2. Opens Range.
        range = new ImageButton(new ImageButtonStyle());
        range.getStyle().imageUp = new TextureRegionDrawable(carRegions[53]);
        range.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (range.isChecked()) {

                    carr.setScreen(new Range(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[6] is menu/belgruzq1.png; row 4, column 3. Opens BelGruz.
        belgruz = new ImageButton(new ImageButtonStyle());
        belgruz.getStyle().imageUp = new TextureRegionDrawable(carRegions[6]);
        belgruz.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (belgruz.isChecked()) {

                    carr.setScreen(new BelGruz(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[0] is menu/ambulance1.png, the first index; row 4, column 1. Opens Ambulance.
        ambulance = new ImageButton(new ImageButtonStyle());
        ambulance.getStyle().imageUp = new TextureRegionDrawable(carRegions[0]);
        ambulance.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (ambulance.isChecked()) {

                    carr.setScreen(new Ambulance(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[3] is menu/avtovoz1.png; row 6, column 4. Opens Avtovoz.
        avtovoz = new ImageButton(new ImageButtonStyle());
        avtovoz.getStyle().imageUp = new TextureRegionDrawable(carRegions[3]);
        avtovoz.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (avtovoz.isChecked()) {

                    carr.setScreen(new Avtovoz(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[22] is menu/furgon1.png; row 6, column 1. Requests an interstitial before
        // switching.
        furgon = new ImageButton(new ImageButtonStyle());
        furgon.getStyle().imageUp = new TextureRegionDrawable(carRegions[22]);
        furgon.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (furgon.isChecked()) {

                    // Same order as the other ad buttons: the ad request first, then the new
                    // Furgon screen.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Furgon(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[65] is menu/sportorange1.png; row 13, column 1. Opens SportOrange.
        sportorange = new ImageButton(new ImageButtonStyle());
        sportorange.getStyle().imageUp = new TextureRegionDrawable(carRegions[65]);
        sportorange.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (sportorange.isChecked()) {

                    carr.setScreen(new SportOrange(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[55] is menu/reduniversal1.png; row 11, column 4. Opens RedUniversal.
        reduniversal = new ImageButton(new ImageButtonStyle());
        reduniversal.getStyle().imageUp = new TextureRegionDrawable(carRegions[55]);
        reduniversal.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (reduniversal.isChecked()) {

                    carr.setScreen(new RedUniversal(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[59] is menu/roseuniversal1.png; row 12, column 3. Requests an interstitial
        // before switching.
        roseuniversal = new ImageButton(new ImageButtonStyle());
        roseuniversal.getStyle().imageUp = new TextureRegionDrawable(carRegions[59]);
        roseuniversal.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (roseuniversal.isChecked()) {
                    // Ad request first, then RoseUniversal replaces the menu in the same touchUp.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new RoseUniversal(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[46] is menu/paravoz1.png; row 9, column 4. Opens Paravoz.
        paravoz = new ImageButton(new ImageButtonStyle());
        paravoz.getStyle().imageUp = new TextureRegionDrawable(carRegions[46]);
        paravoz.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (paravoz.isChecked()) {

                    carr.setScreen(new Paravoz(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[44] is menu/orangepickup1.png; row 9, column 2. Requests an interstitial
        // before switching.
        orangepickup = new ImageButton(new ImageButtonStyle());
        orangepickup.getStyle().imageUp = new TextureRegionDrawable(carRegions[44]);
        orangepickup.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (orangepickup.isChecked()) {
                    // The interstitial is requested before OrangePickup is set, within the same
                    // completed tap.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new OrangePickup(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[56] is menu/relingy1.png; row 12, column 1. Opens Relingy.
        relingy = new ImageButton(new ImageButtonStyle());
        relingy.getStyle().imageUp = new TextureRegionDrawable(carRegions[56]);
        relingy.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (relingy.isChecked()) {

                    carr.setScreen(new Relingy(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[47] is menu/pickup1.png; row 10, column 1. Opens Pickup.
        pickup = new ImageButton(new ImageButtonStyle());
        pickup.getStyle().imageUp = new TextureRegionDrawable(carRegions[47]);
        pickup.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (pickup.isChecked()) {

                    carr.setScreen(new Pickup(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[4] is menu/beettle1.png; row 4, column 4. Opens the Beetle screen.
        beettle = new ImageButton(new ImageButtonStyle());
        beettle.getStyle().imageUp = new TextureRegionDrawable(carRegions[4]);
        beettle.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (beettle.isChecked()) {

                    carr.setScreen(new Beetle(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[37] is menu/minivan1.png; row 8, column 1. Opens MiniVan.
        minivan = new ImageButton(new ImageButtonStyle());
        minivan.getStyle().imageUp = new TextureRegionDrawable(carRegions[37]);
        minivan.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (minivan.isChecked()) {

                    carr.setScreen(new MiniVan(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[60] is menu/rosevan1.png; row 12, column 4. Opens RoseVan.
        rosevan = new ImageButton(new ImageButtonStyle());
        rosevan.getStyle().imageUp = new TextureRegionDrawable(carRegions[60]);
        rosevan.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (rosevan.isChecked()) {

                    carr.setScreen(new RoseVan(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[32] is menu/kabluk1.png; row 7, column 2. Opens Kabluk.
        kabluk = new ImageButton(new ImageButtonStyle());
        kabluk.getStyle().imageUp = new TextureRegionDrawable(carRegions[32]);
        kabluk.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (kabluk.isChecked()) {

                    carr.setScreen(new Kabluk(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[29] is menu/hosecart1.png; row 2, column 4. Opens the HorseCar screen.
        horsecart = new ImageButton(new ImageButtonStyle());
        horsecart.getStyle().imageUp = new TextureRegionDrawable(carRegions[29]);
        horsecart.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (horsecart.isChecked()) {

                    carr.setScreen(new HorseCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[20] is menu/farmcar1.png; row 1, column 3. Opens FarmCar.
        farmcar = new ImageButton(new ImageButtonStyle());
        farmcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[20]);
        farmcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (farmcar.isChecked()) {

                    carr.setScreen(new FarmCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[58] is menu/roadroller1.png; row 17, column 4. Opens Roadroller.
        roadroller = new ImageButton(new ImageButtonStyle());
        roadroller.getStyle().imageUp = new TextureRegionDrawable(carRegions[58]);
        roadroller.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (roadroller.isChecked()) {

                    carr.setScreen(new Roadroller(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[50] is menu/pogruzchik1.png; row 10, column 3. Opens Pogruzchik.
        pogruzchik = new ImageButton(new ImageButtonStyle());
        pogruzchik.getStyle().imageUp = new TextureRegionDrawable(carRegions[50]);
        pogruzchik.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (pogruzchik.isChecked()) {

                    carr.setScreen(new Pogruzchik(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[49] is menu/podemnik1.png; row 10, column 2. Opens Podemnik.
        podemnik = new ImageButton(new ImageButtonStyle());
        podemnik.getStyle().imageUp = new TextureRegionDrawable(carRegions[49]);
        podemnik.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (podemnik.isChecked()) {

                    carr.setScreen(new Podemnik(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[70] is menu/vilochnyloader1.png; row 18, column 4, the last cell of the grid.
        // Requests an interstitial before switching.
        vilochnpogruzchik = new ImageButton(new ImageButtonStyle());
        vilochnpogruzchik.getStyle().imageUp = new TextureRegionDrawable(carRegions[70]);
        vilochnpogruzchik.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (vilochnpogruzchik.isChecked()) {
                    // Ad request first, then the Vilochnyloader screen replaces the menu.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Vilochnyloader(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[34] is menu/loader1.png; row 17, column 1. Requests an interstitial before
        // switching.
        loader = new ImageButton(new ImageButtonStyle());
        loader.getStyle().imageUp = new TextureRegionDrawable(carRegions[34]);
        loader.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (loader.isChecked()) {
                    // Same ad-then-screen order; the Loader screen is set whatever the ad call
                    // does.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Loader(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[18] is menu/cran1.png; row 16, column 2. Opens Cran.
        cran = new ImageButton(new ImageButtonStyle());
        cran.getStyle().imageUp = new TextureRegionDrawable(carRegions[18]);
        cran.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (cran.isChecked()) {

                    carr.setScreen(new Cran(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[30] is menu/hotdog1.png; row 16, column 4. Opens Hotdog.
        hotdog = new ImageButton(new ImageButtonStyle());
        hotdog.getStyle().imageUp = new TextureRegionDrawable(carRegions[30]);
        hotdog.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (hotdog.isChecked()) {

                    carr.setScreen(new Hotdog(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[27] is menu/gruzovik1.png; row 2, column 2. Opens Gruzovik.
        gruzovik = new ImageButton(new ImageButtonStyle());
        gruzovik.getStyle().imageUp = new TextureRegionDrawable(carRegions[27]);
        gruzovik.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (gruzovik.isChecked()) {

                    carr.setScreen(new Gruzovik(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[69] is menu/usv1.png; row 13, column 4. Opens USV.
        usv = new ImageButton(new ImageButtonStyle());
        usv.getStyle().imageUp = new TextureRegionDrawable(carRegions[69]);
        usv.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (usv.isChecked()) {

                    carr.setScreen(new USV(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[38] is menu/moto991.png; row 8, column 2. Opens Moto99.
        moto99 = new ImageButton(new ImageButtonStyle());
        moto99.getStyle().imageUp = new TextureRegionDrawable(carRegions[38]);
        moto99.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (moto99.isChecked()) {

                    carr.setScreen(new Moto99(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[7] is menu/beluniversal1.png; row 5, column 2. Opens BelUniversal.
        beluniversal = new ImageButton(new ImageButtonStyle());
        beluniversal.getStyle().imageUp = new TextureRegionDrawable(carRegions[7]);
        beluniversal.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (beluniversal.isChecked()) {

                    carr.setScreen(new BelUniversal(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[11] is menu/buldozer1.png; row 15, column 2. Requests an interstitial before
        // switching.
        buldozer = new ImageButton(new ImageButtonStyle());
        buldozer.getStyle().imageUp = new TextureRegionDrawable(carRegions[11]);
        buldozer.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (buldozer.isChecked()) {
                    // The interstitial request precedes the Buldozer screen, within the same
                    // completed tap.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Buldozer(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[54] is menu/redsportcar1.png; row 11, column 3. Opens RedSportCar.
        redsportcar = new ImageButton(new ImageButtonStyle());
        redsportcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[54]);
        redsportcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (redsportcar.isChecked()) {

                    carr.setScreen(new RedSportCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[45] is menu/parahod1.png; row 9, column 3. Opens Parahod.
        parahod = new ImageButton(new ImageButtonStyle());
        parahod.getStyle().imageUp = new TextureRegionDrawable(carRegions[45]);
        parahod.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (parahod.isChecked()) {

                    carr.setScreen(new Parahod(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[23] is menu/garbage1.png; row 6, column 2. Opens GarbageCar.
        garbagecar = new ImageButton(new ImageButtonStyle());
        garbagecar.getStyle().imageUp = new TextureRegionDrawable(carRegions[23]);
        garbagecar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (garbagecar.isChecked()) {

                    carr.setScreen(new GarbageCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[24] is menu/greenmoto1.png; row 6, column 3. Opens GreenMoto.
        greenmoto = new ImageButton(new ImageButtonStyle());
        greenmoto.getStyle().imageUp = new TextureRegionDrawable(carRegions[24]);
        greenmoto.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (greenmoto.isChecked()) {

                    carr.setScreen(new GreenMoto(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[21] is menu/firecar1.png; row 1, column 4. Opens FireTruck.
        firetruck = new ImageButton(new ImageButtonStyle());
        firetruck.getStyle().imageUp = new TextureRegionDrawable(carRegions[21]);
        firetruck.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (firetruck.isChecked()) {

                    carr.setScreen(new FireTruck(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[41] is menu/newyearcar1.png; row 8, column 4. Opens NewYearCar.
        newyearcar = new ImageButton(new ImageButtonStyle());
        newyearcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[41]);
        newyearcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (newyearcar.isChecked()) {

                    carr.setScreen(new NewYearCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[28] is menu/helicopter1.png; row 2, column 3. Opens Helicopter.
        helicopter = new ImageButton(new ImageButtonStyle());
        helicopter.getStyle().imageUp = new TextureRegionDrawable(carRegions[28]);
        helicopter.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (helicopter.isChecked()) {

                    carr.setScreen(new Helicopter(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[52] is menu/raketa1.png; row 11, column 1. Opens the Raceta screen.
        raceta = new ImageButton(new ImageButtonStyle());
        raceta.getStyle().imageUp = new TextureRegionDrawable(carRegions[52]);
        raceta.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (raceta.isChecked()) {

                    carr.setScreen(new Raceta(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[31] is menu/icecreamcar1.png; row 7, column 1. Opens IcecreamCar.
        icecreamcar = new ImageButton(new ImageButtonStyle());
        icecreamcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[31]);
        icecreamcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (icecreamcar.isChecked()) {

                    carr.setScreen(new IcecreamCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[10] is menu/boat1.png; row 15, column 1. Opens Boat.
        boat = new ImageButton(new ImageButtonStyle());
        boat.getStyle().imageUp = new TextureRegionDrawable(carRegions[10]);
        boat.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (boat.isChecked()) {

                    carr.setScreen(new Boat(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[13] is menu/cab1.png; row 5, column 4. Opens Cab.
        cab = new ImageButton(new ImageButtonStyle());
        cab.getStyle().imageUp = new TextureRegionDrawable(carRegions[13]);
        cab.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (cab.isChecked()) {

                    carr.setScreen(new Cab(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[68] is menu/tractor1.png; row 18, column 3. Opens Tractor.
        tractor = new ImageButton(new ImageButtonStyle());
        tractor.getStyle().imageUp = new TextureRegionDrawable(carRegions[68]);
        tractor.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (tractor.isChecked()) {

                    carr.setScreen(new Tractor(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[39] is menu/motosicle1.png; row 3, column 3. Opens Motosicle.
        motosicle = new ImageButton(new ImageButtonStyle());
        motosicle.getStyle().imageUp = new TextureRegionDrawable(carRegions[39]);
        motosicle.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (motosicle.isChecked()) {

                    carr.setScreen(new Motosicle(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[14] is menu/car1.png; row 3, column 1. Opens Samosval; dispose() later
        // removes this button from the grid by name.
        samosval = new ImageButton(new ImageButtonStyle());
        samosval.getStyle().imageUp = new TextureRegionDrawable(carRegions[14]);
        samosval.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (samosval.isChecked()) {

                    carr.setScreen(new Samosval(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[48] is menu/PizzaCar1.png; row 17, column 3. Opens PizzaCar.
        pizzacar = new ImageButton(new ImageButtonStyle());
        pizzacar.getStyle().imageUp = new TextureRegionDrawable(carRegions[48]);
        pizzacar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (pizzacar.isChecked()) {

                    carr.setScreen(new PizzaCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[57] is menu/retrocar1.png; row 12, column 2. Opens RetroCar.
        retrocar = new ImageButton(new ImageButtonStyle());
        retrocar.getStyle().imageUp = new TextureRegionDrawable(carRegions[57]);
        retrocar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (retrocar.isChecked()) {

                    carr.setScreen(new RetroCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[12] is menu/busDubbl1.png; row 15, column 3. Opens BusDubleDecker; dispose()
        // removes this button by name.
        busdubb = new ImageButton(new ImageButtonStyle());
        busdubb.getStyle().imageUp = new TextureRegionDrawable(carRegions[12]);
        busdubb.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (busdubb.isChecked()) {

                    carr.setScreen(new BusDubleDecker(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[67] is menu/taxi1.png; row 13, column 3. Requests an interstitial before
        // switching, and dispose() removes this button by name.
        taxi = new ImageButton(new ImageButtonStyle());
        taxi.getStyle().imageUp = new TextureRegionDrawable(carRegions[67]);
        taxi.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (taxi.isChecked()) {
                    // Ad request first, then the Taxi screen replaces the menu.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new Taxi(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[17] is menu/cowcar1.png; row 1, column 2. Opens CowCar.
        cowcar = new ImageButton(new ImageButtonStyle());
        cowcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[17]);
        cowcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (cowcar.isChecked()) {

                    carr.setScreen(new CowCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[64] is menu/sportcar1.png; row 3, column 4. Opens SportCar.
        sportcar = new ImageButton(new ImageButtonStyle());
        sportcar.getStyle().imageUp = new TextureRegionDrawable(carRegions[64]);
        sportcar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (sportcar.isChecked()) {

                    carr.setScreen(new SportCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[40] is menu/news1.png; row 8, column 3. Opens NewsCar.
        newscar = new ImageButton(new ImageButtonStyle());
        newscar.getStyle().imageUp = new TextureRegionDrawable(carRegions[40]);
        newscar.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (newscar.isChecked()) {

                    carr.setScreen(new NewsCar(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[61] is menu/scoolbus1.png; row 3, column 2. Opens ScoolBus.
        scoolbus = new ImageButton(new ImageButtonStyle());
        scoolbus.getStyle().imageUp = new TextureRegionDrawable(carRegions[61]);
        scoolbus.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (scoolbus.isChecked()) {

                    carr.setScreen(new ScoolBus(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[51] is menu/racebus1.png; row 10, column 4. Requests an interstitial before
        // switching.
        racebus = new ImageButton(new ImageButtonStyle());
        racebus.getStyle().imageUp = new TextureRegionDrawable(carRegions[51]);
        racebus.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (racebus.isChecked()) {
                    // The ninth and last ad button; the RaceBus screen is set right after the
                    // request.
                    carr.adsController.showInterstitial();
                    carr.setScreen(new RaceBus(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[19] is menu/excavator1.png; row 16, column 3. Opens Excavator.
        excavator = new ImageButton(new ImageButtonStyle());
        excavator.getStyle().imageUp = new TextureRegionDrawable(carRegions[19]);
        excavator.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (excavator.isChecked()) {

                    carr.setScreen(new Excavator(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // carRegions[15] is menu/cementmixer1.png; it is the first cell of the grid, row 1, column
        // 1. Opens CementMixer.
        cementmixer = new ImageButton(new ImageButtonStyle());
        cementmixer.getStyle().imageUp = new TextureRegionDrawable(carRegions[15]);
        cementmixer.addListener(new ClickListener() {

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (cementmixer.isChecked()) {

                    carr.setScreen(new CementMixer(carr));

                }

            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });

        // four buttons per row
        scrollTable = new Table();
        // Each cell is 300 wide, so four make 1200, which fits the 1210 left between table's
        // 35-unit side pads; the -80 bottom pad pulls the next row 80 units up, so rows stack
        // closer than the buttons' own height.
        scrollTable.add(cementmixer).width(300).padBottom(-80);
        scrollTable.add(cowcar).width(300).padBottom(-80);
        scrollTable.add(farmcar).width(300).padBottom(-80);
        // row() after every fourth cell starts the next row; adding or moving a button means
        // keeping four cells between row() calls, or every later column shifts.
        scrollTable.add(firetruck).width(300).padBottom(-80).row();
        scrollTable.add(gruz).width(300).padBottom(-80);
        scrollTable.add(gruzovik).width(300).padBottom(-80);
        scrollTable.add(helicopter).width(300).padBottom(-80);
        scrollTable.add(horsecart).width(300).padBottom(-80).row();
        scrollTable.add(samosval).width(300).padBottom(-80);
        scrollTable.add(scoolbus).width(300).padBottom(-80);
        scrollTable.add(motosicle).width(300).padBottom(-80);
        scrollTable.add(sportcar).width(300).padBottom(-80).row();
        scrollTable.add(ambulance).width(300).padBottom(-80);
        scrollTable.add(anfasretro).width(300).padBottom(-80);
        scrollTable.add(belgruz).width(300).padBottom(-80);
        scrollTable.add(beettle).width(300).padBottom(-80).row();
        scrollTable.add(greensport).width(300).padBottom(-80);
        scrollTable.add(beluniversal).width(300).padBottom(-80);
        scrollTable.add(blueretro).width(300).padBottom(-80);
        scrollTable.add(cab).width(300).padBottom(-80).row();
        scrollTable.add(furgon).width(300).padBottom(-80);
        scrollTable.add(garbagecar).width(300).padBottom(-80);
        scrollTable.add(greenmoto).width(300).padBottom(-80);
        scrollTable.add(avtovoz).width(300).padBottom(-80).row();
        scrollTable.add(icecreamcar).width(300).padBottom(-80);
        scrollTable.add(kabluk).width(300).padBottom(-80);
        scrollTable.add(limuzin).width(300).padBottom(-80);
        scrollTable.add(milktruck).width(300).padBottom(-80).row();
        scrollTable.add(minivan).width(300).padBottom(-80);
        scrollTable.add(moto99).width(300).padBottom(-80);
        scrollTable.add(newscar).width(300).padBottom(-80);
        scrollTable.add(newyearcar).width(300).padBottom(-80).row();
        scrollTable.add(opencar).width(300).padBottom(-80);
        scrollTable.add(orangepickup).width(300).padBottom(-80);
        scrollTable.add(parahod).width(300).padBottom(-80);
        scrollTable.add(paravoz).width(300).padBottom(-80).row();
        scrollTable.add(pickup).width(300).padBottom(-80);
        scrollTable.add(podemnik).width(300).padBottom(-80);
        scrollTable.add(pogruzchik).width(300).padBottom(-80);
        scrollTable.add(racebus).width(300).padBottom(-80).row();
        scrollTable.add(raceta).width(300).padBottom(-80);
        scrollTable.add(range).width(300).padBottom(-80);
        scrollTable.add(redsportcar).width(300).padBottom(-80);
        scrollTable.add(reduniversal).width(300).padBottom(-80).row();
        scrollTable.add(relingy).width(300).padBottom(-80);
        scrollTable.add(retrocar).width(300).padBottom(-80);
        scrollTable.add(roseuniversal).width(300).padBottom(-80);
        scrollTable.add(rosevan).width(300).padBottom(-80).row();
        scrollTable.add(sportorange).width(300).padBottom(-80);
        scrollTable.add(stripedgreen).width(300).padBottom(-80);
        scrollTable.add(taxi).width(300).padBottom(-80);
        scrollTable.add(usv).width(300).padBottom(-80).row();
        scrollTable.add(yellowtruck).width(300).padBottom(-80);
        scrollTable.add(opengreen).width(300).padBottom(-80);
        scrollTable.add(asoll).width(300).padBottom(-80);
        scrollTable.add(behappy).width(300).padBottom(-80).row();
        scrollTable.add(boat).width(300).padBottom(-80);
        scrollTable.add(buldozer).width(300).padBottom(-80);
        scrollTable.add(busdubb).width(300).padBottom(-80);
        scrollTable.add(bicycle).width(300).padBottom(-80).row();
        scrollTable.add(coffecar).width(300).padBottom(-80);
        scrollTable.add(cran).width(300).padBottom(-80);
        scrollTable.add(excavator).width(300).padBottom(-80);
        scrollTable.add(hotdog).width(300).padBottom(-80).row();
        scrollTable.add(loader).width(300).padBottom(-80);
        scrollTable.add(malcar).width(300).padBottom(-80);
        scrollTable.add(pizzacar).width(300).padBottom(-80);
        scrollTable.add(roadroller).width(300).padBottom(-80).row();
        scrollTable.add(skooter).width(300).padBottom(-80);
        scrollTable.add(smaller).width(300).padBottom(-80);
        scrollTable.add(tractor).width(300).padBottom(-80);
        // The 72nd and last cell needs no row(); the grid ends as 18 full rows of four.
        scrollTable.add(vilochnpogruzchik).width(300).padBottom(-80);

        // The scroller takes its scrollable extent from scrollTable's preferred size, so all 18
        // rows can be reached inside the smaller visible area.
        scroller = new ScrollPane(scrollTable);

        table = new Table();

        // A drag flings the grid and keeps it moving after release; once such a drag starts, the
        // scroller cancels the buttons' touch, so their toggle does not happen and no puzzle
        // opens.
        scroller.setFlickScroll(true);

        // pad(35) sets all four sides, then padTop and padBottom override top and bottom, so the
        // scroller gets 1280-70 = 1210 by 720-140-100 = 480 units and a top band stays free for
        // the two top buttons; defaults() applies only to cells added after it, here the
        // scroller's cell.
        table.pad(35).padTop(140).padBottom(100).defaults().expandX().space(35);
        // Makes table take the stage's size on each layout, so the pads above are measured from
        // the edges of the 1280 by 720 world.
        table.setFillParent(true);
        // fill().expand() makes the scroller take the whole padded area rather than its preferred
        // size.
        table.add(scroller).fill().expand();

        // Added after the background, so the grid draws over it.
        uiStage.addActor(table);

        // Already in the manager thanks to the finishLoading call at the start of show().
        privacyTexture = carr.getAssetManager().get("credits/privacy.png", Texture.class);
        privacyTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Built from a drawable directly, so this button shows the same picture in every state.
        privacy = new ImageButton(new TextureRegionDrawable(new TextureRegion(privacyTexture)));
        // Shrinks the button to 2/5 of its texture size; a 250 by 100 picture, for example,
        // becomes 100 by 40.
        privacy.setSize(privacy.getWidth() / 2.5F, privacy.getHeight() / 2.5F);
        // Lower-left corner in world units with y counted up from the bottom; added after table,
        // it is drawn above the grid and is hit-tested before it.
        privacy.setPosition(1050,650 );
        // A plain InputListener here; the toggle it tests comes from the Button's own click
        // listener, which runs first on each release.
        privacy.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Only a completed click over the button reaches this branch, as with the car
                // buttons.
                if (privacy.isChecked()) {
                    // Asks the platform to open the privacy address; the menu stays the current
                    // screen.
                    Gdx.net.openURI("http://puzzle-app.example/privacy-policy-2/");
                    // Unchecking at once lets the next tap toggle to checked again; without it a
                    // second tap would toggle back to unchecked and open nothing.
                    privacy.setChecked(false);

                }
            }

            // Claims the touch so touchUp is delivered for this pointer; the click sounds on every
            // press.
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                click.play(VOLUME);

                return true;
            }
        });
        uiStage.addActor(privacy);

        // The other games button, made as the privacy button is, left of it.
        gamebutton = new ImageButton(new TextureRegionDrawable(new TextureRegion(carr.getAssetManager().get("menu/game.png", Texture.class))));
        // Same 2.5 reduction as the privacy button, so both come out at 2/5 of their picture size.
        gamebutton.setSize(gamebutton.getWidth() / 2.5F, gamebutton.getHeight() / 2.5F);
        // 100 units left of the privacy button and at the same height, in the top band above the
        // grid.
        gamebutton.setPosition(950, 650);
        gamebutton.addListener(new InputListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // OtherGames replaces the menu at once, and the next show() builds a fresh
                // unchecked button, so the checked state needs no reset here.
                if (gamebutton.isChecked()) {
                    carr.setScreen(new OtherGames(carr));
                }
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        // Added last, so it is drawn on top of every other actor.
        uiStage.addActor(gamebutton);

        // Called once per show(), after every actor is in place, with true as its argument.
        carr.adsController.showAds(true);

        // Y-up projection over the 1280 by 720 world; update() refreshes its matrices each time it
        // runs.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, w, h);
    }

    /**
     * Refreshes the camera and quits on the back key; isKeyJustPressed is true only in the frame
     * the key goes down, so holding it does not repeat the exit.
     */
    public void update(float delta) {

        camera.update();

        if(Gdx.input.isKeyJustPressed(Keys.BACK)) {
            // Exit is scheduled rather than immediate; the application shuts down after the
            // current frame through its normal pause and dispose calls.
            Gdx.app.exit();
        }

    }

    /**
     * Called once per frame while this screen is current, with delta the seconds since the last
     * frame.
     */
    public void render(float delta) {
        // The base class render runs before the clear and the stage draw below.
        super.render(delta);
        // Opaque black, so the letterbox bars left by the FitViewport are black and nothing from
        // the previous frame remains.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // act() before draw() so actor actions are advanced by delta first and the drawn frame
        // shows their current state.
        uiStage.act(delta);
        uiStage.draw();
    }

    /**
     * Called when the window size changes; true recentres the camera, so the 1280-wide world stays
     * centred between the letterbox bars.
     */
    public void resize(int width, int height) {

        uiStage.getViewport().update(width, height, true);

    }

    /**
     * Nothing to pause; the sound and textures stay in the AssetManager.
     */
    public void pause() {

    }

    /**
     * Nothing to restore; the stage and its actors were kept while paused.
     */
    public void resume() {

    }

    /**
     * Removes the grid and background first, then disposes the stage, which frees its sprite
     * batch; textures and the sound stay loaded in the AssetManager, so the next show() can get()
     * them again.
     */
    public void hide() {
        dispose();
        uiStage.dispose();
    }

    /**
     * Takes the menu's actors out of the stage; removing scrollTable, table and scroller detaches
     * the whole grid, with every button still inside it.
     */
    public void dispose() {

        background.destroy();
        // These three buttons are taken out of their grid cells before the grid itself is removed.
        samosval.remove();
        taxi.remove();
        busdubb.remove();
        // The grid goes before table and scroller, its parents, so each removal detaches one level
        // of the layout.
        scrollTable.remove();
        table.remove();
        scroller.remove();

    }

}
