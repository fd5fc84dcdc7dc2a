/*
 * Robolectric tests of the main menu. They cover the banner's npa extra, screen switches through
 * Controller, and interstitials shown before the next screen. They also check the store and share
 * intents from both the main menu and the install guide. idle() drains the main looper, where ad
 * loads and delayed posts run. assertStarted consumes the next started intent, so successive calls
 * check successive navigations. assertStorePage is shared with MapActivityTest.
 */
package craft.horror.blocks.map.granny;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow's queue is popped, so two calls in a row check two different starts. A click that
     * started nothing fails the assertNotNull.
     */
    private static void assertStarted(ShadowActivity shadow, Class<?> screen) {
        Intent next = shadow.getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The store page of this app, as CommonHelper.goGP opens it. */
    static void assertStorePage(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is spelled out here, since CommonHelper keeps its prefix private. A change there
        // must be copied here.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), intent.getData());
    }

    @Test
    public void bannerLoadsWithTheAdType() {
        // This is set before buildActivity, so the banner built during setup sees it. The test
        // expects the npa extra to carry the same "1".
        Ad.setAdType("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdRequest banner = ((AdView) activity.findViewById(R.id.adView)).getAdRequest();
        assertEquals("1", banner.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void controllerSetsAdTypeBeforeTheScreenStarts() {
        Ad.setAdType("1");
        MainActivity from = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Controller gets "0" before the guide starts, so the guide built from the captured intent
        // requests its banner with no AdMobAdapter extras bundle at all.
        Controller.startWithAdActivity("0", from, InfoInstallActivity.class);
        assertEquals("0", Ad.getAdType());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InfoInstallActivity.class.getName(), next.getComponent().getClassName());
        // Passing the captured intent starts the guide the way the real navigation would.
        InfoInstallActivity info = Robolectric.buildActivity(InfoInstallActivity.class, next).setup().get();
        AdRequest banner = ((AdView) info.findViewById(R.id.adViewInfo)).getAdRequest();
        assertNull(banner.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void loadedAdOpensNextScreenThenShowsAndPreparesAFreshOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        idle();
        int shown = InterstitialAd.getShownCount();

        // With an ad loaded, the click starts PreInstallMapActivity at once, shows one
        // interstitial and sets main_layout to GONE.
        activity.findViewById(R.id.more_install_map).performClick();
        assertStarted(shadow, PreInstallMapActivity.class);
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        // main_layout stays GONE until the menu goes through a stop and restart, and after that it
        // is VISIBLE again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());

        // The fresh ad is loaded by the next click, so the guide opens at once too.
        idle();
        activity.findViewById(R.id.info_install).performClick();
        assertStarted(shadow, InfoInstallActivity.class);
        // "shown + 2" means one interstitial per navigation, so the replacement ad was ready and
        // used.
        assertEquals(shown + 2, InterstitialAd.getShownCount());
    }

    @Test
    public void withoutALoadedAdItPollsAndGoesOnAfterNineSeconds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, so the click finds no loaded ad and has
        // to wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        idle();

        activity.findViewById(R.id.info_install).performClick();
        // The menu hides at once, even though nothing has started yet.
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        // Nothing has started at 8.5 s. One more second passes the nine-second limit, so the guide
        // starts without an ad. Together the two steps put the timeout between 8.5 and 9.5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertStarted(shadow, InfoInstallActivity.class);
    }

    @Test
    public void storePageFromMainAndGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rate_app opens this app's own store page from either screen, since goGP uses
        // getPackageName.
        main.findViewById(R.id.rate_app).performClick();
        assertStorePage(shadowOf(main).getNextStartedActivity(), main.getPackageName());

        InfoInstallActivity guide = Robolectric.buildActivity(InfoInstallActivity.class).setup().get();
        guide.findViewById(R.id.rate_app).performClick();
        assertStorePage(shadowOf(guide).getNextStartedActivity(), guide.getPackageName());
    }

    @Test
    public void shareFromMainAndGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfoInstallActivity guide = Robolectric.buildActivity(InfoInstallActivity.class).setup().get();
        // Both clicks happen before either intent is read. Each activity's shadow records only its
        // own starts, so the two intents don't mix.
        main.findViewById(R.id.share).performClick();
        guide.findViewById(R.id.share).performClick();
        for (Intent chooser : new Intent[]{shadowOf(main).getNextStartedActivity(),
                shadowOf(guide).getNextStartedActivity()}) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The main menu's string and package are used for both screens, since both screens
            // belong to one app.
            assertTrue(text, text.startsWith(main.getString(R.string.share_text)));
            assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        }
    }
}
