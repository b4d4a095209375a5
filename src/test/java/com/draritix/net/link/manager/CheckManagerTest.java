/*
 * Runs CheckManager.check under Robolectric and records, in order, which CheckListener methods
 * fire. With no active network, the listener must hear "result true" and then "network error"
 * before check returns, since the assertion follows at once. With a LicenceServer running, the
 * test waits up to ten seconds for a result and stops the server. It then expects a single "result
 * false" and isCheckPass false.
 */
package com.draritix.net.link.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.draritix.net.link.interfaces.CheckListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import licenceserver.LicenceServer;

/** The usable check through CheckManager: offline it allows, against the licence-server stand-in it is refused. */
@RunWith(RobolectricTestRunner.class)
public class CheckManagerTest {
    /**
     * A thread-safe list, since in the server test the callbacks may arrive on another thread
     * while the test thread reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Counted down only by a result, so the wait ends at the first notifyCheckResult. A network
     * error alone lets the wait time out.
     */
    private final CountDownLatch result = new CountDownLatch(1);
    private final CheckListener listener = new CheckListener() {
        @Override
        public void notifyCheckResult(boolean serialNumberCheckResult) {
            heard.add("result " + serialNumberCheckResult);
            result.countDown();
        }

        @Override
        public void notifyNetWorkError() {
            heard.add("network error");
        }

        @Override
        public void notifyAllowAgain() {
            heard.add("allow again");
        }
    };

    @Test
    public void offlineTheCheckAllows() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new CheckManager(context, "terminal-1").check("phone-1", listener);
        assertEquals(Arrays.asList("result true", "network error"), heard);
    }

    @Test
    public void theLicenceServerRefuses() throws Exception {
        LicenceServer server = new LicenceServer();
        try {
            new CheckManager(RuntimeEnvironment.getApplication(), "terminal-1").check("phone-1", listener);
            // The value returned by await is ignored. On a timeout, the list assertion below fails
            // instead.
            result.await(10, TimeUnit.SECONDS);
        } finally {
            server.stop();
        }
        assertEquals(Arrays.asList("result false"), heard);
        assertFalse(CheckManager.isCheckPass());
    }
}
