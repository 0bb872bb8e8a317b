/*
 * Lets game code show or hide the banner and request an interstitial ad.
 */
package com.welremex.puzzlecarsforkids;

public interface AdsController {
    public void showAds(boolean show);
    public void showInterstitial();
}
