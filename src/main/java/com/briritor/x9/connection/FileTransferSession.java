package com.briritor.x9.connection;

import com.briritor.kernel.tcp.SocketConfig;
import com.briritor.kernel.tcp.TcpClient;

/**
 * 文件传输 tcp协议连接session
 */

public class FileTransferSession {
    private TcpClient client = new TcpClient();

    /**
     * Every session targets the same fixed host and port, with a 10 KB buffer and keep-alive off.
     */
    public FileTransferSession(){
        SocketConfig config = client.getConfig();
        config.setHost("192.168.40.1");
        config.setPort(7089);
        config.setBufferSize(10*1024 );
        config.setKeepAlive(false);
    }

    public TcpClient getClient() {
        return client;
    }
}
