/*
 * Keeps one shared interstitial ad and decides when to show it. The first ad that finishes loading
 * after process start is shown once. After that, displayInterstitialAd shows an ad every nth call
 * per counter key kept in default shared preferences. Closing an ad calls loadAd so the next one
 * is ready, and nothing loads until loadAd is first called.
 */
package com.norrofen.lantingxu.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.ConfigUtils;

public class AdmobInterstitial {
    private static InterstitialAd interstitialAd;
    private static AdmobInterstitial admobInterstitial;
    /**
     * Static, so the startup show happens at most once per process, even if a new instance were
     * built.
     */
    private static boolean startupLoad = true;
    private Context context;

    private AdmobInterstitial(Context context) {
        this.context = context;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                AdmobInterstitial.this.loadAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdmobInterstitial.this.showAtStartup();
            }
        };

        interstitialAd.setAdListener(adListener);
    }

    public static AdmobInterstitial getIntance(Context context) {
        // The first caller's context is kept for the life of the process and later contexts are
        // ignored.
        if (admobInterstitial == null) {
            admobInterstitial = new AdmobInterstitial(context);
        }

        return admobInterstitial;
    }

    /**
     * Returns at once when the register level is zero or below. Example with nthTime 3: an absent
     * key stores 1, the next call stores 2, and the third reaches 3, shows the ad if one is loaded
     * and resets to 0, so an ad comes every third call.
     */
    public void displayInterstitialAd(int nthTime, String key) {
        if (ConfigUtils.getRegisterLevel(context) <= 0) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains(key)) {
            editor.putInt(key, 1);
        } else {
            int times = prefs.getInt(key, 0);
            times++;
            if (times >= nthTime) {
                AdmobInterstitial.this.displayAd();
                editor.putInt(key, 0);
            } else {
                editor.putInt(key, times);
            }
        }

        editor.apply();
    }

    public void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    private void showAtStartup() {
        if (startupLoad) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            startupLoad = false;
        }
    }

    private void displayAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
