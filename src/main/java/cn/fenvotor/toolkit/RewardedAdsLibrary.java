/*
 * Loads and shows rewarded video ads for a Cocos2d-x activity through static state, and the Admob
 * branch is the only one that loads or shows anything. initRewardedAds records the activity and
 * the first source. startLoadAds runs once and hands that source to reloadRewardedAds, which on
 * the UI thread creates the Admob instance, attaches mAdmobListener and starts a load. The
 * listener's callbacks set the loading, loaded and watched flags. On close it reports viewed or
 * canceled to native code on the GL thread and reloads after a delay. initRewardedAds must run
 * before anything that posts to mTarget.
 */
package cn.fenvotor.toolkit;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RewardedAdsLibrary {
    public enum RewardedAdsType
    {
        /**
         * ForTest is the starting type, so until startLoadAds switches it, isRewardedAdLoaded
         * returns false and showReardedAd does nothing.
         */
        ForTest(0), Vungle(1), Admob(2);
        private final int id;
        RewardedAdsType(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    public interface OnRewardedAdShowListener
    {
        /**
         * Called on the UI thread just before the Admob show() call, with the current
         * mRewardAdType.
         */
        void onShow(RewardedAdsType rewardedAdsType);
    }

    static Cocos2dxActivity mTarget;
    static RewardedVideoAd mAdmobVideoAd;

    /**
     * Unit id that loadAdmobRewardedAd passes to loadAd; only reloadRewardedAds changes it.
     */
    static String mAdsUnitID = "";

    static RewardedAdsType mRewardAdType = RewardedAdsType.ForTest;

    static boolean mIsSecondaryAdsEnable = false;
    static RewardedAdsType mSecondaryRewardAdType = RewardedAdsType.ForTest;
    static String mSecondaryAdsUnitId = "";

    /**
     * First source recorded by initRewardedAds and consumed by startLoadAds.
     */
    static RewardedAdsType mFirstRewardAdType = RewardedAdsType.ForTest;
    static String mFirstAdsUnitId = "";

    static final Object mLock = new Object();
    /**
     * Set just before loadAd and cleared by the loaded or failed callback, so requestAds and
     * loadAdmobRewardedAd do not overlap loads.
     */
    static boolean mIsRewardedVideoLoading = false;
    /**
     * Set by onRewardedVideoAdLoaded and cleared when showing begins; isRewardedAdLoaded reads it
     * for Admob instead of asking the SDK.
     */
    static boolean mIsRewardedVideoLoaded = false;
    /**
     * Set by onRewarded and read on close to choose between the viewed and canceled callbacks.
     */
    static boolean mIsRewardedVideoWatched = false;
    static OnRewardedAdShowListener mShowListener = null;

    /**
     * Latched true by startLoadAds; show and the lifecycle hooks return early while it is false.
     */
    private static boolean isStartLoaded = false;
    static public boolean IsRewardedVideoWatching = false;

    static String mReferenceId = "";

    static boolean mIsReady = false;
    static boolean mIsInitializedVungle = false;
    static boolean mIsRequesting = false;

    /**
     * The isLoaded check runs inside the posted runnable, since the ad's state can change between
     * posting and running. The loaded flag is cleared and the listener told before show(). If
     * show() throws, the exception is printed but those updates stay.
     */
    public static void showReardedAd() {
        if(!isStartLoaded) return;
        switch (mRewardAdType) {
            case Admob:
                mTarget.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mAdmobVideoAd != null && mAdmobVideoAd.isLoaded()){
                            IsRewardedVideoWatching = true;
                            mIsRewardedVideoLoaded = false;
                            if(mShowListener != null) {
                                mShowListener.onShow(mRewardAdType);
                            }
                            try{
                                mAdmobVideoAd.show();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public static boolean isRewardedAdLoaded() {
        try {
            switch (mRewardAdType) {
                case Vungle:
                    // For Vungle both flags must be true.
                    return mIsInitializedVungle && mIsReady;
                case Admob:
                    return mIsRewardedVideoLoaded;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only stores values; no load starts until startLoadAds.
     */
    public static void initRewardedAds(Cocos2dxActivity target, RewardedAdsType rewardedAdsType, String adsUnitId) {
        mTarget = target;
        mFirstRewardAdType = rewardedAdsType;
        mFirstAdsUnitId = adsUnitId;
    }

    public static void startLoadAds() {
        // A second call returns here, so the first source is loaded at most once.
        if(isStartLoaded) return;
        isStartLoaded = true;
        reloadRewardedAds(mFirstRewardAdType, mFirstAdsUnitId);
    }

    public static void requestAds() {
        // Skips when an ad is ready or a load is in flight. Otherwise it posts an Admob load using
        // the existing instance, and that load returns early if no instance exists yet.
        if(isRewardedAdLoaded() || mIsRewardedVideoLoading) return;
        mTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAdmobRewardedAd();
            }
        });
    }

    /**
     * Replaces the current type and unit id at once.
     */
    private static void reloadRewardedAds(RewardedAdsType rewardedAdsType, String adsUnitId) {
        // Both fields are written on the caller's thread before the post, so the runnable switches
        // on the new type.
        mRewardAdType = rewardedAdsType;
        mAdsUnitID = adsUnitId;

        mTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (mRewardAdType) {
                        case Admob:
                            Log.e("RewardedAds", "Start to load Admob ads ...");
                            // Each switch to Admob gets the instance and attaches the listener
                            // before loading, so every load callback reaches mAdmobListener.
                            mAdmobVideoAd = MobileAds.getRewardedVideoAdInstance(mTarget);
                            mAdmobVideoAd.setRewardedVideoAdListener(mAdmobListener);
                            loadAdmobRewardedAd();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only records the fallback. It is used once, on the next Admob load failure, and can be set
     * before or after startLoadAds.
     */
    public static void setSecondaryAds(RewardedAdsType rewardedAdsType, String adsUnitId, String RefenceId) {
        mIsSecondaryAdsEnable = true;
        mSecondaryRewardAdType = rewardedAdsType;
        mSecondaryAdsUnitId = adsUnitId;
        mReferenceId = RefenceId;
    }

    public static void onActivityResume() {
        // Before startLoadAds there is no Admob instance to forward to; Admob needs resume, pause
        // and destroy with the activity.
        if(!isStartLoaded) return;
        switch (mRewardAdType) {
            case Vungle:
                break;
            case Admob:
                if(mAdmobVideoAd != null) mAdmobVideoAd.resume(mTarget);
                break;
            default:
                break;
        }
    }

    public static void onActivityPause() {
        if(!isStartLoaded) return;
        switch (mRewardAdType) {
            case Vungle:
                break;
            case Admob:
                if(mAdmobVideoAd != null) mAdmobVideoAd.pause(mTarget);
                break;
            default:
                break;
        }
    }

    public static void onActivityDestroy() {
        if(!isStartLoaded) return;
        switch (mRewardAdType) {
            case Vungle:
                break;
            case Admob:
                if(mAdmobVideoAd != null) mAdmobVideoAd.destroy(mTarget);
                break;
            default:
                break;
        }
    }

    public static void setOnRewardedAdShowListener(OnRewardedAdShowListener listener) {
        // Holds a single listener; a later call replaces it and null stops notifications.
        mShowListener = listener;
    }

    /////////////// vungle ads impl/////////////////

    public static void requestVungleAds() {
    }

    ////////////////////////////////////////////////

    ///////////// admob ads impl ///////////////////
    private static void loadAdmobRewardedAd() {
        // Returns when a load is in flight, when no instance has been created, or when an ad is
        // already loaded, so a load is never started over a ready ad.
        if(mIsRewardedVideoLoading || mAdmobVideoAd == null || mAdmobVideoAd.isLoaded()) return;
        Log.e("RewardedAds", "Rewarded Ads[Admob] loadAdmobRewardedAd...");

        try {
            mIsRewardedVideoLoading = true;
            mAdmobVideoAd.loadAd(mAdsUnitID, getAdRequest(true));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private static AdRequest getAdRequest(boolean isDebug) {
        // Builds a request with default settings, whatever the argument.
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    private static RewardedVideoAdListener mAdmobListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewarded");
            mIsRewardedVideoWatched = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdClosed");
            if(mIsRewardedVideoWatched) {
                // The native callbacks are posted to the GL thread, where the Cocos2d-x game code
                // runs, not called on the listener's thread.
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdViewed();
                    }
                });
            } else {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdCanceled();
                    }
                });
            }
            // Reset after posting; the posted runnables do not read the flag, so the next ad
            // starts unwatched without affecting this result.
            mIsRewardedVideoWatched = false;
            IsRewardedVideoWatching = false;
            // A shown ad cannot be shown again, so each close schedules a fresh load.
            DelayRequestHandler();
        }
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Cleared first so requestAds and the fallback load can start a new request.
            mIsRewardedVideoLoading = false;

            String error;
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR: error = "Internal error"; break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST: error = "Invalid request"; break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR: error = "Network Error"; break;
                case AdRequest.ERROR_CODE_NO_FILL: error = "No fill"; break;
                // Codes outside these four are logged with empty text.
                default: error = "";
            }
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdFailedToLoad, error: " + error);

            // On a load failure with a secondary source configured, control passes to
            // reloadRewardedAds, which changes mRewardAdType. If the secondary type is not Admob,
            // nothing is loaded and isRewardedAdLoaded follows the Vungle flags instead. The
            // secondary is used once, so its own failure waits for requestAds.
            if(mIsSecondaryAdsEnable) {
                // Cleared before switching, so a second failure does not switch again.
                mIsSecondaryAdsEnable = false;
                Log.e("RewardedAds", "Rewarded Ads[Admob] Changing to another rewarded ad :" + mSecondaryRewardAdType.toString());
                reloadRewardedAds(mSecondaryRewardAdType, mSecondaryAdsUnitId);
            }
        }
        @Override
        public void onRewardedVideoAdLoaded() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdLoaded!");
            // Loaded is set before loading is cleared, so requestAds never sees both flags false
            // once the ad is ready.
            mIsRewardedVideoLoaded = true;
            mIsRewardedVideoLoading = false;
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    ////////////////////////////////////////////////////////////

    // Retries loading the Admob ad on the UI thread after 5 seconds
    private static void DelayRequestHandler() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task stops this one-shot timer's thread once it has fired.
                timer.cancel();
                mTarget.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAdmobRewardedAd();
                    }
                });
            }
        };
        // A new Timer is made on each close. Its thread does no loading itself; it only posts the
        // load back to the UI thread after 5000 ms, and then ends.
        timer.schedule(timerTask, 5000);
    }

    /////////////////// JNI function /////////////////////
    public static native void onRewardedAdViewed();

    /**
     * Native side, run on the GL thread when an ad closes without onRewarded having fired.
     */
    public static native void onRewardedAdCanceled();

    public static native void onRewardedAdClicked();
}
