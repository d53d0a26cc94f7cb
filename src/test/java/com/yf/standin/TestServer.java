package com.yf.standin;

/**
 * The one stand-in server of a test run: started on a free loopback port before any app class is
 * loaded, with the app's server setting (the system property SysConfig reads) pointed at it.
 * AppTestRunner keeps this package out of Robolectric's sandbox, so every test sees this instance.
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        if (server == null) {
            server = new StandInServer();
            try {
                server.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            System.setProperty("qinkeshi.server", server.getHostPort());
        }
        return server;
    }
}
