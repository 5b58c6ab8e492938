/*
 * Resolves the launcher activity through the package manager instead of naming it, launches it
 * with the launcher Intent, then keeps following started activities until none is started and
 * prints the final screen. The printout walks the view tree depth-first and lists only visible,
 * non-empty texts, framed by start and end markers.
 */
package com.bm.slider.bonmontev1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command: launches the manifest's launcher activity as Android would, lets
 * its background work finish, follows the activities it starts and prints the screen it reaches.
 * Not part of the test suite (run with -Dtest=StartApp).
 */
@Config(qualifiers = "w480dp-h1600dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match; if the manifest declared none, the empty list
        // would throw here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        // Keeps moving to each newly started screen; the loop ends on the first screen that starts
        // nothing, and that screen is printed.
        for (Activity next = follow(screen); next != null; next = follow(screen)) {
            screen = next;
        }
        // Runs the main looper's pending tasks so that text set after launch is in the views
        // before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("=== screen: " + screen.getClass().getName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out.append("=== end of screen"));
    }

    private static void texts(View view, StringBuilder out) {
        // Prints every shown TextView with text, trimmed, including subclasses such as buttons;
        // views under a hidden parent fail isShown and are skipped, though the walk still descends
        // into them.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
