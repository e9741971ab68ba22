/*
 * Reads a named string from Settings.Secure and returns the caller's default only when the setting
 * is absent; an empty stored string is returned as it is.
 */
package com.android.inputmethod.voice;

import android.content.ContentResolver;
import android.provider.Settings;

/** Reads the voice input settings that the system keeps in Settings.Secure. */
public class SettingsUtil {
    public static String getSettingsString(ContentResolver resolver, String name,
            String defaultValue) {
        String value = Settings.Secure.getString(resolver, name);
        return value == null ? defaultValue : value;
    }
}
