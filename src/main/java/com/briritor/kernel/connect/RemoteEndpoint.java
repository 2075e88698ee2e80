package com.briritor.kernel.connect;

/**
 * The host and port a link talks to.
 */
public class RemoteEndpoint {
    private String host;
    /**
     * Until set, the port is 0 and the host null.
     */
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
