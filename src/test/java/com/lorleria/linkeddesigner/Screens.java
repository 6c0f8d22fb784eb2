package com.lorleria.linkeddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.util.HttpClientHelper;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the tests share: open what a screen started, tap, type, read, answer dialogs and menus, wait for the calls, hand a result back. */
public class Screens {
    /** Opens the screen the intent (one a screen started) names. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with both class names when the screen started a different one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view and opens the screen it starts. */
    public static <T extends Activity> T tap(Activity activity, int id, Class<T> screen) {
        click(activity, id);
        // getNextStartedActivity removes the intent it returns, so each start is consumed once.
        return open(screen, shadowOf(activity).getNextStartedActivity());
    }

    /** The intent of the screen the activity started next, which must be of the type. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until no call, image load or compression is under way and every answer has been handled. */
    public static void settle() throws InterruptedException {
        Dispatcher calls = HttpClientHelper.getInstance().getClient().dispatcher();
        // Waits for OkHttp's queued and running calls, the counted background tasks and an idle
        // main looper. It fails after 10 s.
        ServerRule.await(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0 && ServerRule.working.get() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and waits for the toast it leads to. */
    public static String toastAfter(Activity activity, int id) throws InterruptedException {
        // The count is read before the tap, so an earlier toast cannot end the wait.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        ServerRule.await(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the input of the dialog on top, confirms it and waits for the call. */
    public static void enter(String text) throws InterruptedException {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        confirm();
    }

    /** Taps the view that opens a number dialog and enters the text. */
    public static void enter(Activity activity, int id, String text) throws InterruptedException {
        click(activity, id);
        enter(text);
    }

    /** The positive button of the dialog on top, then waits for what it starts. */
    public static void confirm() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    public static CharSequence dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** The content of the popup menu shown last. */
    public static View menu() {
        // Returns the popup window the application showed last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the screen's more menu and taps the entry. */
    public static void menu(Activity screen, int more, int entry) {
        screen.findViewById(more).performClick();
        menu().findViewById(entry).performClick();
    }

    /** Drags a finger over the view by dy pixels, as a pull down (dy > 0) or up. */
    public static void drag(View view, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // The start y keeps the whole drag at y 10 or more. For example, dy -100 starts at 110 and
        // ends at 10.
        float y = dy > 0 ? 10 : 10 - dy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Two moves, halfway and then the full distance, come before the finger lifts 150 ms after
        // touching down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
        settle();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        // receiveResult finds the caller's request by the intent it started, which is the screen's
        // own intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Ticks option i of a choice screen. */
    public static void check(Activity chooser, int i, boolean checked) {
        View row = ((LinearLayout) chooser.findViewById(R.id.choose_ll)).getChildAt(i);
        ((CheckBox) row.findViewById(R.id.check_bk)).setChecked(checked);
    }

    /** A row of the list as its adapter binds it. */
    public static View row(Activity activity, int list, int position) {
        ListView listView = (ListView) activity.findViewById(list);
        // A null convertView makes the adapter build a fresh row that is not attached to the list.
        return listView.getAdapter().getView(position, null, listView);
    }
}
