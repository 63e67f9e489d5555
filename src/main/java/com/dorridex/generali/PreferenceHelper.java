/*
 * Singleton wrapper around one SharedPreferences file that reads and writes values by an integer
 * type code. The file name and mode come from the first getInstance call; later calls return that
 * instance and ignore their arguments. Each read goes through the static lastValue, and each write
 * opens an editor and applies it asynchronously.
 */
package com.dorridex.generali;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PreferenceHelper {
    private static PreferenceHelper instance = null;
    private Context context;
    SharedPreferences.Editor editor;
    /**
     * Holds the result of the most recent getValue from any caller; an unknown type code returns
     * whatever the previous read left here, or null before any read.
     */
    public static Object lastValue;
    SharedPreferences prefs;

    private PreferenceHelper(Context context, String sharedPreference, int privateMode) {
        this.context = context;
        prefs = context.getSharedPreferences(sharedPreference, privateMode);
    }

    public static PreferenceHelper getInstance(Context context, String sharedPreference, int privateMode) {
        if (instance == null) {
            instance = new PreferenceHelper(context, sharedPreference, privateMode);
        }
        return instance;
    }

    // Value types: 1 int, 2 boolean, 3 string, 4 float, 5 long, 6 string set, 7 all values
    @SuppressLint("NewApi")
    public Object getValue(String key, int valueType) throws  NumberFormatException, Exception {

        // Missing keys give defaults: 0, "Not Available", false, 0.0f, 0L, null for a string set,
        // and type 7 returns the whole map.
        switch (valueType) {
            case 1:
                lastValue = prefs.getInt(key, 0);
                break;
            case 3:
                lastValue = prefs.getString(key, "Not Available");
                break;
            case 2:
                lastValue = prefs.getBoolean(key, false);
                break;
            case 4:
                lastValue = prefs.getFloat(key, 0.0f);
                break;
            case 5:
                lastValue = prefs.getLong(key, 0);
                break;
            case 6:
                lastValue = prefs.getStringSet(key, null);
                break;
            case 7:
                lastValue = prefs.getAll();
                break;
        }
        return lastValue;
    }

    @SuppressLint("NewApi")
    public void putValue(String key, Object value, int valueType) throws ClassCastException, NumberFormatException, NullPointerException, Exception {
        // A wrong value class throws ClassCastException, and null for types 1, 2, 4 or 5 throws
        // NullPointerException on unboxing.
        editor = prefs.edit();
        switch (valueType) {
            case 1:
                Integer intVal = (Integer) value;
                editor.putInt(key, intVal);
                break;
            case 3:
                String stringVal = (String) value;
                editor.putString(key, stringVal);
                break;
            case 2:
                Boolean blVal = (Boolean) value;
                editor.putBoolean(key, blVal);
                break;
            case 4:
                Float fVal = (Float) value;
                editor.putFloat(key, fVal);
                break;
            case 5:
                Long lVal = (Long) value;
                editor.putLong(key, lVal);
                break;
            case 6:
                Set<String> sVal = (Set<String>) value;
                editor.putStringSet(key, sVal);
                break;
            case 7:
                Map<String, String> svVal = (Map<String, String>) value;
                // Every map value is written under the same key, so only the last one iterated
                // remains: for {a=x, b=y} the key ends up holding whichever of x or y comes last.
                for (Object values : svVal.values()) {
                    editor.putString(key, values.toString());
                }
                break;
        }
        // apply() updates memory at once and writes to disk in the background; an unknown type
        // code applies an empty edit.
        editor.apply();
    }
}
