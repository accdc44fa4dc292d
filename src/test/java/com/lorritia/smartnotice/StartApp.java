package com.lorritia.smartnotice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as its host runs it (README): the server replacement on a free 127.0.0.1 port,
 * then the launcher activity, following each activity that an activity starts until MainActivity
 * shows the home list. Prints each screen it shows.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement at " + TestServer.start().baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(screen instanceof MainActivity)) {
            System.out.print(Screens.describe(screen));
            final Activity current = screen;
            assertTrue("no next screen", Screens.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null));
            screen = Screens.startNext(current);
        }
        final ListView list = (ListView) screen.findViewById(R.id.animListView);
        assertTrue("no home list", Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        System.out.print(Screens.describe(screen));
        Activity onTop = Screens.startNext(screen);
        if (onTop != null) {
            System.out.print(Screens.describe(onTop));
        }
    }
}
