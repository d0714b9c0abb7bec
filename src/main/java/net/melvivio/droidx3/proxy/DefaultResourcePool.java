package net.melvivio.droidx3.proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DefaultResourcePool implements ConnectionProvider {
    private final List<Connection> resources = new ArrayList();
    private final String propertyKey = System.getProperty(HttpsFetcher.decodeString((Object) ""));

    @Override
    public Connection openConnection() throws Exception {
        TempFileSink temp = new TempFileSink(this.propertyKey);
        this.resources.add(temp);
        return temp;
    }

    @Override
    public void closeConnection() {
        for (Connection conn : this.resources) {
            try {
                conn.close();
            } catch (Exception e) {
                LocalHttpServer.getInstance().log(Level.WARNING, HttpsFetcher.decodeString((Object) ""), e);
            }
        }
        this.resources.clear();
    }
}
