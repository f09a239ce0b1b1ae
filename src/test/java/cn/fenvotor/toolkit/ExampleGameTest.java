/*
 * Starts the example activity through a full Robolectric setup. Once the looper is drained, the
 * banner is expected to hold the primary unit, the game is told exactly once, and the rewarded
 * video is loaded.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.game.GameActivity;
import com.example.game.GameNatives;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {
	@Test
	public void startsTheBannerAndTheRewardedVideo() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Ad answers are posted to the main looper, so nothing counts as loaded until the looper
		// is drained.
		TestGame.idle();

		AdView banner = (AdView) TestGame.frame(activity).getChildAt(0);
		assertEquals(GameActivity.BANNER_UNIT, banner.getAdUnitId());
		assertEquals(Arrays.asList("onBannerShow"), GameNatives.calls);
		assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
		System.out.println("banner loaded: " + banner.getAdUnitId() + "; rewarded video loaded: " + RewardedAdsLibrary.isRewardedAdLoaded());
	}
}
