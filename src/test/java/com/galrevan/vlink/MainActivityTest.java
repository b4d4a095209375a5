/*
 * Checks that each of the seven home-screen buttons posts its screen id when clicked. The test
 * registers itself on the default EventBus, clicks each button in order and collects each
 * FragmentChangeEvent's id, then compares the list to the expected ids.
 */
package com.galrevan.vlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galrevan.vlink.event.FragmentChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Event delivery and the assertion both run on the test's thread, so a plain list is enough.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onFragmentChange(FragmentChangeEvent event) {
        posted.add(event.getFragmentId());
    }

    @Test
    public void homeScreenButtonsPostTheirScreenIds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Registered after setup, so only events from the clicks below are collected.
        EventBus.getDefault().register(this);
        // Navigation last: its screen replaces the home screen.
        int[] buttons = {R.id.wechatBtn, R.id.newsBtn, R.id.radioBtn, R.id.musicBtn, R.id.weatherBtn, R.id.mirrorBtn, R.id.naviBtn};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // Idling runs whatever the click queued on the main looper, so its event is posted
            // before the next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(this);
        controller.destroy(); // unbinds the sub-apps, which free their ports
        shadowOf(Looper.getMainLooper()).idle();
        // Background loopers are quit so they do not outlive the activity into the next test.
        AppStart.quitBackgroundLoopers();
        // List equality checks both the ids and the order in which the clicks posted them.
        assertEquals(java.util.Arrays.asList(FragmentChangeEvent.WECHATFRAGMENT,
                FragmentChangeEvent.NEWSFRAGMENT, FragmentChangeEvent.RADIOFRAGMENT, FragmentChangeEvent.MUSICFRAGMENT,
                FragmentChangeEvent.WEATHERFRAGMENT, FragmentChangeEvent.MIRRORFRAGMENT, FragmentChangeEvent.NAVIFRAGMENT), posted);
    }
}
