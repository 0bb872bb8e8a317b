package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: holds the one AssetManager that every screen loads through and the AdsController the
 * platform hands in, and starts on the loading screen.
 */
public class CarPuzzleBaby extends Game {
    public AdsController adsController;
    private AssetManager assetManager;

    public CarPuzzleBaby(AdsController adsController) {
        this.adsController = adsController;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();
        setScreen(new LoadingScreen(this));
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    @Override
    public void dispose() {
        super.dispose();
        assetManager.dispose();
    }
}
