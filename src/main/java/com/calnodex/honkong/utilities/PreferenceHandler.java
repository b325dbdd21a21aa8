package com.calnodex.honkong.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Class PreferenceHandler.
 */
public class PreferenceHandler {
    /**
     * PCKAGE PREFERENCE NAME.
     */
    public static final String PREF_NAME = "FREE_DRINKZ_PREFERENCES";

    /**
     * One boolean per app language, all kept in the single PREF_NAME file.
     */
    public static final String PREF_KEY_LANGUAGE_ENG = "pref_key_lang_eng";
    public static final String PREF_KEY_LANGUAGE_TR = "pref_key_lang_tr";
    public static final String PREF_KEY_LANGUAGE_SI = "pref_key_lang_si";


    /**
     * Mode.
     */
    public static final int MODE = Context.MODE_PRIVATE;


    /**
     * Write boolean.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void writeBoolean(final Context context, final String key,
                                    final boolean value) {
        // Each call builds its own editor and commits synchronously on the calling thread. Several
        // writes in a row are separate commits, so a reader between them can see none or two flags
        // set. The returned success flag is ignored.
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Read boolean.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the boolean
     */
    public static boolean readBoolean(final Context context,
                                      final String key, final boolean defaultValue) {
        // Returns defaultValue when the key is absent. A key stored as another type throws
        // ClassCastException.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Write int.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void writeInteger(final Context context, final String key,
                                    final int value) {
        getEditor(context).putInt(key, value).commit();
    }

    /**
     * Read int.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the int
     */
    public static int readInteger(final Context context, final String key,
                                  final int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /**
     * Write string.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void writeString(final Context context, final String key,
                                   final String value) {
        getEditor(context).putString(key, value).commit();
    }

    /**
     * Read string.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the string
     */
    public static String readString(final Context context, final String key,
                                    final String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Write float.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void writeFloat(final Context context, final String key,
                                  final float value) {
        getEditor(context).putFloat(key, value).commit();
    }

    /**
     * Read float.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the float
     */
    public static float readFloat(final Context context, final String key,
                                  final float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * Write long.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void writeLong(final Context context, final String key,
                                 final long value) {
        getEditor(context).putLong(key, value).commit();
    }

    /**
     * Read long.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the long
     */
    public static long readLong(final Context context, final String key,
                                final long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Sets the.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void set(final Context context, final String key,
                           final String value) {
        // Same effect as writeString.
        getEditor(context).putString(key, value).commit();

    }



    /**
     * Gets the preferences.
     *
     * @param context the context
     * @return the preferences
     */
    public static SharedPreferences getPreferences(final Context context) {
        // MODE_PRIVATE restricts the file to this app.
        return context
                .getSharedPreferences(
                        PREF_NAME,
                        MODE);
    }

    /**
     * Gets the editor.
     *
     * @param context the context
     * @return the editor
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        return getPreferences(context).edit();
    }
}
