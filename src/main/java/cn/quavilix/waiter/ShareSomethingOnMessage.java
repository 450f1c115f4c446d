/*
 * Takes a text body from a GET request and forwards it to another component as a broadcast under
 * the "information" extra. The body is read fully in 8 KiB chunks and decoded as UTF-8. An empty
 * body answers "-1"; otherwise the broadcast is sent and "1" is written. Only doGet is overridden
 * here.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShareSomethingOnMessage extends BaseServlet {
	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();
		ByteArrayOutputStream msgBytes = new ByteArrayOutputStream();

		// read content of msg
		BufferedInputStream reader = new BufferedInputStream(request.getInputStream());
		byte[] buffer = new byte[8192];
		int lenth = -1;
		while ((lenth = reader.read(buffer)) != -1) {
			msgBytes.write(buffer, 0, lenth);
		}
		// Closing the buffered reader also closes the request's input stream; the body is fully
		// read by this point.
		reader.close();
		String msg = msgBytes.toString("utf-8");

		// A zero-length body counts as no message.
		if (TextUtils.isEmpty(msg)) {
			writer.print("-1");
			writer.flush();
		} else {
			Log.d("waiter", "information is " + msg);
			Intent data = new Intent("cn.quavilix2.messenger.action.NEW_INFO");
			data.putExtra("information", msg);
			context.sendBroadcast(data);
			writer.print("1");
			writer.flush();
			writer.close();
		}
	}
}
