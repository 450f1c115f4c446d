/*
 * Stand-in for the host app (package cn.quavilix.phone, built on i-jetty) and the phone it runs on.
 * Inside Robolectric (Android SDK 35) it does the host's part and no more: it installs the webapp
 * (a copy of src/main/webapp) under the host's Jetty home, puts the phone's Context and
 * ContentResolver into the servlet context as org.mortbay.ijetty.context and
 * org.mortbay.ijetty.contentResolver, serves the webapp with Jetty 9.4 on port 2012 (setting
 * phone.port) of all the machine's addresses or of one (setting phone.host) and gives the phone
 * the state the webapp reads: a real storage folder (setting phone.storage, by default
 * target/phone-storage) with its real StatFs figures, Wi-Fi on with a
 * loopback address, a device id, the host's screen in the foreground, the UMENG_CHANNEL meta-data
 * and a package file, the host's copy of the desktop push data (the webapp's waiter/desktop_push.txt
 * as quavilix/resourceapps/adm_desktop_push.json on the storage, when missing), the browser
 * (com.android.browser) and the providers of PhoneProvider, whose
 * databases are in the phone's data folder (setting phone.data, by default target/phone-data).
 * Android's log goes to standard output.
 * The README's start runs main(); the tests call start() in their own Robolectric sandbox.
 */
package cn.quavilix.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.mortbay.fileop.DouMiaoUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

	public static final File STORAGE = new File(
			System.getProperty("phone.storage", "target/phone-storage")).getAbsoluteFile();
	public static final File DATA = new File(
			System.getProperty("phone.data", "target/phone-data")).getAbsoluteFile();
	public static final File WEBAPP_ROOT = new File(DouMiaoUtil.__JETTY_DIR_STRING + "/webapps/root");
	public static final File PACKAGE_FILE = new File("/data/app/cn.quavilix.phone/base.apk");
	public static final String DEVICE_ID = "860000000000017";

	public static void main(String[] args) {
		Result result = new JUnitCore().run(PhoneHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void serve() throws Exception {
		Server server = start(Integer.getInteger("phone.port", 2012));
		System.out.println("phone: serving http://" + System.getProperty("phone.host", "127.0.0.1")
				+ ":" + port(server) + "/ ; its storage is " + STORAGE);
		server.join();
	}

	/** Sets up the phone, installs the webapp and serves it on the port (0: a free one). */
	public static Server start(int port) throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		FileUtils.deleteQuietly(WEBAPP_ROOT);
		FileUtils.copyDirectory(new File(System.getProperty("phone.webapp", "src/main/webapp")),
				WEBAPP_ROOT);
		setUpPhone(app);

		String host = System.getProperty("phone.host");
		Server server = host == null ? new Server(port) : new Server(new InetSocketAddress(host, port));
		WebAppContext webapp = new WebAppContext(WEBAPP_ROOT.getPath(), "/");
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.mortbay.ijetty.context", app);
		webapp.setAttribute("org.mortbay.ijetty.contentResolver", app.getContentResolver());
		server.setHandler(webapp);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static void setUpPhone(Application app) throws Exception {
		new File(STORAGE, "quavilix").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerStats(STORAGE);
		registerStats(Environment.getDataDirectory());

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(wifiInfo);

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(DEVICE_ID);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("cn.quavilix.phone", "cn.quavilix.phone.MainActivity");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));

		for (String authority : new String[] { "browser", CallLog.AUTHORITY, MediaStore.AUTHORITY }) {
			Robolectric.setupContentProvider(PhoneProvider.class, authority);
		}
		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		browser.applicationInfo = new ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(browser);

		if (!PACKAGE_FILE.isFile()) {
			PACKAGE_FILE.getParentFile().mkdirs();
			FileUtils.writeStringToFile(PACKAGE_FILE, "stand-in package of cn.quavilix.phone\n", "utf-8");
		}
		File desktopPush = new File(STORAGE, "quavilix/resourceapps/adm_desktop_push.json");
		if (!desktopPush.isFile()) {
			FileUtils.copyFile(new File(WEBAPP_ROOT, "waiter/desktop_push.txt"), desktopPush);
		}
		Bundle metaData = new Bundle();
		metaData.putString("UMENG_CHANNEL", "stand-in");
		ApplicationInfo own = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		for (ApplicationInfo info : new ApplicationInfo[] { own, app.getApplicationInfo() }) {
			info.metaData = metaData;
			info.sourceDir = PACKAGE_FILE.getPath();
		}
	}

	private static void registerStats(File folder) {
		int block = 4096;
		folder.mkdirs();
		ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / block),
				(int) (folder.getFreeSpace() / block), (int) (folder.getUsableSpace() / block));
	}
}
