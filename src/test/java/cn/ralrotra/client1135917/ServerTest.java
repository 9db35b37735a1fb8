/*
 * Each test gets a new temporary folder holding img/a.png, and an ApiServer on a free port serving
 * that folder. The JVM's http.proxyHost and http.proxyPort point at that server, and
 * URLParam.LoginStr is cleared. Afterwards the proxy properties are cleared and the server is
 * stopped at once.
 */
package cn.ralrotra.client1135917;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import apiserver.ApiServer;
import cn.ralrotra.client1135917.api.URLParam;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in API server on a free port, with img/a.png (200x100) in its data folder, and routes HTTP to it. */
public abstract class ServerTest {
    @Rule public TemporaryFolder data = new TemporaryFolder();
    protected HttpServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new File(data.getRoot(), "img").mkdir();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "img/a.png"));
        // Port 0 lets the system choose a free port, so the real port is read back from the
        // server's address.
        server = ApiServer.start(0, data.getRoot());
        // The JVM-wide proxy sends plain HTTP requests for the app's API hosts to the local server
        // instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // LoginStr is static, so without this reset a login from one test would carry into the
        // next.
        URLParam.LoginStr = "";
    }

    @After
    public void stopServer() {
        // Clearing the properties here also undoes any change a test made, such as the proxy port
        // set to 1.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * The server reads its data from the same folder, so text written here is what the next
     * request sees.
     */
    protected void write(String file, String text) throws Exception {
        Files.write(new File(data.getRoot(), file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // Each pass sleeps 20 ms and then runs pending main-looper tasks, so posts from background
        // threads get delivered. After ten seconds the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
