package net.melvivio.droidx3.common;

/*
 * STAND-IN for the licence (policy) server that common/Policy downloads a client's signed policy
 * and its signature from, which cannot be had. It ALWAYS refuses: every request gets 404, "no
 * policy (licence) for this client", so Policy.checkPolicy takes its not-found path and the client
 * stays expired. Loopback only. Point the service at it with the settings CommonPolicy reads:
 * -Ddroidx.server.addr=http://127.0.0.1 -Ddroidx.server.port=<port>.
 * Run: java net.melvivio.droidx3.common.PolicyServer <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PolicyServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public PolicyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = "no licence for this client\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths asked for so far. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PolicyServer server = new PolicyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("policy server (refuses all) on 127.0.0.1:" + server.getPort());
    }
}
