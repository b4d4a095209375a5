/*
 * Tests the location and mirror sub-apps as the head unit would see them. Each test starts
 * MainActivity and waits until a sub-app has put its port into Constant.subAppSet: 23788 for
 * location, 23738 for mirror. It then connects a socket to that port. Both directions carry frames
 * of a 4-byte big-endian length followed by UTF-8 JSON. send writes frames, a reader thread
 * started in start() parses incoming frames into the received queue, and receive, ask and waitFor
 * take replies from it. tearDown must run after each test because the socket, the background
 * loopers and the static Constant.isConnect outlive the activity.
 */
package com.galrevan.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.location.LocationThread;
import com.draritix.net.link.manager.json.SubAppPortRequestBean;
import com.draritix.net.link.mirror.api.MirrorApi;
import com.draritix.net.link.mirror.service.MirrorControlService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The location and mirror sub-apps that MainActivity binds: the test plays the head unit on their ports. */
@RunWith(RobolectricTestRunner.class)
public class LocationMirrorTest {
    /**
     * The location request the tests send; every location reply carries the same requestID "gps".
     */
    private static final String START_GPS = "{\"requestID\":\"gps\",\"command\":\"start\"}";
    private static final String PLAY = "{\"requestID\":\"play\"}";
    /**
     * Written by the reader thread from start() and read by the test thread; a blocking queue lets
     * take and poll wait for the other thread.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private ActivityController<MainActivity> activity;
    private Socket client;

    /**
     * Order matters: destroying the activity first unbinds the sub-apps so their ports are freed,
     * idling the main looper runs what the destroy queued, and closing the socket last makes the
     * reader thread's readInt throw and end its loop; isConnect is static and one test sets it
     * true, so it is reset for the next test.
     */
    @After
    public void tearDown() throws Exception {
        activity.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.quitBackgroundLoopers();
        client.close();
        Constant.isConnect = false;
    }

    @Test
    public void locationStartSendsFixesAsGpsJsonAndStopEndsThem() throws Exception {
        // granted is true, so start leaves the package's requested permissions as declared and no
        // permission prompt is needed.
        start(23788, true);
        send(START_GPS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(12f);
        LocationManager locationManager = (LocationManager) activity.get().getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated again on every poll because the locator may not have registered its
        // listener yet when the first fix is given; the loop stops at the first reply.
        waitFor(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return !received.isEmpty();
        });
        JSONObject gps = received.take();
        assertEquals("gps", gps.getString("requestID"));
        // State 1 marks a fix report; error replies carry state 0, as assertGpsError checks.
        assertEquals(1, gps.getInt("state"));
        assertEquals(39.9, gps.getJSONObject("parameters").getDouble("latitude"), 1e-9);
        assertEquals(116.4, gps.getJSONObject("parameters").getDouble("longitude"), 1e-9);
        assertEquals(12.0, gps.getJSONObject("parameters").getDouble("speed"), 1e-6);

        // After stop, the first second lets any fix already on its way arrive before the queue is
        // cleared; the following 1.5 s is longer than the one-second fix interval, so a fix still
        // being sent would land in the queue and fail the check.
        send("{\"requestID\":\"gps\",\"command\":\"stop\"}");
        Thread.sleep(1000);
        received.clear();
        Thread.sleep(1500); // fixes went once a second
        assertTrue(received.isEmpty());
    }

