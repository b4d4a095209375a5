/*
 * Each test writes seeded random bytes as package.apk with serve(), which starts an UpgradeServer
 * that gives a version and a lowest version. launch() then creates UpgradeService and
 * MainActivity. Results are awaited by polling through waitFor: upgrade_log lines, the latest
 * shown UpdateDialog, or the VIEW intent whose content is read back as the installed package. A
 * test may call serve() again to replace the server and then run service.get().initCheckUpgrade()
 * to check again without relaunching.
 */
package com.galrevan.vlink.update.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.galrevan.vlink.AppStart;
import com.galrevan.vlink.MainActivity;
import com.galrevan.vlink.update.callback.DownloadCallBack;
import com.galrevan.vlink.update.http.RetrofitHttp;
import com.galrevan.vlink.update.util.SPDownloadUtil;
import com.galrevan.vlink.update.view.UpdateDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import upgradeserver.UpgradeServer;

/** The app-upgrade job through MainActivity and UpgradeService, against the upgrade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
    /**
     * 512 KiB (524288 bytes); the cut-download test needs the saved range to fall strictly between
     * 0 and this size.
     */
    private static final int SIZE = 512 * 1024;

    /**
     * Holds package.apk, the file each server serves; JUnit gives every test a fresh folder and
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpgradeServer server;
    /**
     * Created by launch(); tests call initCheckUpgrade on its instance to run a new check against
     * whatever server is current.
     */
    private ServiceController<UpgradeService> service;
    private ActivityController<MainActivity> launched;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (launched != null) {
            launched.destroy();
            // Idling the main looper runs what the activity's destruction posted before the
            // background loopers are quit.
            shadowOf(Looper.getMainLooper()).idle();
            AppStart.quitBackgroundLoopers();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Version 1.0 with lowest 1.0 gives one upgrade_log line and no dialog; 2.0 with lowest 1.0
     * shows a dialog that can be closed; raising only the lowest to 1.1 shows a new dialog without
     * a close button and dismisses the first.
     */
    @Test
    public void checkPromptsByVersion() throws Exception {
        byte[] data = data(1);
        serve(data, "1.0", "1.0");
        launch();
        waitFor(() -> ShadowLog.getLogsForTag("upgrade_log").size() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        serve(data, "2.0", "1.0");
        service.get().initCheckUpgrade();
        assertEquals(View.VISIBLE, waitForDialog(null).closeBtn.getVisibility());

        // Kept so that waitForDialog skips it and waits for the dialog of the next check.
        Dialog first = ShadowDialog.getLatestDialog();
        serve(data, "2.0", "1.1");
        service.get().initCheckUpgrade();
        assertEquals(View.GONE, waitForDialog(first).closeBtn.getVisibility());
        assertFalse(first.isShowing());
    }

    /**
     * Clicking update must hand the installer exactly the served bytes, leave the progress text at
     * 100%, and leave no notification once main-thread work has run.
     */
    @Test
    public void downloadChecksMd5AndInstalls() throws Exception {
        byte[] data = data(11); // its MD5 starts with a 0
        serve(data, "2.0", "1.0");
        launch();
        UpdateDialog dialog = waitForDialog(null);
        dialog.updateBtn.performClick();
        assertArrayEquals(data, waitForInstall());
        assertEquals("正在下载...100%", dialog.progressTv.getText().toString());
        // Runs what the service posted to the main thread, so the notification check sees its
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /**
     * Downloads directly, cancelling at the first progress callback, and expects a saved range
     * strictly inside the package; the later update through the dialog must log that range rather
     * than 0 and still install the full bytes.
     */
    @Test
    public void cutDownloadResumesFromSavedRange() throws Exception {
        byte[] data = data(11);
        serve(data, "2.0", "1.0");
        final CountDownLatch ended = new CountDownLatch(1);
        RetrofitHttp.getInstance().downloadFile(0, "https://" + UpgradeServer.HOST + "/v1/upgrade/package/package.apk", new DownloadCallBack() {
            public void onStart() {
            }

            public void onProgress(int progress) {
                // Cancelling on the first progress report leaves a partly written download, whose
                // range the test then reads from SPDownloadUtil.
                RetrofitHttp.getInstance().cancelDownload();
            }

            public void onCompleted(String localPath) {
                ended.countDown();
            }

            public void onError(String errorInfo) {
                ended.countDown();
            }
        });
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        long range = SPDownloadUtil.getInstance().get(UpgradeService.KEY_DOWNRANGE, 0L);
        assertTrue("cut at " + range, range > 0 && range < SIZE);

        launch();
        waitForDialog(null).updateBtn.performClick();
        assertArrayEquals(data, waitForInstall());
        assertTrue(logged("updateApp Method range = " + range));
        assertFalse(logged("updateApp Method range = 0"));
    }

    /**
     * After a first package is installed, serving different bytes as 3.0 must make the second
     * download install the new bytes, not the file already fetched.
     */
    @Test
    public void packageOfOtherMd5IsDeletedAndFetchedAgain() throws Exception {
        serve(data(11), "2.0", "1.0");
        launch();
        waitForDialog(null).updateBtn.performClick();
        waitForInstall();

        Dialog first = ShadowDialog.getLatestDialog();
        byte[] newer = data(2);
        serve(newer, "3.0", "1.0");
        service.get().initCheckUpgrade();
        waitForDialog(first).updateBtn.performClick();
        assertArrayEquals(newer, waitForInstall());
    }

    /**
     * The download must end with the failure text, and by then updateApp must have been logged
     * once only.
     */
    @Test
    public void packageNotMatchingMd5EndsAsFailedDownload() throws Exception {
        serve(data(1), "2.0", "1.0");
        launch();
        final UpdateDialog dialog = waitForDialog(null);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "package.apk"))) {
            out.write(data(2)); // the package changes after its MD5 was given
        }
        dialog.updateBtn.performClick();
        waitFor(() -> "下载失败".equals(dialog.progressTv.getText().toString()));
        assertEquals(1, ShadowLog.getLogsForTag("upgrade_log").stream().filter(item -> item.msg.startsWith("updateApp")).count());
    }

    /**
     * With no server yet, the first check fails and the service must schedule another check on a
     * background looper 5000 ms later; once a server exists, advancing five seconds must bring the
     * dialog.
     */
    @Test
    public void checkRetriedFiveSecondsAfterServerDown() throws Exception {
        launch();
        waitFor(() -> retryAt() != null);
        // Exact equality holds only if the clock has not moved since the retry was scheduled.
        assertEquals(SystemClock.uptimeMillis() + 5000, retryAt().longValue());

        serve(data(1), "2.0", "1.0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForDialog(null);
    }

    /** Uptime of a message that the service's handler thread has waiting for later, if any. */
    private static Long retryAt() {
        // Returns the first non-main looper whose next task lies after the current uptime; a
        // looper with nothing pending, or only with tasks due now, is skipped, and null means none
        // was found.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            long next = shadowOf(looper).getNextScheduledTaskTime().toMillis();
            if (looper != Looper.getMainLooper() && next > SystemClock.uptimeMillis()) {
                return next;
            }
        }
        return null;
    }

    /** Starts the app as Android would: the service that MainActivity starts and binds, then the activity. */
    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UpgradeService.class).create();
        // Registering the service's own binder for this intent makes MainActivity's bindService
        // connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpgradeService.class),
                new ComponentName(app, UpgradeService.class), service.get().onBind(null));
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launched.get();
    }

    /**
     * Each call rewrites the same package.apk after stopping any previous server, then starts a
     * new server for it with the given version and lowest version.
     */
    private void serve(byte[] data, String version, String lowest) throws Exception {
        if (server != null) {
            server.stop();
        }
        File pkg = new File(folder.getRoot(), "package.apk");
        try (FileOutputStream out = new FileOutputStream(pkg)) {
            out.write(data);
        }
        server = new UpgradeServer(pkg, version, lowest);
    }

    /**
     * The same seed always gives the same bytes, so data(1) used twice is one package.
     */
    private static byte[] data(long seed) {
        byte[] data = new byte[SIZE];
        new Random(seed).nextBytes(data);
        return data;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("upgrade_log")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for a showing dialog other than the given one, with null accepting any, and casts it
     * to UpdateDialog.
     */
    private static UpdateDialog waitForDialog(final Dialog other) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != other && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the package handed to the installer and reads it as the installer would. */
    private byte[] waitForInstall() throws Exception {
        // Each poll takes the next started intent off the queue, so intents started before the
        // VIEW one are consumed and dropped.
        final Intent[] started = new Intent[1];
        // the app may also have asked to enable Bluetooth; the installer's intent is the VIEW one
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getContentResolver().openInputStream(started[0].getData())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppStart.waitFor(condition, 30000);
    }
}
