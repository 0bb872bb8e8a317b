/*
 * Android activity that starts the game, places a banner ad under it and serves as the
 * AdsController the game calls. onCreate builds a RelativeLayout holding the game view and a
 * bottom-centred banner, loads the banner and starts the first interstitial load. Banner
 * visibility changes go through a main-looper handler, while interstitials are shown on the UI
 * thread and reloaded after each dismissal. The two review-flow methods return null.
 */
package com.welremex.puzzlecarsforkids;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

public class AndroidLauncher extends AndroidApplication implements AdsController, ReviewManager {
	public AdView adView;
	/**
	 * Holds a loaded interstitial, or null while none is ready; null is what triggers a new load.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Message codes that the handler maps to banner visibility.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;

	/**
	 * Runs on the main looper, so setVisibility happens on the UI thread even when showAds is
	 * called from the game's render thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDE_ADS: {
					adView.setVisibility(View.GONE);
					break;
				}
				case SHOW_ADS: {
					adView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Creates the game's view without setting it as content, so it can share a layout with the
		// banner.
		View gameView = initializeForView(new CarPuzzleBaby(this), config);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		RelativeLayout layout = new RelativeLayout(this);
		// The title feature is requested before setContentView at the end, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		RelativeLayout.LayoutParams footerLayout  = new 	RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		footerLayout.bottomMargin = 1;
		// The game view is added first, so the banner added later draws over it.
		layout.addView(gameView, footerLayout);
		adView = new AdView(this);
		adView.setAdSize( AdSize.BANNER );
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchors the banner to the bottom centre of the layout.
		params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		params.addRule( RelativeLayout.CENTER_HORIZONTAL );
		params.addRule( RelativeLayout.ABOVE );
		layout.addView(adView, params);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Starts loading an interstitial early, so one may be ready by the first showInterstitial
		// call.
		loadInterstitialAd();
		setContentView(layout);
	}

	protected void loadInterstitialAd() {
		// Skips loading while an ad is already held.
		if (mInterstitialAd == null) {
			InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new  AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
				@Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // When a shown ad is dismissed, the reference is dropped and the next ad is
                    // loaded.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            loadInterstitialAd();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The field stays null after a failure, so showInterstitial logs and requests a
                    // new load until a later load succeeds.
                    mInterstitialAd = null;
                }
            });
        }
    }

	@Override
	public void showAds( boolean show ) {
		// Only posts a message, so it may be called from any thread.
		handler.sendEmptyMessage( show ? SHOW_ADS : HIDE_ADS );
	}

	@Override
	public void showInterstitial() {
		// The ad is shown on the UI thread, whichever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd != null) {
					mInterstitialAd.show(AndroidLauncher.this);
				} else {
					Log.d("TAG", "The interstitial ad wasn't ready yet.");
					loadInterstitialAd();
				}
			}
		});

	}

	@Override
	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return null;
	}

	@Override
	public Task<ReviewInfo> requestReviewFlow() {
		return null;
	}


}
