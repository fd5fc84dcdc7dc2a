/*
 * Robolectric tests of the two guide screens. Each screen must show info_text as spanned text with
 * its tags stripped, beside a banner that has a request. Each screen's button must also start the
 * next screen. assertInfoAndBanner and assertStarted read the activity after setup() has taken it
 * to resumed. The pre-install test also checks that exactly one interstitial is shown on the way
 * to the map.
 */
package craft.horror.blocks.map.granny;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    /** info_text shows as formatted text, without its tags, beside a loaded banner. */
    private static void assertInfoAndBanner(Activity activity, int bannerId) {
        CharSequence info = ((TextView) activity.findViewById(R.id.information)).getText();
        assertTrue(info instanceof Spanned);
        assertTrue(info.toString(), info.toString().contains("How to install the map"));
        // Any "<" left in the text would mean the markup was shown raw instead of being parsed
        // into spans.
        assertFalse(info.toString(), info.toString().contains("<"));
        assertNotNull(((AdView) activity.findViewById(bannerId)).getAdRequest());
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks a different
        // start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void installGuideShowsInfoAndGoesToMainMenu() {
        InfoInstallActivity activity = Robolectric.buildActivity(InfoInstallActivity.class).setup().get();
        assertInfoAndBanner(activity, R.id.adViewInfo);
        activity.findViewById(R.id.main_page).performClick();
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void preInstallShowsInfoAndOpensMapAfterTheAd() {
        PreInstallMapActivity activity = Robolectric.buildActivity(PreInstallMapActivity.class).setup().get();
        assertInfoAndBanner(activity, R.id.adViewPreInstall);
        // Drains the main looper so the interstitial prepared at setup is ready before the click
        // that should show it.
        shadowOf(Looper.getMainLooper()).idle();
        // The count comes from a static call, so the test compares it with the value before the
        // click rather than with a fixed number.
        int shown = InterstitialAd.getShownCount();
        activity.findViewById(R.id.go_to_map).performClick();
        assertStarted(activity, MapActivity.class);
        assertEquals(shown + 1, InterstitialAd.getShownCount());
    }
}
