/*
 * Keeps the keyboard background and suggestion bar colours in static fields that the setters
 * overwrite, and offers a varargs helper for building lists.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The members of the input method service that the settings screen calls. The rest of the
 * keyboard is not in this project: the colours are held here for it to draw with.
 */
public class LatinIME {
    static int sKeyboardBackgroundColor;
    static int sSuggestionBarColor;

    public static void setKeyboardBackgroundColor(int color) {
        sKeyboardBackgroundColor = color;
    }

    public static void setSuggestionBarColor(int color) {
        sSuggestionBarColor = color;
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<E>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
