/*
 * Checked exception that pairs a message, and optionally a cause, with the HttpResponse.Status
 * that getStatus returns.
 */
package net.melvivio.droidx3.proxy;

/**
 * Exception carrying the response status to report.
 */
public final class StatusException extends Exception {
	private static final long serialVersionUID = 6569838532917408380L;
	private final HttpResponse.Status status;

	public StatusException(HttpResponse.Status status, String message, Exception e) {
		super(message, e);
		this.status = status;
	}

	public StatusException(HttpResponse.Status status, String message) {
		super(message);
		this.status = status;
	}

	public HttpResponse.Status getStatus() {
		return status;
	}
}
