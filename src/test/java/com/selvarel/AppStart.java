package com.selvarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

//The system's part of a start, for stubs/run: launches MainActivity against the servers that
//data.host and ip.url name, lets its tasks and the main looper finish, and prints what a user sees.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String text(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch();
        System.out.println("screen:\n" + text(activity));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started: " + (started == null ? null : started.toUri(0)));
        System.out.println("closed: " + activity.isFinishing());
    }
}
