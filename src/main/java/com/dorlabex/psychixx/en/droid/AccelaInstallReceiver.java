/*
 * Fans each install broadcast out to every receiver the tracking dispatcher supplied at
 * construction, passing the same context and intent unchanged.
 */
package com.dorlabex.psychixx.en.droid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;

import java.util.HashSet;
import java.util.Set;

public class AccelaInstallReceiver extends BroadcastReceiver {

	private Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();

	public AccelaInstallReceiver() {
		// Collected once per instance; the HashSet drops receivers that compare equal, so each
		// distinct one runs once per broadcast.
		receivers.addAll(TrackingDispatcher.getInstance().createInstallReceivers());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (BroadcastReceiver receiver : receivers) {
			receiver.onReceive(context, intent);
		}
	}

}
