package com.dalvelor.stubs.https;

import com.dalvelor.stubs.DropboxServer;
import com.dropbox.core.DbxHost;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Test-only https handler, put in place by -Djava.protocol.handler.pkgs=com.dalvelor.stubs in
 * surefire's argLine: Dropbox's API and content hosts go as plain http to the local stand-in,
 * DropboxServer; every other https host is refused, as these machines have no network.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, Proxy.NO_PROXY);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        String host = url.getHost();
        if (!host.equals(DbxHost.DEFAULT.getApi()) && !host.equals(DbxHost.DEFAULT.getContent()))
            throw new IOException("No network here for " + host);
        return new URL("http", "127.0.0.1", DropboxServer.port(), url.getFile()).openConnection(Proxy.NO_PROXY);
    }
}
