/*
 * Keeps the app's settings and small state flags in the default SharedPreferences for the given
 * Context, one key per value. Each setter opens an editor, writes one key and calls apply(), which
 * updates the in-memory values at once and writes them to disk in the background. Each getter
 * returns a fixed default when the key is absent, and these defaults differ per key (true, false,
 * 0, -1 or empty). The "LUTime" key is shared: setLUTime, setLongCheckForUpdate and
 * setLongCheckForUpdateNUll write it, and getLUTime and needToCheckforUpdate read it as a day
 * number.
 */
package fenteza.transport.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Date;

import fenteza.transport.app.helpers.DateHelpers;

public class LocalPrefs {


    public static String ESAVL_UPDATE_LOG = "ESAVL_UPDATE_LOG";

    /**
     * Prepends a timestamped entry to the stored log, so the newest entry comes first. The old
     * text is read before the write, so the new entry and the old log end up in a single string.
     */
    public static void addESAVL_UPDATE_LOG(Context context, String msg)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Android's DateFormat copies the non-letter characters through unchanged, so each entry
        // starts with a line break before its date.
        CharSequence date_str = DateFormat.format("\n\rMM/dd/yyyy HH:mm:ss", new Date().getTime());
        String new_msg =  date_str+"-"+msg;

        String old_log = getESAVL_UPDATE_LOG(context);
        String final_log = new_msg + old_log;

        // Truncation keeps the start of the string, which drops the oldest text at the end. For
        // example, a 1990-character log plus a 30-character entry makes 2020 characters, which is
        // cut to the first 1999.
        if(final_log.length() > 2000)      //cut it if too large
            final_log = final_log.substring(0,1999);

