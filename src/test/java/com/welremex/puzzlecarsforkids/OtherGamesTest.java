/*
 * Each test drives its own launcher through Device as a user would, tapping buttons found by their
 * picture and pressing BACK, then checks the screen shown, whether the activity is finishing and
 * which intents were started. Intents are read from Robolectric's record one per call, so two taps
 * yield two intents to compare.
 */
package com.welremex.puzzlecarsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The menu's own buttons, the other games screen, BACK and the interstitials. */
@RunWith(RobolectricTestRunner.class)
public class OtherGamesTest {
    /**
     * JUnit makes a new test object for each test method, so each test starts from a fresh
     * launcher and game.
     */
    private final Device device = new Device();

    /**
     * Takes the next started intent off Robolectric's record of the launcher; null once none is
     * left.
     */
    private Intent startedIntent() {
        return shadowOf(device.launcher).getNextStartedActivity();
    }

    @Test
    public void gameButtonOpensOtherGamesWhoseStorePictureAndBackWork() {
        device.waitFor(CarBabyPuzzleMenu.class);
        device.tap(device.button("menu/game.png"));
        assertTrue(device.game.getScreen() instanceof OtherGames);

        device.tap(device.button("menu/0screen.png"));
        Intent store = startedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        // A second tap must start the same store page again.
        device.tap(device.button("menu/0screen.png"));
        assertEquals(store.getData(), startedIntent().getData());

        device.tap(device.button("menu/back.png"));
        assertTrue(device.game.getScreen() instanceof CarBabyPuzzleMenu);

        device.tap(device.button("menu/game.png"));
        // BACK on the other games screen finishes the activity rather than returning to the menu.
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(device.launcher.isFinishing());
    }

    @Test
    public void privacyButtonOpensThePolicyPage() {
        device.waitFor(CarBabyPuzzleMenu.class);
        device.tap(device.button("credits/privacy.png"));
        Intent policy = startedIntent();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://puzzle-app.example/privacy-policy-2/", policy.getDataString());
        device.tap(device.button("credits/privacy.png"));
        assertEquals(policy.getData(), startedIntent().getData());
        assertTrue(device.game.getScreen() instanceof CarBabyPuzzleMenu);
    }

    @Test
    public void storeButtonFallsBackToTheWebPageWithoutAStoreApp() {
        // Only this web intent gets an activity to resolve it; the market intent seen in the first
        // test has none.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$yourPacka.."));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(device.launcher.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, Robolectric throws when a started intent resolves to nothing,
        // as on a device without a store app, so the web page is expected to be started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        device.waitFor(CarBabyPuzzleMenu.class);
        device.tap(device.button("menu/game.png"));
        device.tap(device.button("menu/0screen.png"));
        assertEquals(web.getData(), startedIntent().getData());
    }

    @Test
    public void backOnTheMenuQuits() {
        device.waitFor(CarBabyPuzzleMenu.class);
        assertFalse(device.launcher.isFinishing());
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(device.launcher.isFinishing());
    }

    @Test
    public void menuTapShowsTheLoadedInterstitialAndLoadsTheNext() {
        // Setup has already loaded an interstitial, since the test build's InterstitialAd.load
        // hands one back at once.
        InterstitialAd loaded = ReflectionHelpers.getField(device.launcher, "mInterstitialAd");
        assertNotNull(loaded);
        device.waitFor(CarBabyPuzzleMenu.class);
        device.openFromMenu("menu/milktruck1.png");
        assertTrue(device.game.getScreen() instanceof MilkTruck);
        // A different ad afterwards shows that the one shown was replaced by a new load.
        InterstitialAd next = ReflectionHelpers.getField(device.launcher, "mInterstitialAd");
        assertNotNull(next);
        assertNotSame(loaded, next);
    }
}
