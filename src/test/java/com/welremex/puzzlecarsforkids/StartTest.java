/*
 * Checks the start-up: the game view comes first in the launcher's layout and the banner second,
 * the first frame shows the loading screen with the banner gone, and once the menu is up the asset
 * queue is empty, sample assets are loaded and the banner is visible.
 */
package com.welremex.puzzlecarsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: AndroidLauncher, the game, the loading screen, then the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsThroughTheLoadingScreenToTheMenu() {
        Device device = new Device();
        ViewGroup layout = (ViewGroup) device.view.getParent();
        assertSame(device.view, layout.getChildAt(0));
        assertSame(device.launcher.adView, layout.getChildAt(1));

        device.frame();
        assertTrue(device.game.getScreen() instanceof LoadingScreen);
        assertEquals(View.GONE, device.launcher.adView.getVisibility());

        device.waitFor(CarBabyPuzzleMenu.class);
        // No queued assets left means every queued asset finished loading before the menu was
        // shown.
        assertEquals(0, device.game.getAssetManager().getQueuedAssets());
        assertTrue(device.game.getAssetManager().isLoaded("menu/yellowtruck1.png"));
        assertTrue(device.game.getAssetManager().isLoaded("sounds/whoosh.ogg"));
        assertEquals(View.VISIBLE, device.launcher.adView.getVisibility());
    }
}
