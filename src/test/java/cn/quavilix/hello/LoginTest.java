package cn.quavilix.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends PhoneTest {

	@Test
	public void helloWorldLogsInWithThePhonePassword() throws Exception {
		// helloWorld answers "1" for the right password and "-1" for a wrong one.
		assertEquals("1", get("/hello/helloWorld?j_password=0"));
		assertEquals("-1", get("/hello/helloWorld?j_password=1234"));
	}

	@Test
	public void thePasswordMustMatchInCase() throws Exception {
		// Setting the iepassword preference changes the password; a wrong-case login at /login
		// still redirects, but its session cookie does not open dirList.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("iepassword", "Abc").commit();
		assertEquals("-1", get("/hello/helloWorld?j_password=abc"));
		assertEquals("1", get("/hello/helloWorld?j_password=Abc"));
		HttpURLConnection wrongCase = open(localhost() + "/login?j_password=abc");
		assertEquals(302, wrongCase.getResponseCode());
		assertEquals(302, openWithCookie("/sdcard/dirList", session(wrongCase)).getResponseCode());
	}

	@Test
	public void helloWorldAnswersZeroWhenADeskTagIsInTheSession() throws Exception {
		// Visiting /bm on localhost puts a desk tag in the session; with that cookie helloWorld
		// answers "0" instead of "1", even with the right password.
		HttpURLConnection tag = open(localhost() + "/bm");
		assertEquals(302, tag.getResponseCode());
		assertEquals("0", text(openWithCookie("/hello/helloWorld?j_password=0", session(tag))));
	}

	@Test
	public void requestsFromThePcPassAndTagsGoToTheirModel() throws Exception {
		assertTrue(get("/sdcard/dirList").startsWith("{\"mata\":["));
		HttpURLConnection tag = open("/bm");
		assertEquals(302, tag.getResponseCode());
		assertTrue(tag.getHeaderField("Location").endsWith("/index.html?modelid_desk=bookmarks"));
	}

	@Test
	public void anotherDeviceNamingThePcsAddressStillNeedsALogin() throws Exception {
		try (Socket device = new Socket(InetAddress.getByName("127.0.0.1"), PhoneHost.port(server),
				InetAddress.getByName("127.0.0.2"), 0)) {
			device.getOutputStream().write("GET /sdcard/dirList HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
			String answer = new String(device.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.split("\r\n")[0].endsWith(" 302 Found"));
		}
	}

	@Test
	public void localhostIsSentToIndexUntilItLogsIn() throws Exception {
		// Without a login, localhost is redirected to /index.html, index.html itself is served,
		// and an upload is dropped without saving a.txt.
		HttpURLConnection guarded = open(localhost() + "/sdcard/dirList");
		assertEquals(302, guarded.getResponseCode());
		assertTrue(guarded.getHeaderField("Location").endsWith("/index.html"));
		assertEquals(200, open(localhost() + "/index.html").getResponseCode());
		upload(localhost() + "/multiupload/multiUploadServlet", "a.txt", "aa");
		assertFalse(storage("a.txt").exists());

		// A wrong password still redirects and sets a session, but that session does not pass.
		HttpURLConnection wrong = open(localhost() + "/login?j_password=9");
		assertEquals(302, wrong.getResponseCode());
		assertEquals(302, openWithCookie("/sdcard/dirList", session(wrong)).getResponseCode());

		HttpURLConnection login = open(localhost() + "/login");
		// The right password, posted as a form, redirects to index.html and its session cookie
		// then opens dirList.
		send(login, "application/x-www-form-urlencoded", "j_password=0".getBytes());
		assertEquals(302, login.getResponseCode());
		assertTrue(login.getHeaderField("Location").endsWith("/index.html"));
		assertTrue(text(openWithCookie("/sdcard/dirList", session(login))).startsWith("{\"mata\":["));
	}

	@Test
	public void localhostWithTheHomeCookiePasses() throws Exception {
		// The IAMHOME=YES cookie alone lets a localhost request through.
		assertTrue(text(openWithCookie("/sdcard/dirList", "IAMHOME=YES")).startsWith("{\"mata\":["));
	}
}
