/*
 * Stores and reads user settings in the app's default SharedPreferences, with one setter and
 * getter pair per setting. Each getter supplies a default when the key has never been written.
 * Each setter commits with apply, which updates the in-memory values at once and writes to disk in
 * the background. The int constants give the values stored for the grid and stroke styles, plus
 * fixed counts.
 */
package com.norrofen.lantingxu.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * User preferences
 */
public class ConfigUtils {
    /**
     * Preference keys; renaming one leaves values saved under the old key unread, and the getter
     * then returns its default.
     */
    private static final String BEITIE_COLUMN_COUNT = "beitie_column_count";
    private static final String DANZI_COLUMN_COUNT = "danzi_column_count";
    private static final String REGISTER_LEVEL = "register_level";
    private static final String STROKE_STYLE = "stroke_style";
    private static final String GRID_STYLE = "grid_style";
    private static final String LINMO_COUNT = "linmo_count";
    private static final String INSTALL_FLAG = "install_flag";

    /**
     * Values stored under the grid style key; GRID_MI is the default when nothing is saved.
     */
    public static final int GRID_NO = 0;
    public static final int GRID_KOU = 1;
    public static final int GRID_TIAN = 2;
    public static final int GRID_MI = 3;
    public static final int GRID_JING = 4;

    /**
     * Values stored under the stroke style key; STROKE_MEDIAN is the default.
     */
    public static final int STROKE_THIN = 0;
    public static final int STROKE_MEDIAN = 1;
    public static final int STROKE_BOLD = 2;

    public static final int APP_CLICK_COUNT = 5;
    public static final int FREE_JILIAN_COUNT = 5;
    public static final int LINMO_COUNT_SHOW_ADS = 10;

    /**
     * No range check is made, so the stored value is whatever int the caller passes.
     */
    public static void setBeitieColumnCount(Context context, int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(BEITIE_COLUMN_COUNT, count);
        editor.apply();
    }

    public static int getBeitieColumnCount(Context context) {
        // Returns 3 columns until a value has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BEITIE_COLUMN_COUNT, 3);
    }

    public static void setDanziColumnCount(Context context, int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(DANZI_COLUMN_COUNT, count);
        editor.apply();
    }

    public static int getDanziColumnCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DANZI_COLUMN_COUNT, 3);
    }

    public static void setRegisterLevel(Context context, int level) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(REGISTER_LEVEL, level);
        editor.apply();
    }

    public static int getRegisterLevel(Context context) {
        // Returns 0 until a level has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(REGISTER_LEVEL, 0);
    }

    public static void setStrokeStyle(Context context, int style) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(STROKE_STYLE, style);
        editor.apply();
    }

    public static int getStrokeStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(STROKE_STYLE, STROKE_MEDIAN);
    }

    public static void setGridStyle(Context context, int style) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(GRID_STYLE, style);
        editor.apply();
    }

    public static int getGridStyle(Context context) {
        // Returns GRID_MI (3) on first use; a stored value outside 0 to 4 is returned as it is.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(GRID_STYLE, GRID_MI);
    }

    public static void setLinmoCount(Context context, int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LINMO_COUNT, count);
        editor.apply();
    }

    public static int getLinmoCount(Context context) {
        // Starts at 0; callers that count must read, add and write back, since no increment method
        // is provided here.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LINMO_COUNT, 0);
    }

    public static void setInstallFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(INSTALL_FLAG, flag);
        editor.apply();
    }

    public static boolean getInstallFlag(Context context) {
        // Returns false until setInstallFlag(true) is called; clearing the app's data resets it
        // along with every other setting here.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INSTALL_FLAG, false);
    }
}
