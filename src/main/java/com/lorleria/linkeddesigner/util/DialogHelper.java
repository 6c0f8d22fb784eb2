/*
 * Static helpers that show short toasts and build or show AlertDialogs for the screens. showError
 * chooses between the expired-login dialog and a toast. The expired-login dialog cannot be
 * cancelled, and confirming it clears the stored login and starts LoginActivity in a fresh task.
 * The create methods return dialogs without showing them, so the caller decides when to call show,
 * while showMessage, showPasswordExpiredDialog and showPriceRangeDialog show theirs at once.
 */
package com.lorleria.linkeddesigner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.model.ErrorResponse;

/**
 * Toasts and dialogs shared by the screens.
 */
public class DialogHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A 401 means the login has expired; otherwise the server's message is shown, or the
     * fallback text when there is none.
     */
    public static void showError(Activity activity, int code, ErrorResponse error, String fallback) {
        // Example: code 401 opens the dialog and ignores any message, code 500 with a message
        // toasts that message, and code 500 with a null error toasts fallback.
        if (code == 401) {
            showPasswordExpiredDialog(activity);
        } else if (error != null && error.getMessage() != null) {
            showToast(activity, error.getMessage());
        } else {
            showToast(activity, fallback);
        }
    }

    /**
     * Clears the stored login and goes back to the login screen.
     */
    public static void showPasswordExpiredDialog(final Activity activity) {
        // setCancelable(false) stops the back key and outside touches from dismissing the dialog,
        // so its single button is the way out.
        new AlertDialog.Builder(activity).setMessage("登录已过期，请重新登录!").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.clearLogin(activity);
                        // The activity is named by a string, so renaming or moving LoginActivity
                        // is not caught at compile time.
                        Intent intent = new Intent().setClassName(activity, "com.lorleria.linkeddesigner.activities.login.LoginActivity");
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the back
                        // key cannot return to screens opened under the old login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).show();
    }

    public static void showMessage(Activity activity, String message) {
        // Shown at once with a 确定 button and no listener, so pressing the button only closes the
        // dialog.
        createMessageDialog(activity, message, "确定", null).show();
    }

    public static AlertDialog createMessageDialog(Activity activity, String message, String buttonText,
                                                  DialogInterface.OnClickListener listener) {
        // Built but not shown; a null listener makes the button only close the dialog.
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(buttonText, listener).create();
    }

    public static AlertDialog createConfirmDialog(Activity activity, String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        // Either listener may be null, in which case its button only closes the dialog.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    public static AlertDialog createInputDialog(Activity activity, String title, String message, EditText input,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The given EditText becomes the dialog's content view, and the caller keeps its reference
        // to read the text in positiveListener. The view must not already have a parent, because
        // Android refuses to add a view that has one.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    /**
     * Asks for a lowest and a highest price, shown in yuan from the given fen, and hands the two
     * texts to the listener.
     */
    public static void showPriceRangeDialog(Activity activity, long lowerFen, long upperFen,
                                            final PriceRangeListener listener) {
        final EditText lowerInput = new EditText(activity);
        final EditText upperInput = new EditText(activity);
        lowerInput.setHint("最低价");
        upperInput.setHint("最高价");
        // Fen are hundredths of a yuan, so 12345 fen is shown as formatDecimal(123.45f). The
        // division is done in float.
        lowerInput.setText(FormatUtils.formatDecimal(lowerFen / 100f));
        upperInput.setText(FormatUtils.formatDecimal(upperFen / 100f));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(lowerInput);
        layout.addView(upperInput);
        // Cancel has no listener, so it closes the dialog without calling the PriceRangeListener.
        new AlertDialog.Builder(activity).setTitle("价格区间").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The texts are trimmed but not parsed, so the listener may receive empty
                        // or non-numeric text and has to convert yuan back to fen itself.
                        listener.onPriceRangeSelected(lowerInput.getText().toString().trim(),
                                upperInput.getText().toString().trim());
                    }
                }).setNegativeButton("取消", null).show();
    }
}
