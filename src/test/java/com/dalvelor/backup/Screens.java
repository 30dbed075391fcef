package com.dalvelor.backup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Drives the app's screens as a user would, for the tests. */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
    }

    /** The page of MainActivity that shows the given screen. */
    static <T extends Fragment> T page(Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<android.support.v4.view.ViewPager>findViewById(R.id.pager).setCurrentItem(1); // the middle page keeps all three pages alive
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (screen.isInstance(fragment)) return screen.cast(fragment);
        throw new AssertionError("No page " + screen);
    }

    /** Taps each view in turn; a hidden one can't be tapped. */
    static void tap(Fragment screen, int... ids) {
        for (int id : ids) {
            assertTrue(shown(screen, id));
            screen.getView().findViewById(id).performClick();
        }
    }

    /** Lets background tasks and the main looper run until an activity of the class is started. */
    static Intent waitFor(Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()))
                    return next;
            }
            Thread.sleep(50);
        }
        fail("Not started: " + activity.getSimpleName());
        return null;
    }

    static boolean shown(Fragment screen, int id) {
        return screen.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
