/*
 * Hands each request handler a new temporary-file manager from create(); the owning server is
 * stored in owner, but create() never reads it.
 */
package net.melvivio.droidx3.proxy;

public class DefaultTempFileManagerFactory implements TempFileManagerFactory {
    public final LocalHttpServer owner;

    private DefaultTempFileManagerFactory(LocalHttpServer owner) {
        this.owner = owner;
    }

    public DefaultTempFileManagerFactory(LocalHttpServer owner, AcceptorMarker m) {
        this(owner);
    }

    @Override
    public TempFileManager create() {
        return new DefaultResourcePool();
    }
}
