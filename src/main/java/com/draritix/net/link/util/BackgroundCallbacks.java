/*
 * Counts the application's started activities. It reports background to every added listener when
 * the count drops to zero, and foreground when an activity starts again. Only a change of state is
 * reported, not each activity.
 */
package com.draritix.net.link.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the application goes to the background (none of its activities started)
 * and comes back. init is called from a running application, so it starts in the foreground.
 */
public class BackgroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * init builds a new instance only when it is called with a different application.
     */
    private static BackgroundCallbacks instance;

    private final Application application;
    /**
     * Copy-on-write, so a listener added during a notification does not disturb the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities between started and stopped; foreground holds the last state reported.
     */
    private int started = 0;
    private boolean foreground = true;

    private BackgroundCallbacks(Application application) {
        this.application = application;
    }

    public static BackgroundCallbacks init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new BackgroundCallbacks(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static BackgroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        // For example, from background with started 0, the first start makes 1 and reports
        // foreground once; a second start reports nothing.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Activities started before init were not counted; a rotation restarts the activity.
        started = Math.max(0, started - 1);
        if (started == 0 && foreground && !activity.isChangingConfigurations()) {
            // Clearing the flag makes the report happen once, so later stops at zero stay silent.
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
