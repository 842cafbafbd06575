/*
 * Keeps one UUID per app in a private SharedPreferences file named after the package plus
 * ".fluct". ensureUuid returns early once a value is stored. Otherwise findExternalUuid walks the
 * installed apps and opens each one's file of the same naming, taking the first value found under
 * the same key. A random UUID is made only when no app yields one, and saveUuid writes the chosen
 * value, which getUuid reads back; the PREFERENCES_VALUE default marks that no UUID is stored.
 */
package jp.co.dorlero.android.fluct.jar.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.UUID;

import jp.co.dorlero.android.fluct.jar.log.Logger;

public class FluctPreferences {

    private static final String FLUCT_PREFERENCES_VALUE_NAME = ".fluct";
    private static final String PREFERENCES_KEY = "fluctuuid";
    /**
     * Default returned for a missing key; ensureUuid and findExternalUuid compare against it to
     * mean that no UUID is stored yet.
     */
    private static final String PREFERENCES_VALUE = "";

    public FluctPreferences(Context context) {
        Logger.debug("FluctPreferences", "FluctPreferences : context is " + context);
        String packageName = context.getPackageName();
        // Example: package com.example.app gives the file com.example.app.fluct, the same pattern
        // findExternalUuid builds for other packages.
        this.prefs = context.getSharedPreferences(packageName + FLUCT_PREFERENCES_VALUE_NAME,
                Context.MODE_PRIVATE);
    }

    // 未保存の場合、他アプリのUUIDを引き継ぐか新規に作成して保存する
    public void ensureUuid(Context context) {

        Logger.debug("FluctPreferences", "makeFluctPreferences : ");

        // A stored value wins, so the UUID is chosen once and kept across later calls.
        if (!getUuid().equals(PREFERENCES_VALUE)) {
            return;
        }

        String uuid = findExternalUuid(context);
        if (uuid.equals(PREFERENCES_VALUE)) {
            uuid = UUID.randomUUID().toString();
            Logger.info("FluctPreferences", "makeFluctPreferences : create UUID is " + uuid);
        }
        saveUuid(uuid);
    }

    private String findExternalUuid(Context context) {
        Logger.debug("FluctPreferences", "checkExternalPreferences : ");

        // PackageManager
        PackageManager pm = context.getPackageManager();

        // Flag 0 asks for no extra metadata; the list also includes this app, whose file still has
        // no UUID at this point.
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

        Context otherContext = null;
        String uuid = null;
        for (ApplicationInfo app : installedApps) {
            try {

                // createPackageContextでpackage名を指定して特定のpackageのContextを取得します。
                otherContext = context.createPackageContext(app.packageName, 0);

                //　特定のpackageのSharedPreferencesファイルを開く
                SharedPreferences otherPrefs = otherContext.getSharedPreferences(
                        app.packageName + FLUCT_PREFERENCES_VALUE_NAME, Context.MODE_PRIVATE);

                // SharedPreferencesから特定のPreferencesのデータを取得
                uuid = otherPrefs.getString(PREFERENCES_KEY, PREFERENCES_VALUE);

                // UUIDが存在した場合、ループを抜ける
                if (!uuid.equals(PREFERENCES_VALUE)) {
                    // Stopping at the first hit means the list order decides which app's UUID is
                    // taken over.
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be opened is logged and skipped; uuid keeps its previous
                // value and the loop goes on.
                Logger.error("FluctPreferences",
                        "checkExternalPreferences : NameNotFoundException is "
                                + e.getLocalizedMessage());
            }
        }
        Logger.info("FluctPreferences", "checkExternalPreferences : UUID is " + uuid);
        return uuid;
    }

    //保存されているUUID情報を取得する
    public String getUuid() {
        Logger.debug("FluctPreferences", "getUuid : ");
        return this.prefs.getString(PREFERENCES_KEY, PREFERENCES_VALUE);
    }

    private void saveUuid(String uuid) {
        Logger.debug("FluctPreferences", "setFluctPreferences : UUID is " + uuid);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(PREFERENCES_KEY, uuid);
        // commit writes synchronously, so the value is stored before ensureUuid returns.
        editor.commit();
    }

    private SharedPreferences prefs;
}
