/*
 * Plays the rewarded video twice through RewardedAdsLibrary. The first viewer watches to the end,
 * which the game receives as onRewardedAdViewed. The second closes early through
 * RewardedVideoAd.viewerClosesBeforeEnd, which the game receives as onRewardedAdCanceled. The test
 * checks the show listener and the loaded state around each play.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;
import com.example.game.GameNatives;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
	@Test
	public void reportsViewedOrCanceledAndReloads() throws Exception {
		TestGame.start();
		final List<RewardedAdsType> shown = new ArrayList<RewardedAdsType>();
		RewardedAdsLibrary.setOnRewardedAdShowListener(new RewardedAdsLibrary.OnRewardedAdShowListener() {
			@Override
			public void onShow(RewardedAdsType type) {
				shown.add(type);
			}
		});
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

		RewardedAdsLibrary.showReardedAd();
		TestGame.idle();
		assertEquals(Arrays.asList(RewardedAdsType.Admob), shown);
		assertEquals(Arrays.asList("onRewardedAdViewed"), GameNatives.calls);
		// A shown ad is no longer loaded, and a viewed ad is not reloaded while the looper drains;
		// requestAds below reloads it.
		assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());

		RewardedAdsLibrary.requestAds();
		TestGame.idle();
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
		// With this flag set, the next show sends opened, started and closed only, skipping
		// completed and onRewarded.
		RewardedVideoAd.viewerClosesBeforeEnd = true;
		RewardedAdsLibrary.showReardedAd();
		TestGame.idle();
		assertEquals(Arrays.asList("onRewardedAdViewed", "onRewardedAdCanceled"), GameNatives.calls);

		// After a cancel the reload is delayed: it has not happened after 1000 ms but has after
		// 5500 ms in total.
		TestGame.idleAfter(1000);
		assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
		TestGame.idleAfter(4500);
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
	}
}
