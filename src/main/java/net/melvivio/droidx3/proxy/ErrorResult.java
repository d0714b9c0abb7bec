/*
 * Result for a failed operation; it holds the Exception that getError returns to callbacks.
 */
package net.melvivio.droidx3.proxy;

public final class ErrorResult<T> extends Result<T> {
    private final Exception error;

    public ErrorResult(Exception error) {
        super(null);
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
