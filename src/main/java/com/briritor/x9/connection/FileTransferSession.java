package com.briritor.x9.connection;

import com.briritor.kernel.tcp.SocketConfig;
import com.briritor.kernel.tcp.TcpClient;
import com.briritor.x9.core.DroneAddress;

/**
 * 文件传输 tcp协议连接session
 */

public class FileTransferSession {
    private TcpClient client = new TcpClient();

    /**
     * Every session targets the drone's host and a fixed port, with a 10 KB buffer and keep-alive off.
     */
    public FileTransferSession(){
        SocketConfig config = client.getConfig();
        config.setHost(DroneAddress.host);
        config.setPort(7089);
        config.setBufferSize(10*1024 );
        config.setKeepAlive(false);
    }

    public TcpClient getClient() {
        return client;
    }
}
