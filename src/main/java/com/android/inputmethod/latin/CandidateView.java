/*
 * Holds the suggestion font colour last passed to setColor in a static field; each later call
 * overwrites it.
 */
package com.android.inputmethod.latin;

/**
 * The suggestion strip's member that the settings screen calls; the strip itself is not in
 * this project. It holds the suggestion font colour for the strip to draw with.
 */
public class CandidateView {
    static int sColor;

    public static void setColor(int color) {
        sColor = color;
    }
}
