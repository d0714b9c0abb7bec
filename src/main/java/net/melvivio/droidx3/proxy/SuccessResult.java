/*
 * A Result that carries a value and passes null to the Result constructor.
 */
package net.melvivio.droidx3.proxy;

public final class SuccessResult<T> extends Result<T> {
    private T value;

    public T getValue() {
        return this.value;
    }

    public SuccessResult(T value) {
        super(null);
        this.value = value;
    }
}
