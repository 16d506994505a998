/*
 * Sets a fixed warning colour on a Snackbar's view and returns the same Snackbar, so the call can
 * be chained.
 */
package com.rc.health.home.view;

import android.graphics.Color;
import android.support.design.widget.Snackbar;

/**
 * Colours a Snackbar by the kind of message it carries.
 */
public class ColoredSnackbar {

    private static final int WARNING = Color.parseColor("#FF9800");

    /**
     * The snackbar with a warning colour behind its text.
     */
    public static Snackbar warning(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(WARNING);
        return snackbar;
    }
}
