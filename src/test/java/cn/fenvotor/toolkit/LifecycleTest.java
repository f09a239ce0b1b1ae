/*
 * Takes the example activity through pause, resume, pause, stop and destroy. It reads the "Ads"
 * log tag that AdView and RewardedVideoAd write to, and checks that each step reaches the banner
 * first and the rewarded video second. It also checks that destroy leaves the frame empty.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.example.game.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void forwardsPauseResumeAndDestroyToTheAds() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		TestGame.idle();
		FrameLayout frame = TestGame.frame(controller.get());
		// Clears the log so that only the lifecycle steps below are compared, not anything logged
		// during setup.
		ShadowLog.clear();

		// The expected list has no entry for stop, because only pause, resume and destroy are
		// forwarded.
		controller.pause().resume().pause().stop().destroy();
		String banner = GameActivity.BANNER_UNIT;
		assertEquals(Arrays.asList("AdView paused: " + banner, "RewardedVideoAd paused",
				"AdView resumed: " + banner, "RewardedVideoAd resumed",
				"AdView paused: " + banner, "RewardedVideoAd paused",
				"AdView destroyed: " + banner, "RewardedVideoAd destroyed"), adsLog());
		assertEquals(0, frame.getChildCount());
	}

	/**
	 * Collects the "Ads" messages in the order they were logged.
	 */
	private static List<String> adsLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			messages.add(item.msg);
		return messages;
	}
}
