/*
 * Stand-in for the AdMob SDK's InterstitialAd, which no registry here serves. show() on a loaded
 * ad stands for a viewer who sees it and closes it: onAdClosed follows on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		request.send(mAdUnitId, new AdRequest.Answer() {
			@Override
			public void onFill() {
				mLoaded = true;
				if (mAdListener != null)
					mAdListener.onAdLoaded();
			}

			@Override
			public void onFail(int errorCode) {
				if (mAdListener != null)
					mAdListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * No onAdOpened and no viewer wait here, unlike AdMob.
	 */
	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null)
					mAdListener.onAdClosed();
			}
		});
	}
}
