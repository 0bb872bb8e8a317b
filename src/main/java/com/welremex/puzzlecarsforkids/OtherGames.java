/*
 * Shows a fixed 1280 by 720 screen with one promotional image button and a back button over a
 * loading background. show loads the image, builds uiStage and wires both buttons: the image opens
 * a store page and back returns to the menu, while update exits the app on the system back key.
 * render draws uiStage every frame after the base render, and hide disposes everything, so each
 * visit needs a new instance.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class OtherGames extends BaseScreen implements Screen {

    private OrthographicCamera camera;
    private GeneralActor background;
    private ImageButton button1, button2, button3, button4, button5, button6, button7, button8;
    private ImageButton back, carrbutton, likebutton, next;
    private Texture backgroundTexture, backb, backb2, backb3;
    private Sound click;
    /**
     * One region per entry in the filenames array in show, which currently holds a single image.
     */
    private TextureRegion[] screenRegions;


    /**
     * The screen draws and takes input through this stage, which show makes the input processor.
     */
    public Stage uiStage;

    float VOLUME=0.7f;

    private Table table;
    private ScrollPane scroller;
    private Table scrollTable;

    private final CarPuzzleBaby carr;

    public OtherGames(CarPuzzleBaby carr) {
        super(carr);
        this.carr = carr;
        create();
    }
    @Override
    public void show() {

        carr.getAssetManager().load("menu/0screen.png", Texture.class);

        carr.getAssetManager().finishLoading();

        // Overrides the base sizes so every position and size here is in fixed 1280 by 720 units.
        w = 1280;
        h = 720;

        uiStage = new Stage(new FitViewport(w,h));
        Gdx.input.setInputProcessor(uiStage);

        click  = carr.getAssetManager().get("sounds/click.ogg");

        String[] filenames = {"0screen"};

        screenRegions = new TextureRegion[1];

        for(int i = 0; i < 1; i++){
            screenRegions[i] = new TextureRegion(carr.getAssetManager().get("menu/" + filenames[i] + ".png", Texture.class));
            screenRegions[i].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        background = new GeneralActor();
        backgroundTexture = carr.getAssetManager().get("menu/backgrload.jpg", Texture.class);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setTexture(backgroundTexture);
        background.setSize(w, h);
        uiStage.addActor(background);

        button1 = new ImageButton(new TextureRegionDrawable(new TextureRegion(screenRegions[0])));
        // The button is shown at a third of its image's pixel size.
        button1.setSize(button1.getWidth()/3, button1.getHeight()/3);
        button1.setPosition(50, 300);
        button1.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                if (button1.isChecked()) {
                    if (button1.isChecked()) {
                        // Button's own click handling toggles checked on every click; clearing it
                        // here means the next tap toggles it back on, so every tap reaches this
                        // branch.
                        button1.setChecked(false);
                        // Try the store app link first; if opening it fails or throws, fall back to
                        // the web page.
                        try {
                            if (!Gdx.net.openURI("market://details?id=$yourPackageName")) {
                                Gdx.net.openURI("https://play.google.com/store/apps/details?id=$yourPacka..");
                            }
                        } catch (Exception e) {
                            Gdx.net.openURI("https://play.google.com/store/apps/details?id=$yourPacka..");
                        }
                    }
                }
            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }
        });
        uiStage.addActor(button1);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
        back.setSize(100, 100);
        back.setPosition(1150, 600);
        back.addListener(new InputListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The touchDown below returns true, so this release is delivered and switches back
                // to the menu.
                carr.setScreen(new CarBabyPuzzleMenu(carr));

            }

            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                click.play(VOLUME);
                return true;
            }


        });
        uiStage.addActor(back);



        camera = new OrthographicCamera();
        camera.setToOrtho(false, w, h);


    }

    @Override
    public void update(float delta) {
        camera.update();

        // Unlike the puzzle screen, the back key here quits the application rather than returning
        // to the menu.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            Gdx.app.exit();
        }

    }

    @Override
    public void render(float delta) {

        super.render(delta);

        //рисуем задний фон
        Gdx.gl.glClearColor(0,0,0,1);
        // Clears to opaque black each frame before the stage is advanced and drawn.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        uiStage.act(delta);
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera so the 1280 by 720 world stays centred in the window
        // after a resize.
        uiStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Disposing on hide frees the stage whenever another screen replaces this one.
        dispose();
    }

    @Override
    public void dispose() {
        background.destroy();
        button1.remove();
        uiStage.dispose();


    }
}
