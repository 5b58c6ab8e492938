package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bm.slider.bonmontev1.bonmontemain.MainActivity;
import com.bm.slider.bonmontev1.bonmontemain.MainActivityHome;
import com.bm.slider.bonmontev1.bonmontemain.Splash;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/**
 * Runs each test against a fresh server stand-in, with the app's AsyncTasks queued on an executor
 * that settle() drains, and the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PausedExecutorService background;

    @Before
    public void startServerAndQueueTasks() {
        StubServer.start();
        StubServer.reset();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        global_class.loginOkRAM = 0;
        global_class.StoreFlag = 0;
        global_class.refferFlag = 0;
        global_class.refferFlag1 = 0;
        global_class.autoValidateFlag = 0;
        global_class.appVer = 0;
        global_class.result = null;
        global_class.setPartnerName("", "");
    }

    /** The app sends the user's data to its server over HTTPS only. */
    @After
    public void nothingWasPostedInClearText() {
        assertEquals("requests posted over plain HTTP", 0, StubServer.cleartextPosts());
    }

    /** Runs queued background work and the main looper until both are idle. */
    protected void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /** Starts the activity as Android would, with the intent's extras, and lets its work finish. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Follows the activity that the given one started last. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app from Splash to the home screen, as on a device. */
    protected MainActivityHome launchApp() {
        Activity main = follow(launch(Splash.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(main instanceof MainActivity);
        return (MainActivityHome) stopSlider(follow(main));
    }

    /** Stops the home slider's auto-cycle, which runs on a real timer. */
    protected static Activity stopSlider(Activity a) {
        if (a instanceof MainActivityHome) {
            ((SliderLayout) a.findViewById(R.id.slider)).stopAutoCycle();
        }
        return a;
    }

    /** Marks the partner as logged in, as a successful login does. */
    protected void logIn(String partnerId, String name, String email) {
        global_class.loginOkRAM = 1;
        global_class.setPartnerName(name, partnerId);
        global_class.setLoginDetails(org.robolectric.RuntimeEnvironment.getApplication(), true, partnerId, name, email, email);
    }
}
