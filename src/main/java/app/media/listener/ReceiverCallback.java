/*
 * Takes a broadcast intent with its context, in the shape of a receiver's onReceive.
 */
package app.media.listener;

import android.content.Context;
import android.content.Intent;

public interface ReceiverCallback {
	void onReceive(Context context, Intent intent);
}
