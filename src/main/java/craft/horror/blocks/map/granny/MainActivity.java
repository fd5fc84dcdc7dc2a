package craft.horror.blocks.map.granny;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    private Class activityNextClass;

    private Ad adTools;
    private LinearLayout linearLayoutMain;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so it is shared by all instances and by pending retry callbacks.
     */
    private static int countWait;
    /**
     * Runs the retry callbacks. They are removed at onDestroy, so none outlives this screen.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SplashScreenStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdView adView = findViewById(R.id.adView);
        adTools = new Ad(adView, this);
        // newInterstitialAd must run before loadInterstitial. The returned ad is kept for
        // showInterstitial.
        mInterstitialAd = adTools.newInterstitialAd();
        adTools.loadInterstitial();
        linearLayoutMain = findViewById(R.id.main_layout);
        adTools.showBannerAd();
    }


    /**
     * Запускает процесс установки сборки
     *
     * @param target
     */
    public void moreInstallMap(View target) {
        activityNextClass = PreInstallMapActivity.class;
        showInterstitial();
    }

    /**
     * Детальная информация по установке сборки
     *
     * @param target
     */
    public void goInfoInstall(View target) {
        activityNextClass = InfoInstallActivity.class;
        showInterstitial();
    }

    /**
     * Метод показа шторки в полный экран
     */
    private void showInterstitial() {
        countWait = 1;
        showInterstitial(countWait);
        // The layout is hidden while waiting. onStart makes it visible again when the user
        // returns.
        linearLayoutMain.setVisibility(View.GONE);
    }

    /**
     * Checks once per second while the ad is not loaded. The counter runs 1 through 9, so after
     * about 9 seconds it moves on without the ad and prepares a new one.
     */
    private void showInterstitial(int counter) {
        countWait = counter + 1;
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                // Если не прогрузилась - раз в секунду проверяем снова, пока счетчик не дойдет до 10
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
                // The next screen is started first, then the ad is shown. A fresh ad is then
                // prepared for the next navigation.
                goToNextLevel();
                mInterstitialAd.show();
                mInterstitialAd = adTools.getInterstitialAd();
            }
        } else {
            // With no interstitial, navigation happens at once.
            goToNextLevel();
        }
    }

    /***
     * Метод перехода на сттраницу после показа шторки fullSizeAd
     */
    protected void goToNextLevel() {
        // activityNextClass must be set by the caller before showInterstitial.
        Intent intent = new Intent(this, activityNextClass);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        if (linearLayoutMain.getVisibility() != View.VISIBLE) {
            linearLayoutMain.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Переходит на страницу с приложением на GP
     *
     * @param v текуший вид
     */
    public void goGP(View v) {
        CommonHelper.goGP(this);
    }

    /**
     * Отправляет напоминание в социальные сети
     *
     * @param v текуший вид
     */
    public void goShare(View v) {
        CommonHelper.goShare(this);
    }
}
