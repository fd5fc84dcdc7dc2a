/*
 * Shows an info screen with a banner ad and, when the user taps to continue, opens MapActivity,
 * trying to show an interstitial ad first. onCreate starts loading the interstitial, goToMapPage
 * hides the info layout and polls once per second until the ad loads or the attempts run out, and
 * onStart shows the layout again when the user comes back.
 */
package craft.horror.blocks.map.granny;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PreInstallMapActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    /**
     * Static, so every instance of this activity shares one attempt counter.
     */
    private static int countWait;
    /**
     * Runs the retry callbacks. They are removed at onDestroy, so none outlives this screen.
     */
    private final Handler handler = new Handler();
    private LinearLayout linearLayoutInfo;


    private Ad adTools;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SplashScreenStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_install);

        TextView txtViewInfo = findViewById(R.id.information);
        // The string resource is parsed as HTML so its markup renders as styled text.
        txtViewInfo.setText(Html.fromHtml(getString(R.string.info_text)));

        AdView mAdView = findViewById(R.id.adViewPreInstall);
        adTools = new Ad(mAdView, this);
        mInterstitialAd = adTools.newInterstitialAd();
        adTools.loadInterstitial();
        adTools.showBannerAd();


        linearLayoutInfo = findViewById(R.id.info_main_layout);

    }


    public void goToMapPage(View view){

        showInterstitial();

    }




    private void showInterstitial(){

        // Resets the counter so each tap gets its full set of attempts.
        countWait = 1;
        showInterstitial(countWait);
        linearLayoutInfo.setVisibility(View.GONE);

    }

    /**
     * Each call stores count + 1, and the delayed callback passes that value back. Starting from
     * 1, the calls run with 1 through 9; the callback after the ninth sees 10 and opens the map,
     * about nine seconds after the tap.
     */
    private void showInterstitial(int count) {
        countWait = count + 1;
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                // Retry once per second until the ad is loaded or the attempts run out
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (countWait < 10) {
                            showInterstitial(countWait);
                        } else {
                            goToNextLevel();
                            mInterstitialAd = adTools.getInterstitialAd();
                        }

                    }
                }, 1000);

            } else {
                goToNextLevel();
                mInterstitialAd.show();
                mInterstitialAd = adTools.getInterstitialAd();
            }
        } else {
            // With no interstitial object, the map opens at once without waiting.
            goToNextLevel();
        }

    }


    protected void goToNextLevel() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        // Undoes the hiding done in showInterstitial once the user returns to this screen.
        if(linearLayoutInfo.getVisibility() != View.VISIBLE) {
            linearLayoutInfo.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
