/*
 * Answers a greeting request with "1", and for requests from another device also notifies the
 * local app by broadcast. GET is handled exactly like POST.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class Welcome
 */
public class Welcome extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String value = request.getParameter("value");
		boolean fromPC = false; // false default
		if (request.getRequestURL().toString().contains("127.0.0.1")) {
			fromPC = true;
		}
		if (fromPC) {
			Log.d("waiter", "from pc -- 127.0.0.1 ");
			out.print("1");
			out.flush();
		} else {

			String type = request.getParameter("type");
			// A type of "ap" is acknowledged without a broadcast. Any other request passes its
			// value parameter and the sender's remote address to the app.
			if (!TextUtils.isEmpty(type) && "ap".equals(type)) {
				out.print("1");
				out.flush();
				out.close();
				
			} else {
				Intent intent = new Intent("cn.quavilix.phone.ACTION.SEND");
				intent.putExtra("type", "request");
				intent.putExtra("who", request.getRemoteAddr());
				intent.putExtra("value", value);
				context.sendBroadcast(intent);

				out.print("1");
				out.flush();
				out.close();
			} 
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

}
