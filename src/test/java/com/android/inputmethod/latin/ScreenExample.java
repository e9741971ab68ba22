/*
 * Launches the settings screen the way the launcher does and prints its whole preference tree as
 * key, title and summary lines.
 */
package com.android.inputmethod.latin;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the settings screen from the launcher, as Android does, and prints
 * each preference's key, title and summary. Run it with mvn -B test -Dtest=ScreenExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenExample {
    @Test
    public void printScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() brings the activity to resumed, so the preference screen exists before printing.
        PerfectKeyboardSettings screen = Robolectric
                .buildActivity(PerfectKeyboardSettings.class, launch).setup().get();
        print(screen.getPreferenceScreen(), "");
    }

    /**
     * Walks the tree depth-first in screen order, indenting four more spaces per nesting level. A
     * null summary prints as empty, while null keys or titles print as null.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            System.out.println(indent + pref.getKey() + " | " + pref.getTitle() + " | "
                    + (pref.getSummary() == null ? "" : pref.getSummary()));
            if (pref instanceof PreferenceGroup) {
                print((PreferenceGroup) pref, indent + "    ");
            }
        }
    }
}
