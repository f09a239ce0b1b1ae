/*
 * Helpers shared by the tests. start builds GameActivity through setup, drains the looper so the
 * startup ad loads arrive, and then clears GameNatives.calls so each test sees only its own native
 * calls. frame returns the FrameLayout the activity set as its content; idle drains the main
 * looper, and idleAfter sleeps real time first.
 */
package cn.fenvotor.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.game.GameActivity;
import com.example.game.GameNatives;

import org.robolectric.Robolectric;

final class TestGame {
	static GameActivity start() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		GameNatives.calls.clear();
		return activity;
	}

	static FrameLayout frame(Activity activity) {
		// setContentView puts the game's frame as the first child of android.R.id.content.
		return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sleeps the calling thread for the given milliseconds and then drains the main looper.
	 */
	static void idleAfter(long millis) throws InterruptedException {
		Thread.sleep(millis);
		idle();
	}
}
