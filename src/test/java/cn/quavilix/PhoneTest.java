package cn.quavilix;

import cn.quavilix.phone.PhoneHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-in phone with its server on a free port for each test and speaks HTTP to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	protected Server server;
	protected String pc;

	@Before
	public void startPhone() throws Exception {
		FileUtils.deleteDirectory(PhoneHost.STORAGE);
		FileUtils.deleteDirectory(PhoneHost.DATA);
		server = PhoneHost.start(0);
		pc = "http://127.0.0.1:" + PhoneHost.port(server);
	}

	@After
	public void stopPhone() throws Exception {
		server.stop();
	}

	protected String localhost() {
		return "http://localhost:" + PhoneHost.port(server);
	}

	/** Opens a request on the PC's address (over USB) unless the path is a whole URL. */
	protected HttpURLConnection open(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : pc + path)
				.openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	protected String get(String path) throws IOException {
		return text(open(path));
	}

	protected String post(String path, String body) throws IOException {
		HttpURLConnection c = open(path);
		send(c, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		return text(c);
	}

	/** Posts a multipart form; each pair is a file name and its content. */
	protected String upload(String path, String... nameAndContent) throws IOException {
		String boundary = "----phone-test-boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < nameAndContent.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i
					+ "\"; filename=\"" + nameAndContent[i] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"
					+ nameAndContent[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = open(path);
		send(c, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		return text(c);
	}

	protected static void send(HttpURLConnection c, String contentType, byte[] body) throws IOException {
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
	}

	protected static byte[] bytes(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? new byte[0] : in.readAllBytes();
		}
	}

	protected static String text(HttpURLConnection c) throws IOException {
		return new String(bytes(c), StandardCharsets.UTF_8).trim();
	}
}
