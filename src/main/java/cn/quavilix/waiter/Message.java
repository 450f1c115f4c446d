/*
 * Receives a text message in the request body and relays it to the rest of the app as a broadcast.
 * doPost reads the whole body into memory and decodes it as UTF-8. A non-empty body is sent in an
 * intent with the sender's remote address, the "spiritname" parameter and the text, and "1" is
 * written; an empty body gets "-1". doGet forwards to doPost.
 */
package cn.quavilix.waiter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Message extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();
		BufferedInputStream reader = new BufferedInputStream(
				request.getInputStream());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is copied in chunks of up to 1 MiB until the stream ends, so its total size is
		// bounded only by available memory.
		byte[] bytes = new byte[1048576];
		int len;
		while ((len = reader.read(bytes)) != -1) {
			body.write(bytes, 0, len);
		}
		String msg = body.toString("utf-8");
		String ip = request.getRemoteAddr();
		String spirit_name = request.getParameter("spiritname");
		// A zero-length body counts as no message.
		if (TextUtils.isEmpty(msg)) {
			writer.print("-1");
		} else {
			Log.d("waiter", "information" + msg + ",spiritname=" + spirit_name);
			try {
				Intent data = new Intent("cn.quavilix.phone.ACTION.SEND");
				data.putExtra("type", "msg");
				data.putExtra("who", ip);
				data.putExtra("spiritname", spirit_name);
				data.putExtra("value", msg);
				context.sendBroadcast(data);
			} catch (ActivityNotFoundException e) {
				writer.print("-1");
				return;
			}
			writer.print("1");
		}
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
