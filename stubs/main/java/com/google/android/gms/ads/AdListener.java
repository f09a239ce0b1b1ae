/*
 * Stand-in for the AdMob SDK's AdListener, which no registry here serves: the callbacks of a
 * banner or an interstitial, with only the members the toolkit overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
