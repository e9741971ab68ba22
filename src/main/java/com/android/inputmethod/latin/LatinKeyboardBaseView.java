/*
 * Static arrays hold the pop-up texts by fixed slot: six domains, fifteen smileys and fourteen
 * punctuation marks, each null until written. setColor keeps the key colour.
 */
package com.android.inputmethod.latin;

/**
 * The keyboard view's members that the settings screen fills; the view itself is not in this
 * project. They hold the pop-up texts and the key colour for the keys to draw with.
 */
public class LatinKeyboardBaseView {
    public static String[] popularDomains = new String[6];
    public static String[] CustomSmileys = new String[15];
    public static String[] CustomPunctuationPopup = new String[14];
    static int sKeyColor;

    public static void setColor(int color) {
        sKeyColor = color;
    }
}
