/*
 * Unpacks the map archive bundled as a raw resource into the external minecraftWorlds folder, once
 * write access to storage is granted. installMap checks the permission. If it is missing,
 * requestPermissionWithRational asks for it, or explains why through PopWindowFragment dialogs
 * whose whois tag routes the answer back to onDialogPositiveClick and onDialogNegativeClick. After
 * a grant, afterHandler runs, either from onRequestPermissionsResult or from onActivityResult
 * after the settings screen. afterHandler starts a worker thread that reads the archive twice,
 * first to count entries and then to extract them. The thread reports through mhandler to
 * InstallMapHandler, which is the only code that changes the views.
 */
package craft.horror.blocks.map.granny;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapActivity extends AppCompatActivity implements PopWindowFragment.PopWindowDialogListener {


    /**
     * The same code, 12, tags both the runtime permission request and the settings-screen launch,
     * so both kinds of result are recognised by this value.
     */
    private static final int MY_PERMISSIONS_REQUEST = 12;
    private static String archiveName;
    private Button installMapButton;
    private ProgressBar progressBar;
    private TextView installedText;
    private Button startGameButton;
    private ShareActionProvider mShareActionProvider;
    private InterstitialAd mInterstitialAd;
    private Resources resources;
    /**
     * The stream state lives in fields so that the catch block in the worker thread can close zip;
     * only that thread sets these fields.
     */
    private InputStream zipFile;
    private ZipInputStream zip;
    private ZipEntry zipEntry;
    private FileChannel fileChannel;
    //Директория распаковки карты
    private File dir;
    /**
     * 1 KB copy buffer of this instance. It is used only by its unpack thread.
     */
    private byte[] bufferZipData = new byte[1024];

    /**
     * Filled in onCreate with one entry; hasPermissions loops over it, and
     * onRequestPermissionsResult compares its length with the grant array.
     */
    private String[] requiredPermsForApp;
    /**
     * Collects names denied in onRequestPermissionsResult. Only its first entry is checked for a
     * rationale, and it is cleared only after every permission is granted.
     */
    private ArrayList<String> deniedPerms = new ArrayList<>();

    private String appPackageNameMy;

    /**
     * Views are changed only here, on the thread that built the handler in onCreate. Codes: 121 is
     * start, 122 is progress (arg1 = total, arg2 = done), 123 is failure, 124 is finish.
     */
    public static class InstallMapHandler extends Handler {
        /**
         * References to this activity's views and resources, passed in once by the constructor and
         * used on the handler's thread.
         */
        Button installMapButton;
        ProgressBar progressBar;
        TextView installedText;
        Button startGameButton;
        Resources resources;

        public InstallMapHandler(Button installMapButton, Resources resources, ProgressBar progressBar, TextView installedText, Button startGameButton) {
            this.installMapButton = installMapButton;
            this.resources = resources;
            this.progressBar = progressBar;
            this.installedText = installedText;
            this.startGameButton = startGameButton;
        }

        @Override
        public void handleMessage(Message msg) {
            // The codes are tested in independent ifs, so each message runs the single branch
            // whose value matches and ignores the others.
            if (msg.what == 121) {
                // Инициализация распаковки карты
                progressBar.setMax(100);
                // Shows 1 of 100 so the bar has visible progress before the worker sends the real
                // entry count.
                progressBar.setProgress(1);
                installMapButton.setEnabled(false);
                installMapButton.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                installMapButton.setText(R.string.loadingWait);
            }
            if (msg.what == 123) {
                // Unpacking failed: the button works again and the user is told
                installMapButton.setBackgroundColor(resources.getColor(R.color.colorAccent));
                installMapButton.setEnabled(true);
                installMapButton.setText(R.string.install_map);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(installMapButton.getContext(), R.string.install_failed, Toast.LENGTH_LONG).show();
            }
            if (msg.what == 122) {
                // For an archive with 3 entries, the first message sets max 4 and progress 1, and
                // the last sets progress 4.
                progressBar.setMax(msg.arg1);
                progressBar.setProgress(msg.arg2);
            }
            if (msg.what == 124) {
                // Завершение распаковки карты
                installMapButton.setBackgroundColor(resources.getColor(R.color.colorAccent));
                installMapButton.setEnabled(true);
                installMapButton.setText(R.string.install_map);
                installedText.setVisibility(View.VISIBLE);
                startGameButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built at the end of onCreate; the worker thread posts every state change through it.
     */
    public Handler mhandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_map);

        AdView adView = findViewById(R.id.adViewMapPage);
        Ad adTools = new Ad(adView, this);
        adTools.showBannerAd();

        // Write access to external storage is the only permission the unpack needs.
        requiredPermsForApp = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        getResources().getIdentifier("screen1", "drawable", getPackageName());
        TextView mapDesc = findViewById(R.id.map_description);
        mapDesc.setText(Html.fromHtml(getString(R.string.maintext)));
        installMapButton = findViewById(R.id.install_map);

        progressBar = findViewById(R.id.extractZip);
        installedText = findViewById(R.id.installed);
        startGameButton = findViewById(R.id.installed_started);
        // Must run before the handler is built: it sets resources, which the handler and the
        // worker thread read. Swapping the order would give the handler null resources.
        prepareInstallMap();
        //установка обработчика
        mhandler = new InstallMapHandler(
                installMapButton,
                resources,
                progressBar,
                installedText,
                startGameButton
        );
    }

    private void setArchive() {
        archiveName = "map";
    }

    //запуск МЦПЕ
    public void startMCPE() {
        // Overload with no arguments, for the dialog dispatch; the View overload below serves
        // layout click handlers.
        CommonHelper.startMCPE(this);
    }

    //запуск мцпе как аргумента
    public void startMCPE(View v) {
        CommonHelper.startMCPE(this);
    }

    //переход на страницу приложения в маркете для раетинига
    public void goRateApp() {
        CommonHelper.goGP(this);
    }

    /**
     * Методом запускается диалоговое окно, предлагающее пользователю
     * поставит оценку за приложение
     */
    public void dialogSuccessInstall() {
        // Any exception while building or showing the dialog is printed and dropped, so the
        // finished unpack is not affected.
        try {
            PopWindowFragment pwFragment = new PopWindowFragment();
            // The tag "dialogSuccessInstall" routes the positive button to goRateApp and the
            // negative button to a toast.
            pwFragment.initialise(
                    getString(R.string.rate_msg),
                    getString(R.string.map_installed) + "\n" + getString(R.string.rate_title),
                    "dialogSuccessInstall",
                    R.string.rate_yes,
                    R.string.rate_no
            );
            pwFragment.show(getFragmentManager(), "ale3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Подготовительный метод
     */
    public void prepareInstallMap() {
        setArchive();
        //Добавляем название архива
        resources = getResources();
        //Добавляем ресурсы
    }

    /**
     * Layout click entry point: unpacks at once when permitted, otherwise starts the permission
     * flow.
     */
    public void installMap(View v) {
        if (hasPermissions()) {
            afterHandler();
        } else {
            requestPermissionWithRational();
        }
    }

    /**
     * Распаковка архива с картой
     */
    public void afterHandler() {
        // Extraction runs on a new thread. The install button is disabled at once, so a second tap
        // starts no second thread; 123 or 124 enables it again.
        installMapButton.setEnabled(false);
        // Resets the bar and hides the success views from any earlier run before the thread
        // starts.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        //выводим прогрессбар
        installedText.setVisibility(View.INVISIBLE);
        startGameButton.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends 121 first, so the button shows its waiting state before any file is
                // written.
                mhandler.sendMessage(mhandler.obtainMessage(121)); //используем обработчик сообщений из потока

                int bytesRead;
                // Target is the minecraftWorlds folder under the external storage root; entry
                // names are joined below it.
                String strDirectory = Environment.getExternalStorageDirectory()
                        + "/games/com.mojang/minecraftWorlds";
                try {
                    // Opens the same raw resource twice: countZip only counts entries, and zip
                    // extracts them.
                    zipFile = resources.openRawResource(R.raw.map);
                    zip = new ZipInputStream(zipFile);
                    InputStream countStream = resources.openRawResource(R.raw.map);
                    ZipInputStream countZip = new ZipInputStream(countStream);
                    ZipEntry countEntry = countZip.getNextEntry();
                    // The count starts at 1 to match countFiles, which also starts at 1. With 3
                    // entries this gives allFiles 4, and after the last entry countFiles is 4, so
                    // the bar ends full.
                    int allFiles = 1;
                    while (countEntry != null) {
                        allFiles++;
                        countEntry = countZip.getNextEntry();
                    }
                    countZip.closeEntry();
                    countZip.close();
                    int countFiles = 1;
                    // First progress report, before anything is written: progress 1 of allFiles.
                    mhandler.sendMessage(mhandler.obtainMessage(122, allFiles, countFiles));

                    dir = new File(strDirectory);
                    // Creates the whole target chain if it is missing; the loop below assumes the
                    // folder exists.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    zipEntry = zip.getNextEntry();
                    while (zipEntry != null) {
                        String strEntry = zipEntry.getName();
                        File entryFile = new File(strDirectory + "/" + strEntry);
                        // Directory entries are created and counted, but send no progress message;
                        // the next file message includes them.
                        if (zipEntry.isDirectory()) {
                            entryFile.mkdir();
                            zipEntry = zip.getNextEntry();
                            countFiles++;
                            continue;
                        }
                        // Creates parents for file entries whose directories were not listed
                        // before them in the archive.
                        File parentDir = new File(entryFile.getParent());
                        parentDir.mkdirs();
                        //добавляем каталог
                        FileOutputStream fout = new FileOutputStream(entryFile);

                        try {
                            // Copies the entry in chunks of up to 1 KB; read returns -1 at the end
                            // of the current entry, which ends the loop.
                            while ((bytesRead = zip.read(bufferZipData)) > 0) {
                                fout.write(bufferZipData, 0, bytesRead);
                            }
                        } finally {
                            // Closed in finally, so a read or write failure still releases the
                            // file before the outer catch runs.
                            fout.close();
                        }
                        countFiles++;
                        // Progress after each file, for example 2 of 4 after the first file of a
                        // 3-entry archive.
                        mhandler.sendMessage(mhandler.obtainMessage(122, allFiles, countFiles));
                        //используем обработчик сообщений из потока
                        zipEntry = zip.getNextEntry();
                    }
                    // Closes the streams before sending 124, so the finished state is shown only
                    // after the archive is fully read.
                    zip.closeEntry();
                    zip.close();
                    zipFile.close();
                    mhandler.sendMessage(mhandler.obtainMessage(124)); //используем обработчик сообщений из потока
                    dialogSuccessInstall();
                    //установим предложение поставить оценку
                } catch (IOException ie) {
                    try {
                        // A failure while closing is ignored; 123 is sent either way, so the
                        // button is enabled again.
                        zip.close();
                    } catch (IOException e) {
                    }
                    mhandler.sendMessage(mhandler.obtainMessage(123));
                }
            }
        }).start();
    }


    /**
     * Проверяем доступны ли все данные пермишены
     */
    public boolean hasPermissions() {
        // Returns false at the first permission not granted; an empty list would return true.
        for (String perm : getRequiredPermsForApp()) {
            if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Осуществляем обработку пермиссий
     */
    public void requestPermissionWithRational() {
        // A rationale is considered only after a denial has been recorded; on the first attempt
        // the request goes straight out.
        if (deniedPerms.size() > 0) {
            // True after an earlier plain denial. The dialog's positive button then calls
            // requestPerms through the whois tag.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPerms.get(0))) {
                // Инициируем окно запроса пермишена.
                PopWindowFragment pwFragment = new PopWindowFragment();
                pwFragment.initialise(
                        getString(R.string.denied_perms), getString(R.string.attention),
                        "requestPermissionWithRational");
                pwFragment.show(getFragmentManager(), "ale");

            } else {
                requestPerms();
            }
        } else {
            requestPerms();
        }
    }

    public String[] getRequiredPermsForApp() {
        return requiredPermsForApp;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String whois) {
        // Dispatches on the whois tag given to PopWindowFragment.initialise; tags that match no
        // branch do nothing.
        if (whois.equals("requestPermissionWithRational")) requestPerms();
        if (whois.equals("showDialogRequestPermsFromSettings")) {
            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + this.getPackageName()));
            // Coming back from the settings screen with this code starts the unpack through
            // onActivityResult, if the permission was granted there.
            startActivityForResult(myAppSettings, MY_PERMISSIONS_REQUEST);
        }
        if (whois.equals("dialogStartMcpe")) startMCPE();
        if (whois.equals("dialogSuccessInstall")) goRateApp();

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, String whois) {
        // Declining either permission dialog only shows a toast; the unpack does not start.
        if (whois.equals("requestPermissionWithRational"))
            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        if (whois.equals("showDialogRequestPermsFromSettings"))
            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        if (whois.equals("dialogSuccessInstall"))
            Toast.makeText(this, R.string.rate_negative, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the app settings screen: unpacks if the permission is now granted, and
        // otherwise does nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (hasPermissions()) afterHandler();
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void requestPerms() {
        // Below API 23 no request is made, since permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) requestPermissions(getRequiredPermsForApp(), MY_PERMISSIONS_REQUEST);
    }


    // функция вызывается всякий раз, когда выполняется запрос.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts as granted only when the code is 12 and the result array has one entry per
        // required permission. An empty array, as from a cancelled request, therefore counts as
        // not granted.
        boolean allPermissionsGranted = false;
        if ((grantResults.length == getRequiredPermsForApp().length) && (requestCode == MY_PERMISSIONS_REQUEST)) {
            allPermissionsGranted = true;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPerms.add(permissions[i]);
                    allPermissionsGranted = false;
                }
            }
        }

        if (allPermissionsGranted) {
            // Starts the unpack, then forgets the earlier denials so that the next request starts
            // fresh.
            afterHandler();
            deniedPerms.clear();
        } else if (Build.VERSION.SDK_INT >= 23) if (deniedPerms.size() > 0) {
            if (shouldShowRequestPermissionRationale(deniedPerms.get(0))) Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
            else showDialogRequestPermsFromSettings();
        }
        // Calls the superclass last, after this activity has acted on the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The tag "showDialogRequestPermsFromSettings" makes the positive button open this app's
     * settings screen with request code 12.
     */
    public void showDialogRequestPermsFromSettings() {
        PopWindowFragment pwFragment = new PopWindowFragment();
        pwFragment.initialise(
                getString(R.string.perms_from_settings),
                getString(R.string.attention),
                "showDialogRequestPermsFromSettings"
        );
        pwFragment.show(getFragmentManager(), "ale");
    }

}
