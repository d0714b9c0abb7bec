/*
 * The view a handler gets of one incoming local-server request: body stream, parameters, headers,
 * path, config, method and URL. It also offers serving the request and parsing its body into a
 * map.
 */
package net.melvivio.droidx3.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface WebRequest {
    InputStream getStream();

    Map<String, String> getParams();

    Map<String, String> getHeaders();

    String getPath();

    ConfigParams getConfig();

    LocalHttpServer.Method getMethod();

    String getUrl();

    void serve() throws IOException;

    void parseBody(Map<String, String> files) throws IOException, StatusException;
}
