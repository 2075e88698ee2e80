/*
 * Plain holder for TcpClient's connection settings. The host starts null, the port 0, the read
 * buffer 10240 bytes and keep-alive off. With keep-alive on, TcpClient.send reconnects a closed
 * connection before writing.
 */
package com.briritor.kernel.tcp;

public class SocketConfig {
    private String host;
    private int port;
    private int bufferSize = 10240;
    private boolean keepAlive = false;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
