/*
 * Records each wall and DIY listener callback as a short string made of the event name and its
 * arguments, printing it as well, so tests can wait on the callbacks and inspect them. events is a
 * synchronized list because callbacks may arrive off the test thread; has() takes its lock while
 * iterating. onSDKReqDIYAdData also keeps the items in ads for callers to read. await drives the
 * main looper, where background tasks post their results.
 */
package com.jp.wall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test host: records (and prints) every wall and DIY listener callback. */
public class WallEvents implements AppSDKWallListener, AppSDKDIYAdListener {
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public List ads;

	private void add(String event) {
		System.out.println("listener: " + event);
		events.add(event);
	}

	public boolean has(String prefix) {
		// Iterating a synchronized list is only guarded when the caller holds the list's lock.
		synchronized (events) {
			for (String e : events) {
				if (e.startsWith(prefix)) return true;
			}
		}
		return false;
	}

	/** Runs the main looper until cond holds (background tasks post their results there). */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about five seconds. Unlike WallInstallTest.await, it
		// returns without asserting, so callers check the outcome themselves.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs anything posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void onSDKCheckPoints(String unitName, int balance) { add("checkPoints " + unitName + " " + balance); }
	public void onSDKCheckPointsFailed(String unitName) { add("checkPointsFailed " + unitName); }
	public void onSDKConsumePoints(String unitName, int pointsAmount) { add("consumePoints " + unitName + " " + pointsAmount); }
	public void onSDKConsumePointsFailed(String unitName) { add("consumePointsFailed " + unitName); }
	public void onSDKLoadingShow() { add("loadingShow"); }
	public void onSDKLoadedShow() { add("loadedShow"); }
	public void onSDKExitingShow() { add("exitingShow"); }
	public void onSDKExitedShow() { add("exitedShow"); }

	public void onSDKReqDIYAdData(List dataItems) {
		// Kept for callers such as WallExample, which read the ad items from here.
		ads = dataItems;
		add("diyAdData " + dataItems.size());
	}

	public void onSDKReqDIYAdDataFailed(String message) { add("diyAdDataFailed " + message); }
}
