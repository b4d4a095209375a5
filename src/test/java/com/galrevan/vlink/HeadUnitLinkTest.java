/*
 * Runs the app under Robolectric with the test playing the head unit. HeadUnit feeds
 * length-prefixed JSON frames to the link core through RecvData and collects the phone's frames
 * from SendData, once startLinked registers it with LinkManager and calls connection. Other tests
 * talk to the app-list sub-app over TCP on localhost port 23778, or go through Robolectric's USB
 * accessory file. Many checks read static state in Constant (subAppSet, connectStateSet,
 * isConnect) that background threads update, so they poll it through waitFor with a 5 s limit.
 * tearDown destroys what start built, ends the HeadUnit stream and resets isConnect.
 */
package com.galrevan.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.draritix.net.link.aoa.USBTransportService;
import com.draritix.net.link.api.EYLinkApi;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.list.APPListService;
import com.draritix.net.link.list.APPUtil;
import com.draritix.net.link.manager.LinkManager;
import com.galrevan.linkcore.InterfaceLinkCoreAoaRecvData;
import com.galrevan.linkcore.InterfaceLinkCoreAoaSendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app linked to a head unit: the test plays the head unit over the link's transport and a sub-app's port. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitLinkTest {
    /**
     * One per test; tearDown ends it even if the test already did, which only queues another end
     * marker.
     */
    private final HeadUnit headUnit = new HeadUnit();
    private ActivityController<MainActivity> activity;
    private List<ServiceController<? extends Service>> services;
    /**
     * The TCP connection to the app list used by ask; it is closed in tearDown.
     */
    private Socket client;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    @After
    public void tearDown() throws Exception {
        // tearDown relies on start having run, and every test here calls start or startLinked
        // first.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        activity.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.quitBackgroundLoopers();
        // The empty chunk makes RecvData return -1, which ends the stream the phone reads from.
        headUnit.end();
        if (client != null) {
            client.close();
        }
        // isConnect is static and would carry over into the next test.
        Constant.isConnect = false;
    }

    /**
     * A null intent is a plain launch; the USB test passes ACTION_USB_ACCESSORY_ATTACHED.
     */
    private void start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        services = AppStart.startServices();
    }

    private void startLinked() throws Exception {
        start(null);
        // One HeadUnit object serves as both the receive and the send side of the link.
        LinkManager.getInstance().setCallBack(headUnit, headUnit);
        LinkManager.getInstance().connection();
    }

    @Test
    public void connectRequestIsAnsweredWith108AndItsLongConnectionId() throws Exception {
        startLinked();
        // 4294967301 is 2^32 + 5, beyond int range. A reply built from a 32-bit id would carry 5,
        // so getLong must return the full value.
        headUnit.send("{\"businessId\":101,\"connectionId\":4294967301,\"deviceId\":10000}");
        JSONObject reply = headUnit.receive();
        assertEquals(108, reply.getInt("businessId"));
        assertEquals(4294967301L, reply.getLong("connectionId"));
        assertEquals(1, reply.getInt("result"));
    }

    @Test
    public void connectedNotifiesOnceGivesUuidAndProxiesEachSubApp() throws Exception {
        startLinked();
        // The connected frames are sent only once all four sub-apps are registered, so each 102
        // yields one proxy frame per sub-app.
        waitFor(() -> Constant.subAppSet.size() == 4);
        // The first 102 carries HeadUnitUuid hu-1 and a device id. The second, for device 10002,
        // must produce proxies but no second toast, so the count stays 1.
        headUnit.send("{\"businessId\":102,\"connectionId\":7,\"deviceId\":10000,\"appInfos\":{\"HeadUnitUuid\":\"hu-1\"}}");
        assertEachSubAppProxied(10000);
        headUnit.send("{\"businessId\":102,\"connectionId\":8,\"deviceId\":10002}");
        assertEachSubAppProxied(10002);
        // Idling runs the posted toasts before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已连接车机", ShadowToast.getTextOfLatestToast());
        assertEquals("hu-1", EYLinkApi.getApi(activity.get()).getHeadUnitUuid());

        // a sub-app that starts listening while linked gets a proxy on every connection
        waitFor(() -> Constant.isConnect);
        // APPListService is destroyed and rebuilt in place in services, so tearDown destroys the
        // new one. Waiting for the old port to be freed lets the new one bind 23778.
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).get() instanceof APPListService) {
                services.get(i).destroy();
                waitForAppListPortFreed();
                services.set(i, Robolectric.buildService(APPListService.class).create());
            }
        }
        // The proxy for the rebuilt app list must name both devices connected so far, 10000 and
        // 10002, in any order.
        assertProxy(headUnit.receive(), 10000, 10002);
    }

    @Test
    public void turningThePhoneKeepsTheActivityAndTheLink() throws Exception {
        startLinked();
        MainActivity before = activity.get();
        // A copy of the current configuration with only the orientation changed. assertSame proves
        // the activity was not recreated, and the 108 reply proves the link is still up.
        Configuration landscape = new Configuration(before.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.configurationChange(landscape);
        assertSame(before, activity.get());
        headUnit.send("{\"businessId\":101,\"connectionId\":3,\"deviceId\":10000}");
        assertEquals(108, headUnit.receive().getInt("businessId"));
    }

    @Test
    public void disconnectByIdKeepsTheLinkAndTransportEndNotifies() throws Exception {
        startLinked();
        headUnit.send("{\"businessId\":102,\"connectionId\":7,\"deviceId\":10000}");
        waitFor(() -> Constant.isConnect);
        // A 103 for connectionId 7 empties connectStateSet but leaves isConnect true and the
        // connected toast unchanged. Only headUnit.end brings the other toast and sets isConnect
        // false.
        headUnit.send("{\"businessId\":103,\"connectionId\":7}");
        waitFor(() -> Constant.connectStateSet.isEmpty());
        assertTrue(Constant.isConnect);
        assertEquals("已连接车机", ShadowToast.getTextOfLatestToast());
        headUnit.end();
        waitFor(() -> "车机已断开".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Constant.isConnect);
    }

    @Test
    public void aLinkAfterATransportEndIsAnnouncedAgain() throws Exception {
        startLinked();
        headUnit.send("{\"businessId\":102,\"connectionId\":7,\"deviceId\":10000}");
        waitFor(() -> Constant.isConnect);
        headUnit.end();
        // Both conditions are awaited so the new link starts from an empty state set. Afterwards
        // the set's only entry must hold connection id 8.
        waitFor(() -> "车机已断开".equals(ShadowToast.getTextOfLatestToast()) && Constant.connectStateSet.isEmpty());
        HeadUnit next = new HeadUnit();
        LinkManager.getInstance().setCallBack(next, next);
        LinkManager.getInstance().connection();
        next.send("{\"businessId\":102,\"connectionId\":8,\"deviceId\":10000}");
        waitFor(() -> "已连接车机".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, Constant.connectStateSet.iterator().next().getConnectionId());
        // Ends the second stream here, since tearDown ends only headUnit.
        next.end();
    }

    @Test
    public void attachedAccessoryStartsTheUsbTransportOnEachPlug() throws Exception {
        // The shadow accessory's stream reads from and writes to this file. The request sits at
        // its start and the phone's reply lands after it, so the reply is the bytes from
        // request.length on.
        File accessory = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory")
                .resolve("usb-accessory-file").toFile();
        byte[] request = frame("{\"businessId\":101,\"connectionId\":5}");
        Files.write(accessory.toPath(), request);
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // An accessory is attached before the activity starts with ACTION_USB_ACCESSORY_ATTACHED.
        shadowOf(usbManager).setAttachedUsbAccessory(new UsbAccessory("Car", "HeadUnit", null, "1", null, "1"));
        start(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        waitFor(() -> accessory.length() > request.length);
        byte[] written = Files.readAllBytes(accessory.toPath());
        JSONObject reply = unframe(Arrays.copyOfRange(written, request.length, written.length));
        assertEquals(108, reply.getInt("businessId"));
        assertEquals(5, reply.getLong("connectionId"));

        // the accessory's stream ended: the service stops, and a re-plug starts a new one
        ServiceController<? extends Service> usb = started(USBTransportService.class);
        waitFor(() -> shadowOf(usb.get()).isStoppedBySelf());
        services.remove(usb);
        usb.destroy();
        byte[] again = frame("{\"businessId\":101,\"connectionId\":6}");
        // The file is overwritten with a request for connectionId 6. A new ATTACHED intent and
        // another startServices must start a fresh transport that answers it.
        Files.write(accessory.toPath(), again);
        activity.newIntent(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        services.addAll(AppStart.startServices());
        waitFor(() -> accessory.length() > again.length);
        written = Files.readAllBytes(accessory.toPath());
        assertEquals(6, unframe(Arrays.copyOfRange(written, again.length, written.length)).getLong("connectionId"));
    }

    @Test
    public void aSubAppWhoseClientLeftStillFreesItsPortWhenDestroyed() throws Exception {
        start(null);
        waitFor(() -> Constant.subAppSet.size() == 4);
        ServiceController<? extends Service> appList = started(APPListService.class);
        // Read once before the loop; its socket field becomes null after a client leaves.
        Object subAppSocket = ReflectionHelpers.getField(appList.get(), "subAppSocket");
        for (int i = 0; i < 2; i++) { // a head unit that connects again is still served
            connectToAppList();
            // messageID 2 asks for a UUID; 36 characters is the length of a hyphenated UUID
            // string.
            assertEquals(36, ask("{\"messageID\":2}").getString("uuid").length());
            client.close();
        }
        // The service must have dropped the closed client before destruction, since this test
        // covers that case.
        waitFor(() -> ReflectionHelpers.getField(subAppSocket, "socket") == null);
        services.remove(appList);
        appList.destroy();
        waitForAppListPortFreed();
        // Once the service is destroyed and its accept thread has ended, a connection to 23778
        // must be refused.
        assertThrows(ConnectException.class, () -> new Socket(Constant.LOCALHOST, 23778).close());
    }

    @Test
    public void appListAnswersPagesOpensAppsAndGivesTheSamePhoneUuid() throws Exception {
        // A launchable music app plus the app itself, each with a bitmap icon, makes two listed
        // apps. With pageSize 1 that gives totalPageNum 2.
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(music, launcher);
        for (String app : new String[] {music.getPackageName(), "com.galrevan.vlink"}) {
            packageManager.setApplicationIcon(app, new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        start(null);
        waitFor(() -> Constant.subAppSet.size() == 4);
        connectToAppList();

        JSONObject page = ask("{\"messageID\":0,\"pageNum\":1,\"pageSize\":1}");
        assertEquals(1, page.getInt("currentPage"));
        assertEquals(2, page.getInt("totalPageNum"));
        assertEquals(1, page.getJSONArray("applist").length());
        // messageID 1 with a launchable package answers type 1 and starts that package's activity;
        // an unknown package answers type 2.
        assertEquals(1, ask("{\"messageID\":1,\"packagename\":\"com.example.music\"}").getInt("type"));
        assertEquals(music, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(2, ask("{\"messageID\":1,\"packagename\":\"no.such.app\"}").getInt("type"));
        String uuid = ask("{\"messageID\":2}").getString("uuid");
        assertEquals(36, uuid.length());
        // The UUID stays the same between requests on one connection.
        assertEquals(uuid, ask("{\"messageID\":2}").getString("uuid"));
    }

    @Test
    public void appListGivesAppsWhoseIconIsNoBitmapUpToTheLastPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A ColorDrawable icon is not a bitmap, yet the app must still be listed.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
        start(null);
        waitFor(() -> Constant.subAppSet.size() == 4);
        connectToAppList();
        JSONArray page = ask("{\"messageID\":0,\"pageNum\":1,\"pageSize\":9}").getJSONArray("applist");
        assertEquals(app.getPackageName(), page.getJSONObject(0).getString("packagename"));
        assertEquals(1, APPUtil.getInstalledAppList(app).size());
        List<PackageInfo> packages = app.getPackageManager().getInstalledPackages(0);
        // With an end one past the package count, the call still returns the single app and does
        // not fail.
        assertEquals(1, APPUtil.getInstalledAppList(app, packages, 1, packages.size() + 1).size());
    }

    private ServiceController<? extends Service> started(Class<? extends Service> type) {
        // findFirst().get() throws NoSuchElementException if no started service has that type.
        return services.stream().filter(service -> type.isInstance(service.get())).findFirst().get();
    }

    /** Connects as the head unit once the app list's send thread has its handler: a request before that goes unanswered. */
    private void connectToAppList() throws Exception {
        Object sendThread = ReflectionHelpers.getField(started(APPListService.class).get(), "sendThread");
        waitFor(() -> ReflectionHelpers.getField(sendThread, "sendHandler") != null);
        // 23778 is the app list's port, the one assertProxy expects.
        client = new Socket(Constant.LOCALHOST, 23778);
        // The 5 s timeout makes ask fail rather than hang when no reply comes.
        client.setSoTimeout(5000);
    }

    private JSONObject ask(String json) throws Exception {
        // Each call writes one frame and reads exactly one reply frame, so replies are matched to
        // requests only by order.
        client.getOutputStream().write(frame(json));
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** The app list, location, mirror and mirror-control sub-apps each get a proxy on the device. */
    private void assertEachSubAppProxied(int device) throws Exception {
        // Exactly four frames are taken in any order. Only the app-list one is checked in full;
        // each frame's service:port pair goes into a set compared at the end.
        HashSet<String> subApps = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            JSONObject frame = headUnit.receive();
            if (Constant.APPLIST.equals(frame.getString("serviceName"))) {
                assertProxy(frame, device);
            }
            assertEquals(device, frame.getJSONArray("destinationDevices").getInt(0));
            subApps.add(frame.getString("serviceName") + ":" + frame.getInt("port"));
        }
        assertEquals(new HashSet<>(Arrays.asList("applist:23778", "location:23788", "mirror:23748", "mirrorcontrol:23738")), subApps);
    }

    /**
     * Devices are compared as sets, so the order in destinationDevices does not matter.
     */
    private static void assertProxy(JSONObject frame, Integer... devices) throws Exception {
        assertEquals(11, frame.getInt("businessId"));
        assertEquals(Constant.APPLIST, frame.getString("serviceName"));
        assertEquals(23778, frame.getInt("port"));
        assertEquals(1, frame.getInt("socketType"));
        JSONArray array = frame.getJSONArray("destinationDevices");
        HashSet<Integer> got = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            got.add(array.getInt(i));
        }
        assertEquals(new HashSet<>(Arrays.asList(devices)), got);
    }

    /** The JVM lets a closed server socket go only once the thread in its accept has woken up. */
    private static void waitForAppListPortFreed() throws Exception {
        // The wait ends when no thread named "<APPLIST> socket" is left alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals(Constant.APPLIST + " socket")));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        AppStart.waitFor(condition::getAsBoolean, 5000);
    }

    /**
     * The same framing as BluetoothLinkTest: a four-byte big-endian length, then the UTF-8 body.
     */
    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }

    private static JSONObject unframe(byte[] frame) throws Exception {
        // The length prefix must equal the rest of the buffer, so a buffer holding two frames or
        // part of one fails here.
        assertEquals(frame.length - 4, ByteBuffer.wrap(frame).getInt());
        return new JSONObject(new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8));
    }

    /** The head unit's end of the link's transport: frames fed to the phone, frames the phone sent. */
    private static class HeadUnit implements InterfaceLinkCoreAoaRecvData, InterfaceLinkCoreAoaSendData {
        /**
         * Whole frames queued for the phone, one entry per send or end call.
         */
        private final BlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<>();
        /**
         * Each SendData call adds one entry, and receive treats one entry as one complete frame.
         */
        private final BlockingQueue<byte[]> fromPhone = new LinkedBlockingQueue<>();
        /**
         * The unread rest of the frame being fed; it starts empty so the first RecvData takes a
         * frame.
         */
        private ByteBuffer chunk = ByteBuffer.allocate(0);

        @Override
        public int RecvData(int iSessionId, byte[] bytDataBuf, int uiLen) {
            try {
                if (!chunk.hasRemaining()) {
                    // take blocks until send or end queues something. An interruption returns -1,
                    // as the end of the stream does.
                    chunk = ByteBuffer.wrap(toPhone.take());
                }
            } catch (InterruptedException e) {
                return -1;
            }
            // Returns at most uiLen bytes per call, so a frame longer than the caller's buffer
            // spans several calls. The empty chunk from end gives n = 0 and so -1.
            int n = Math.min(uiLen, chunk.remaining());
            chunk.get(bytDataBuf, 0, n);
            return n > 0 ? n : -1;
        }

        @Override
        public int SendData(int iSessionId, byte[] bytDataBuf, int iLen) {
            // Only the first iLen bytes are kept, copied out of the caller's buffer.
            fromPhone.add(Arrays.copyOf(bytDataBuf, iLen));
            return iLen;
        }

        void send(String json) {
            toPhone.add(frame(json));
        }

        void end() {
            toPhone.add(new byte[0]);
        }

        JSONObject receive() throws Exception {
            // poll gives null after 5 s, which fails the assertTrue below.
            byte[] frame = fromPhone.poll(5, TimeUnit.SECONDS);
            assertTrue(frame != null);
            return unframe(frame);
        }
    }
}
