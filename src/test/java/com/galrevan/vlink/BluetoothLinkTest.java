/*
 * Drives the app end to end under Robolectric, with the test playing a head unit that first talks
 * to the phone over a shadowed Bluetooth RFCOMM socket and then over a loopback TCP socket. Each
 * test calls start to build MainActivity and the app's services, then connectBluetooth to hand the
 * listening server socket a shadow device and wait for the phone's new reader. After that it
 * exchanges frames through sendBluetooth and receiveBluetooth, or over the TCP socket in
 * assertLinkOverWifi. setUp clears the static API instances and WifiDirect.STATE that tests in one
 * JVM would otherwise share. tearDown destroys what start built, wakes readers parked on the
 * shared readwriteLock and resets the state again. Every frame, on either transport and in either
 * direction, is a four-byte big-endian length followed by UTF-8 JSON.
 */
package com.galrevan.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.draritix.net.link.bt.BluetoothReadWriteThread;
import com.draritix.net.link.bt.BluetoothServerService;
import com.draritix.net.link.bt.api.BluetoothApi;
import com.draritix.net.link.wifidirect.WifiDirect;
import com.draritix.net.link.wifidirect.api.WifiDirectApi;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Job 14: the test plays a head unit over Robolectric's Bluetooth and Wi-Fi P2P. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    /**
     * assertDeviceReply expects the name and address that start broadcast for the phone, not the
     * ones in this request.
     */
    private static final String DEVICE_REQUEST = "{\"requestID\":\"device\",\"parameters\":{\"deviceName\":\"Car\",\"deviceAddress\":\"02:00:00:00:00:02\"}}";
    /**
     * A businessId 101 frame, which the phone answers with businessId 108 on whichever transport
     * carries the link.
     */
    private static final String CONNECT_REQUEST = "{\"businessId\":101,\"connectionId\":9}";
    private ActivityController<MainActivity> activity;
    private List<ServiceController<? extends Service>> services;
    /**
     * The Bluetooth transport service, reached by reflection in connectBluetooth; tearDown clears
     * its mActivity field.
     */
    private Object transport;
    /**
     * Shadow socket of the last head unit connected: its input feeder carries frames to the phone
     * and its output sink holds the frames the phone wrote.
     */
    private BluetoothSocket bluetooth;
    /**
     * TCP socket the link runs over once the phone has switched off Bluetooth; tearDown closes it.
     */
    private Socket wifi;

    @Before
    public void setUp() {
        // Gives every media source a 250 ms duration and no preparation delay, so Robolectric's
        // MediaPlayer shadow has media info for whatever the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        // These static instances would otherwise still hold the objects a previous test in the
        // same JVM built.
        ReflectionHelpers.setStaticField(BluetoothApi.class, "bluetoothApi", null);
        ReflectionHelpers.setStaticField(WifiDirectApi.class, "wifiDirectApi", null);
        // STATE is static as well; the group-owner test expects it to reach 3.
        WifiDirect.STATE = 0;
    }

    @After
    public void tearDown() throws Exception {
        // aServerWhoseListenFailedStillStops never calls start, so activity and services stay
        // null.
        if (activity == null) {
            return; // the test started no app
        }
        // Services go first, then the activity. Idling the main looper runs whatever the
        // destruction posted before the background loopers are quit.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        activity.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.quitBackgroundLoopers();
        if (bluetooth != null) {
            // The reader that this ends reports its disconnect later, as a toast that must not reach the next test.
            ReflectionHelpers.setField(transport, "mActivity", null);
            // Closing the feeder ends the shadow socket's input stream, so the phone's reader
            // reaches end of stream.
            shadowOf(bluetooth).getInputStreamFeeder().close();
        }
        if (wifi != null) {
            wifi.close();
        }
        // A reader waiting on the shared lock, as in the second-head-unit test, returns only when
        // notified. Without this it would stay parked into the next test.
        synchronized (BluetoothReadWriteThread.readwriteLock) {
            BluetoothReadWriteThread.readwriteLock.notifyAll();
        }
        WifiDirect.STATE = 0;
    }

    /**
     * With bluetoothOn false, the activity starts an ACTION_REQUEST_ENABLE request and has no
     * server service yet, as the Bluetooth-off test checks. The final broadcast sets the P2P name
     * Phone and the address ending 01 that assertDeviceReply expects.
     */
    private void start(boolean bluetoothOn) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        services = AppStart.startServices();
        WifiP2pDevice self = new WifiP2pDevice();
        self.deviceName = "Phone";
        self.deviceAddress = "02:00:00:00:00:01";
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, self));
    }

    /** Connects the head unit and waits until the phone's new reader hands messages on. */
    private void connectBluetooth() throws Exception {
        // The field chain leads from the API instance to the transport service, then its server
        // service's secure accept thread, then that thread's server socket. deviceConnected on
        // that socket's shadow makes the pending accept return a new socket.
        transport = field(BluetoothApi.getBluetoothApi(null), "bluetoothTransportService");
        // The old reader is recorded so that the wait can tell when it has been replaced, which
        // matters when a second head unit connects.
        Object previous = field(transport, "bluetoothReadWriteThread");
        BluetoothServerSocket server = field(transport, "bluetoothServerService", "mSecureAcceptThread", "mmServerSocket");
        bluetooth = shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // A reader field that differs from previous is not enough: its handle thread's handler
        // must also exist.
        waitFor(() -> field(transport, "bluetoothReadWriteThread") != previous
                && field(transport, "bluetoothReadWriteThread", "handleThread", "handleHandler") != null);
    }

    /**
     * Sends the system broadcast that reports Wi-Fi P2P as enabled, then runs the receivers.
     */
    private void p2pEnabled() {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }


    /**
     * state 1 plus the identity broadcast in start is the full answer to a device request.
     */
    private static void assertDeviceReply(JSONObject reply) throws Exception {
        assertEquals("device", reply.getString("requestID"));
        assertEquals(1, reply.getInt("state"));
        assertEquals("Phone", reply.getJSONObject("result").getString("deviceName"));
        assertEquals("02:00:00:00:00:01", reply.getJSONObject("result").getString("deviceAddress"));
    }

    @Test
    public void deviceRequestIsAnsweredWithTheP2pIdentityAndTheNextSocketRequestRunsTheLinkOverWifiDirect() throws Exception {
        start(true);
        p2pEnabled();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept fails after 5 s instead of hanging if the phone never connects.
            server.setSoTimeout(5000);
            connectBluetooth();
            for (int i = 0; i < 2; i++) { // a repeated request is answered again, and the one after it still read
                sendBluetooth(DEVICE_REQUEST);
                assertDeviceReply(receiveBluetooth());
            }
            // The phone opens a client socket to this port. The accepted socket stays open after
            // try-with-resources closes the listening socket.
            sendBluetooth(socketRequest(server.getLocalPort()));
            wifi = server.accept();
        }
        assertLinkOverWifi();
    }

    @Test
    public void aSecondHeadUnitIsServedWhileTheFirstOnesReaderStillWaits() throws Exception {
        start(true);
        p2pEnabled();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            connectBluetooth();
            sendBluetooth(socketRequest(server.getLocalPort()));
            try (Socket first = server.accept()) {
                // the first head unit's reader waits on the lock that every reader shares
                waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.WAITING
                        && Arrays.toString(thread.getValue()).contains("BluetoothReadWriteThread.run")));
                // previous is now the first head unit's reader, so the wait ends on the second
                // one's.
                connectBluetooth();
                sendBluetooth(DEVICE_REQUEST);
                assertDeviceReply(receiveBluetooth());
                // The same listening socket accepts again while the first accepted socket is still
                // open.
                sendBluetooth(socketRequest(server.getLocalPort()));
                wifi = server.accept();
                assertLinkOverWifi();
            }
        }
    }

    @Test
    public void withWifiOffADeviceRequestSwitchesItOnAndIsAnsweredOnceP2pIsUp() throws Exception {
        // Wi-Fi is off before start. The device request must switch it on, and the reply is read
        // only after the P2P-enabled broadcast that follows.
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        start(true);
        connectBluetooth();
        sendBluetooth(DEVICE_REQUEST);
        waitFor(wifiManager::isWifiEnabled);
        p2pEnabled();
        assertDeviceReply(receiveBluetooth());
    }

    @Test
    public void withBluetoothOffTheAppAsksToEnableItAndListensOnceAllowed() throws Exception {
        start(false);
        // This is the enable request the activity started; no server service may exist until its
        // result comes back.
        Intent request = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertNull(field(BluetoothApi.getBluetoothApi(null), "bluetoothTransportService", "bluetoothServerService"));
        // The adapter is switched on before RESULT_OK is delivered. connectBluetooth can then
        // succeed only if a listening server was created in response.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity.get()).receiveResult(request, Activity.RESULT_OK, null);
        connectBluetooth();
    }

    @Test
    public void socketRequestRunsTheLinkOverAClientSocketToTheGivenPort() throws Exception {
        // No P2P-enabled broadcast is sent here, so a socket request alone must still move the
        // link to TCP.
        start(true);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            connectBluetooth();
            sendBluetooth(socketRequest(server.getLocalPort()));
            wifi = server.accept();
        }
        assertLinkOverWifi();
    }

    @Test
    @Config(shadows = ListenFails.class)
    public void aServerWhoseListenFailedStillStops() {
        // With ListenFails in place, the secure listen throws IOException; the test passes as long
        // as stop returns without throwing.
        BluetoothServerService server = new BluetoothServerService(null);
        server.start();
        server.stop();
    }

    /** The secure RFCOMM listen fails, as it does when Bluetooth goes off meanwhile. */
    @Implements(BluetoothAdapter.class)
    public static class ListenFails extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            throw new IOException("listen failed");
        }
    }

    /**
     * The IP is always loopback; only the port varies. For example, port 40000 gives "port":40000
     * as a bare JSON number.
     */
    private static String socketRequest(int port) {
        return "{\"requestID\":\"socket\",\"parameters\":{\"ip\":\"127.0.0.1\",\"port\":" + port + "}}";
    }

    @Test
    public void connectErrorAfterTheDeviceRequestRunsTheLinkOverBluetooth() throws Exception {
        start(true);
        p2pEnabled();
        connectBluetooth();
        sendBluetooth(DEVICE_REQUEST);
        assertDeviceReply(receiveBluetooth());
        // Sent after the device reply, this error must leave Bluetooth carrying the link, so the
        // next connect request is answered with 108 there.
        sendBluetooth("{\"requestID\":\"connectError\",\"error\":\"timeout\"}");
        sendBluetooth(CONNECT_REQUEST);
        assertEquals(108, receiveBluetooth().getInt("businessId"));
    }

    @Test
    public void asGroupOwnerThePhoneListensAndSendsItsPortOverBluetooth() throws Exception {
        start(true);
        connectBluetooth();
        // The phone is told it owns a formed group at the loopback address. Together with the
        // CONNECTED P2P network broadcast, this should make it listen and send its own socket
        // request over Bluetooth.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        WifiP2pManager manager = (WifiP2pManager) RuntimeEnvironment.getApplication().getSystemService(WifiP2pManager.class);
        // The info is registered for the channel the WifiDirectApi receiver holds, so requests on
        // that channel get it back.
        shadowOf(manager).setConnectionInfo(field(WifiDirectApi.getWiFiDirectApi(null), "receiver", "channel"), info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));

        JSONObject socket = receiveBluetooth();
        assertEquals("socket", socket.getString("requestID"));
        assertEquals(3, WifiDirect.STATE);
        JSONObject parameters = socket.getJSONObject("parameters");
        // Here the test is the TCP client, the reverse of the tests where the phone connects to
        // the test's server.
        wifi = new Socket(parameters.getString("ip"), parameters.getInt("port"));
        assertLinkOverWifi();
    }

    private void assertLinkOverWifi() throws Exception {
        // A 5 s read timeout turns a missing reply into a failure rather than a hang.
        wifi.setSoTimeout(5000);
        send(wifi.getOutputStream(), CONNECT_REQUEST);
        DataInputStream in = new DataInputStream(wifi.getInputStream());
        // readInt reads the four-byte length, and readFully waits for that many body bytes.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals(108, new JSONObject(new String(body, StandardCharsets.UTF_8)).getInt("businessId"));
    }

    private static void broadcast(Intent intent) {
        // Idling the main looper runs the receivers before broadcast returns, so a caller can
        // assert their effects straight away.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String... names) {
        for (String name : names) {
            object = ReflectionHelpers.getField(object, name);
        }
        return (T) object;
    }

    /** Robolectric's pipe refuses a write while its last reader is a finished thread: tried again until another reads. */
    private void sendBluetooth(String json) throws Exception {
        // Each try writes a whole frame; a false result is retried by waitFor for up to 5 s.
        waitFor(() -> {
            try {
                send(shadowOf(bluetooth).getInputStreamFeeder(), json);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private JSONObject receiveBluetooth() throws Exception {
        // The sink holds what the phone wrote to the shadow socket.
        return receive(shadowOf(bluetooth).getOutputStreamSink());
    }

    private static void send(OutputStream out, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // For example, "{}" becomes the six bytes 00 00 00 02 '{' '}'.
        out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
        out.flush();
    }

    /** A frame from the phone, waited for while the main looper runs. */
    private static JSONObject receive(InputStream in) throws Exception {
        // Checking available before each read keeps readInt and readFully from blocking, so
        // waitFor keeps control and can fail after 5 s.
        waitFor(() -> in.available() >= 4);
        DataInputStream data = new DataInputStream(in);
        byte[] body = new byte[data.readInt()];
        waitFor(() -> in.available() >= body.length);
        data.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * Every wait in this class shares this 5000 ms limit.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppStart.waitFor(condition, 5000);
    }
}
