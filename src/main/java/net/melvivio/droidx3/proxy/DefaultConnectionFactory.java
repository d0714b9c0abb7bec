package net.melvivio.droidx3.proxy;

public class DefaultConnectionFactory implements ConnectionFactory {
    public final LocalHttpServer owner;

    private DefaultConnectionFactory(LocalHttpServer owner) {
        this.owner = owner;
    }

    public DefaultConnectionFactory(LocalHttpServer owner, AcceptorMarker m) {
        this(owner);
    }

    @Override
    public ConnectionProvider create() {
        return new DefaultResourcePool();
    }
}
