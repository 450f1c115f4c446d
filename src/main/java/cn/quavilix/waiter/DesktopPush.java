package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.bookmark.model.NetWorker;
import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

public class DesktopPush extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public DesktopPush() {
		super();
	}

	/**
	 * Returns the desktop push data: local file for requests from 127.0.0.1,
	 * otherwise from the web with a local fallback.
	 */
	@Override
	public void doPost(HttpServletRequest request, //
			HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		// Despite the name this is the full request URL, without the query string, so the test
		// below matches on the host the client used.
		String requestIp = request.getRequestURL().toString();

		String filename = Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/quavilix/resourceapps/adm_desktop_push.json";

		if (requestIp.contains("127.0.0.1")) {
			Log.d("waiter", "from pc -- 127.0.0.1 ");
			// A missing or unreadable file throws IOException out of doPost, because this branch
			// has no catch.
			String jsonlocaldata = FileUtils.readFileToString(new java.io.File(filename));
			Log.d("waiter", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();

		} else {

			String jsondatafromweb = NetWorker.download("http://www.app-vendor.example/ad/desktop_push.txt");
			// "-1" is the failure marker from NetWorker.download; any other string, including an
			// empty one, is sent as it is.
			if ("-1".equalsIgnoreCase(jsondatafromweb)) {
				Log.e("waiter", "NetWorker ex,,pls try localjsondataon_memory ");
				// The fallback file lives under the Jetty home directory, not on external storage
				// like the local branch.
				String filenameon_memory = DouMiaoUtil.__JETTY_DIR_STRING +
						"/webapps/root/waiter/desktop_push.txt";
				try {
					String localjsondata = FileUtils.readFileToString(new java.io.File(filenameon_memory));
					Log.d("waiter", "localjsondata=" + localjsondata);
					out.print(localjsondata);
					out.flush();
				} catch (IOException e) {
					// If the fallback read fails, the error is only logged and the client gets an
					// empty 200 response.
					Log.e("waiter", "localjsondata Ex,e=" + e + ",pls go on ,get data from web !!!");
					e.printStackTrace();
				}
			} else {
				Log.d("waiter", "jsondatafromweb=" + jsondatafromweb);
				out.print(jsondatafromweb);
				out.flush();
				// Only this branch closes the writer; the others just flush it.
				out.close();
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.doPost(request, response);
	}

}
