package net.melvivio.droidx3.proxy;

/**
 * Marker type taken by the public SocketAcceptor constructor.
 */
public class AcceptorMarker {
}
