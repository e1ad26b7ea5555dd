/*
 * Keeps a static wrapper over the private "prefs" file for int values. getInstance returns null
 * until init runs, and a later init replaces it.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, set up once by MyApplication.
 */
public class Prefs {
    private static Prefs instance;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Prefs(context);
    }

    public static Prefs getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply changes memory at once and writes to disk later, so a getInt right after already
        // sees the value.
        preferences.edit().putInt(key, value).apply();
    }
}
