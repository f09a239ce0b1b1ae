package cn.fenvotor.toolkit;

import static org.junit.Assert.assertTrue;

import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;
import com.example.game.GameActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedFallbackTest {
	@Test
	public void switchesToTheSecondarySourceWhenLoadingFails() {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsType.Admob, "bad-unit");
		RewardedAdsLibrary.setSecondaryAds(RewardedAdsType.Admob, GameActivity.REWARDED_UNIT, "reference");
		RewardedAdsLibrary.startLoadAds();
		TestGame.idle();
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
	}
}
