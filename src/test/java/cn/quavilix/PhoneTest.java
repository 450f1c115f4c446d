package cn.quavilix;

import cn.quavilix.phone.PhoneHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

	protected static File storage(String path) {
		return new File(PhoneHost.STORAGE, path);
	}

	/** Makes a file on the phone's storage. */
	protected static File write(String path, String content) throws IOException {
		File file = storage(path);
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	/** Makes a file outside the phone's storage, among the phone's private data. */
	protected static File writePrivate(String path, String content) throws IOException {
		File file = new File(PhoneHost.DATA, path);
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	protected static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "utf-8");
	}

	/** Uploads a file of the given number of 1 KB pieces, one every quarter second, in the background. */
	protected FutureTask<String> slowUpload(String path, String fileName, int pieces) {
		FutureTask<String> answer = new FutureTask<String>(() -> {
			byte[] head = ("--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + fileName
					+ "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			byte[] tail = "\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8);
			try (Socket socket = new Socket("127.0.0.1", PhoneHost.port(server))) {
				OutputStream out = socket.getOutputStream();
				try {
					out.write(("POST " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n"
							+ "Content-Type: multipart/form-data; boundary=b\r\nContent-Length: "
							+ (head.length + pieces * 1024 + tail.length) + "\r\n\r\n").getBytes());
					out.write(head);
					for (int i = 0; i < pieces; i++) {
						out.write(new byte[1024]);
						out.flush();
						Thread.sleep(250);
					}
					out.write(tail);
				} catch (IOException cutOff) {
					// the phone stops reading a stopped upload and answers at once
				}
				String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				return response.substring(response.indexOf("\r\n\r\n") + 4).trim();
			}
		});
		new Thread(answer).start();
		return answer;
	}

	protected String localhost() {
		return "http://localhost:" + PhoneHost.port(server);
	}

	/** Opens a request on localhost, where the login matters, carrying the cookie. */
	protected HttpURLConnection openWithCookie(String path, String cookie) throws IOException {
		HttpURLConnection c = open(localhost() + path);
		c.setRequestProperty("Cookie", cookie);
		return c;
	}

	/** The session cookie that the answer sets. */
	protected static String session(HttpURLConnection c) {
		return c.getHeaderField("Set-Cookie").split(";")[0];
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

	protected static Set<String> zipEntries(byte[] zip) throws IOException {
		Set<String> names = new TreeSet<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		return names;
	}

	protected static String text(HttpURLConnection c) throws IOException {
		return new String(bytes(c), StandardCharsets.UTF_8).trim();
	}
}
