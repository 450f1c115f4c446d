package cn.quavilix.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavilix.PhoneTest;

import java.net.HttpURLConnection;

import org.junit.Test;

public class LoginTest extends PhoneTest {

	@Test
	public void helloWorldLogsInWithThePhonePassword() throws Exception {
		assertEquals("1", get("/hello/helloWorld?j_password=0"));
		assertEquals("-1", get("/hello/helloWorld?j_password=1234"));
	}

	@Test
	public void helloWorldAnswersZeroWhenADeskTagIsInTheSession() throws Exception {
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
	public void localhostIsSentToIndexUntilItLogsIn() throws Exception {
		HttpURLConnection guarded = open(localhost() + "/sdcard/dirList");
		assertEquals(302, guarded.getResponseCode());
		assertTrue(guarded.getHeaderField("Location").endsWith("/index.html"));
		assertEquals(200, open(localhost() + "/index.html").getResponseCode());

		HttpURLConnection wrong = open(localhost() + "/login?j_password=9");
		assertEquals(302, wrong.getResponseCode());
		assertEquals(302, openWithCookie("/sdcard/dirList", session(wrong)).getResponseCode());

		HttpURLConnection login = open(localhost() + "/login");
		send(login, "application/x-www-form-urlencoded", "j_password=0".getBytes());
		assertEquals(302, login.getResponseCode());
		assertTrue(login.getHeaderField("Location").endsWith("/index.html"));
		assertTrue(text(openWithCookie("/sdcard/dirList", session(login))).startsWith("{\"mata\":["));
	}

	@Test
	public void localhostWithTheHomeCookiePasses() throws Exception {
		assertTrue(text(openWithCookie("/sdcard/dirList", "IAMHOME=YES")).startsWith("{\"mata\":["));
	}
}
