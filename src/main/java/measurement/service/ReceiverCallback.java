/*
 * Interface for an object that receives broadcasts and exposes the receiver's pending result.
 */
package measurement.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface ReceiverCallback {

	BroadcastReceiver.PendingResult getPendingResult();

	void onReceive(Context context, Intent intent);
}
