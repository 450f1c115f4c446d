/*
 * Checks the /waiter status endpoints against the phone state that PhoneHost sets up: storage
 * figures, media counts, saved settings, the name and device id, icons, the camera and FTP
 * addresses, and the slideshow percent. Robolectric shadows let each test turn Wi-Fi off, change
 * the foreground task and read back the activities the webapp started.
 */
package cn.quavilix.waiter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.util.Arrays;
import java.util.Collections;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceTest extends PhoneTest {

	/**
	 * This is the same Context that PhoneHost hands to the webapp, so the broadcasts and
	 * activities the webapp sends can be read here.
	 */
	private final Application phone = RuntimeEnvironment.getApplication();

	@Test
	public void statReportsThePhoneAndTheSavedSettings() throws Exception {
		ContentValues picture = new ContentValues();
		picture.put("_data", "/a.jpg");
		phone.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		// The same row inserted twice counts as two images, so the stat reports "2".
		phone.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		get("/waiter/statusSave?recommandwindow=0");
		get("/waiter/statusSave?mobileinfo=1");

		JSONObject stat = (JSONObject) JSONValue.parse(get("/waiter/stat"));
		StatFs storage = new StatFs(PhoneHost.STORAGE.getPath());
		// SDCARD is the available and then the total size, each divided by 1024 twice into
		// megabytes; 5 GiB free of 20 GiB would read "5120,20480".
		assertEquals(storage.getAvailableBytes() / 1024 / 1024 + "," + storage.getTotalBytes() / 1024 / 1024,
				stat.get("SDCARD"));
		assertEquals("2", stat.get("images"));
		assertEquals("0", stat.get("audio"));
		// who_market echoes the channel meta-data that PhoneHost puts on the app's
		// ApplicationInfo.
		assertEquals("stand-in", stat.get("who_market"));
		assertEquals("0", stat.get("recommandwindow"));
		assertEquals("1", stat.get("mobileinfo"));
	}

	@Test
	public void nameIsTheLastPartOfTheAddressAndTheDeviceId() throws Exception {
		// The reply is a fixed name, a comma, and the device id that PhoneHost gave the telephony
		// shadow.
		assertEquals("名1," + PhoneHost.DEVICE_ID, get("/waiter/name"));
	}

	@Test
	public void eachIconIsAPicture() throws Exception {
		for (String icon : new String[] { "111", "222", "333", "other" }) {
			byte[] png = bytes(open("/waiter/icon?icon=" + icon));
			// Only the first four bytes, the start of the PNG signature, are compared, so an
			// unknown icon name such as "other" must still give a PNG.
			assertArrayEquals(icon, new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		}
	}

	@Test
	public void ipcameraStartsTheCameraUnlessItIsOnScreen() throws Exception {
		assertEquals("1", get("/waiter/ipcamera"));
		// With the host's main screen on top, the webapp starts the camera by its action.
		assertEquals("cn.quavilix.ipcamera.START", shadowOf(phone).getNextStartedActivity().getAction());

		ActivityManager.RunningTaskInfo camera = new ActivityManager.RunningTaskInfo();
		camera.topActivity = new ComponentName("cn.quavilix.phone", "cn.quavilix.phone.camera.CameraActivity");
		shadowOf((ActivityManager) phone.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(camera));
		// Once the camera activity is the top task, the request still answers "1" but starts
		// nothing.
		assertEquals("1", get("/waiter/ipcamera"));
		assertNull(shadowOf(phone).getNextStartedActivity());

		shadowOf((WifiManager) phone.getSystemService(Context.WIFI_SERVICE))
				.setWifiState(WifiManager.WIFI_STATE_DISABLED);
		// With Wi-Fi disabled, the camera request fails and the FTP URL falls back to "#".
		assertEquals("-1", get("/waiter/ipcamera"));
		assertEquals("{\"ftp_url\":\"#\"}", get("/sdcard/ftpURL"));
	}

	@Test
	public void ftpAddressesComeFromTheWifiAddressAndTheFtpPort() throws Exception {
		// Without a saved ftpport, port 2323 is used with the Wi-Fi address, which PhoneHost set
		// to loopback.
		assertEquals("ftp://127.0.0.1:2323/", get("/waiter/ftpAddress"));
		PreferenceManager.getDefaultSharedPreferences(phone).edit().putString("ftpport", "2121").commit();
		assertEquals("ftp://127.0.0.1:2121/", get("/waiter/ftpAddress"));
		assertEquals("{\"ftp_url\":\"ftp://127.0.0.1:2121/\"}", get("/sdcard/ftpURL"));

		shadowOf((WifiManager) phone.getSystemService(Context.WIFI_SERVICE))
				.setWifiState(WifiManager.WIFI_STATE_DISABLED);
		String mobile = get("/waiter/ftpAddress");
		// Off Wi-Fi, any IPv4 address or "#" is accepted, but the saved port must still be used.
		assertTrue(mobile, mobile.matches("#|ftp://\\d+\\.\\d+\\.\\d+\\.\\d+:2121/"));
	}

	@Test
	public void imageInfoStoresThePercentAndStartsTheSlideShow() throws Exception {
		// The reply stays empty until a percent is stored.
		assertEquals("", get("/waiter/imageInfo"));
		get("/waiter/imageInfo?percent=40");
		Intent slide = shadowOf(phone).getNextStartedActivity();
		assertEquals("cn.quavilix2.action.SLIDE_IMAGE", slide.getAction());
		assertEquals("40", slide.getStringExtra("percent"));
		assertEquals("40", get("/waiter/imageInfo"));
	}
}
