/*
 * Turns PHONE_STATE broadcasts into a two-valued call state and passes each change to
 * PhoneListener objects held in a static list. The first addListener call creates the single
 * receiver and registers it on the current MidletActivity's application context. Each later
 * broadcast is reduced to idle or busy, and listeners are told only when that value differs from
 * the last one seen.
 */
package com.pv.mecl.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.ListIterator;

import unnamed.MidletActivity;
import unnamed.PhoneListener;

public class PhoneIntentReceiver extends BroadcastReceiver {
	private static PhoneIntentReceiver instance;
	/**
	 * Shared by all static methods and used as its own lock. Listeners are called while this lock
	 * is held, so an add or remove from another thread waits until notification finishes.
	 */
	private static ArrayList listeners = new ArrayList();
	private static boolean debugEnabled = false;

	private TelephonyManager telephonyManager;
	private int lastState;

	{
		// Starts at -1, which matches neither 0 nor 1, so the first broadcast always notifies the
		// listeners.
		lastState = -1;
	}


	private static void notifyListeners(int state) {
		if (debugEnabled) {
			System.out.println("New phone state: " + state);
		}
		ListIterator iterator;
		synchronized (listeners) {
			iterator = listeners.listIterator();

			while (iterator.hasNext()) {
				((PhoneListener) iterator.next()).onPhoneStateChanged(state);
			}
		}
	}

	public static void addListener(PhoneListener listener) {
		synchronized (listeners) {
			listeners.add(listener);

			if (debugEnabled) {
				System.out.println("added PhoneStateListener: " + listeners.size());
			}

			// Registration happens only once, on the first add. Removing every listener does not
			// unregister the receiver or clear instance.
			if (instance == null) {
				instance = new PhoneIntentReceiver();
				instance.register();
			}
		}
	}

	// 0 when idle, 1 when ringing or off hook
	private int getCallState() {
		return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE ? 0 : 1;
	}

	public static void removeListener(PhoneListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);

			if (debugEnabled) {
				System.out.println("removed PhoneStateListener: " + listeners.size());
			}
		}
	}

	public void register() {
		if (debugEnabled) {
			System.out.println("PhoneIntentReceiver: register");
		}

		final IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		MidletActivity.getCurrent().getApplicationContext().registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (debugEnabled) {
			System.out.println("PhoneIntentReceiver: onReceive " + intent);
		}

		// The TelephonyManager is fetched from the broadcast's context on the first receive and
		// reused after that.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		int state = getCallState();

		if (debugEnabled) {
			System.out.println("Phonte state changed: new=" + state + " old=" + lastState);
		}

		// Ringing followed by off hook yields 1 both times, so only the first of the two
		// broadcasts reaches the listeners.
		if (state != lastState) {
			lastState = state;
			notifyListeners(state);
		}
	}
}
