/*
 * Loads and shows AdMob banner and interstitial ads inside a Cocos2d-x activity, falling back from
 * a primary to a secondary ad unit id when loading fails. For the banner, startLoadAds posts
 * requestBanner to the UI thread, which builds an AdView in the given container; MyAdListener then
 * positions it and notifies FunctionLibrary. For interstitials, doRequestFullAd checks its guards
 * and calls impRequestFullAd; failures retry after 3 seconds and may switch to the secondary unit.
 * A load sets m_isFullAdFinished, doShowFullAd consumes it, and closing the ad schedules a new
 * request 5 seconds later. View work is posted with runOnUiThread and game callbacks with
 * runOnGLThread.
 */
package cn.fenvotor.toolkit;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobLibrary
{

	/**
	 * Tags each listener instance so the shared callbacks in MyAdListener know whether they serve
	 * the banner or the interstitial.
	 */
	enum AdmobShowType {
		Banner,
		Full
	}

	public static String tag = "AdmobLibrary";
	/**
	 * Reload attempts per unit before switching ids; with 0, the first failure of the primary unit
	 * goes straight to the secondary unit, and a failure there ends the cycle.
	 */
	public static int MAX_LOAD_BANNER_TRY_TIMES = 0;
	public static int MAX_LOAD_FULL_TRY_TIMES = 0;
	/**
	 * doRequestFullAd stops issuing requests once this many counted failures pile up; only
	 * failures on the secondary unit are counted, and any successful load resets the count.
	 */
	public static int MAX_FULL_TOTAL_FAIL_TIMES = 20;

	private Cocos2dxActivity mContext;
	private FrameLayout m_frameTarget = null;
	/**
	 * Set once by startLoadAds; the banner setters and onDestroy do nothing while it is false.
	 */
	private boolean isBannerStartLoaded = false;

	/**
	 * Static, so the in-flight flag is shared by every instance of the class; while set,
	 * doRequestFullAd will not start another cycle.
	 */
	private static boolean m_isFullAdRequesting;
	private int m_FullTotalFailTimes = 0;

	/**
	 * True only on API level 19 (KITKAT).
	 */
	private static boolean isExcludeFullAdsDevice() {
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			return true;
		}
		return false;
	}

	private static boolean isExcludeBannerAdsDevice() {
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			return true;
		}

		return false;
	}

	/**
	 * True when any entry contains the lowercased Build.DEVICE value as a substring, so a device
	 * named "core" matches the entry "galaxy core".
	 */
	private boolean isExcludedDevice() {
		final String[] excludedList = {
				"galaxy tab4 7.0",
				"galaxy core",
				"galaxy core 2",
				"galaxy grand2",
				"tab 2 a7-30hc",
				"galaxy note 8.0",
				"l90",
				"galaxy note2",
				"galaxy ace4",
				"galaxy tab3v 7.0",
				"chc-u23",
				"galaxy s4 mini",
				"mediapad",
				"galaxy tab3 7.0",
				"l20"
		};
		final String devName = android.os.Build.DEVICE.toLowerCase();

		for (final String dev : excludedList) {
			if (dev.contains(devName))
				return true;
		}
		return false;
	}

	/**
	 * Same substring test as isExcludedDevice, against its own list; startLoadAds applies it only
	 * on API level 23.
	 */
	private boolean isLe2Phone() {
		String[] excludedList = new String[] {
				"le_x2_na",
				"le_s2_ww",
				"le_zl1",
				"le_zl0",
				"le_x2"
		};
		final String devName = android.os.Build.DEVICE.toLowerCase();

		for (final String dev : excludedList) {
			if (dev.contains(devName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Built by requestBanner and shared with onAdLoaded and the alignment setters, which change
	 * its gravity and reapply it; null until the first banner is built.
	 */
	private FrameLayout.LayoutParams m_layoutInfo;
	private AdView m_adView = null;
	private String m_googldBannerId = null;
	private String mSecondaryBannerId = null;

	/**
	 * Set once the primary banner unit gives up; requestBanner then builds the view with the
	 * secondary id.
	 */
	private boolean m_isSecondaryBannerUsed = false;
	private boolean m_isBannerAtTop = false;
	private boolean m_isBannerLoaded = false;
	private boolean m_bannerVisible = false;
	/**
	 * Combined with TOP or BOTTOM to form the banner gravity whenever its position is changed.
	 */
	private int m_HorizontalPos = Gravity.CENTER_HORIZONTAL;    // center horizontal by default
	private int m_BannerLoadTimes = 0;
	private BannerCheckListener mBannerCheckListener = null;

	private InterstitialAd m_FirstFullAdUnit = null;
	private InterstitialAd m_SecondaryFullAdUnit = null;
	private String m_googleFullAdId = null;				// this is the ID of the Ad Unit for Full  Screen Ad used in this app
	private String mSecondaryFullId = null;
	private boolean m_isSecondaryFullUsed = false;
	/**
	 * True while an interstitial is loaded and not yet shown; doRequestFullAd skips requesting
	 * while it is set.
	 */
	private boolean m_isFullAdFinished = false;
	private int m_FullLoadTimes = 0;
	private FullCheckListener mFullCheckListener = null;
	/**
	 * One listener per ad type, reused by every AdView and InterstitialAd this class creates.
	 */
	private MyAdListener mFullListener = new MyAdListener(AdmobShowType.Full);
	private MyAdListener mBannerListener = new MyAdListener(AdmobShowType.Banner);

	class MyAdListener extends AdListener
	{
		AdmobShowType mShowType = AdmobShowType.Banner;

		MyAdListener(AdmobShowType showType) {
			super();
			mShowType = showType;
		}

		public void onAdLoaded()
		{
			super.onAdLoaded();
			switch (mShowType)
			{
			case Banner:
			{
				// Only the first successful banner load repositions the view and notifies the
				// game; onAdFailedToLoad also ignores banner failures from then on.
				if (!m_isBannerLoaded) {
					m_isBannerLoaded = true;
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							Log.i(tag, String.format("banner recv for unit id: %s !", m_adView.getAdUnitId()));

							m_frameTarget.requestLayout();
							// Adds the vertical edge to whatever gravity the params already hold
							// before reapplying them.
							m_layoutInfo.gravity = m_layoutInfo.gravity | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
							m_adView.setLayoutParams(m_layoutInfo);
						}
					});

					if (mContext != null) {
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								FunctionLibrary.onBannerShow();
							}
						});
					}
				}
			}
			break;
			case Full:
			{
				Log.i(tag, "full onAdLoaded");
				// A load clears the failure count, ends the in-flight cycle and marks an ad ready
				// for doShowFullAd.
				m_FullTotalFailTimes = 0;
				m_isFullAdRequesting = false;
				m_isFullAdFinished = true;
			}
			break;
			}
		}

		public void onAdFailedToLoad(int errid)
		{
			if (mShowType == AdmobShowType.Banner && m_isBannerLoaded)
				return;

			if (mShowType == AdmobShowType.Full)
			{
				m_isFullAdFinished = false;
				if (m_isSecondaryFullUsed)
				{
					// The requesting flag is cleared here when the secondary unit fails. A failure
					// of the first unit leaves it set while the cycle continues on the secondary
					// unit; with no secondary unit, the fallback below clears it.
					m_isFullAdRequesting = false;
					// Detaches the listener from the failing unit; impRequestFullAd sets it again
					// before that unit's next load.
					m_SecondaryFullAdUnit.setAdListener(null);
				}
				else
				{
					m_FirstFullAdUnit.setAdListener(null);
				}
			}

			String reason = "??????";
			switch(errid)
			{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				reason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				reason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				reason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				reason = "No fill";
				break;
			default:
				break;
			}

			if (mShowType == AdmobShowType.Banner)
			{
				Log.e(tag, "banner onAdFailedToLoad->reason:" + reason);
				// false reloads the existing AdView; true destroys it and builds one with the
				// secondary id. Example: with the retry limit at 0 and a secondary id set, the
				// first failure switches units and a second failure does nothing more.
				if (m_BannerLoadTimes < MAX_LOAD_BANNER_TRY_TIMES) {
					m_BannerLoadTimes++;
					requestBanner(false);
				} else if (!m_isSecondaryBannerUsed && mSecondaryBannerId != null && !mSecondaryBannerId.isEmpty()) {
					m_isSecondaryBannerUsed = true;
					m_BannerLoadTimes = 0;
					requestBanner(true);
				}
			}
			else if (mShowType ==  AdmobShowType.Full)
			{
				Log.e(tag, "full onAdFailedToLoad->reason:" + reason);
				// Retries go through DelayRequestFullAd, which reloads the current unit after 3
				// seconds without passing doRequestFullAd's guards.
				if (m_FullLoadTimes < MAX_LOAD_FULL_TRY_TIMES)
				{
					m_FullLoadTimes++;
					Log.i(tag, "try to load full " + m_FullLoadTimes + " time...");
					DelayRequestFullAd();
				}
				else
				{
					if (m_isSecondaryFullUsed) {
						m_FullTotalFailTimes++;
					}

					// The switch to the secondary unit happens once per request cycle. When the
					// secondary also fails, or none is set, nothing is rescheduled here, and the
					// next attempt waits for another doRequestFullAd call.
					if (!m_isSecondaryFullUsed && mSecondaryFullId != null && !mSecondaryFullId.isEmpty()) {

						m_isSecondaryFullUsed = true;
						m_FullLoadTimes = 0;
						Log.i(tag, "change to secondary full unit ...");
						DelayRequestFullAd();
					}
					else
						m_isFullAdRequesting = false;

				}
			}
		}

		public void onAdClosed()
		{
			super.onAdClosed();
			if (mShowType == AdmobShowType.Full)
			{
				// Queues the next interstitial request in 5 seconds and tells the game the ad has
				// closed.
				DelayRequestHandler();
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						FunctionLibrary.onInterstitialClosed();
					}
				});
			}
		}

	}
	
	/**
	 * Only stores the references; nothing loads until startLoadAds or doRequestFullAd is called.
	 */
	public AdmobLibrary(Cocos2dxActivity activity, FrameLayout container, String googldBannerId, String googleFullAdId) {
		super();
		mContext = activity;
		m_frameTarget = container;
		m_googldBannerId = googldBannerId;
		m_googleFullAdId = googleFullAdId;
	}

	/**
	 * A null or empty id turns off the fallback for that ad type.
	 */
	public void setSecondaryUnitIds(String secondBannerId, String secondFullId) {
		mSecondaryBannerId = secondBannerId;
		mSecondaryFullId = secondFullId;
	}

	public void startLoadAds()
	{
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT && isExcludedDevice())
			return;

		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M && isLe2Phone())
			return;

		if (mBannerCheckListener != null) {
			if(!mBannerCheckListener.isStart())
				return;
		}

		if (isBannerStartLoaded)
			return;

		// Set before the id check, so with an empty primary banner id a later call still does
		// nothing.
		isBannerStartLoaded = true;
		if (m_googldBannerId != null && !m_googldBannerId.isEmpty()) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestBanner(true);
				}
			});
		}
	}

	/**
	 * Only the banner view is torn down; the interstitial units are left as they are.
	 */
	public void onDestroy() {
		if (!isBannerStartLoaded) return;

		if (this.m_adView != null) {
			m_adView.setAdListener(null);
			m_frameTarget.removeView(this.m_adView);
			m_adView.destroy();
			m_adView = null;
		}
	}

	/**
	 * Forward the activity lifecycle to the banner view, if one exists.
	 */
	public void onPause() {
		if (this.m_adView != null) {
			m_adView.pause();
		}
	}

	public void onResume() {
		if (this.m_adView != null) {
			m_adView.resume();
		}
	}

	/**
	 * Every path that shows nothing still sends onInterstitialClosed, so the game receives the
	 * same callback whether or not an ad appears.
	 */
	public void doShowFullAd(final boolean bForce) {
		if (mFullCheckListener != null) {
			if (!mFullCheckListener.isStart()) {

				if (this.mContext != null) {
					this.mContext.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							FunctionLibrary.onInterstitialClosed();
						}
					});
				}

				return;
			}
		}

		if (!m_isFullAdFinished) {
			if (this.mContext != null) {
				this.mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						FunctionLibrary.onInterstitialClosed();
					}
				});
			}
			Log.i(tag, "no full ad");
			return;
		}

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because the flag can change between the call and
				// this posted run.
				if (m_isFullAdFinished) {
					if (!m_isSecondaryFullUsed && m_FirstFullAdUnit != null && m_FirstFullAdUnit.isLoaded()) {
						m_FirstFullAdUnit.show();
					} else if (m_isSecondaryFullUsed && m_SecondaryFullAdUnit != null && m_SecondaryFullAdUnit.isLoaded()) {
						m_SecondaryFullAdUnit.show();
					} else if (mContext != null) {
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								FunctionLibrary.onInterstitialClosed();
							}
						});
					}
				}

				// Reset after any attempt, so the next request cycle starts from the primary unit.
				m_isFullAdFinished = false;
				m_isSecondaryFullUsed = false;
			}
		});
	}

	public void doRequestFullAd() {
		if (mFullCheckListener != null) {
			if (!mFullCheckListener.isStart()) {
				return;
			}
		}

		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT && isExcludedDevice())
			return;

		// Example: with the limit at 20, the twentieth counted failure stops all further
		// interstitial requests from this instance.
		if (m_FullTotalFailTimes >= MAX_FULL_TOTAL_FAIL_TIMES) {
			Log.i(tag, "Match the full ads total fail times!" );
			return;
		}

		if (m_isFullAdFinished)
			return;

		if (m_isFullAdRequesting)
			return;

		// Each new cycle starts on the primary unit and marks itself in flight before loading.
		m_isSecondaryFullUsed = false;
		m_isFullAdRequesting = true;

		Log.i(tag, "doRequestFullAd");
		impRequestFullAd();
	}

	/**
	 * Picks the unit from m_isSecondaryFullUsed, creates each InterstitialAd once and reuses it,
	 * and reattaches the shared listener before each load; exceptions are printed and swallowed.
	 */
	private void impRequestFullAd() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!m_isSecondaryFullUsed) {
						if (m_FirstFullAdUnit == null) {
							m_FirstFullAdUnit = new InterstitialAd(mContext);
							m_FirstFullAdUnit.setAdUnitId(m_googleFullAdId);
						}

						m_FirstFullAdUnit.setAdListener(mFullListener);
						m_FirstFullAdUnit.loadAd(getAdRequest(true));
					} else {
						if (m_SecondaryFullAdUnit == null) {
							m_SecondaryFullAdUnit = new InterstitialAd(mContext);
							m_SecondaryFullAdUnit.setAdUnitId(mSecondaryFullId);
						}
						m_SecondaryFullAdUnit.setAdListener(mFullListener);
						m_SecondaryFullAdUnit.loadAd(getAdRequest(true));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The value is stored even before a banner exists; onAdLoaded adds the vertical edge on the
	 * first load.
	 */
	public void setBannerIsTop(boolean isTop) {
		m_isBannerAtTop = isTop;

		if (!isBannerStartLoaded)
			return;

		if (m_adView == null)
			return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);
			}
		});
	}

	/**
	 * The stored value is also applied by requestBanner when it builds a new view.
	 */
	public void setBannerVisible(boolean visible) {
		m_bannerVisible = visible;

		if (!isBannerStartLoaded)
			return;

		if (m_adView == null)
			return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_adView != null) {
					if (!m_bannerVisible)
						m_adView.clearAnimation();
					m_adView.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Returns the standard BANNER height in pixels only while the view exists and is visible,
	 * otherwise 0.
	 */
	public float getBannerHeight() {
		if (!isBannerStartLoaded)
			return 0.0f;

		float nHeight = 0.0f;
		if (this.mContext != null) {
			if (m_adView != null && m_adView.getVisibility() == View.VISIBLE) {
				nHeight = AdSize.BANNER.getHeightInPixels(mContext);
			}
		}
		return nHeight;
	}

	public void setHorizontalAlignment(final int flag) {
		if (!isBannerStartLoaded)
			return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Flags 0 to 3 map to left, center, right and fill; any other value keeps the
				// previous alignment but still reapplies the gravity.
				switch(flag) {
					case 0:
						m_HorizontalPos = Gravity.LEFT;
						updateLayout(m_layoutInfo);
						break;
					case 1:
						m_HorizontalPos = Gravity.CENTER_HORIZONTAL;
						break;
					case 2:
						m_HorizontalPos = Gravity.RIGHT;
						break;
					case 3:
						m_HorizontalPos = Gravity.FILL_HORIZONTAL;
						break;
				}
				// No banner has been built yet, so there are no params to update.
				if (m_layoutInfo == null)
					return;
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);
			}
		});
	}

	public boolean isFullAdLoaded() {
		return m_isFullAdFinished;
	}

	/**
	 * true destroys any old view and builds a new one at bottom center with the stored visibility;
	 * false reloads the current view. Exceptions and other throwables are printed and swallowed.
	 */
	private void requestBanner(boolean firstFlag) {
		try
		{
			if (firstFlag) {
				if (m_adView != null) {
					m_adView.setAdListener(null);
					m_frameTarget.removeView(m_adView);
					m_adView.destroy();
					m_adView = null;
				}

				m_adView = new AdView(mContext);
				m_adView.setAdUnitId(m_isSecondaryBannerUsed ? mSecondaryBannerId : m_googldBannerId);
				m_adView.setAdSize(AdSize.BANNER);

				m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				m_layoutInfo.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				m_adView.setLayoutParams(m_layoutInfo);

				m_adView.setAdListener(mBannerListener);

				m_frameTarget.addView(m_adView);
				setBannerVisible(m_bannerVisible);
			}

			m_adView.loadAd(getAdRequest(false));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void updateLayout(FrameLayout.LayoutParams layoutInfo) {
		if (m_adView != null) {
			m_adView.setLayoutParams(layoutInfo);
		}
	}

	/**
	 * Builds a default request with no extra options.
	 */
	private static AdRequest getAdRequest(boolean isFull) {
		return new AdRequest.Builder().build();
	}

	/**
	 * A one-shot Timer whose task cancels the timer when it fires and hands the work to the UI
	 * thread.
	 */
	private void DelayRequestHandler() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doRequestFullAd();
					}
				});
			}
		};
		timer.schedule(task, 5000);//delay 5s
	}

	/**
	 * Same one-shot pattern with a 3 second delay; it reloads the current unit directly.
	 */
	private void DelayRequestFullAd() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						impRequestFullAd();
					}
				});
			}
		};
		timer.schedule(task, 3000);//delay 3s
	}


	/**
	 * A null listener, the default, means loading is not gated.
	 */
	public void setBannerCheckListener(BannerCheckListener l) {
		mBannerCheckListener = l;
	}

	public void setFullCheckListener(FullCheckListener l) {
		mFullCheckListener = l;
	}

	/**
	 * When isStart returns false, interstitial requests are skipped and show calls report closed
	 * at once.
	 */
	interface FullCheckListener {
		boolean isStart();
	}

	interface BannerCheckListener {
		boolean isStart();
	}
}
