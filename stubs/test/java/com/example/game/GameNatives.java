/*
 * Stand-in for the game's native side (its C++), which implements the toolkit's native methods.
 * robolectric.properties has Robolectric route each of those calls here; every call's name is
 * recorded in order and printed, so that a run or a test reads what reached the game.
 */
package com.example.game;

import cn.fenvotor.toolkit.FunctionLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GameNatives {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name) {
		calls.add(name);
		System.out.println("native side received " + name);
	}

	/**
	 * Replaces the native methods of that name; the game's C++ never runs.
	 */
	@Implements(FunctionLibrary.class)
	public static class FunctionLibraryNatives {
		@Implementation
		protected static void onInterstitialClosed() {
			record("onInterstitialClosed");
		}

		@Implementation
		protected static void onBannerShow() {
			record("onBannerShow");
		}
	}

	@Implements(RewardedAdsLibrary.class)
	public static class RewardedAdsLibraryNatives {
		@Implementation
		protected static void onRewardedAdViewed() {
			record("onRewardedAdViewed");
		}

		@Implementation
		protected static void onRewardedAdCanceled() {
			record("onRewardedAdCanceled");
		}

		@Implementation
		protected static void onRewardedAdClicked() {
			record("onRewardedAdClicked");
		}
	}
}
