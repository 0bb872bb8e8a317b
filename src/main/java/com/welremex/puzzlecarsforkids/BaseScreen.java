package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The screen every screen extends: a 1280x720 world (w by h) shown through a FitViewport whose
 * width keeps the viewWidth:viewHeight ratio. Subclasses build mainStage in show() and put their
 * per-frame logic in update(), which render() calls before the stage acts and draws.
 */
public abstract class BaseScreen implements Screen {
    public Stage mainStage;
    public float w = 1280;
    public float h = 720;
    public float viewWidth = 1280;
    public float viewHeight = 720;

    public BaseScreen(CarPuzzleBaby game) {
    }

    public void create() {
    }

    public void update(float delta) {
    }

    @Override
    public void render(float delta) {
        update(delta);
        // The menu and OtherGames draw their own uiStage and never build mainStage.
        if (mainStage != null) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            mainStage.act(delta);
            mainStage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        mainStage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
