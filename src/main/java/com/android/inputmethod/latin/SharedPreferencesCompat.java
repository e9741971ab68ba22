/*
 * Saves an editor's changes with apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;

/** Saves a preference edit. */
public class SharedPreferencesCompat {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
