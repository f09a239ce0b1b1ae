/*
 * Checks the interstitial cycle through FunctionLibrary: loading, showing, reporting the close to
 * the game, and a reload timed after the close. It also covers a primary unit that fails, with and
 * without a secondary unit. The tests give delays real time with idleAfter, which sleeps the
 * thread and then drains the main looper.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.example.game.GameActivity;
import com.example.game.GameNatives;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	@Test
	public void showsAndRequestsTheNextOneFiveSecondsAfterClose() throws Exception {
		TestGame.start();
		FunctionLibrary.doRequestFullAd();
		TestGame.idle();
		assertTrue(FunctionLibrary.isFullAdFinished());

		// InterstitialAd posts onAdClosed, and draining the looper delivers it; the game gets
		// onInterstitialClosed and the ad is no longer loaded.
		FunctionLibrary.doShowFullAd(true);
		TestGame.idle();
		assertEquals(Arrays.asList("onInterstitialClosed"), GameNatives.calls);
		assertFalse(FunctionLibrary.isFullAdFinished());
		// 5500 ms leaves a 500 ms margin over the five-second wait before the next request.
		TestGame.idleAfter(5500);
		assertTrue(FunctionLibrary.isFullAdFinished());
	}

	@Test
	public void closesAtOnceWithNothingLoaded() {
		TestGame.start();
		// Nothing is loaded here, and the close is expected to reach the game at once, with no
		// looper draining.
		FunctionLibrary.doShowFullAd(false);
		assertEquals(Arrays.asList("onInterstitialClosed"), GameNatives.calls);
	}

	@Test
	public void fallsBackToTheSecondaryUnitAfterThreeSeconds() throws Exception {
		GameActivity activity = TestGame.start();
		FunctionLibrary.initData(activity, new FrameLayout(activity), "bad-unit", GameActivity.BANNER_UNIT, "umeng-app-key");
		FunctionLibrary.setAdmobSecondaryIds(GameActivity.SECONDARY_INTERSTITIAL_UNIT, GameActivity.SECONDARY_BANNER_UNIT);
		FunctionLibrary.doRequestFullAd();
		TestGame.idle();
		// The primary unit has failed and the secondary unit is not yet requested; 3500 ms leaves
		// a 500 ms margin over the three-second wait before it is.
		assertFalse(FunctionLibrary.isFullAdFinished());
		TestGame.idleAfter(3500);
		assertTrue(FunctionLibrary.isFullAdFinished());
	}

	@Test
	public void requestsAgainAfterAFailureWithNoSecondaryUnit() {
		GameActivity activity = TestGame.start();
		FunctionLibrary.initData(activity, new FrameLayout(activity), "bad-unit", GameActivity.BANNER_UNIT, "umeng-app-key");
		// This request fails and no secondary unit is set; the test then sets a valid unit and
		// expects a second request to load.
		FunctionLibrary.doRequestFullAd();
		TestGame.idle();
		FunctionLibrary.initData(activity, new FrameLayout(activity), GameActivity.INTERSTITIAL_UNIT, GameActivity.BANNER_UNIT, "umeng-app-key");
		FunctionLibrary.doRequestFullAd();
		TestGame.idle();
		assertTrue(FunctionLibrary.isFullAdFinished());
	}
}
