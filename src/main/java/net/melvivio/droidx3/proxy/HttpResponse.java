/*
 * Builds one HTTP/1.1 response from a status, a content type, extra headers added through write(),
 * and an optional body stream. send() reads the whole body into memory first, so it can state
 * Content-Length, then writes the head and, unless the request was HEAD, the body. The body stream
 * is closed by send(), so each response can be sent only once.
 */
package net.melvivio.droidx3.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP response of the local server: status, content type, headers and body.
 */
public class HttpResponse {

	public enum Status implements StatusInfo {
		DEFAULT(200, "OK"),
		BAD_REQUEST(400, "Bad Request"),
		INTERNAL_ERROR(500, "Internal Server Error");

		private final int code;
		private final String message;

		Status(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getCode() {
			return code;
		}

		@Override
		public String getMessage() {
			return message;
		}
	}

	/**
	 * Typed as StatusInfo, not Status, so codes other than the three constants can be sent.
	 */
	private final StatusInfo status;
	private final String mimeType;
	private final InputStream data;
	/**
	 * LinkedHashMap keeps headers in the order they were added, and a second write() of the same
	 * name replaces the first value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();

	public HttpResponse(StatusInfo status, String mimeType, InputStream data) {
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}

	/** Adds a header to the response. */
	public void write(String name, String value) {
		headers.put(name, value);
	}

	/** Writes the status line, the headers and the body (not for HEAD). */
	public void send(OutputStream out, boolean headOnly, boolean keepAlive) throws IOException {
		// The body is buffered in full so that its exact length is known before the head goes out.
		// A null stream gives an empty body and Content-Length: 0.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (data != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = data.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			// Closed here once fully read, so send() owns the stream and the caller must not reuse
			// it.
			LocalHttpServer.closeQuietly(data);
		}
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status.getCode()).append(' ').append(status.getMessage()).append("\r\n");
		if (mimeType != null && !mimeType.isEmpty()) {
			head.append("Content-Type: ").append(mimeType).append("\r\n");
		}
		for (Map.Entry<String, String> h : headers.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		// Always written, even for HEAD, where it gives the size of the body that is left out.
		head.append("Content-Length: ").append(body.size()).append("\r\n");
		// This blank line ends the head. The client reads Content-Length bytes after it, or none
		// for HEAD.
		head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (!headOnly) {
			body.writeTo(out);
		}
		out.flush();
	}
}
