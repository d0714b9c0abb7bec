package net.melvivio.droidx3.engine.bengine;

/*
 * STAND-IN for the engine's pattern-update server, which cannot be had: a small HTTP server on this machine
 * (loopback only) serving the files under a folder, so GET /<package>/bpattern.dat answers that customer's
 * pattern file and anything missing answers 404 (the engine reports a failed update).
 * Run: java net.melvivio.droidx3.engine.bengine.PatternUpdateServer <folder> <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PatternUpdateServer {
    private final HttpServer server;

    public PatternUpdateServer(File folder, int port) throws IOException {
        final String root = folder.getCanonicalPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(root) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Writes a pattern file in the engine's format; each entry is "sha256hex;code;name". */
    public static void writePattern(File file, int version, String... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BPTN".getBytes(StandardCharsets.US_ASCII));
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(version).array());
        for (String entry : entries) {
            out.write((entry + "\n").getBytes(StandardCharsets.UTF_8));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
    }

    public static void main(String[] args) throws IOException {
        PatternUpdateServer server = new PatternUpdateServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + server.getPort());
    }
}
