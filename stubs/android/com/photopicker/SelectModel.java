/*
 * Stand-in for the PhotoPicker library's SelectModel (here under com.photopicker), which no
 * registry serves: how many images the picker lets the user choose.
 */
package com.photopicker;

/**
 * The PhotoPicker library's SelectModel also has SINGLE; this stub offers MULTI only.
 */
public enum SelectModel {
    /** Up to the picker's maximum total. */
    MULTI
}
