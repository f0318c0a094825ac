package com.nortezo.aipbbs.business;

import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app in its host, Robolectric, against the stand-in server. Launches MainActivity,
 * waits until the store header is filled and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        AppRun.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.tv_shop_account);
        AppRun.waitFor(() -> name.getText().length() > 0);
        System.out.println("---- MainActivity, against " + AppRun.server.baseUrl() + " ----");
        System.out.print(AppRun.screen(activity));
        AppRun.tearDown();
    }
}
