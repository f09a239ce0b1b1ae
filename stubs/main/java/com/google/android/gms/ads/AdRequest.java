/*
 * Stand-in for the AdMob SDK's AdRequest, which no registry here serves. There is no ad network
 * behind it: a unit id of AdMob's form (ca-app-pub-<digits>/<digits>) fills, any other fails with
 * ERROR_CODE_INVALID_REQUEST, and the answer is posted to the main looper as a network answer would
 * come.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public interface Answer {
		void onFill();

		void onFail(int errorCode);
	}

	private AdRequest() {
	}

	public void send(String adUnitId, final Answer answer) {
		// Unlike AdMob, nothing goes to a network; the id's form alone decides.
		final boolean fills = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (fills)
					answer.onFill();
				else
					answer.onFail(ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
