/*
 * Checks the desktop push and footer ad replies against the webapp's waiter/desktop_push.txt and
 * the phone's own push file. Also checks that logout ends a session opened through /login.
 */
package cn.quavilix.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class PushTest extends PhoneTest {

	private static String localPush() throws Exception {
		// The file is trimmed so that a trailing newline does not spoil the comparison with the
		// reply.
		return FileUtils.readFileToString(new File(PhoneHost.WEBAPP_ROOT, "waiter/desktop_push.txt"), "utf-8").trim();
	}

	@Test
	public void desktopPushIsThePhonesFileForThePcAndTheWebappsOtherwise() throws Exception {
		assertEquals(localPush(), get("/waiter/desktopPush"));
		write("quavilix/resourceapps/adm_desktop_push.json", "{\"push\":[\"phone\"]}");
		assertEquals("{\"push\":[\"phone\"]}", get("/waiter/desktopPush"));
		// The same request made through localhost() gets the webapp's data instead of the file
		// written on the phone's storage.
		assertEquals(localPush(), get(localhost() + "/waiter/desktopPush"));
	}

	@Test
	public void footerAdFallsBackToTheWebappsData() throws Exception {
		assertEquals(localPush(), get("/waiter/footerAd"));
	}

	@Test
	public void logoutEndsTheSessionAndSendsTheBrowserToLogin() throws Exception {
		HttpURLConnection login = open(localhost() + "/login?j_password=0");
		assertEquals(302, login.getResponseCode());
		String session = session(login);
		// The session cookie from the 302 login opens dirList with 200; after logout, the same
		// cookie is redirected with 302 again.
		assertEquals(200, openWithCookie("/sdcard/dirList", session).getResponseCode());

		HttpURLConnection logout = openWithCookie("/waiter/logout", session);
		assertEquals(302, logout.getResponseCode());
		assertTrue(logout.getHeaderField("Location").endsWith("/login.html"));
		assertEquals(302, openWithCookie("/sdcard/dirList", session).getResponseCode());
	}
}
