/*
 * Checks FunctionLibrary's helpers that are not about ads, against Robolectric's shadows: store,
 * web, mail and share intents, copying a screenshot to external storage, device facts, vibration
 * and toasts. Each test starts the example game, so the library is initialised with that activity,
 * and marks external storage as mounted. Started intents are taken from the activity's shadow one
 * at a time, and chosen() unwraps chooser intents to the intent inside.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.example.game.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FunctionLibraryTest {
	private GameActivity activity;

	@Before
	public void startGame() {
		activity = TestGame.start();
		// copiesScreenshotsOnlyToMountedStorage switches storage to removed, so every test sets it
		// back to mounted before it runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void storeAndWebIntents() {
		FunctionLibrary.doRate();
		// Rating opens the store page of the running package, which is cn.fenvotor.toolkit under
		// test.
		assertEquals("market://details?id=cn.fenvotor.toolkit", nextStarted().getDataString());
		FunctionLibrary.doOpenStoreUrl("com.missing.game");
		// A package that is not installed gets a market details link;
		// openStoreUrlLaunchesAnInstalledPackage covers the installed case.
		assertEquals("market://details?id=com.missing.game", nextStarted().getDataString());
		FunctionLibrary.doListDeveloperApps("Studio");
		assertEquals("market://search?q=pub:Studio", nextStarted().getDataString());
		FunctionLibrary.openWebUrl("https://studio.example/");
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://studio.example/", web.getDataString());
	}

	@Test
	public void openStoreUrlLaunchesAnInstalledPackage() {
		// Registers an activity with a MAIN/LAUNCHER filter so that the package manager can
		// resolve a launch intent; the library is then expected to start that component rather
		// than open a market link.
		installPackage("com.installed.game", "Installed Game", "1.0", 0);
		ComponentName main = new ComponentName("com.installed.game", "com.installed.game.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

		FunctionLibrary.doOpenStoreUrl("com.installed.game");
		assertEquals(main, nextStarted().getComponent());
	}

	@Test
	public void supportMailEndsWithTheVersion() {
		// The mail subject is expected to end with " v" and the string getVersion returns, so "
		// v1.2" here.
		assertEquals("1.2", FunctionLibrary.getVersion());
		FunctionLibrary.doSendEmail();
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@studio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.2"));
	}

	@Test
	public void copiesScreenshotsOnlyToMountedStorage() throws Exception {
		File source = new File(activity.getCacheDir(), "capture.png");
		write(source, "png bytes");
		// While storage is mounted, the screenshots path is the external storage root, and copies
		// land under DCIM/Screenshots below it.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FunctionLibrary.getScreenshotsPath());
		assertTrue(FunctionLibrary.copyToPhoto(source.getPath(), "shot.png"));

		File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots/shot.png");
		assertEquals("png bytes", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// After a successful copy the source file is expected to be gone and the copy to be handed
		// to the media scanner.
		assertFalse(source.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the path is "" and copyToPhoto returns false, even though the file
		// it is given exists.
		assertEquals("", FunctionLibrary.getScreenshotsPath());
		assertFalse(FunctionLibrary.copyToPhoto(copy.getPath(), "again.png"));
	}

	@Test
	public void sharesAnImageByFullPathOrBareName() throws Exception {
		File source = new File(activity.getCacheDir(), "capture.png");
		write(source, "png bytes");
		// A full path is expected to be copied into the external cache dir as share.png, and that
		// copy is the stream that gets shared.
		FunctionLibrary.doShareImage(source.getPath(), "look", "my salon");
		Intent share = chosen();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("my salon", share.getStringExtra(Intent.EXTRA_SUBJECT));
		File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(activity.getExternalCacheDir(), "share.png"), shared);
		assertEquals("png bytes", new String(Files.readAllBytes(shared.toPath()), "UTF-8"));

		// A bare file name is resolved under DCIM/Screenshots of external storage, the folder
		// copyToPhoto writes to.
		FunctionLibrary.doShareImage("shot.png", "look", "my salon");
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots/shot.png")),
				chosen().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deviceFacts() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		installPackage("com.user.game", "My Game", "2.0", 0);
		installPackage("com.system.tool", "System Tool", "1.0", ApplicationInfo.FLAG_SYSTEM);
		installPackage("com.unversioned.app", "Unversioned", null, 0);

		assertTrue(FunctionLibrary.isScreenOriatationPortrait());
		assertEquals(Build.VERSION.RELEASE, FunctionLibrary.GetReleaseVersion());
		// The identity is expected to be "wifi" followed by the MAC address with its colons
		// removed: 12:34:56:78:9a:bc becomes wifi123456789abc.
		assertEquals("wifi123456789abc", FunctionLibrary.GetDeviceIdentify());
		// The list comes back as comma-separated packageName;label entries, with spaces removed
		// from the label ("My Game" becomes "MyGame"). System apps and apps with no versionName
		// are expected to be left out.
		List<String> apps = Arrays.asList(FunctionLibrary.GetInstallApps().split(","));
		assertTrue(apps.contains("com.user.game;MyGame"));
		assertFalse(apps.toString().contains("com.system.tool"));
		assertFalse(apps.toString().contains("com.unversioned.app"));
	}

	@Test
	public void shakesAndShowsAToast() {
		FunctionLibrary.doShake(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		FunctionLibrary.alert("saved");
		// The toast is shown through the main looper, so it is drained before the latest toast is
		// read.
		TestGame.idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each call consumes the next intent the activity started.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Asserts that the started intent is a chooser and returns the intent it wraps.
	 */
	private Intent chosen() {
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The label is set as nonLocalizedLabel; a null versionName or FLAG_SYSTEM in flags produces
	 * the packages that GetInstallApps is expected to skip.
	 */
	private void installPackage(String name, String label, String versionName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Writes the text as UTF-8, the same charset the tests use to read it back.
	 */
	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
