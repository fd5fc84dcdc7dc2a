/*
 * Robolectric tests of the consent screen, run against the consent stubs. Four paths are covered:
 * the personalized choice, the non-personalized choice, a failed info update and a failed form
 * load. Each path must leave a given ad type, then open the main menu and finish the screen.
 * resetAdType stores "unset" first, a value no path expects, so each assertion shows that the path
 * itself wrote the type.
 */
package craft.horror.blocks.map.granny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Before
    public void resetAdType() {
        Ad.setAdType("unset");
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static void assertOpenedMain(PolicyActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The consent screen must finish after handing over, so the user can't come back to it.
        assertTrue(activity.isFinishing());
    }

    private static PolicyActivity answerForm(int button) {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // The stubbed info update answers through a main-looper post, so the form appears only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("consent form shown", form);
        // Nothing may start while the form waits for an answer.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        form.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void nonPersonalizedChoiceGivesType1ThenMainMenu() {
        PolicyActivity activity = answerForm(AlertDialog.BUTTON_NEGATIVE);
        // The stub's negative button is the non-personalized option, which maps to "1".
        assertEquals("1", Ad.getAdType());
        assertOpenedMain(activity);
    }

    @Test
    public void personalizedChoiceGivesType0() {
        PolicyActivity activity = answerForm(AlertDialog.BUTTON_POSITIVE);
        // The positive button is the personalized option, which maps to "0".
        assertEquals("0", Ad.getAdType());
        assertOpenedMain(activity);
    }

    @Test
    public void failedConsentUpdateGivesType1() {
        goOffline();
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the update fails, so no form is shown at all and the type falls back to "1".
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", Ad.getAdType());
        assertOpenedMain(activity);
    }

    @Test
    public void formErrorGivesType1() {
        // The update answers while online, and the network is gone when the form loads.
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).create().get();
        // Only create() has run, so the update is requested here while still online. The stub
        // captures online at request time. Going offline before the idle makes the later form load
        // fail.
        activity.initTestGDPR();
        goOffline();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", Ad.getAdType());
        assertOpenedMain(activity);
    }
}
