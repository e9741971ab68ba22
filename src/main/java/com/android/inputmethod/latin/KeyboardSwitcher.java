/*
 * A single public static int holds the key font and symbol colour, and callers write it directly.
 */
package com.android.inputmethod.latin;

/**
 * The keyboard switcher's member that the settings screen sets; the switcher itself is not in
 * this project. It holds the colour of the keys' font and symbols.
 */
public class KeyboardSwitcher {
    public static int mFontSymbolColors;
}
