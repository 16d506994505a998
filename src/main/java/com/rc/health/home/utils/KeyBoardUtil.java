/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager system service
 * obtained from the given Context.
 */
package com.rc.health.home.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtil {
    /**
     * 自动弹出键盘
     */
    public static void openKeybord(EditText editText, Context context){
        InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 自动关闭键盘
     */
    public static void closeKeybord(EditText editText, Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the hide request to the window holding editText. Flag 0 adds no
        // extra hide conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