    @Test
    public void locationWithGpsOffAndPermissionRefusedSendsBothErrors() throws Exception {
        start(23788, false);
        LocationManager locationManager = (LocationManager) activity.get().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the first reply must be the "GPS Unopened." error, sent
        // before any permission answer.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        send(START_GPS);
        assertGpsError("GPS Unopened.", receive());
        ShadowActivity shadow = shadowOf(activity.get());
        // The permission prompt is raised asynchronously, so the test waits for it before
        // answering it with two denials.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        assertEquals(Constant.REQUEST_PERMISSION_GPS, shadow.getLastRequestedPermission().requestCode);
        activity.get().onRequestPermissionsResult(Constant.REQUEST_PERMISSION_GPS, shadow.getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal is reported as a second error frame after the provider error.
        assertGpsError("User refused to locate privileges.", receive());
    }

    @Test
    public void aCancelledLocationRequestDecidesNothingAndTheUsersGrantStartsFixes() throws Exception {
        start(23788, false);
        ShadowActivity shadow = shadowOf(activity.get());
        // own is remembered so the next wait can tell when START_GPS has raised a request of its
        // own.
        waitFor(() -> shadow.getLastRequestedPermission() != null); // the app's own locator asks first
        ShadowActivity.PermissionsRequest own = shadow.getLastRequestedPermission();
        send(START_GPS);
        waitFor(() -> shadow.getLastRequestedPermission() != own); // Android cancels this second request
        String[] permissions = own.requestedPermissions;
        // An empty result array is the form a cancelled request takes; if the app treated it as a
        // refusal, an error frame with state 0 would be first in the queue and the final state
        // check would fail.
        activity.get().onRequestPermissionsResult(Constant.REQUEST_PERMISSION_GPS, permissions, new int[0]);
        // The grant is recorded in the shadow application before the granted result is reported,
        // so the app's permission checks then pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.get().onRequestPermissionsResult(Constant.REQUEST_PERMISSION_GPS, permissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        LocationManager locationManager = (LocationManager) activity.get().getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return !received.isEmpty();
        });
        assertEquals(1, received.take().getInt("state"));
    }

    @Test
    public void locationWithOnlyCoarsePermissionSendsFixes() throws Exception {
        start(23788, false);
        Context app = RuntimeEnvironment.getApplication();
        // Only coarse location is declared and granted, and the fix below comes from the network
        // provider, so fixes must flow without fine location.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        send(START_GPS);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        LocationManager locationManager = (LocationManager) activity.get().getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return !received.isEmpty();
        });
        assertEquals(1, received.take().getInt("state"));
    }

    /**
     * Error replies carry state 0 and the message under "error", with the same "gps" requestID as
     * fixes.
     */
    private static void assertGpsError(String error, JSONObject message) throws Exception {
        assertEquals("gps", message.getString("requestID"));
        assertEquals(0, message.getInt("state"));
        assertEquals(error, message.getString("error"));
    }

    @Test
    public void mirrorStartupAsksForCaptureAndRepliesWithTheScreenSize() throws Exception {
        start(23738, false);
        // play before startup has no projection, so the reply is the error state 0 with
        // "mediaProjection is null"; ask is used because the control drops requests until its
        // threads run.
        JSONObject play = ask(PLAY);
        assertEquals(0, play.getInt("state"));
        assertEquals("mediaProjection is null", play.getString("error"));

        ShadowActivity shadow = shadowOf(activity.get());
        // Waiting for the locator's request first means the next wait can detect a new request by
        // its different requestCode.
        waitFor(() -> shadow.getLastRequestedPermission() != null); // the app's own locator asks first
        send("{\"requestID\":\"startup\",\"parameters\":{\"bitRate\":2000000,\"videoWidth\":640,\"frameRate\":25,\"videoHeight\":360}}");
        // The mirror's storage prompt replaces the locator's as the last request; its code must be
        // REQUEST_PERMISSIONS_MIRROR.
        waitFor(() -> shadow.getLastRequestedPermission().requestCode != Constant.REQUEST_PERMISSION_GPS);
        assertEquals(Constant.REQUEST_PERMISSIONS_MIRROR, shadow.getLastRequestedPermission().requestCode);
        activity.get().onRequestPermissionsResult(Constant.REQUEST_PERMISSIONS_MIRROR,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the lambda below store the intent it finds.
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        // Each call takes the next started activity for result; intents with other request codes
        // are dropped until the capture-consent intent appears.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.requestCode == Constant.REQUEST_MEDIA_PROJECTION) {
                capture[0] = next;
            }
            return capture[0] != null;
        });
        // The user's consent as the system hands it back: a token for the projection.
        Bundle consent = new Bundle();
        consent.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // receiveResult sends the consent back through the activity's result path, and only then
        // does the mirror send its startup reply.
        shadow.receiveResult(capture[0].intent, Activity.RESULT_OK, new Intent().putExtras(consent));
        JSONObject startup = receive();
        // The reply must report the display's real size, read here the same way, e.g. phoneWidth
        // equals size.x.
        Point size = new Point();
        activity.get().getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals("startup", startup.getString("requestID"));
        assertEquals(1, startup.getInt("state"));
        assertEquals(size.x, startup.getJSONObject("result").getInt("phoneWidth"));
        assertEquals(size.y, startup.getJSONObject("result").getInt("phoneHeight"));

        // Robolectric runs no screen capture: the recorder's virtual display fails, so the test
        // stops at play's reply and sees no H.264 stream on port 23748.
        send(PLAY);
        // play now succeeds with state 1, and the start and end toasts show that the mirror
        // reached both its start and its shutdown handling.
        assertEquals(1, receive().getInt("state"));
        waitFor(() -> "投屏已开始".equals(ShadowToast.getTextOfLatestToast()));
        send("{\"requestID\":\"shutdown\"}");
        waitFor(() -> "投屏已结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mirrorControlInjectsTheHeadUnitsTouch() throws Exception {
        // Robolectric has no input dispatcher behind Instrumentation's injection: the test stops
        // where the touch reaches the system's input manager.
        List<MotionEvent> injected = new CopyOnWriteArrayList<>();
        // The global input manager's binder field mIm is replaced by a proxy; calls whose names
        // start with injectInputEvent record a copy of the event and return List.add's true as the
        // call's boolean result, and all other calls go to the original object.
        InputManagerGlobal input = InputManagerGlobal.getInstance();
        Object system = ReflectionHelpers.getField(input, "mIm");
        ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(IInputManager.class.getClassLoader(),
                new Class<?>[] {IInputManager.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("injectInputEvent")) {
                        // MotionEvent.obtain copies the event, so later recycling by the app does
                        // not change what the test reads.
                        return injected.add(MotionEvent.obtain((MotionEvent) args[0]));
                    }
                    return method.invoke(system, args);
                }));
        start(23738, true);
        // ask only returns once the control answers, so the control threads are running before the
        // touch is sent.
        ask(PLAY);
        // eventState 2 with one point at 120, 340 must become a single ACTION_UP at those
        // coordinates.
        send("{\"requestID\":\"control\",\"parameters\":{\"eventState\":2,\"touchArray\":[{\"X\":120,\"Y\":340}]}}");
        waitFor(() -> !injected.isEmpty());
        assertEquals(MotionEvent.ACTION_UP, injected.get(0).getAction());
        assertEquals(120, injected.get(0).getX(), 0);
        assertEquals(340, injected.get(0).getY(), 0);
    }

    @Test
    public void mirrorSendsTheBackgroundNoticeOnlyWhileLinked() throws Exception {
        start(23738, true);
        ask(PLAY);
        // Nothing is sent here while isConnect is false, so receive below would fail on
        // "background" if a notice had been queued.
        activity.pause().stop(); // not linked: the head unit hears nothing
        // Static and shared with other tests; tearDown resets it.
        Constant.isConnect = true;
        activity.restart().resume();
        assertEquals("foreground", receive().getString("mirrorState"));
        activity.pause().stop();
        assertEquals("background", receive().getString("mirrorState"));
    }

    @Test
    public void mirrorReleaseEndsTheControlThreadsAndSensorAndASecondReleaseUnbindsNothing() throws Exception {
        start(23738, true);
        ask(PLAY);
        MirrorApi mirror = MirrorApi.getMirrorApi(activity.get());
        // The control service's sensor listener and its three threads are read by reflection
        // before release, so the test can check them afterwards.
        MirrorControlService control = ReflectionHelpers.getField(mirror, "mirrorControlService");
        SensorEventListener sensor = ReflectionHelpers.getField(control, "screenSensor");
        Thread[] threads = {ReflectionHelpers.getField(control, "stateThread"), ReflectionHelpers.getField(control, "sendThread"),
                ReflectionHelpers.getField(control, "controlThread")};
        mirror.release();
        // release must end all three threads; waitFor polls because they stop asynchronously.
        waitFor(() -> !threads[0].isAlive() && !threads[1].isAlive() && !threads[2].isAlive());
        assertFalse(shadowOf((SensorManager) control.getSystemService(Context.SENSOR_SERVICE)).hasListener(sensor));
        // Android refuses to unbind a connection that is not bound, as every one is now.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        try {
            mirror.release();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false);
        }
    }

    @Test
    public void mirrorPlayFailsWhenItsCaptureFolderCannotBeMade() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The capture folder is a link to a folder that is gone, so it can't be made.
        Files.createSymbolicLink(new File(movies, "EYScreenCaptures").toPath(), Paths.get("gone"));
        start(23738, true);
        // This ask consumes the "mediaProjection is null" reply so the next receive sees the
        // result of setResult.
        ask(PLAY);
        Bundle consent = new Bundle();
        consent.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // setResult is called on the MirrorApi directly, skipping the consent prompt that the
        // startup test goes through.
        MirrorApi.getMirrorApi(activity.get()).setResult(Activity.RESULT_OK, new Intent().putExtras(consent));
        assertEquals(1, receive().getInt("state"));
        send(PLAY);
        // play must fail with state 0 because the recorder has no folder to write to.
        assertEquals(0, receive().getInt("state"));
    }

    /** Starts the app and connects to a sub-app's port; not granted: the app must still ask for its permissions. */
    private void start(int port, boolean granted) throws Exception {
        if (!granted) {
            Context app = RuntimeEnvironment.getApplication();
            // An empty requested-permission list leaves the app without permissions, so it has to
            // ask for them.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        }
        // Reset so a fix from an earlier test is not reported as this test's first fix.
        ReflectionHelpers.setStaticField(LocationThread.class, "mlocation", null); // every locator's last fix, kept from other tests
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            // Locked on the set itself while iterating, as the app's own access to
            // Constant.subAppSet requires for a consistent view.
            synchronized (Constant.subAppSet) {
                for (SubAppPortRequestBean bean : Constant.subAppSet) {
                    if (bean.getPort() == port) {
                        return true;
                    }
                }
            }
            return false;
        });
        client = new Socket(Constant.LOCALHOST, port);
        // The reader loop has no exit condition; it ends only when readInt or readFully throws,
        // normally because tearDown closed the socket, and a frame that is not JSON ends it the
        // same way.
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(client.getInputStream());
                while (true) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    received.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                // the socket was closed
            }
        }).start();
    }

    /** The mirror control drops requests until its threads run: asks again until it answers. */
    private JSONObject ask(String json) throws Exception {
        JSONObject reply = null;
        // Up to 10 sends, each waiting at most one second for any reply; if none comes,
        // assertNotNull fails the test.
        for (int i = 0; reply == null && i < 10; i++) {
            send(json);
            reply = received.poll(1, TimeUnit.SECONDS);
        }
        assertNotNull(reply);
        return reply;
    }

    private void send(String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // ByteBuffer is big-endian by default; e.g. PLAY is 20 bytes, so the frame is 00 00 00 14
        // followed by those 20 bytes, 24 in all.
        client.getOutputStream().write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
    }

    private JSONObject receive() throws Exception {
        // Waiting first bounds the wait: a missing reply fails through waitFor's limit instead of
        // blocking take for ever.
        waitFor(() -> !received.isEmpty());
        return received.take();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Adapts the BooleanSupplier to AppStart.waitFor with a limit of 10000 shared by every
        // wait in this class.
        AppStart.waitFor(condition::getAsBoolean, 10000);
    }
}
