/*
 * Builds AdMob requests for a banner view and an interstitial, adding the npa=1 network extra when
 * the shared static AdType is "1". Controller sets AdType before MainActivity starts, so every Ad
 * instance then builds its requests the same way. An interstitial is created with an AdLs listener
 * whose close callback calls prepareAd, which replaces and reloads the interstitial field.
 */
package craft.horror.blocks.map.granny;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Объект для работы с рекламой,
 * Содержит методы инициализации баннера и
 * полноразмерной рекламы
 */

public class Ad {

    /**
     * Shared by all instances: "1" means non-personalized requests, and any other value means
     * plain requests.
     */
    public static String AdType = "1";

    public static void setAdType(String AdType) {
        Ad.AdType = AdType;
    }

    public static String getAdType() {
        return AdType;
    }

    private AdView adViewBanner;
    private InterstitialAd interstitialAd;
    private Context currentContext;

    public Ad(Context context) {
        this.currentContext = context;
    }

    public Ad(AdView adViewBanner, Context context) {
        this.adViewBanner = adViewBanner;
        this.currentContext = context;
    }

    public AdRequest initAd() {
        Bundle extras;
        AdRequest.Builder builderADS;
        // Only the exact string "1" adds the npa extra for the AdMob adapter; for example, "0"
        // yields a request with no extras.
        if (getAdType().equals("1")) {
            extras = new Bundle();
            extras.putString("npa", "1");
            builderADS = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else builderADS = new AdRequest.Builder();
        return builderADS.build();
    }

    void showBannerAd() {
        AdRequest adRequest = initAd();
        // Needs the constructor that takes an AdView; with Ad(Context) the banner field stays
        // null.
        adViewBanner.loadAd(adRequest);
    }

    InterstitialAd newInterstitialAd() {
        interstitialAd = new InterstitialAd(currentContext);
        interstitialAd.setAdUnitId(currentContext.getString(R.string.config_interstitial));
        interstitialAd.setAdListener(new AdLs(Ad.this));
        return interstitialAd;
    }

    void loadInterstitial() {
        AdRequest adRequest = initAd();
        // Loads whatever interstitial newInterstitialAd last stored, so that method must run
        // first.
        interstitialAd.loadAd(adRequest);
    }

    void prepareAd() {
        newInterstitialAd();
        loadInterstitial();
    }

    public InterstitialAd getInterstitialAd() {
        // Each call builds a new interstitial and starts loading it, so the one returned is
        // usually not loaded yet.
        prepareAd();
        return interstitialAd;
    }

    public static class AdLs extends AdListener {
        Ad adTools;

        public AdLs(Ad adTools) {
            this.adTools = adTools;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int e) {
        }

        @Override
        public void onAdClosed() {
            adTools.prepareAd();
        }
    }

}
