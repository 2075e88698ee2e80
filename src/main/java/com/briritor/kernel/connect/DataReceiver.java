package com.briritor.kernel.connect;

import com.briritor.kernel.connect.interfaces.Lifecycle;
import com.briritor.kernel.connect.interfaces.ResultCallback;

/**
 * Takes the bytes a link receives and turns them into messages; the link hands it the two
 * callbacks that match replies against the commands still waiting for one.
 */
public interface DataReceiver {
    void onReceive(byte[] data);

    /**
     * Lifecycle matches replies to commands being resent; the ResultCallback set below matches the
     * ones sent once.
     */
    void setSender(Lifecycle lifecycle);

    void setReceiver(ResultCallback callback);
}
