/*
 * Wraps the previous default proxy selector so that connections to the local proxy server go
 * direct. Every other URI, and every failure report, is passed to the wrapped selector.
 */
package com.garvolia.common.android.cache;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

class LocalProxySelector extends ProxySelector {
    private static final List<Proxy> DIRECT_PROXY = Arrays.asList(Proxy.NO_PROXY);
    private final ProxySelector delegate;
    private final String host;
    private final int port;

    LocalProxySelector(ProxySelector delegate, String host, int port) {
        this.delegate = delegate;
        this.host = host;
        this.port = port;
    }

    static void install(String host, int port) {
        // Each install wraps whatever selector is current, so repeated installs nest.
        ProxySelector defaultProxy = ProxySelector.getDefault();
        ProxySelector.setDefault(new LocalProxySelector(defaultProxy, host, port));
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Matching is literal: "localhost", or a URI without an explicit port (getPort returns
        // -1), does not match.
        if (host.equals(uri.getHost()) && port == uri.getPort()) {
            return DIRECT_PROXY;
        } else {
            return delegate.select(uri);
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioException) {
        delegate.connectFailed(uri, socketAddress, ioException);
    }
}
