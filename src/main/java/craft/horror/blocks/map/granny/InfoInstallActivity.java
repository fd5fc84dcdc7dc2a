package craft.horror.blocks.map.granny;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class InfoInstallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_install);
        TextView description = findViewById(R.id.information);
        // The text resource holds HTML markup and is rendered through Html.fromHtml.
        description.setText(Html.fromHtml(getString(R.string.info_text)));
        //Добавляем баннер
        AdView adViewBanners = findViewById(R.id.adViewInfo);
        // This screen only loads a banner, with no interstitial.
        Ad adTools = new Ad(adViewBanners, this);
        adTools.showBannerAd();
    }


    /**
     * Запускает главную страницу
     *
     * @param v текуший вид
     */
    public void goMainPage(View v) {
        // Starts a new MainActivity on top, since the intent has no flags.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Переходит на страницу с приложением на GP
     *
     * @param v текуший вид*/

    public void goGP(View v) {
        CommonHelper.goGP(this);
    }


    /**
     * Отправляет напоминание в социальные сети
     *
     * @param v текуший вид*/


    public void goShare(View v) {
        CommonHelper.goShare(this);
    }

}
