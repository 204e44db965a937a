/*
 * Wraps two video ad networks, Vungle and AdColony, behind one shared observable object.
 * initialize must run first: it sets up Vungle and the handler for availability callbacks, and
 * isAdPlayable and playAd need its context. Each activity forwards its lifecycle calls, which
 * configure AdColony and pause or resume both SDKs. Availability changes from either network
 * become notifyObservers calls, and playAd shows an ad from whichever network is ready, choosing
 * at random when both are.
 */
package com.elnotor.coloring.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyInterstitialAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.elnotor.coloring.R;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Observable;
import java.util.Random;

public class AdManager extends Observable implements
        EventListener, // Vungle
        AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener { // AdColony

    private static AdManager manager;

    private final String LOG_TAG = getClass().getCanonicalName();
    private Handler handler;
    private Context context;
    private Activity activity;

    private AdManager() {
    }

    /**
     * Created on the first call and shared by every later caller.
     */
    public static AdManager getManager() {
        if (manager == null) {
            manager = new AdManager();
        }
        return manager;
    }

    public void initialize(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;
        // A Handler built with no arguments binds to the calling thread's looper, so observers are
        // later notified on the thread that called initialize.
        handler = new Handler();

        // Vungle
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.init(context, context.getString(R.string.vungle_ad_unit_id));
        vunglePub.setEventListeners(this);
    }

    public void onCreate(Activity activity) {
        if (activity == null) {
            return;
        }

        this.activity = activity;

        // AdColony
        String versionName = "1.0.0";
        // If the package lookup fails, the version sent to AdColony stays at "1.0.0".
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e) {
        }
        // A version name of 2.1 gives "version:2.1,store:google".
        String clientOptions = String.format("version:%s,store:google", versionName); // Google Play
        AdColony.configure(activity, clientOptions, activity.getString(R.string.adcolony_app_id), activity.getString(R.string.adcolony_interstitial_ad_unit_id));
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
    }

    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }

        this.activity = activity;

        // Vungle
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.onResume();

        // AdColony
        AdColony.resume(activity);
    }

    public void onPause(Activity activity) {
        // Vungle
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.onPause();

        // AdColony
        AdColony.pause();
    }

    public void onDestroy(Activity activity) {
        // AdColony
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
        // Only the activity being destroyed is forgotten; a newer activity already stored by
        // onCreate or onResume is kept.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    // Vungle interface
    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
    }

    @Override
    public void onAdStart() {
    }

    @Override
    public void onAdUnavailable(String reason) {
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        // Posting instead of calling directly makes observers run on the handler's thread,
        // whatever thread the SDK uses for this callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdAvailability();
            }
        });
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    }

    // AdColony Interstitial Ads
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdAvailability();
            }
        });
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
        if (!adColonyV4VCReward.success()) {
        }
    }


    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
    }

    public boolean isAdPlayable() {
        // Vungle
        VunglePub vunglePub = VunglePub.getInstance();

        // AdColony
        AdColonyInterstitialAd interstitialAd = new AdColonyInterstitialAd(context.getString(R.string.adcolony_interstitial_ad_unit_id));
        // True when either network has an ad ready; a new AdColony ad object is built for the zone
        // on every call.
        return vunglePub.isAdPlayable() || interstitialAd.isReady();
    }

    public void playAd() {
        // Vungle
        VunglePub vunglePub = VunglePub.getInstance();
        AdColonyVideoAd interstitialAdColonyAd = new AdColonyVideoAd(context.getString(R.string.adcolony_interstitial_ad_unit_id));

        int whichOne = 0; // 0: none, 1: Vungle, 2: AdColony
        boolean couldPlayVungleAd = vunglePub.isAdPlayable();
        boolean couldPlayAdColonyAd = interstitialAdColonyAd.isReady();
        if (couldPlayVungleAd && couldPlayAdColonyAd) {
            // nextInt(2) returns 0 or 1, so adding 1 picks Vungle (1) or AdColony (2) with equal
            // odds; when neither is ready whichOne stays 0 and nothing plays.
            whichOne = new Random().nextInt(2) + 1;
        }
        else if (couldPlayVungleAd) {
            whichOne = 1;
        }
        else if (couldPlayAdColonyAd) {
            whichOne = 2;
        }

        if (whichOne == 1) {
            vunglePub.playAd();
        }
        else if (whichOne == 2) {
            interstitialAdColonyAd.withListener(this).show();
        }
    }

    protected void updateAdAvailability() {
        // java.util.Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers();
    }
}
