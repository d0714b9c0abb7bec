package net.melvivio.droidx3.proxy;

public class DefaultConnectionFactory implements ConnectionFactory {
    public final AppLogger owner;

    private DefaultConnectionFactory(AppLogger owner) {
        this.owner = owner;
    }

    public DefaultConnectionFactory(AppLogger owner, AcceptorMarker m) {
        this(owner);
    }

    @Override
    public ConnectionProvider create() {
        return new DefaultResourcePool();
    }
}
