package cz.quanotix.orderkiss.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obsatro.telematics.proconnectsdk.service.RobolectricTerminalHost;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** APIService's FTP thread against a real FTP server on this machine (port 21, as the app asks), over TLS. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /**
     * Holds the server's home folder and the key files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Takes logins only after AUTH TLS, with a certificate for localhost that this JVM trusts. */
    private static FtpServer startFtpServer(File home, File keys) throws Exception {
        File keyStore = new File(keys, "ftp-key.p12");
        File cert = new File(keys, "ftp.cer");
        File trustStore = new File(keys, "trust.p12");
        // A self-signed RSA 2048 pair, valid for two days, whose CN and SAN both name localhost,
        // so the certificate matches the host name the client connects to.
        keytool("-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "ftp-test");
        // Only the public certificate is exported, then imported alone into a separate PKCS12
        // trust store.
        keytool("-exportcert", "-alias", "ftp", "-keystore", keyStore.getPath(), "-storepass", "ftp-test", "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "ftp", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", "ftp-test");
        // These are JVM-wide properties; the JSSE default trust manager reads them to trust the
        // server's certificate.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "ftp-test");

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 21 is used because the app connects there; starting fails if something else already
        // holds it.
        listener.setPort(21);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keyStore);
        ssl.setKeystorePassword("ftp-test");
        ssl.setKeystoreType("PKCS12");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // Explicit TLS: the connection starts in plain text, and the client upgrades it with AUTH
        // TLS.
        listener.setImplicitSsl(false);
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("tlsOnly", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // A USER command on an unsecured session gets 530, and SKIP stops the server from
                // handling it, so a client that never upgrades cannot log in.
                if (request.getCommand().equals("USER") && !session.isSecure()) {
                    session.write(new DefaultFtpReply(530, "Log in over TLS"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
        factory.setFtplets(ftplets);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("truck42");
        user.setPassword("foto-heslo");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission the user could log in but not store files, and the upload would
        // never arrive.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * Runs keytool from the running JVM's own java.home/bin, so no PATH setup is needed; output
     * goes to the console, and a nonzero exit fails the test.
     */
    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        Collections.addAll(command, args);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void uploadsEveryPhotoAndDeletesEachOnceSent() throws Exception {
        File received = tmp.newFolder("ftp");
        FtpServer ftp = startFtpServer(received, tmp.newFolder("keys"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The terminal services are installed before the service is created.
            RobolectricTerminalHost.install(app, new TerminalServices());
            // stored as by an activation
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FTP_DEST", "localhost")
                    .putString("FTP_LOGIN", "truck42").putString("FTP_PASS", "foto-heslo").commit();
            // The service uploads from this folder; the two files are written before the service
            // starts.
            File photos = new File(Environment.getExternalStorageDirectory(), "images_for_upload");
            photos.mkdirs();
            byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2, 0, 13, 10};
            byte[] second = {(byte) 0xFF, (byte) 0xD8, 3, 4, 26, 10};
            Files.write(new File(photos, "foto1.jpg").toPath(), first);
            Files.write(new File(photos, "foto2.jpg").toPath(), second);

            APIService.ftpThread = null; // a new process: the thread lives in a static field
            // Only create() is called, and the test relies on that alone to start the upload.
            Robolectric.buildService(APIService.class).create();

            long end = System.currentTimeMillis() + 20000;
            // The loop waits for both conditions, sent files deleted and two files received, and
            // fails after 20 s.
            while (photos.listFiles().length > 0 || received.listFiles().length < 2) {
                assertTrue("upload timed out", System.currentTimeMillis() < end);
                // Idling the main looper runs work posted to the main thread while the upload runs
                // on another thread; the sleep avoids a busy loop.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Comparing exact bytes checks that each file arrives unchanged under its own name.
            assertArrayEquals(first, Files.readAllBytes(new File(received, "foto1.jpg").toPath()));
            assertArrayEquals(second, Files.readAllBytes(new File(received, "foto2.jpg").toPath()));
        } finally {
            ftp.stop();
        }
    }
}
