/*
 * Stand-in for the AdMob SDK's RewardedVideoAd, which no registry here serves. show() on a loaded
 * ad plays it to a viewer on the main looper: opened, started, completed, rewarded, closed. A viewer
 * who closes before the end (opened, started, closed) is chosen by viewerClosesBeforeEnd, which
 * only a run or a test sets. pause, resume and destroy are logged under the tag "Ads".
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	public static boolean viewerClosesBeforeEnd = false;

	private RewardedVideoAdListener mListener;
	private boolean mLoaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		request.send(adUnitId, new AdRequest.Answer() {
			@Override
			public void onFill() {
				mLoaded = true;
				if (mListener != null)
					mListener.onRewardedVideoAdLoaded();
			}

			@Override
			public void onFail(int errorCode) {
				if (mListener != null)
					mListener.onRewardedVideoAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		// All callbacks come in one task; AdMob's follow the viewer.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				mListener.onRewardedVideoAdOpened();
				mListener.onRewardedVideoStarted();
				if (!viewerClosesBeforeEnd) {
					mListener.onRewardedVideoCompleted();
					mListener.onRewarded(new RewardItem() {
					});
				}
				mListener.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause(Context context) {
		Log.i("Ads", "RewardedVideoAd paused");
	}

	public void resume(Context context) {
		Log.i("Ads", "RewardedVideoAd resumed");
	}

	public void destroy(Context context) {
		mListener = null;
		mLoaded = false;
		Log.i("Ads", "RewardedVideoAd destroyed");
	}
}
