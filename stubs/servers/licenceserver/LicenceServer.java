/*
 * Stand-in for the licence server that CheckManager asks (https://cloud.service.example), which can't be had.
 * It always refuses: POST /v1/useable/check with a JSON object naming terminalID and phoneID is answered
 * {"statusCode":200,"data":{"canuse":0}}, any other request statusCode 400.
 * It listens with TLS on 443 at the address that jdk.net.hosts.file gives its host name, with the key from
 * javax.net.ssl.keyStore (made by the build). Run by itself (as root, for port 443):
 *   java -Djdk.net.hosts.file=stubs/servers/hosts -Djavax.net.ssl.keyStore=target/stubs.p12 \
 *     -Djavax.net.ssl.keyStorePassword=stubpass stubs/servers/licenceserver/LicenceServer.java
 */
package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

public class LicenceServer {
    public static final String HOST = "cloud.service.example";

    private final HttpsServer server;

    public LicenceServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/v1/useable/check", this::check);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        boolean asked = exchange.getRequestMethod().equals("POST") && request.startsWith("{")
                && request.contains("\"terminalID\"") && request.contains("\"phoneID\"");
        byte[] body = (asked ? "{\"statusCode\":200,\"data\":{\"canuse\":0}}" : "{\"statusCode\":400}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new LicenceServer();
        System.out.println("licence server stand-in on https://" + HOST + ":443 (" + InetAddress.getByName(HOST).getHostAddress() + ")");
    }
}
