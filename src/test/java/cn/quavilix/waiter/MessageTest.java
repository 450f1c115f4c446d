package cn.quavilix.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends PhoneTest {

	private final Application phone = RuntimeEnvironment.getApplication();

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(phone).getBroadcastIntents();
		// Robolectric keeps broadcasts in the order they were sent, so the last entry is the
		// newest; calling this before any broadcast throws.
		return sent.get(sent.size() - 1);
	}

	/** Another device on the Wi-Fi, as the phone sees it. */
	private String otherDevice() {
		// Uses the port the webapp is served on, with a loopback address other than 127.0.0.1.
		return "http://127.0.0.2:" + PhoneHost.port(server);
	}

	@Test
	public void welcomeTellsThePhoneOnlyOfOtherDevices() throws Exception {
		// Comparing counts before and after shows that the phone's own welcome, and one typed ap,
		// broadcast nothing.
		int before = shadowOf(phone).getBroadcastIntents().size();
		assertEquals("1", get("/waiter/welcome?value=hi"));
		assertEquals("1", get(otherDevice() + "/waiter/welcome?value=hi&type=ap"));
		assertEquals(before, shadowOf(phone).getBroadcastIntents().size());

		assertEquals("1", get(otherDevice() + "/waiter/welcome?value=" + encode("你好")));
		assertEquals("request", lastBroadcast().getStringExtra("type"));
		assertEquals("你好", lastBroadcast().getStringExtra("value"));
		assertEquals("127.0.0.1", lastBroadcast().getStringExtra("who"));
	}

	@Test
	public void messagesReachThePhoneAndEmptyOnesAreRefused() throws Exception {
		assertEquals("1", post("/waiter/message?spiritname=" + encode("小明"), "晚上见"));
		assertEquals("msg", lastBroadcast().getStringExtra("type"));
		assertEquals("晚上见", lastBroadcast().getStringExtra("value"));
		assertEquals("小明", lastBroadcast().getStringExtra("spiritname"));
		// An empty body makes each of the three endpoints answer "-1"; shareMessage also needs a
		// spiritname.
		assertEquals("-1", post("/waiter/message?spiritname=a", ""));

		assertEquals("1", post("/waiter/shareSomethingOnMessage", "{\"url\":\"x\"}"));
		assertEquals("cn.quavilix2.messenger.action.NEW_INFO", lastBroadcast().getAction());
		assertEquals("{\"url\":\"x\"}", lastBroadcast().getStringExtra("information"));
		assertEquals("-1", post("/waiter/shareSomethingOnMessage", ""));

		assertEquals("1", post("/share/shareMessage?spiritname=a", "file.txt"));
		assertEquals("cn.quavilix.messenger.ACTION_SHARE", lastBroadcast().getAction());
		assertEquals("file.txt", lastBroadcast().getStringExtra("fileinfo"));
		assertEquals("-1", post("/share/shareMessage?spiritname=a", ""));
		assertEquals("-1", post("/share/shareMessage", "file.txt"));
	}

	@Test
	public void theAccessPointKeepsItsClientsAndSendsThemTheList() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		HttpServer[] clients = new HttpServer[2];
		for (int i = 0; i < clients.length; i++) {
			String address = "127.0.0." + (i + 2);
			// Each client listens on port 2012, the port the webapp calls clients back on.
			clients[i] = HttpServer.create(new InetSocketAddress(address, 2012), 0);
			clients[i].createContext("/waiter/waitingAllIPOnWifi", exchange -> {
				received.add(address + " " + exchange.getRequestURI().getQuery());
				// The reply is the single byte '1', so the length passed to sendResponseHeaders is
				// 1.
				exchange.sendResponseHeaders(200, 1);
				exchange.getResponseBody().write('1');
				exchange.close();
			});
			clients[i].start();
		}
		try {
			assertEquals("1", get("/waiter/waitingClientIPOnAP?clientIP=AP&status=offline"));
			assertEquals("1", get("/waiter/waitingClientIPOnAP?clientIP=127.0.0.2&status=online"));
			assertTrue(received.poll(10, TimeUnit.SECONDS).matches("127.0.0.2 allclientIP=.*,127.0.0.2"));
			assertEquals("1", get("/waiter/waitingClientIPOnAP?clientIP=127.0.0.3&status=online"));
			// With two clients online, each gets one push in an order that is not fixed, so both
			// are joined and matched as one string.
			String first = received.poll(10, TimeUnit.SECONDS), second = received.poll(10, TimeUnit.SECONDS);
			assertTrue(first + second, (first + " " + second).matches(".*127.0.0.2 allclientIP=.*127.0.0.3.*")
					&& (first + " " + second).matches(".*127.0.0.3 allclientIP=.*127.0.0.2.*"));
			String list = lastBroadcast().getStringExtra("CurrentIpList");
			assertTrue(list, list.contains(",127.0.0.2") && list.contains(",127.0.0.3"));

			assertEquals("1", get("/waiter/waitingClientIPOnAP?clientIP=127.0.0.3&status=offline"));
			assertTrue(received.poll(10, TimeUnit.SECONDS).matches("127.0.0.2 allclientIP=[^,]*,127.0.0.2"));
			assertTrue(lastBroadcast().getStringExtra("CurrentIpList").endsWith(",127.0.0.2"));
		} finally {
			for (HttpServer client : clients) {
				// Stopping the clients in finally frees port 2012 on both addresses even when an
				// assertion fails.
				client.stop(0);
			}
		}
	}

	@Test
	public void aClientPassesTheListToThePhone() throws Exception {
		assertEquals("1", get("/waiter/waitingAllIPOnWifi?allclientIP=" + encode("10.0.0.1,10.0.0.2")));
		assertEquals("cn.quavilix2.action.RECEIVE_FRIENDS_INFO", lastBroadcast().getAction());
		assertEquals("10.0.0.1,10.0.0.2", lastBroadcast().getStringExtra("CurrentIpList"));
		// The value "NULL" reaches the phone as an empty list.
		assertEquals("1", get("/waiter/waitingAllIPOnWifi?allclientIP=NULL"));
		assertEquals("", lastBroadcast().getStringExtra("CurrentIpList"));
	}
}
