/*
 * Base of the local HTTP server. listen() creates the server socket, starts a daemon accept thread
 * running SocketAcceptor, and blocks until that acceptor has bound or failed. Each connection is
 * served by a ClientHandler task that parseRequest() makes and that the shared task runner tracks.
 * Requests reach the subclass through handle(), and stopServer() closes the socket, cancels the
 * running tasks and waits for the accept thread.
 */
package net.melvivio.droidx3.proxy;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the local HTTP/1.1 server: a server socket on a port, a thread accepting on it (SocketAcceptor), a thread
 * per connection (ClientHandler) reading requests (RequestHandler); a subclass answers each request in handle().
 */
public abstract class LocalHttpServer {

	public enum Method {
		GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH;

		/**
		 * The match is case-sensitive and exact, so "get" or an unknown verb gives null, which
		 * RequestHandler answers with 400.
		 */
		static Method lookup(String name) {
			for (Method m : values()) {
				if (m.name().equals(name)) {
					return m;
				}
			}
			return null;
		}
	}

	private static final Logger LOG = Logger.getLogger(LocalHttpServer.class.getName());
	private static final String MIME_HTML = "text/html; charset=utf-8";
	/**
	 * Passed to each SocketAcceptor that listen() creates.
	 */
	private static final int SOCKET_READ_TIMEOUT = 5000;

	private final String host;
	private final int port;
	/**
	 * Volatile because the accept thread and the caller of stopServer() or isServerRunning() read
	 * it from different threads.
	 */
	private volatile ServerSocket serverSocket;
	private Thread acceptThread;
	private final TempFileManagerFactory provider = new DefaultTempFileManagerFactory(this, null);
	public final DefaultTaskRunner clientHandlers = new DefaultTaskRunner();
	/**
	 * The same object as clientHandlers, seen through the TaskRunner interface; stopServer()
	 * cancels through it.
	 */
	public final TaskRunner handler = clientHandlers;

	public LocalHttpServer(int port) {
		this.host = null;
		this.port = port;
	}

	/** The response to one request. */
	public abstract HttpResponse handle(WebRequest request);

	public static Logger getLogger() {
		return LOG;
	}

	public static Logger getInstance() {
		return LOG;
	}

	public static TempFileManagerFactory getProvider(LocalHttpServer server) {
		return server.provider;
	}

	/**
	 * Null and objects of other types are ignored. A failing close is logged at FINE and
	 * swallowed, so cleanup paths never throw.
	 */
	public static void closeQuietly(Object closeable) {
		try {
			if (closeable instanceof Closeable) {
				((Closeable) closeable).close();
			} else if (closeable instanceof Socket) {
				((Socket) closeable).close();
			} else if (closeable instanceof ServerSocket) {
				((ServerSocket) closeable).close();
			}
		} catch (IOException e) {
			LOG.log(Level.FINE, "close failed", e);
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	/** The task that serves one accepted connection. */
	public ClientHandler parseRequest(Socket socket, InputStream in) {
		return new ClientHandler(this, in, socket, null);
	}

	/** Binds the port and starts accepting; throws what the bind threw. */
	public void listen() throws IOException {
		// Created unbound here. The port is bound by the acceptor on its own thread, which is why
		// the loop below waits for it.
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		SocketAcceptor acceptor = new SocketAcceptor(this, SOCKET_READ_TIMEOUT, null);
		acceptThread = new Thread(acceptor);
		acceptThread.setDaemon(true);
		acceptThread.setName("local server " + port);
		acceptThread.start();
		// Polls every 10 ms until the acceptor reports either a bound socket or a bind error. If
		// the caller is interrupted, the wait ends and listen() returns with no error even though
		// the socket may not be bound yet.
		while (!SocketAcceptor.isBound(acceptor) && SocketAcceptor.getBindError(acceptor) == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// A bind failure, such as the port already in use, is rethrown on the caller's thread.
		if (SocketAcceptor.getBindError(acceptor) != null) {
			throw SocketAcceptor.getBindError(acceptor);
		}
	}

	/**
	 * Closing the socket first stops new connections from being accepted. Running connection tasks
	 * are then cancelled, and join() blocks until the accept thread ends. Any exception is logged,
	 * not thrown.
	 */
	public void stopServer() {
		try {
			closeQuietly(serverSocket);
			handler.cancelAll();
			if (acceptThread != null) {
				acceptThread.join();
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "stop failed", e);
		}
	}

	public boolean isServerRunning() {
		// True only while the socket is open and the accept thread is alive, so it is false before
		// listen() and after stopServer().
		return serverSocket != null && !serverSocket.isClosed() && acceptThread != null && acceptThread.isAlive();
	}

	/**
	 * Wraps the text as a 200 response, encoded in UTF-8 and typed as HTML.
	 */
	public HttpResponse newResponse(String message) {
		return newResponse(HttpResponse.Status.DEFAULT, MIME_HTML,
				new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
	}

	public HttpResponse newResponse(HttpResponse.Status status, String mimeType, InputStream data) {
		return new HttpResponse(status, mimeType, data);
	}
}
