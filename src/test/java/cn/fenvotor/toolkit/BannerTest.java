/*
 * Checks the banner that FunctionLibrary puts into the game's frame. It stays hidden and takes no
 * height until setBannerVisible, and its gravity follows setBannerIsTop and
 * setHorizontalAlignment. The test also checks which unit ends up loaded when the primary fails,
 * with and without a secondary unit. Each failure case sets the library up again through
 * loadBanner on a fresh frame, and drains the main looper so that AdRequest's posted answers
 * arrive before anything is asserted.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.example.game.GameActivity;
import com.example.game.GameNatives;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	@Test
	public void placementFollowsTheCalls() {
		GameActivity activity = TestGame.start();
		AdView banner = (AdView) TestGame.frame(activity).getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0f, FunctionLibrary.getBannerHeight(), 0f);

		FunctionLibrary.setBannerVisible(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// AdSize.BANNER is 50 dp tall, so at density 1.0 the expected height is 50 pixels; the 0.5
		// tolerance covers the rounding in getHeightInPixels.
		assertEquals(50 * activity.getResources().getDisplayMetrics().density, FunctionLibrary.getBannerHeight(), 0.5f);

		FunctionLibrary.setBannerIsTop(true);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		FunctionLibrary.setHorizontalAlignment(2);
		// Alignment 2 is expected to replace CENTER_HORIZONTAL with RIGHT and keep TOP.
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
	}

	@Test
	public void failingOrMissingBannerUnits() {
		GameActivity activity = TestGame.start();
		// "bad-unit" fails AdRequest's pattern, so the frame is expected to hold one AdView that
		// carries the secondary unit, and the game is told once through onBannerShow.
		FrameLayout frame = loadBanner(activity, "bad-unit", GameActivity.SECONDARY_BANNER_UNIT);
		assertEquals(1, frame.getChildCount());
		assertEquals(GameActivity.SECONDARY_BANNER_UNIT, ((AdView) frame.getChildAt(0)).getAdUnitId());
		assertEquals(Arrays.asList("onBannerShow"), GameNatives.calls);

		// With no secondary unit, the failed AdView stays in the frame and onBannerShow is not
		// called again, so the count stays at 1.
		frame = loadBanner(activity, "bad-unit", null);
		assertEquals("bad-unit", ((AdView) frame.getChildAt(0)).getAdUnitId());
		assertEquals(1, GameNatives.calls.size());

		// An empty banner unit is expected to add no view at all.
		assertEquals(0, loadBanner(activity, "", GameActivity.SECONDARY_BANNER_UNIT).getChildCount());
		FunctionLibrary.setHorizontalAlignment(1);
	}

	private static FrameLayout loadBanner(GameActivity activity, String bannerUnit, String secondaryBannerUnit) {
		FrameLayout frame = new FrameLayout(activity);
		FunctionLibrary.initData(activity, frame, GameActivity.INTERSTITIAL_UNIT, bannerUnit, "umeng-app-key");
		FunctionLibrary.setAdmobSecondaryIds(GameActivity.SECONDARY_INTERSTITIAL_UNIT, secondaryBannerUnit);
		FunctionLibrary.startLoadAds();
		TestGame.idle();
		return frame;
	}
}
