/*
 * Runnable that first binds the server's socket to the server's host and port, or to the port on
 * every interface when host is null. It records a bind error or success for the starter to read
 * through the static accessors. It then accepts clients, applies the read timeout and submits each
 * parsed request to server.handler until the socket closes.
 */
package net.melvivio.droidx3.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

public class SocketAcceptor implements Runnable {

	private final int timeoutMillis;
	private IOException bindError;
	private boolean bound;
	public final LocalHttpServer server;

	private SocketAcceptor(LocalHttpServer server, int timeout) {
		this.server = server;
		bound = false;
		timeoutMillis = timeout;
	}

	/**
	 * The marker is ignored; it only selects this public overload.
	 */
	public SocketAcceptor(LocalHttpServer server, int timeout, AcceptorMarker marker) {
		this(server, timeout);
	}

	@Override
	public void run() {
		try {
			if (server.getHost() != null) {
				server.getServerSocket().bind(new InetSocketAddress(server.getHost(), server.getPort()));
			} else {
				server.getServerSocket().bind(new InetSocketAddress(server.getPort()));
			}
			bound = true;
		} catch (IOException e) {
			bindError = e;
			return;
		}

		do {
			Socket clientSocket = null;
			try {
				clientSocket = server.getServerSocket().accept();
				if (timeoutMillis > 0) {
					clientSocket.setSoTimeout(timeoutMillis);
				}
				InputStream inputStream = clientSocket.getInputStream();
				server.handler.submit(server.parseRequest(clientSocket, inputStream));
			} catch (IOException e) {
				LocalHttpServer.closeQuietly(clientSocket);
				server.getLogger().log(Level.FINE, HttpsFetcher.decodeString(""), e);
			}
		} while (!server.getServerSocket().isClosed());
	}

	public static IOException getBindError(SocketAcceptor acceptor) {
		return acceptor.bindError;
	}

	public static boolean isBound(SocketAcceptor acceptor) {
		return acceptor.bound;
	}
}
