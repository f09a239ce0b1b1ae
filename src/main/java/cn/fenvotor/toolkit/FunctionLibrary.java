/*
 * Static bridge between a Cocos2d-x game activity and Android services. initData stores the
 * activity, the frame layout and a new AdmobLibrary in static fields that the other methods read.
 * Ad methods forward to that AdmobLibrary and do nothing, or return false or 0, until initData has
 * run. Many other methods use the stored activity directly, so they also need initData first. Work
 * that starts activities, vibrates or shows toasts is posted with runOnUiThread, while file
 * copying, package listing and device-ID lookup run on the caller's thread.
 */
package cn.fenvotor.toolkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FunctionLibrary {
	/**
	 * Reads the stored activity's current configuration, so the result reflects the orientation at
	 * call time.
	 */
	public static boolean isScreenOriatationPortrait(){         
        return m_targetView.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;   
    } 
	/**
	 * Fills the static fields every other method depends on, so it must be the first call.
	 */
	public static void initData(Cocos2dxActivity targetView,FrameLayout frameTarget, String admob_interId, String admob_bannerId, String umengId) {
		m_targetView = targetView;
		m_frameTarget = frameTarget;
		m_umengId = umengId;

		mAdmobLib = new AdmobLibrary(targetView, frameTarget, admob_bannerId, admob_interId);		                
    }
	
	/**
	 * Takes the interstitial ID first and the banner ID second, but passes them to
	 * setSecondaryUnitIds in banner, interstitial order.
	 */
	public static void setAdmobSecondaryIds(String admob_interId2, String admob_bannerId2){
		if(mAdmobLib != null)
			mAdmobLib.setSecondaryUnitIds(admob_bannerId2, admob_interId2);
	}
	
	public static void startLoadAds(){
		if(mAdmobLib != null)
			mAdmobLib.startLoadAds();
	}
	
	/**
	 * Forwards the activity lifecycle to the ad library. Like every ad call here, it does nothing
	 * before initData.
	 */
	public static void onDestroy(){
		if(mAdmobLib != null)
			mAdmobLib.onDestroy();
	}
	
	public static void onPause(){
		if(mAdmobLib != null)
			mAdmobLib.onPause();
	}
	
	public static void onResume(){
		if(mAdmobLib != null)
			mAdmobLib.onResume();
	}
	
	public static void showAppWall(){
	}
	
	/**
	 * Returns the external storage root only when it is mounted, and otherwise an empty string.
	 * Unlike copyToPhoto, it does not append the Screenshots folder.
	 */
	public static String getScreenshotsPath(){
		String path_photo = "";
		String sdCardStatus = Environment.getExternalStorageState();
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
			path_photo	= Environment.getExternalStorageDirectory().getAbsolutePath();
			if(path_photo == null)
				path_photo = "";
		}
		return path_photo;
	}
	
	/**
	 * Copies the source into the DCIM/Screenshots folder under external storage, asks the media
	 * scanner to index the copy, then deletes the source, so it acts as a move. fileName is
	 * appended directly, so "a.png" gives the path root/DCIM/Screenshots/a.png. Returns false if
	 * storage is unmounted, the source is missing, or any step throws.
	 */
	public static boolean copyToPhoto(String sourceFile, String fileName){
		String path_photo = null;
		String sdCardStatus = Environment.getExternalStorageState();
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
			path_photo	= Environment.getExternalStorageDirectory().getAbsolutePath();
			if(path_photo == null)
				return false;
			path_photo += "/DCIM/Screenshots/";
		}			
		if(path_photo == null)
			return false;
			
		// The result of mkdirs is ignored. If the folder still cannot be made, opening the output
		// stream throws and the method returns false.
		File makeDir = new File(path_photo);
		if(!makeDir.exists())
			makeDir.mkdirs();
		
		try{
			File tempFile = new File(sourceFile);
			if(tempFile.exists()){
				InputStream inputStream = new FileInputStream(sourceFile); 
				FileOutputStream outputStream = new FileOutputStream(path_photo + fileName);
				// Sizes the buffer from available() and writes whatever one read() returns, so the
				// copy is complete only when the whole file is readable in a single read. An empty
				// source gives a zero-length buffer, read() then returns -1, write throws, and the
				// catch below returns false.
				byte[] buffer = new byte[inputStream.available()];				
				outputStream.write(buffer, 0, inputStream.read(buffer));
				inputStream.close();
				outputStream.close();
				// Before KitKat a scan-file broadcast is sent. From KitKat on, scanFile is called
				// with no MIME type and no completion callback.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path_photo + fileName)));
					m_targetView.sendBroadcast(intent);
				}
				else{
					String[] fileArray = {path_photo + fileName};
					MediaScannerConnection.scanFile(m_targetView, fileArray, null, null);
				}
				
				// The source is deleted only after the copy and the scan request. If an earlier
				// step throws, the source is kept.
				tempFile.delete();
			}
			else
				return false;
		}
		catch(Exception e){
			return false;
		}
		
		return true;
	}
	
	public static void doRate(){
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String url = "market://details?id=" + m_targetView.getPackageName();
				Intent marketintent = new Intent(Intent.ACTION_VIEW);
				marketintent.setData(Uri.parse(url));
				m_targetView.startActivity(marketintent);
			}
        });
	}
	
	public static void doShowFullAd(boolean admob){
		if (mAdmobLib != null)
			mAdmobLib.doShowFullAd(admob);
	}
	
	public static void doRequestFullAd(){
		if (mAdmobLib != null){
			mAdmobLib.doRequestFullAd();
		}
	}
	
	/**
	 * Reports whether an interstitial is loaded, not whether one has finished showing. Returns
	 * false before initData.
	 */
	public static boolean isFullAdFinished(){
		if (mAdmobLib != null){
			return mAdmobLib.isFullAdLoaded();
		}
		
		return false;
	}
	
	public static void setBannerIsTop(boolean istop){
		if (mAdmobLib != null){
			mAdmobLib.setBannerIsTop(istop);
		}
	}
	
	public static void setBannerVisible(boolean visible){
		if (mAdmobLib != null){
			mAdmobLib.setBannerVisible(visible);
		}
	}
	
	public static void setHorizontalAlignment(int h){
		if (mAdmobLib != null){
			mAdmobLib.setHorizontalAlignment(h);
		}
	}
	
	/**
	 * Returns 0 before initData, the same value as having no banner.
	 */
	public static float getBannerHeight(){
		 if (mAdmobLib != null){
			 return mAdmobLib.getBannerHeight();
		 }
		
		return 0.0f;
	}
	
	/**
	 * Launches the package if it is installed, and otherwise opens its store page. It walks every
	 * installed package on the UI thread looking for an exact name match. If
	 * getLaunchIntentForPackage returns null, the resulting exception is caught and printed.
	 */
	public static void doOpenStoreUrl(final String packageName) {
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				PackageManager manager = m_targetView.getPackageManager();
				List<PackageInfo> packages = manager.getInstalledPackages(0);
				boolean isInstall = false;
				for(int i=0;i<packages.size();i++) {
					PackageInfo packageInfo  = packages.get(i);
					if(packageInfo == null)
						 continue;
					
					if(packageInfo.packageName.equals(packageName)) {
						isInstall = true;
						break;
					}
				}
				try{
					if(isInstall == false) {
						String url = "market://details?id=" + packageName;
						Intent marketintent = new Intent(Intent.ACTION_VIEW);
						marketintent.setData(Uri.parse(url));
						m_targetView.startActivity(marketintent);
					}
					else {
						Intent marketintent = m_targetView.getPackageManager().getLaunchIntentForPackage(packageName);
						m_targetView.startActivity(marketintent);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
	    });
	}
	
	/**
	 * Runs on the caller's thread, unlike doRate. devName is concatenated without encoding, so
	 * spaces or reserved characters reach Uri.parse unchanged.
	 */
	public static void doListDeveloperApps(String devName){
		try{
			String url = "market://search?q=pub:" + devName;
			
			Intent marketintent = new Intent(Intent.ACTION_VIEW);
			marketintent.setData(Uri.parse(url));
			m_targetView.startActivity(marketintent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}		
	
	/**
	 * Falls back to "1.0" only when Cocos2dxHelper.getVersion throws. A null return passes through
	 * unchanged.
	 */
	public static String getVersion()
	{
	   String version = "1.0";
	   try{
		   version = Cocos2dxHelper.getVersion();
	   }
	   catch (Exception e) {
		}
		
	   return version;
	}
	
	/**
	 * Opens a chooser for sending mail to one fixed address. The subject ends with " v" plus
	 * getVersion(), so version 1.2 gives "... v1.2".
	 */
	public static void doSendEmail(){
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				final Intent emailintent = new Intent(
								android.content.Intent.ACTION_SEND);
				emailintent.setType("plain/text");
				String[] mailto = { "support@studio.example" }; // 需要注意，email必须以数组形式传入
				emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
				emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Magical Hair Salon 2 v" + getVersion());
				Intent chooserIntent = Intent.createChooser(emailintent, "send email");
				m_targetView.startActivity(chooserIntent);
			}
		});
	}
	
	/**
	 * The analytics hooks below are empty, so calls to them succeed but record nothing.
	 */
	public static void setPlayerLevel(int level){
	}
	
	public static void doEventByName(String name){
	}
	
	public static void doEventPageStart(String pageName){
	}
	
	public static void doEventPageEnd(String pageName){
	}
	
	public static void doEventVaule(String vaule, int num) {
	}
	
	/**
	 * ms is passed as the vibration length in milliseconds.
	 */
	public static void doShake(final int ms) {
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Vibrator vibrator = (Vibrator) m_targetView.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(ms);
				Log.e("111", "shake" + ms);
			}
		});
	}
	
	/**
	 * Returns true for apps without FLAG_SYSTEM. Updated system apps still carry that flag, so
	 * they are excluded too.
	 */
	public static boolean filterApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}
	
	/**
	 * Joins user-installed packages as "package;label" pairs separated by commas, for example
	 * "com.a.b;MyApp,com.c.d;Other". Packages with no versionName are skipped. Returns an empty
	 * string when nothing qualifies.
	 */
	public static String GetInstallApps() {
		Log.e("111", "GetInstallApps");
		PackageManager pm = m_targetView.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		String result = "";
		for(int i=0;i<packages.size();i++) {
			PackageInfo packageInfo  = packages.get(i);
			if(packageInfo.versionName == null)
				continue;
					
			if(!filterApp(packageInfo.applicationInfo))
				continue;
					
			// Only spaces are removed from labels. A comma or semicolon inside a label stays, so a
			// split on those characters sees extra fields.
			String appname = packageInfo.applicationInfo.loadLabel(m_targetView.getPackageManager()).toString().replaceAll(" ", "");
			String str = packageInfo.packageName + ";" + appname;
			if(result.length() == 0)
				result = str;
				else
						result += "," + str;
		}
		return result;
	}
	
	/**
	 * Returns "0" only when reading the release string throws.
	 */
	public static String GetReleaseVersion(){
        try {   
           return android.os.Build.VERSION.RELEASE;   
        } catch (Exception ex) {   
           return "0";   
        }   
    } 
	
	
	/**
	 * A path that contains "/" is copied into the external cache directory as share.png, which
	 * overwrites any earlier share, and that copy is shared. Any other path is treated as a file
	 * name inside DCIM/Screenshots, the folder copyToPhoto writes to. If the copy fails, the
	 * method returns without sharing.
	 */
	public static void doShareImage(final String path, final String text, final String subject){
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String sharePath = null;
				if (path != null && path.contains("/")) {
					File result = m_frameTarget.getContext().getExternalCacheDir();
					File outputFile = new File(result, "share.png");
					Log.d("share file type is", outputFile.getAbsolutePath());
					try {
						FileInputStream in = new FileInputStream(path);
						FileOutputStream out = new FileOutputStream(outputFile);
						byte[] buff = new byte[1024];
						int read = 0;
						while((read = in.read(buff, 0, buff.length)) != -1){
							out.write(buff, 0, read);
						}
						out.flush();
						in.close();
						out.close();
					} catch (Exception e) {
						Log.e("ERROR", e.getMessage() + "");
						return;
					}
					sharePath = outputFile.getPath();
				}else{
					// When storage is not mounted, sharePath stays null and the check below
					// returns without sharing.
					String path_photo = null;
					String sdCardStatus = Environment.getExternalStorageState();
					if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
						path_photo	= Environment.getExternalStorageDirectory().getAbsolutePath();
						if(path_photo.isEmpty())
							return;
						
						path_photo += "/DCIM/Screenshots/";
						sharePath = path_photo + path;
					}
				}
				try {
					if(sharePath == null || sharePath.isEmpty()){
						return;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(sharePath));
					intent.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.setType("image/*");
					Intent chooser = Intent.createChooser(intent, "Share");
					m_targetView.startActivity(chooser);
				} catch (Exception e){
					Log.e("ERROR", e.getMessage() + "");
				}
			}
	    });
	}
	
	/**
	 * Tries three sources in order. First the Wi-Fi MAC, prefixed "wifi" with colons removed, so
	 * "AA:BB" becomes "wifiAABB". Then the IMEI, prefixed "imei". Then the SIM serial, prefixed
	 * "sn". Returns an empty string when all three are absent or any call throws.
	 */
	public static String GetDeviceIdentify(){
		String deviceid = "";
		try{			  
			 WifiManager wm = (WifiManager)m_targetView.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			 WifiInfo wi = wm.getConnectionInfo();
			 if(wi != null){
				 String macAddress = wi.getMacAddress();
				 if(macAddress != null && macAddress.length() > 0){
					 deviceid = macAddress;
					 deviceid = "wifi" + deviceid;
					 deviceid = deviceid.replaceAll(":", "");
					 Log.e("111", "deviceId:" + deviceid);
					 return deviceid;
				 }
			 }
			 //Telephonyマネージャのオブジェクト取得
			 TelephonyManager mTelephonyMgr = (TelephonyManager) m_targetView.getSystemService(Context.TELEPHONY_SERVICE);
			 //IMEI取得
			 String deviceId = mTelephonyMgr.getDeviceId();
			 if(deviceId != null && deviceId.length() > 0){
				 deviceId = "imei" + deviceId;
				 Log.e("111", "deviceId:" + deviceId);
				 return deviceId;
			 }
			 //SIMシリアル番号取得
			 String uid = mTelephonyMgr.getSimSerialNumber();
			 if(uid != null && uid.length() > 0){
				 uid = "sn" + uid;
				 Log.e("111", "deviceId:" + uid);
				 return uid;
			 }
		 } catch(Exception ex){
		 }
		 
		 return deviceid;
		}
	
	/**
	 * Returns "0" for every key.
	 */
	public static String GetOnlineParam(String key)
	{
		return "0";
	}
	
	/**
	 * Does nothing when initData has not run. Otherwise it posts the toast to the UI thread.
	 */
	public static void alert(final String message){
		// Toast must be shown on the UI thread
		if (m_targetView != null) {
			m_targetView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(m_targetView, message, Toast.LENGTH_SHORT).show();
				}
			});
        }
	}
	
	/**
	 * Exceptions from parsing the URL or from startActivity, such as no app handling the URI, are
	 * caught and printed.
	 */
	public static void openWebUrl(final String url){
		m_targetView.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					m_targetView.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}	
	
	/**
	 * Native entry points that Java calls to notify the game; the native library provides their
	 * bodies.
	 */
	public native static void onInterstitialClosed();	
	public native static void onBannerShow();	
	
	private static FrameLayout m_frameTarget;
	private static String m_umengId;
	/**
	 * Set by initData and shared by all methods. It stays null until then.
	 */
	private static Cocos2dxActivity m_targetView;	
	/**
	 * Null until initData, which is why every ad method checks it before forwarding.
	 */
	private static AdmobLibrary mAdmobLib;
	
}
