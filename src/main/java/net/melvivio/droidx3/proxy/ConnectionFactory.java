package net.melvivio.droidx3.proxy;

public interface ConnectionFactory {
    ConnectionProvider create();
}
