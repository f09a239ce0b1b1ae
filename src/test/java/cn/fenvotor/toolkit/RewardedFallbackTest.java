/*
 * Checks that the rewarded library moves to its secondary source after a failed load, and that
 * loading stops once both sources have failed. It uses the plain Cocos2dxActivity, so no banner or
 * interstitial is set up and only rewarded requests are posted to the looper.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;
import com.example.game.GameActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RewardedFallbackTest {
	@Test
	public void switchesToTheSecondarySourceWhenLoadingFails() {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsType.Admob, "bad-unit");
		RewardedAdsLibrary.setSecondaryAds(RewardedAdsType.Admob, "bad-secondary-unit", "reference");
		RewardedAdsLibrary.startLoadAds();
		// Runs at most ten tasks instead of draining the looper: if each failure queued a new
		// request, draining would never end. The check that follows shows that the queue emptied
		// after both failures.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 10 && !looper.isIdle(); i++)
			looper.runOneTask();
		assertTrue(looper.isIdle());
		assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());

		// With a working secondary unit, a manual requestAds is expected to load even after both
		// sources have failed.
		RewardedAdsLibrary.setSecondaryAds(RewardedAdsType.Admob, GameActivity.REWARDED_UNIT, "reference");
		RewardedAdsLibrary.requestAds();
		TestGame.idle();
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
	}
}