        editor.putString(ESAVL_UPDATE_LOG,final_log);
        editor.apply();
    }
    /**
     * Returns an empty string until the first entry is added.
     */
    public static String getESAVL_UPDATE_LOG(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(ESAVL_UPDATE_LOG, "");
    }

    /**
     * Key names used with SharedPreferences. Some stored names differ from the field names: for
     * example, GCMEnabled is stored under "notifications_enabled".
     */
    public static String GCMToken = "patras_bus_gcm_token";
    public static String auto_update_enabled = "auto_update_enabled";
    public static String auto_update_enabled_only_wifi = "auto_update_enabled_only_wifi";
    public static String GCMEnabled = "notifications_enabled";
    public static String last_updated_at = "last_updated_at";
    public static String last_updated_at_DateTime = "last_updated_at_DateTime";
    public static String LAST_SELECTED_FAVORITE = "LAST_SELECTED_FAVORITE";
    public static String MAIN_NOTIFICATION_DISPLAYED_LAST_DATE = "MAIN_NOTIFICATION_DISPLAYED_LAST_DATE";

    public static String service_selected_from_dashboard = "service_selected_from_dashboard";

    public static void setService_selected_from_dashboard(boolean val, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(service_selected_from_dashboard,val);
        editor.apply();
    }
    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean isService_selected_from_dashboard(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(service_selected_from_dashboard, true);
    }



    public static String InitializedForCurrentVersionOnce = "InitializedForCurrentVersionOnce";

    /**
     * Writes the key built from the base name plus the fixed suffix "62".
     * isFirstRunAtCurrentVersion reads the same key, so both must use the same suffix. If both are
     * changed, the new key is absent and every install reports a first run again.
     */
    public static void setInitializedForCurrentVersionOnce(Context context )
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(InitializedForCurrentVersionOnce+"62", true);
        editor.apply();
    }
    public static boolean isFirstRunAtCurrentVersion(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean initiliazedAtThisVersion = sharedPref.
                getBoolean(InitializedForCurrentVersionOnce+"62", false);

        // Reads false when the key is missing, so this returns true until
        // setInitializedForCurrentVersionOnce has run.
        return !initiliazedAtThisVersion;
    }

    public static void setFirstInstall(boolean firstRun, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isFirstInstall",firstRun);
        editor.apply();
    }
    /**
     * Defaults to true, so a fresh install counts as a first install until setFirstInstall(false,
     * ...) is called.
     */
    public static boolean isFirstInstall(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("isFirstInstall", true);
    }

    /**
     * The key is "firstTimeExecuted" followed by the package's version name, so each version name
     * keeps its own flag and older flags are left in place.
     */
    public static void setFirstOpenAtCurrentVersion(boolean firstRun, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("firstTimeExecuted"+pInfo.versionName,firstRun);
        editor.apply();
    }
    public static boolean isFirstOpenAtCurrentVersion(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Defaults to false, the opposite of isFirstInstall, so this returns true only after the
        // setter has stored true for this version name.
        return sharedPref.getBoolean("firstTimeExecuted"+pInfo.versionName, false);
    }

    /**
     * Stores -1 in "LUTime". Day numbers since the epoch are never -1, so the next
     * needToCheckforUpdate call returns true.
     */
    public static void setLongCheckForUpdateNUll(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("LUTime", -1);
        editor.apply();
    }

    public static void setGCMToken(String token, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(GCMToken, token);
        editor.apply();
    }


    /**
     * Only a boolean is stored, with no date, so the flag stays set until false is written back.
     */
    public static void setManuallyCheckedForToday(boolean b,Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ManuallyCheckedForToday",b);
        editor.apply();
    }
    public static boolean isManuallyCheckedForToday(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("ManuallyCheckedForToday", false);
    }

    /**
     * needToCheckforUpdate compares this value with whole days since the epoch. Only a day number
     * stored here can make that check return false, and a millisecond value would always differ.
     */
    public static void setLUTime(long time, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("LUTime", time);
        editor.apply();
    }
    /**
     * Returns -1 when "LUTime" has never been written.
     */
    public static long getLUTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sharedPref.getLong("LUTime", -1);
    }

    public static String getGCMToken(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns an empty string when no token has been stored.
        return sharedPref.getString(GCMToken, "");
    }



    /**
     * Both auto-update flags default to true when they have never been set.
     */
    public static boolean getauto_update_enabled(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.getBoolean(auto_update_enabled,true);
    }
    public static boolean getAuto_update_enabled_only_wifi(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.getBoolean(auto_update_enabled_only_wifi,true);
    }

    public static void setGCMEnabled(boolean b,Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(GCMEnabled,b);
        editor.apply();
    }
    public static boolean getGCMEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as enabled until false is stored.
        return sharedPref.getBoolean(GCMEnabled,true);
    }

    public static boolean needToCheckforUpdate(Context context) {
        // Whole days since the Unix epoch, with the day changing at UTC midnight. For example,
        // 1,700,000,000,000 ms / 86,400,000 gives 19675.
        long currTime = System.currentTimeMillis()/(1000*60*60*24);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        long LUTime = sharedPref.getLong("LUTime", -1);
        // Any mismatch means a check is needed: a missing value (-1), an older day, or a later day
        // left by a clock that was set back.
        if (LUTime != currTime )
            return true;
        else
            return false;
    }
    /**
     * Stores today's day number, computed the same way as in needToCheckforUpdate, so that method
     * returns false for the rest of the UTC day. The application context resolves to the same
     * default preferences file as the other methods.
     */
    public static void setLongCheckForUpdate(Context context)    {
        long currTime = System.currentTimeMillis()/(1000*60*60*24);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("LUTime", currTime);
        editor.apply();
    }





    public static void setLast_updated_at_DateTime(long  val, Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(last_updated_at_DateTime,val);
        editor.apply();
    }

    public static long getLast_updated_at_DateTime(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when this timestamp has never been stored.
        return sharedPref.getLong(last_updated_at_DateTime,0);
    }


    public static void setLast_updated_at(long val, Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(last_updated_at,val);
        editor.apply();
    }

    public static long getLast_updated_at(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when this value has never been stored. It is kept under a different key from
        // the DateTime variant above.
        return sharedPref.getLong(last_updated_at,0);
    }



    public static void setLAST_SELECTED_FAVORITE(int val, Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(LAST_SELECTED_FAVORITE,val);
        editor.apply();
    }

    public static int getLAST_SELECTED_FAVORITE(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when no favorite has been saved.
        return sharedPref.getInt(LAST_SELECTED_FAVORITE, 0);
    }


    /**
     * A null context is ignored and nothing is stored. Otherwise the current DateHelpers day is
     * recorded as the moment the announcement was hidden.
     */
    public static void setMainAnnouncementHidden(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(MAIN_NOTIFICATION_DISPLAYED_LAST_DATE, DateHelpers.getCurrentDay());
        editor.apply();
    }

    /**
     * Returns false for a null context, so the announcement stays hidden when no preferences can
     * be read.
     */
    public static boolean shouldShowMainAnnouncement(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long lastDate = sharedPref.getLong(MAIN_NOTIFICATION_DISPLAYED_LAST_DATE, 0);

        // Show if at least one day has passed since it was hidden, or the clock went back
        long currentDay = DateHelpers.getCurrentDay();
        // The stored value defaults to 0, so the announcement shows whenever the current day is 1
        // or more. For example, with 19675 stored, the same day gives 0 and returns false, day
        // 19676 returns true, and day 19670 returns true through the second test.
        return currentDay - lastDate >= 1 || currentDay < lastDate;
    }

}
