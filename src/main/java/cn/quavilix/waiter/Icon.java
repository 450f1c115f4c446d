/*
 * Streams one of four built-in Android menu icons as a PNG attachment, chosen by the icon
 * parameter. The class overrides only doGet, so POST reaches it through BaseServlet.doPost.
 * Exceptions leave through sneakyThrow.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Icon extends BaseServlet {
	public Icon() {
		super();
	}

	/**
	 * Runs for both GET and POST, because BaseServlet.doPost forwards here.
	 */
	public void doGet(HttpServletRequest request, //
			HttpServletResponse response) {

		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			Log.d("waiter", "---------Icon-------------");

			InputStream inst = null;
			String icon = request.getParameter("icon");

			// Only "111", "222" and "333" pick a specific icon; any other value, or no parameter,
			// gets the help icon.
			if ("111".equalsIgnoreCase(icon)) {
				inst = context.getResources().//
						openRawResource(android.R.drawable.ic_menu_compass);
			} else if ("222".equalsIgnoreCase(icon)) {
				inst = context.getResources().//
						openRawResource(android.R.drawable.ic_menu_crop);
			} else if ("333".equalsIgnoreCase(icon)) {
				inst = context.getResources().//
						openRawResource(android.R.drawable.ic_menu_manage);
			} else {
				inst = context.getResources().//
						openRawResource(android.R.drawable.ic_menu_help);
			}

			// Each branch above assigns a stream, so the body is normally sent.
			if (inst != null) {

				// The attachment name reuses the raw parameter, so "111" gives "111.png" and a
				// missing parameter gives "null.png".
				response.addHeader("Content-Disposition",//
						"attachment;filename=\"" + icon + ".png\"");

				ServletOutputStream outputstream = response.getOutputStream();

				try {
					byte[] buf = new byte[1024];
					int read = 0;
					while ((read = inst.read(buf)) != -1) {
						outputstream.write(buf, 0, read);
						outputstream.flush();
					}
				} finally {
					inst.close();
				}
				outputstream.close();
				// Asks for a garbage collection after each icon.
				System.gc();
				Log.d("waiter", "---------Icon---END-----------");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T {
		throw (T) t;
	}

}
