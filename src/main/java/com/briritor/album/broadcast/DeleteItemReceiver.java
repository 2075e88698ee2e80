/*
 * Forwards each broadcast it receives to one optional callback set after construction. Until
 * setCallback is given a non-null value, incoming broadcasts are ignored.
 */
package com.briritor.album.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.listener.ReceiverCallback;

public class DeleteItemReceiver extends BroadcastReceiver {
    private ReceiverCallback callback;
    public DeleteItemReceiver() {
    }


    public void setCallback(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(callback!=null){
            callback.onReceive(context,intent);
        }
    }
}
