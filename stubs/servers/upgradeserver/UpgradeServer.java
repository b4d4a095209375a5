/*
 * Stand-in for the upgrade server that UpgradeService calls (https://cloud.vendor.example), which can't be had.
 * Started with a package file, its version and the lowest version that must upgrade, it answers
 * POST /v1/upgrade/checkVersion from the "version" in the request (upgradeStrategy 0 when current, 1 when older,
 * 2 when older than the lowest) with the package's MD5 and path, and serves the package, with Range requests.
 * It listens with TLS on 443 at the address that jdk.net.hosts.file gives its host name, with the key from
 * javax.net.ssl.keyStore (made by the build). Run by itself (as root, for port 443):
 *   java -Djdk.net.hosts.file=stubs/servers/hosts -Djavax.net.ssl.keyStore=target/stubs.p12 \
 *     -Djavax.net.ssl.keyStorePassword=stubpass stubs/servers/upgradeserver/UpgradeServer.java PACKAGE VERSION LOWEST
 */
package upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class UpgradeServer {
    public static final String HOST = "cloud.vendor.example";
    private static final String PACKAGE_PATH = "/v1/upgrade/package/";
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File pkg;
    private final String version;
    private final String lowest;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public UpgradeServer(File pkg, String version, String lowest) throws Exception {
        this.pkg = pkg;
        this.version = version;
        this.lowest = lowest;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/v1/upgrade/checkVersion", this::checkVersion);
        server.createContext(PACKAGE_PATH, this::download);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void checkVersion(HttpExchange exchange) throws IOException {
        Matcher matcher = VERSION.matcher(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String asked = matcher.find() ? matcher.group(1) : "";
        int strategy = compare(asked, lowest) < 0 ? 2 : compare(asked, version) < 0 ? 1 : 0;
        String json = "{\"statusCode\":200,\"data\":{\"upgradeStrategy\":" + strategy + ",\"packageMD5\":\"" + md5()
                + "\",\"packageUrl\":\"" + PACKAGE_PATH + pkg.getName() + "\"}}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(PACKAGE_PATH + pkg.getName())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = read(new FileInputStream(pkg));
        String header = exchange.getRequestHeaders().getFirst("Range");
        Matcher range = RANGE.matcher(header == null ? "" : header);
        if (!range.matches()) {
            send(exchange, 200, data);
            return;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(range.group(2)), data.length - 1);
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(exchange, 206, part);
    }

    private String md5() throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(read(new FileInputStream(pkg)));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" is above "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: UpgradeServer PACKAGE VERSION LOWEST");
            System.exit(2);
        }
        new UpgradeServer(new File(args[0]), args[1], args[2]);
        System.out.println("upgrade server stand-in on https://" + HOST + ":443 (" + InetAddress.getByName(HOST).getHostAddress() + ")");
    }
}
