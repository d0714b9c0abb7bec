/*
 * Serves one request per serve() call on a connection. It reads the request line, splits off and
 * decodes the query, reads the headers with their names lowercased, asks the server for a
 * response, drains any unread body, and writes the reply. Per-request state (method, url, query,
 * params, headers, config, bodyRead) is reset at the start of each request. Temporary files are
 * cleared when it ends. A bad request line or a null response is answered as plain text and closes
 * the connection.
 */
package net.melvivio.droidx3.proxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One connection's requests: reads the request line, the headers and the query of each request, asks the server
 * for the response and writes it.
 */
public class RequestHandler implements WebRequest {
	/**
	 * Limits a request line or header line to 8192 bytes, and is also the buffer size for reads.
	 */
	private static final int MAX_LINE = 8192;

	private final LocalHttpServer server;
	private final TempFileManager provider;
	private final BufferedInputStream input;
	private final OutputStream output;
	private final InetAddress remoteAddress;

	private LocalHttpServer.Method method;
	private String url;
	private String queryString = "";
	private Map<String, String> params = new HashMap<>();
	private Map<String, String> headers = new HashMap<>();
	private ConfigParams config;
	/**
	 * Set by readBody(). serve() checks it to drain a body the handler left unread.
	 */
	private boolean bodyRead;

	public RequestHandler(LocalHttpServer server, TempFileManager provider, InputStream in, OutputStream out, InetAddress remoteAddress) {
		this.server = server;
		this.provider = provider;
		this.input = new BufferedInputStream(in, MAX_LINE);
		this.output = out;
		this.remoteAddress = remoteAddress;
	}

	public void handleRequest() throws IOException {
		serve();
	}

	/** Serves the next request of the connection; closes it at its end or when the client asks. */
	@Override
	public void serve() throws IOException {
		try {
			// Null means the client closed the connection before sending anything, so the output
			// is closed quietly with no reply.
			String requestLine = readLine();
			if (requestLine == null) {
				LocalHttpServer.closeQuietly(output);
				return;
			}
			// The line is split on single spaces. "GET /a?x=1 HTTP/1.1" gives three parts, and a
			// line with only a method gives one, which fails the check.
			String[] parts = requestLine.trim().split(" ");
			if (parts.length < 2 || (method = LocalHttpServer.Method.lookup(parts[0])) == null) {
				throw new StatusException(HttpResponse.Status.BAD_REQUEST, "Bad request line: " + requestLine);
			}
			String uri = parts[1];
			int q = uri.indexOf('?');
			// For "/page?id=7&x" the query string is "id=7&x", the url is "/page", and the params
			// become id=7 and x="".
			queryString = q >= 0 ? uri.substring(q + 1) : "";
			url = decode(q >= 0 ? uri.substring(0, q) : uri);
			params = new HashMap<>();
			decodeParams(queryString, params);
			headers = new HashMap<>();
			String line;
			// Headers end at the first empty line. A repeated header keeps its last value, and
			// lines with no colon, or a colon first, are skipped.
			while ((line = readLine()) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
				}
			}
			if (remoteAddress != null) {
				// Put in after the client's headers, so a "remote-addr" header sent by the client
				// is replaced by the socket's real address.
				headers.put("remote-addr", remoteAddress.getHostAddress());
			}
			config = new ConfigParams(server, headers);
			bodyRead = false;
			// The connection stays open for HTTP/1.1 or a line with no version, unless the client
			// sends Connection: close. "HTTP/1.0" always closes it.
			boolean keepAlive = (parts.length < 3 || "HTTP/1.1".equals(parts[2])) && !"close".equalsIgnoreCase(headers.get("connection"));

			HttpResponse response = server.handle(this);
			if (response == null) {
				throw new StatusException(HttpResponse.Status.INTERNAL_ERROR, "No response");
			}
			// Unread body bytes would otherwise be taken as the next request line on a kept-alive
			// connection.
			if (!bodyRead) {
				readBody();
			}
			config.writeTo(response);
			// HEAD gets the head only, with the same Content-Length a GET would get.
			response.send(output, method == LocalHttpServer.Method.HEAD, keepAlive);
			if (!keepAlive) {
				LocalHttpServer.closeQuietly(output);
			}
		} catch (StatusException e) {
			new HttpResponse(e.getStatus(), "text/plain", new ByteArrayInputStream(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8)))
					.send(output, false, false);
			LocalHttpServer.closeQuietly(output);
		} finally {
			if (provider != null) {
				// Runs after every request, whether it succeeded or not, so temporary files live
				// only as long as the request that made them.
				provider.clear();
			}
		}
	}

	/** Reads the body: a form's fields go into the parameters, anything else into a temporary file named in files. */
	@Override
	public void parseBody(Map<String, String> files) throws IOException, StatusException {
		// A form body adds its fields to the same map as the query, so a form field overwrites a
		// query parameter with the same name. Any other body is saved to a temporary file whose
		// name is stored under "content".
		byte[] body = readBody();
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decodeParams(new String(body, StandardCharsets.UTF_8), params);
			return;
		}
		try {
			TempFile file = provider.createTempFile();
			OutputStream out = file.openOutputStream();
			out.write(body);
			out.flush();
			files.put("content", file.getName());
		} catch (Exception e) {
			throw new StatusException(HttpResponse.Status.INTERNAL_ERROR, e.getMessage(), e);
		}
	}

	private byte[] readBody() throws IOException {
		bodyRead = true;
		String length = headers.get("content-length");
		int remaining = 0;
		try {
			// A missing or non-numeric Content-Length is read as 0, so no body is read.
			remaining = length == null ? 0 : Integer.parseInt(length.trim());
		} catch (NumberFormatException ignored) {
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[MAX_LINE];
		int n;
		// Each read asks for at most what remains. The loop also ends early if the stream ends,
		// which gives a shorter body.
		while (remaining > 0 && (n = input.read(buf, 0, Math.min(buf.length, remaining))) > 0) {
			body.write(buf, 0, n);
			remaining -= n;
		}
		return body.toByteArray();
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = input.read()) != -1 && c != '\n') {
			// A line longer than MAX_LINE throws an IOException, which leaves serve() without a
			// status reply.
			if (line.size() >= MAX_LINE) {
				throw new IOException("Header line too long");
			}
			line.write(c);
		}
		// Null only when the stream ends with nothing read. A last line with no newline is still
		// returned.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		// ISO_8859_1 maps each byte to one char, so non-ASCII bytes in headers are kept one to
		// one.
		String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static void decodeParams(String query, Map<String, String> into) {
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			// "a=1&b&=2" gives a=1, b="", and ""=2. Empty pairs from "&&" are skipped.
			into.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? decode(pair.substring(eq + 1)) : "");
		}
	}

	private static String decode(String s) {
		try {
			// Turns '+' into a space and %XX into the byte it encodes, reading the bytes as UTF-8.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// Text with a malformed escape, such as "%zz", is kept as written instead of failing
			// the request.
			return s;
		}
	}

	@Override
	public InputStream getStream() {
		return input;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	/** The query string of the request, as sent. */
	@Override
	public String getPath() {
		// Returns the text after '?', not the decoded path, which getUrl() gives.
		return queryString;
	}

	@Override
	public ConfigParams getConfig() {
		return config;
	}

	@Override
	public LocalHttpServer.Method getMethod() {
		return method;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
