/*
 * Keeps one lazily created logger per process and writes each voice settings event as a fixed
 * info-level message under one tag. The tests match these exact texts, so changing a message
 * changes what they find.
 */
package com.android.inputmethod.voice;

import android.content.Context;
import android.util.Log;

/** Writes the voice input settings' events to the log; one logger for the process. */
public class VoiceInputLogger {
    private static final String TAG = "VoiceInputLogger";
    private static VoiceInputLogger sVoiceInputLogger;

    /**
     * Synchronized on the class so that two threads cannot each create a logger; the context is
     * not kept.
     */
    public static synchronized VoiceInputLogger getLogger(Context context) {
        if (sVoiceInputLogger == null) {
            sVoiceInputLogger = new VoiceInputLogger();
        }
        return sVoiceInputLogger;
    }

    private void log(String event) {
        Log.i(TAG, event);
    }

    public void settingsWarningDialogShown() {
        log("settings warning dialog shown");
    }

    public void settingsWarningDialogOk() {
        log("settings warning dialog ok");
    }

    public void settingsWarningDialogCancel() {
        log("settings warning dialog cancel");
    }

    public void settingsWarningDialogDismissed() {
        log("settings warning dialog dismissed");
    }

    public void voiceInputSettingEnabled() {
        log("voice input setting enabled");
    }

    public void voiceInputSettingDisabled() {
        log("voice input setting disabled");
    }
}
