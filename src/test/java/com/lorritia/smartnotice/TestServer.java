package com.lorritia.smartnotice;

import stubserver.Server;

/**
 * Starts the server replacement once per run, on a free 127.0.0.1 port, and points the app's
 * setting (system property smartnotice.url, read by Global) at it before the app starts.
 */
public final class TestServer {

    private static Server server;

    private TestServer() {
    }

    public static synchronized Server start() {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("smartnotice.url", server.baseUrl());
        }
        return server;
    }
}
