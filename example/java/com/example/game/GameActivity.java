/*
 * Example of the game's part: the game's activity, which starts the toolkit as a game would.
 */
package com.example.game;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.FunctionLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	/**
	 * Every unit id here has the form ca-app-pub-<digits>/<digits>, which AdRequest fills; the
	 * tests swap in "bad-unit" to make a load fail.
	 */
	public static final String INTERSTITIAL_UNIT = "ca-app-pub-1234567890123456/1000000001";
	public static final String BANNER_UNIT = "ca-app-pub-1234567890123456/1000000002";
	public static final String SECONDARY_INTERSTITIAL_UNIT = "ca-app-pub-1234567890123456/1000000003";
	public static final String SECONDARY_BANNER_UNIT = "ca-app-pub-1234567890123456/1000000004";
	public static final String REWARDED_UNIT = "ca-app-pub-1234567890123456/1000000005";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		setContentView(frame);

		// The frame passed here is where the banner goes, so it must already be the content view;
		// the calls run in the same order as BannerTest's loadBanner: initData, then the secondary
		// ids, then startLoadAds.
		FunctionLibrary.initData(this, frame, INTERSTITIAL_UNIT, BANNER_UNIT, "umeng-app-key");
		FunctionLibrary.setAdmobSecondaryIds(SECONDARY_INTERSTITIAL_UNIT, SECONDARY_BANNER_UNIT);
		FunctionLibrary.startLoadAds();
		RewardedAdsLibrary.initRewardedAds(this, RewardedAdsType.Admob, REWARDED_UNIT);
		RewardedAdsLibrary.startLoadAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle step is forwarded to both libraries; LifecycleTest expects the banner's
		// log line before the rewarded video's on every step.
		FunctionLibrary.onPause();
		RewardedAdsLibrary.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FunctionLibrary.onResume();
		RewardedAdsLibrary.onActivityResume();
	}

	@Override
	protected void onDestroy() {
		// Both libraries are released before the activity itself is destroyed; LifecycleTest
		// expects the frame to be left with no children.
		FunctionLibrary.onDestroy();
		RewardedAdsLibrary.onActivityDestroy();
		super.onDestroy();
	}
}
