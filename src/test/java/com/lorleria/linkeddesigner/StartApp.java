package com.lorleria.linkeddesigner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleria.linkeddesigner.activities.login.LoginActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Starts the app here (a launcher, not a test: its name keeps surefire from running it): the
 * server stand-in on the given port (8080 by default), then LoginActivity under Robolectric,
 * pointed at the server through the host setting as the login screen's config dialog does; it
 * prints the screen shown, the activity's name and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // The test method cannot take arguments, so the server's host reaches it through this
        // system property.
        System.setProperty("shop.host", server.host());
        // Set before runClasses so the Robolectric runner finds it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code is 0 only when the start test passed; any failure traces are printed above
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // The host is stored before the activity is built, so the login screen reads it from its
        // first setup.
        AppPreferences.saveHost(RuntimeEnvironment.getApplication(), System.getProperty("shop.host"));
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed texts include what
        // they change.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen.getClass().getName() + " (host " + AppPreferences.getHost(screen) + ")");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead. A view with neither text nor hint prints
            // nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
