/*
 * Helpers that show a long-duration toast from a string resource id or from literal text.
 */
package com.lorleria.linkeddesigner.util2;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {


    private static Toast toast;
    private static Handler handler = new Handler();
    /**
     * If a toast is stored, cancels it and clears the reference.
     */
    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };

    public static void showToast(Context context, int resId) {
        // Each call creates and shows a new toast, so several calls in a row queue several toasts.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
