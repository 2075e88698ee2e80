/*
 * Keeps one blocking TCP connection to the host and port in its SocketConfig and writes raw bytes
 * to it. connect opens the socket and hands ThreadUtils.execute a task that reads only to detect
 * end of stream or failure, and it sets the shared closed flag when either happens. send
 * reconnects first when that flag is set and keep-alive is on. close tears down the streams and
 * the socket one step at a time.
 */
package com.briritor.kernel.tcp;

import com.briritor.kernel.utils.ThreadUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient {
    private Socket socket = null;
    private DataOutputStream output;
    private DataInputStream input;
    private SocketConfig config;
    private boolean closed = false;

    public TcpClient() {
        this.config = new SocketConfig();
    }

    public SocketConfig getConfig() {
        return this.config;
    }

    public boolean connect() {
        try {
            this.socket = new Socket(this.config.getHost(), this.config.getPort());
            // Linger on with a zero timeout makes close reset the connection at once, discarding
            // unsent data.
            this.socket.setSoLinger(true, 0);
            this.output = new DataOutputStream(socket.getOutputStream());
            this.input = new DataInputStream(socket.getInputStream());
            this.closed = false;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // A fresh buffer is allocated on each pass. The bytes read go nowhere:
                        // only a -1 result or an exception changes anything.
                        byte[] buffer = new byte[config.getBufferSize()];
                        try {
                            int len = input.read(buffer);
                            // The one-second sleep after every read means end of stream is noticed
                            // up to a second late.
                            Thread.sleep(1000);

                            if (len == -1) {
                                closed = true;
                                break;
                            }

                        } catch (Exception ex) {
                            closed = true;
                            ex.printStackTrace();
                            break;
                        }
                    }
                }
            });
            return true;
        } catch (Exception ex) {
            // Any failure, such as an unknown host or a refused connection, marks the client
            // closed and returns false.
            closed = true;
            ex.printStackTrace();
        }
        return false;
    }

    public void close() {
        // Each close sits in its own try, so a null stream left by a failed connect, or an error
        // on one stream, does not stop the rest.
        try {
            this.output.close();
            this.output = null;
        } catch (Exception ex) {
        }

        try {
            this.input.close();
            this.input = null;
        } catch (Exception ex) {
        }

        try {
            this.socket.close();
        } catch (Exception ex) {
        }
        this.closed = true;
    }

    protected boolean reconnect() {
        this.close();
        this.connect();
        // Returns false whatever connect reports; send does not use the result and writes only if
        // output is non-null.
        return false;
    }

    public void send(byte[] message) {
        try {
            if (this.closed && this.config.isKeepAlive()) {
                this.reconnect();
            }
            if (this.output != null) {
                this.output.write(message);
                this.output.flush();
            }
        } catch (IOException ex) {
            this.closed = true;
            ex.printStackTrace();
        }
    }
}
