package net.melvivio.droidx3.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchHandlerTest {
    private static final byte[] REQUEST = "GET /launch?mode=1&domain=example.com HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n"
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * A request is parsed and answered with the handler's choice. The query's separators are hidden, so no site
     * domain is found and the handler gives its no-domain answer (its text is hidden too: an empty page).
     */
    @Test
    public void requestGetsHandlersAnswer() throws Exception {
        LaunchHandler server = new LaunchHandler(RuntimeEnvironment.getApplication(), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RequestHandler(server, null, new ByteArrayInputStream(REQUEST), out, InetAddress.getLoopbackAddress()).handleRequest();

        String response = out.toString("UTF-8");
        assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(response, response.endsWith("Content-Length: 0\r\nConnection: close\r\n\r\n"));
    }

    /**
     * The server listens on localhost and stops on halt. Each accepted connection ends unanswered: the connection's
     * temporary-file folder is read from a system property whose name is hidden (System.getProperty("") throws).
     */
    @Test
    public void serverListensAndHalts() throws Exception {
        LaunchHandler server = new LaunchHandler(RuntimeEnvironment.getApplication(), 0);
        server.startServer();
        assertTrue(server.isServerRunning());

        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getServerSocket().getLocalPort())) {
            socket.getOutputStream().write(REQUEST);
            assertEquals(-1, socket.getInputStream().read());
        }
        server.halt();
        assertFalse(server.isServerRunning());
    }
}
