package com.lorleria.linkeddesigner.activities.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the bill and node tests: open what a screen started, tap, answer its dialogs, hand its result back. */
public class Screens {
    /** Opens the screen the intent (one a screen started) names. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view and opens the screen it starts. */
    public static <T extends Activity> T tap(Activity activity, int id, Class<T> screen) {
        click(activity, id);
        return open(screen, shadowOf(activity).getNextStartedActivity());
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the input of the dialog on top and confirms it. */
    public static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the view that opens a number dialog and enters the text. */
    public static void enter(Activity activity, int id, String text) {
        click(activity, id);
        enter(text);
    }

    /** The positive button of the dialog on top. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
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
        return listView.getAdapter().getView(position, null, listView);
    }
}
