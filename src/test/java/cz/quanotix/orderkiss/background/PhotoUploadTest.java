package cz.quanotix.orderkiss.background;

import static org.junit.Assert.assertArrayEquals;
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
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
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
import java.nio.file.Files;
import java.util.Collections;

/** APIService's FTP thread against a real FTP server on this machine (port 21, as the app asks). */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static FtpServer startFtpServer(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("truck42");
        user.setPassword("foto-heslo");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    @Test
    public void uploadsEveryPhotoAndDeletesEachOnceSent() throws Exception {
        File received = tmp.newFolder("ftp");
        FtpServer ftp = startFtpServer(received);
        try {
            Application app = RuntimeEnvironment.getApplication();
            RobolectricTerminalHost.install(app, new TerminalServices());
            // stored as by an activation
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FTP_DEST", "localhost")
                    .putString("FTP_LOGIN", "truck42").putString("FTP_PASS", "foto-heslo").commit();
            File photos = new File(Environment.getExternalStorageDirectory(), "images_for_upload");
            photos.mkdirs();
            byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2, 0, 13, 10};
            byte[] second = {(byte) 0xFF, (byte) 0xD8, 3, 4, 26, 10};
            Files.write(new File(photos, "foto1.jpg").toPath(), first);
            Files.write(new File(photos, "foto2.jpg").toPath(), second);

            APIService.ftpThread = null; // a new process: the thread lives in a static field
            Robolectric.buildService(APIService.class).create();

            long end = System.currentTimeMillis() + 20000;
            while (photos.listFiles().length > 0 || received.listFiles().length < 2) {
                assertTrue("upload timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertArrayEquals(first, Files.readAllBytes(new File(received, "foto1.jpg").toPath()));
            assertArrayEquals(second, Files.readAllBytes(new File(received, "foto2.jpg").toPath()));
        } finally {
            ftp.stop();
        }
    }
}
