// Stand-in for the recovery sign-in service (a hosted service, not rebuilt here): a small local
// HTTPS server answering the three recovery paths with JSON built from each request. Tests start
// it on this machine; the JVM settings in pom.xml (jdk.net.hosts.file and a trust store) point a
// https://<name>.supabase.co origin at it.
package recoveryservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecoveryService {
    private static final String[] PATHS = {"/functions/v1/merchant-recovery", "/auth/v1/otp", "/auth/v1/verify"};

    /** Serves HTTPS on the address with the key in the PKCS12 store; stop it with stop(0). */
    public static HttpsServer start(InetSocketAddress address, String keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (String path : PATHS) {
            server.createContext(path, RecoveryService::answer);
        }
        server.start();
        return server;
    }

    /** Answers a POST of JSON with the path, the key and token headers and the body it got. */
    private static void answer(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST")) {
                throw new JSONException("POST only");
            }
            reply = new JSONObject()
                    .put("path", exchange.getRequestURI().getPath())
                    .put("apikey", exchange.getRequestHeaders().getFirst("apikey"))
                    .put("authorization", exchange.getRequestHeaders().getFirst("Authorization"))
                    .put("received", new JSONObject(body))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
