/*
 * Returns the ad JSON from a web download. When the download reports "-1", it reads a fallback
 * file under the app's private files directory instead. An empty fallback file is replaced by an
 * ad object with an empty array. Exceptions leave through sneakyThrow, since doPost declares none.
 */
package cn.quavilix.waiter;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.bookmark.model.NetWorker;

public class FooterAd extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public FooterAd() {
		super();
	}

	/**
	 * Returns the ad data from the web, falling back to the local copy.
	 */
	public void doPost(HttpServletRequest request, //
			HttpServletResponse response) {

		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html; charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			PrintWriter out = response.getWriter();

			// Asks for the same remote resource as DesktopPush; "-1" marks a failed download.
			String outJsonData = NetWorker.download("http://www.app-vendor.example/ad/desktop_push.txt");

			if ("-1".equalsIgnoreCase(outJsonData)) {
				String filenameon_memory = "/data/data/cn.quavilix.phone/files" +
						"/home/webapps/root/waiter/desktop_push.txt";
				// A missing fallback file throws FileNotFoundException, which is rethrown to the
				// container, and the client then receives no JSON.
				FileInputStream input = new FileInputStream(filenameon_memory);
				byte[] bb = new byte[1024];
				int readLen = 0;
				ByteArrayOutputStream bui = new ByteArrayOutputStream();
				while ((readLen = input.read(bb)) != -1) {
					bui.write(bb, 0, readLen);
				}
				// The bytes are gathered first and decoded once as UTF-8, so a multi-byte
				// character split across two 1024-byte reads is still decoded correctly.
				outJsonData = bui.toString("utf-8");
				Log.e("waiter", "outJsonData=" + outJsonData);

				// Keeps the response valid JSON when the fallback file exists but is empty.
				if (TextUtils.isEmpty(outJsonData)) {
					out.print("{\"ad\":[ ]}");
					out.flush();
				} else {
					out.print(outJsonData);
					out.flush();
				}
				input.close();
				out.close();
			} else {
				Log.d("waiter", "outJsonData=" + outJsonData);
				out.print(outJsonData);
				out.flush();
				out.close();
			}
		} catch (Throwable t) {
			// Rethrows any Throwable unchanged, checked or not.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The cast is erased, so the original throwable is thrown; the return type only lets callers
	 * write a throw statement.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T {
		throw (T) t;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doPost(request, response);
	}

}
