/*
 * Launches the app under Robolectric as a user would: grants the welcome screen's two permissions,
 * lets its splash run out, then builds whichever activity it routed to and prints that screen's
 * visible widgets as field, button and text lines. The stub server comes from AppTestBase's
 * @Before, and clearing the field after stopping it makes the next test's setup start a new one.
 */
package com.zenvenor.imperius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.imperius.acitivty.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does (README: the start command): the stub server, then WelcomeActivity
 * through its splash to the screen it routes to, and prints that screen.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // The user allows the permissions WelcomeActivity asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = started(welcome);
        // asSubclass throws ClassCastException if the routed class is not an Activity.
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(c, next).setup().get();
        StringBuilder out = new StringBuilder("\n== " + c.getSimpleName() + "\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        server.stop();
        server = null;
    }

    private static void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            // Returning before the recursion skips a hidden view's whole subtree.
            return;
        }
        // EditText is tested first because it is also a TextView; clickable TextViews then print
        // as buttons.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append("field:  ").append(e.getText()).append(" (").append(e.getHint()).append(")\n");
        } else if (v instanceof Button || (v instanceof TextView && v.isClickable())) {
            out.append("button: ").append(((TextView) v).getText()).append("\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("text:   ").append(((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
