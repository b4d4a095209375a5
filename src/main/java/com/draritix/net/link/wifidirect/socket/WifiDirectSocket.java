/*
 * Opens TCP links to a peer, either as a client connecting to a given address and port or as a
 * server that binds a port and accepts connections. Each connected socket's input and output
 * streams go to the stream listener. The server tries the fixed default port first, then random
 * ports until a bind succeeds, and reports the bound port through the socket listener. Blocking
 * connect and accept work moves to a new thread when called on the Android main thread; otherwise
 * it runs on the caller's thread. The socket and stream fields are shared, and each new connection
 * replaces them.
 */
package com.draritix.net.link.wifidirect.socket;

import android.os.Looper;

import com.draritix.net.link.util.LogUtil;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectIOStreamListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectSocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiDirectSocket {

    private WifiDirectIOStreamListener wifiDirectIOStreamListener;
    private WifiDirectSocketListener wifiDirectSocketListener;

    /**
     * Holds only the latest connection; each accept or client connect overwrites it.
     */
    private Socket socket;
    private ServerSocket serverSocket;
    /**
     * Overwritten by startClientSocket before any client connection is attempted.
     */
    private String ip = "192.168.49.1";
    /**
     * Holds the client's target port or the server's latest tried port, and prefixes the log
     * messages.
     */
    private int port = 0;
    private int defultPort = 8988;

    private InputStream inputStream;
    private OutputStream outputStream;


    public WifiDirectSocket(WifiDirectSocketListener wifiDirectSocketListener,
                            WifiDirectIOStreamListener wifiDirectIOStreamListener) {
        super();
        this.wifiDirectSocketListener = wifiDirectSocketListener;
        this.wifiDirectIOStreamListener = wifiDirectIOStreamListener;
    }

    /**
     * Passes the current pair of streams to the stream listener, which does all reading and
     * writing afterwards.
     */
    private void connected() {
        LogUtil.i(port + " connected");

        wifiDirectIOStreamListener.notifyIOStream(inputStream, outputStream);

    }

    /**
     * The address and port are stored before any thread starts, because handlerClientSocket reads
     * them from the fields. Android rejects network calls on the main thread, hence the extra
     * thread there.
     */
    public void startClientSocket(String ip, int port) {
        this.ip = ip;
        this.port = port;

        if (isMainThread()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handlerClientSocket();
                }
            }).start();
        } else {
            handlerClientSocket();
        }

    }

    private void handlerClientSocket() {
        try {

            try {

                // The constructor blocks until the connection is made or throws. On failure, the
                // error is only logged: there is no retry and no listener call.
                socket = new Socket(ip, port);
                socket.setTcpNoDelay(true);
                LogUtil.i(port + " new client Socket succeed");

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                if (inputStream != null && outputStream != null) {
                    connected();
                }
            } catch (IOException e) {
                LogUtil.e(port + " new client Socket IOException " + e.toString());
            }
        } catch (Exception e) {
        }

    }

    /**
     * The bind loop runs on the caller's thread, even the main thread; only the accept loop is
     * moved off it.
     */
    public void startServerSocket() {

        // Try the default port first, then random ports until binding succeeds

        boolean isReCreate = false;

        // Keeps retrying until a bind succeeds. For example, if 8988 is taken, the next pass binds
        // a random port such as 35000, then leaves the loop.
        do {
            try {

                if (isReCreate) {
                    port = randomPort();
                } else {
                    port = defultPort;
                }

                // The socket is created unbound, so that address reuse can be enabled before bind;
                // its effect after binding is undefined.
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));

                // Clearing the flag after a successful bind is what ends the retry loop.
                isReCreate = false;

                LogUtil.i("address=" + serverSocket.getLocalSocketAddress());
                LogUtil.i("port=" + serverSocket.getLocalPort());


                LogUtil.i(" new server Socket succeed");
                // 将port回调
                if (wifiDirectSocketListener != null) {
                    // getLocalPort reports the port actually bound, which differs from the default
                    // after any retry.
                    wifiDirectSocketListener.notifyPort(serverSocket.getLocalPort());
                }
            } catch (IOException e) {
                // The failed socket is closed before the next pass creates a fresh one, so no
                // half-open socket stays behind.
                isReCreate = true;
                LogUtil.e(port + " new server Socket IOException " + e.toString());
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e1) {
                    }
                }
            } catch (Exception e) {
            }
        } while (isReCreate);

        try {
            if (isMainThread()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        handleSocket();
                    }
                }).start();
            } else {
                handleSocket();
            }

        } catch (Exception e) {
            LogUtil.e(port + " new server Socket Exception " + e.toString());
        }
    }

    /**
     * Accepts connections one after another. Each accepted socket replaces the fields and triggers
     * the listener again, while earlier streams stay with whoever received them.
     */
    private void handleSocket() {

        try {
            while (true) {

                try {
                    // Blocks until a peer connects; an IOException here leaves the loop.
                    socket = serverSocket.accept();
                    socket.setTcpNoDelay(true);
                    socket.setKeepAlive(true);

                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    if (inputStream != null && outputStream != null) {
                        connected();
                    }

                } catch (IOException e) {
                    LogUtil.e(port + "socket accept IOException " + e.toString());
                    throw e; // ends the loop in the catch below, which closes the server socket
                }

            }
        } catch (Exception e) {
            // Once the loop ends, the server socket is closed, so accepting again needs another
            // startServerSocket call.
            try {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e1) {
                        LogUtil.i("Failed to close serverSocket " + e);
                    }
                }
            } catch (Exception e1) {
            }

        }

    }

    // 是否是主线程
    private boolean isMainThread() {
        // Compares thread identity with the thread that owns the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Math.random lies in [0, 1), and rounding its product with 50000 gives 0 to 50000, so ports
     * range from 10000 to 60000 inclusive. For example, 0.5 gives 25000 + 10000 = 35000.
     */
    private int randomPort() {
        // 10000~60000
        int min = 10000;
        int port = (int) Math.round(Math.random() * 50000) + min;

        LogUtil.i("randomPort ... " + port);

        return port;
    }

}
