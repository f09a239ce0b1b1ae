/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which no registry here serves. There is no
 * renderer and so no GL thread: runOnGLThread runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sActivity = this;
	}

	/**
	 * Cocos2d-x queues this for the GL thread instead.
	 */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
