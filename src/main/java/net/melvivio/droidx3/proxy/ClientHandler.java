/*
 * Serves one accepted client connection on its own thread. run builds a RequestHandler from the
 * socket's streams and a temp-file manager from the server's provider, then keeps handling
 * requests until the socket is closed. closeResources lets another thread end that loop by closing
 * the input and the socket. However the loop ends, run closes the output, input and socket and
 * removes this handler from the server's clientHandlers.
 */
package net.melvivio.droidx3.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

/**
 * Client OutputStream 처리 Thread
 */

public class ClientHandler implements Runnable {
    public final LocalHttpServer server;
    private final InputStream input;
    private final Socket socket;

    private ClientHandler(LocalHttpServer server, InputStream in, Socket socket) {
        this.server = server;
        this.input = in;
        this.socket = socket;
    }

    public ClientHandler(LocalHttpServer server, InputStream in, Socket socket, AcceptorMarker m) {
        this(server, in, socket);
    }

    @Override
    public void run() {
        OutputStream out = null;
        try {
            out = socket.getOutputStream();
            TempFileManager tempFileManager=LocalHttpServer
                    .getProvider(this.server)
                    .create();
            RequestHandler requestHandler = new RequestHandler(this.server,tempFileManager, this.input, out, socket.getInetAddress());

            // Each handleRequest call serves one request on the same connection; the loop exits
            // once the socket is closed or a call throws.
            while (!socket.isClosed())
                requestHandler.handleRequest();
        } catch (Exception e) {
            // Timeouts, and SocketExceptions whose message equals a fixed decoded text, end the
            // connection without logging; every other exception is logged at FINE.
            if ((e instanceof SocketException && Result.decodeText("").equals(e.getMessage()))
                    || e instanceof SocketTimeoutException) {
            } else {
                LocalHttpServer.getLogger().log(Level.FINE, ApiEndpoints.xorDecode(""), e);
            }
        } finally {
            LocalHttpServer.closeQuietly(out);
            LocalHttpServer.closeQuietly(input);
            LocalHttpServer.closeQuietly(socket);
            // Removal comes last, so the handler leaves the server's list only after its streams
            // and socket are closed.
            server.clientHandlers.remove(this);
        }
    }

    /**
     * Leaves the output stream open; run's finally block closes it once the loop ends.
     */
    public void closeResources() {
        LocalHttpServer.closeQuietly(input);
        LocalHttpServer.closeQuietly(socket);
    }
}
