/*
 * Forwards the app start and each activity lifecycle event to every tracking service in a fixed
 * list, through one shared instance. Each method loops over the same list in the same order, and
 * createInstallReceivers collects one install receiver per service.
 */
package com.dorlabex.psychixx.en.droid.trackings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TrackingService;

/**
 * Hands the app start and each activity's lifecycle to every tracking service.
 */
public class TrackingDispatcher {

	private static final TrackingDispatcher INSTANCE = new TrackingDispatcher();

	/**
	 * Fixed at construction, with ads first and then analytics, and every event goes to both in
	 * that order; Arrays.asList gives a fixed-size list.
	 */
	private final List<TrackingService> services = Arrays.asList(new TrackingService("ads"), new TrackingService("analytics"));

	private TrackingDispatcher() {
	}

	public static TrackingDispatcher getInstance() {
		return INSTANCE;
	}

	public void onApplicationStart(Context context) {
		for (TrackingService service : services) service.onApplicationStart(context);
	}

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		for (TrackingService service : services) service.onCreate(savedInstanceState, activity);
	}

	public void onStart(Activity activity) {
		for (TrackingService service : services) service.onStart(activity);
	}

	public void onResume(Activity activity) {
		for (TrackingService service : services) service.onResume(activity);
	}

	public void onStop(Activity activity) {
		for (TrackingService service : services) service.onStop(activity);
	}

	/** @return a new install-referrer receiver of each tracking service */
	public List<BroadcastReceiver> createInstallReceivers() {
		List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
		// One new receiver per service, in the list's order.
		for (TrackingService service : services) receivers.add(service.createInstallReceiver());
		return receivers;
	}
}
