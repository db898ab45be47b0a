/*
 * Stand-in for the vendor's update server (app.vendor-updates.example), which can't be had. It runs on
 * this machine (127.0.0.1, HTTPS on 443 and plain HTTP on 80 for the manual) and serves what the app
 * asks of it: versions_new.php answers the versions of the builds it holds, the APK files and
 * manual.pdf are the bytes it holds, and activator.php ALWAYS refuses (the activation is a licence
 * check: no key, no code gets through). The host name is pointed here by a setting
 * (-Djdk.net.hosts.file); the certificate is self-signed, made by keytool at first start into the
 * trust store named by -Djavax.net.ssl.trustStore (nothing of it is committed).
 */
package example.vendorupdates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static final String HOST = "app.vendor-updates.example";

    private volatile String releaseVersion;
    private volatile byte[] releaseApk;
    private volatile String debugVersion;
    private volatile byte[] debugApk;
    private volatile byte[] manual;
    /** "METHOD path body" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpsServer https;
    private HttpServer http;

    public void holdRelease(String version, byte[] apk) {
        releaseVersion = version;
        releaseApk = apk;
    }

    public void holdDebug(String version, byte[] apk) {
        debugVersion = version;
        debugApk = apk;
    }

    public void holdManual(byte[] pdf) {
        manual = pdf;
    }

    public void start() throws Exception {
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/orderkiss/", new Handler());
        https.start();
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/orderkiss/", new Handler());
        http.start();
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            switch (path) {
                case "/orderkiss/versions_new.php":
                    answer(exchange, versions());
                    break;
                case "/orderkiss/orderkiss_release.apk":
                    answer(exchange, releaseApk);
                    break;
                case "/orderkiss/orderkiss_debug.apk":
                    answer(exchange, debugApk);
                    break;
                case "/orderkiss/manual.pdf":
                    answer(exchange, manual);
                    break;
                case "/orderkiss/activator.php":
                    // the licence check stays in force: every code is refused
                    answer(exchange, 403, "{\"ERROR\":\"activation refused\"}".getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    answer(exchange, null);
            }
        }
    }

    /** {"RELEASE": ..., "DEBUG": ...} of the builds held; nothing (an error answer) when none is held. */
    private byte[] versions() {
        List<String> fields = new ArrayList<>();
        if (releaseVersion != null) {
            fields.add("\"RELEASE\":\"" + releaseVersion + "\"");
        }
        if (debugVersion != null) {
            fields.add("\"DEBUG\":\"" + debugVersion + "\"");
        }
        return fields.isEmpty() ? null : ("{" + String.join(",", fields) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, byte[] file) throws IOException {
        if (file == null) {
            answer(exchange, 404, "not held".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, file);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /** The server's key, made with the trust store beside it when the trust store is not there yet. */
    private static SSLContext sslContext() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        File keyStore = new File(trustStore.getParentFile(), "update-server-key.p12");
        File cert = new File(trustStore.getParentFile(), "update-server.cer");
        if (!trustStore.isFile() || !keyStore.isFile()) {
            trustStore.getParentFile().mkdirs();
            keyStore.delete();
            trustStore.delete();
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", password);
            keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", password,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(),
                    "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", password);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        keys.load(in, password.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        // the first provider's TLS (under Robolectric that is Conscrypt, under which the JDK's own engine fails)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
