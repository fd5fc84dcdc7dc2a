/*
 * Robolectric tests of the map screen. They cover unpacking the raw map archive into the worlds
 * folder on external storage, the storage permission flow with its rationale and settings paths,
 * the rate dialog after success, and launching the game or its store page. Unpacking runs on
 * another thread that posts to the main looper, so waitFor steps that looper one task at a time
 * until a condition holds. Each test gets a fresh activity from openMapPage. Request code 12 is
 * the code the screen both asks with and is answered with.
 */
package craft.horror.blocks.map.granny;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * This is the array the screen is expected to request. deny() and the granted result pass the
     * same array back.
     */
    private static final String[] PERMS = {STORAGE};

    private MapActivity activity;
    private ShadowActivity shadow;

    @Before
    public void openMapPage() {
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /** Runs the main looper one message at a time until done, for the unpack thread's messages. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // A ten-second cap: past it the assert fails and names what was awaited, instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // An idle looper doesn't mean the worker thread is done, so the loop sleeps 5 ms and
            // polls again rather than spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets any dialog or toast it posts appear before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isVisible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void waitForInstalled() throws InterruptedException {
        waitFor("the installed views", () -> isVisible(R.id.installed) && isVisible(R.id.installed_started));
        // Visible views don't prove that the rate dialog has been shown yet, so the dialog is
        // awaited on its own.
        waitFor("the rate dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private AlertDialog latestDialog(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checking the message makes a dialog left over from an earlier step, with other text,
        // fail here.
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void deny() {
        // Calls the result callback directly with code 12 and a denial, while the shadow
        // application still holds no grant.
        activity.onRequestPermissionsResult(12, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private void grant() {
        // Grants only in the shadow application. The screen acts on it only through a later
        // callback, click or returning result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void installWritesTheArchiveIntoTheWorldsFolder() throws Exception {
        grant();
        Button install = activity.findViewById(R.id.install_map);
        // A file where the worlds folder belongs makes every write fail: the failure is shown.
        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        // mkdirs makes the parent folders, then createNewFile puts an empty file at the worlds
        // path. Both must succeed for the failure setup to hold.
        assertTrue(worlds.getParentFile().mkdirs() && worlds.createNewFile());
        install.performClick();
        waitFor("the failure message", () -> activity.getString(R.string.install_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After a failure, the button is enabled again, extractZip is GONE and installed stays
        // hidden, so a retry is possible.
        assertTrue(install.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        assertFalse(isVisible(R.id.installed));
        // Removing the blocking file lets the second click succeed in the same activity.
        assertTrue(worlds.delete());

        install.performClick();
        // The first message from the unpack thread marks the button busy.
        waitFor("the start message", () -> install.getText().toString().equals(activity.getString(R.string.loadingWait)));
        // While busy, the button is disabled and reads loadingWait. Both states are restored after
        // success.
        assertFalse(install.isEnabled());

        waitForInstalled();
        assertTrue(install.isEnabled());
        assertEquals(activity.getString(R.string.install_map), install.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        latestDialog(R.string.rate_msg);

        // Every archive entry is compared with what was written under worlds: folders must exist
        // and file bytes must match. readAllBytes on a ZipInputStream reads only the current
        // entry.
        int files = 0;
        try (ZipInputStream zip = new ZipInputStream(activity.getResources().openRawResource(R.raw.map))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File written = new File(worlds, entry.getName());
                if (entry.isDirectory()) {
                    assertTrue(entry.getName(), written.isDirectory());
                } else {
                    assertArrayEquals(entry.getName(), zip.readAllBytes(), Files.readAllBytes(written.toPath()));
                    files++;
                }
            }
        }
        // More than one file shows that the comparison really covered several files, not an empty
        // or single-entry archive.
        assertTrue(files > 1);
    }

    @Test
    public void rateDialogOpensStorePageOrToasts() throws Exception {
        // dialogSuccessInstall is called directly with no unpack, to test the dialog alone. The
        // idle lets the dialog show.
        activity.dialogSuccessInstall();
        shadowOf(Looper.getMainLooper()).idle();
        click(latestDialog(R.string.rate_msg), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens this app's store page.
        MainActivityTest.assertStorePage(shadow.getNextStartedActivity(), activity.getPackageName());

        activity.dialogSuccessInstall();
        shadowOf(Looper.getMainLooper()).idle();
        click(latestDialog(R.string.rate_msg), AlertDialog.BUTTON_NEGATIVE);
        // The negative button opens nothing and only toasts rate_negative.
        assertEquals(activity.getString(R.string.rate_negative), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installWithoutPermissionAsksAndAGrantUnpacks() throws Exception {
        // There is no grant yet, so the click requests PERMS with code 12 instead of unpacking.
        activity.findViewById(R.id.install_map).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertEquals(12, request.requestCode);

        grant();
        // The grant is in place before the callback reports GRANTED. Together they lead to the
        // installed state.
        activity.onRequestPermissionsResult(12, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForInstalled();
    }

    @Test
    public void refusalWithRationaleAsksThroughTheRationaleDialog() {
        // With the rationale flag true, a denial counts as soft, so later clicks go through the
        // denied_perms dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.findViewById(R.id.install_map).performClick();
        deny();
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        activity.findViewById(R.id.install_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click only shows the dialog: the last request is still the same object.
        assertTrue(first == shadow.getLastRequestedPermission());
        click(latestDialog(R.string.denied_perms), AlertDialog.BUTTON_POSITIVE);
        // The positive button on the rationale dialog asks again, so a new request object appears.
        assertTrue(first != shadow.getLastRequestedPermission());

        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.install_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(latestDialog(R.string.denied_perms), AlertDialog.BUTTON_NEGATIVE);
        // The negative button requests nothing and shows exactly one more toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void refusalForGoodSendsToSettingsAndComingBackUnpacks() throws Exception {
        // The shadow's rationale flag is false by default, so the denial counts as permanent and
        // the perms_from_settings dialog is offered.
        activity.findViewById(R.id.install_map).performClick();
        deny();
        shadowOf(Looper.getMainLooper()).idle();
        click(latestDialog(R.string.perms_from_settings), AlertDialog.BUTTON_POSITIVE);

        // Settings opens for result with code 12 and a package: URI pointing to this app's details
        // page.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.intent.getData());
        assertEquals(12, settings.requestCode);
        // Coming back without the permission unpacks nothing.
        shadow.receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        grant();
        // With the grant now in place, the next result from settings starts the unpack.
        shadow.receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        waitForInstalled();
    }

    @Test
    public void startGameLaunchesItOrOpensItsStorePage() {
        // No launchable game activity is registered yet, so the click opens the game's store page.
        activity.findViewById(R.id.installed_started).performClick();
        MainActivityTest.assertStorePage(shadow.getNextStartedActivity(), "com.mojang.minecraftpe");

        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage return an
        // intent, so the second click starts the game itself.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        activity.findViewById(R.id.installed_started).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertNotNull(started);
        assertEquals(game, started.getComponent());
    }
}
