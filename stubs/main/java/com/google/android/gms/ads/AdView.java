/*
 * Stand-in for the AdMob SDK's AdView, which no registry here serves. Once loaded it takes its
 * AdSize's size and shows as one solid placeholder colour; before that it takes no room. pause,
 * resume and destroy are logged under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		request.send(mAdUnitId, new AdRequest.Answer() {
			@Override
			public void onFill() {
				mLoaded = true;
				setBackgroundColor(Color.rgb(66, 133, 244));
				requestLayout();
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

	/**
	 * Only logs; AdMob's AdView also pauses its own work.
	 */
	public void pause() {
		Log.i("Ads", "AdView paused: " + mAdUnitId);
	}

	public void resume() {
		Log.i("Ads", "AdView resumed: " + mAdUnitId);
	}

	public void destroy() {
		mAdListener = null;
		mLoaded = false;
		Log.i("Ads", "AdView destroyed: " + mAdUnitId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mLoaded && mAdSize != null)
			setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
		else
			setMeasuredDimension(0, 0);
	}
}
