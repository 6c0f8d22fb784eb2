/*
 * Hides the soft keyboard using the window token of the given view, but only when the input method
 * manager reports that it is active.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘助手
 */
public class KeyboardUtil {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
