package com.lorleria.linkeddesigner.activities.projects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.util.HttpClientHelper;

import okhttp3.Dispatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper for the order screens: waits for the calls, answers dialogs and menus. */
final class OrderScreens {
    private OrderScreens() {
    }

    /** Idles the main looper until no call is running and every answer has been handled. */
    static void settle() throws InterruptedException {
        Dispatcher calls = HttpClientHelper.getInstance().getClient().dispatcher();
        do {
            ServerRule.await(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    /** The content of the popup menu shown last. */
    static View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the screen's more menu and taps the entry. */
    static void menu(Activity screen, int more, int entry) {
        screen.findViewById(more).performClick();
        menu().findViewById(entry).performClick();
    }

    /** Types the text into the input dialog shown last and confirms it, then waits for the call. */
    static void answer(String text) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the positive button of the dialog shown last and waits for what it starts. */
    static void confirm() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static CharSequence dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a finger over the view by dy pixels, as a pull down (dy > 0) or up. */
    static void drag(View view, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : 10 - dy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
        settle();
    }
}
