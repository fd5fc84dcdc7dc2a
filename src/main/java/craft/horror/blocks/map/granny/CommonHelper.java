/*
 * Builds the app's outgoing intents and starts each one from the given context. openGP opens the
 * Play Store details page for a package. goGP uses it for this app, and startMCPE falls back to it
 * for the package in MCPE_PACKAGE. goShare sends a text with this app's store link through a
 * chooser. No new-task flag is added to any intent, and MainActivityTest checks the store URL and
 * the share text exactly.
 */
package craft.horror.blocks.map.granny;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Общие переходы экранов: страница в GP, отправка ссылки, запуск МЦПЕ
 */
public class CommonHelper {
    /**
     * The package name is appended as it is, so "a.b" gives the details URL ending "?id=a.b".
     * openGP and the share link both use this prefix.
     */
    private static final String GP_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String MCPE_PACKAGE = "com.mojang.minecraftpe";

    /**
     * Открывает страницу приложения с данным пакетом на GP
     */
    private static void openGP(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GP_PAGE + packageName));
        context.startActivity(intent);
    }

    /**
     * Переходит на страницу этого приложения на GP
     */
    static void goGP(Context context) {
        openGP(context, context.getPackageName());
    }

    /**
     * Отправляет текст со ссылкой на приложение через выбор программы
     */
    static void goShare(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the share_text string, a space, then the store link. The tests check this by
        // its start and its end.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " "
                + GP_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Запускает МЦПЕ, а если он не установлен - открывает его страницу на GP
     */
    static void startMCPE(Context context) {
        // This is null when the package has no launchable activity, as when the game is not
        // installed, and then the store page for that package opens instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(MCPE_PACKAGE);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            openGP(context, MCPE_PACKAGE);
        }
    }
}
