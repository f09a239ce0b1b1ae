/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which no registry here serves: the running
 * app's versionName, read through the Cocos2dxActivity that was created last.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Cocos2dxHelper {
	static Activity sActivity;

	public static String getVersion() {
		try {
			return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
