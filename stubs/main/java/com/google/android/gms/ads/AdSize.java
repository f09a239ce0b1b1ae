/*
 * Stand-in for the AdMob SDK's AdSize, which no registry here serves: the standard banner,
 * 320x50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Package-private here; public in AdMob's AdSize.
	 */
	int getWidthInPixels(Context context) {
		return Math.round(mWidth * context.getResources().getDisplayMetrics().density);
	}
}
