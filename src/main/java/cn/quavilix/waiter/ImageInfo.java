/*
 * Handles the slide position through the percent parameter. A non-empty value is saved as a
 * servlet-context attribute and sent to the slide-image screen through an activity Intent. A
 * request without it returns the saved value, but only when the caller is the device itself. Other
 * callers get an empty body.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageInfo extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public ImageInfo() {
		super();
	}

	/**
	 * Stores the given percent and passes it to the slide view; without a
	 * percent, a local request gets the stored value back.
	 */
	public void doPost(HttpServletRequest request, //
			HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		String percent = request.getParameter("percent");
		Log.d("waiter", "percent IS " + percent);

		// An empty parameter counts as absent, so it turns the request into a query.
		if (!TextUtils.isEmpty(percent)) {

			// Servlet-context attributes are shared by all requests in the web app, so the newest
			// value replaces any earlier one.
			getServletContext().setAttribute("percent", percent);

			Intent sliderIntent = new Intent("cn.quavilix2.action.SLIDE_IMAGE");
			sliderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uses the same action and flags as Image, so an open slide screen gets the new
			// percent instead of a second copy.
			sliderIntent.putExtra("percent", percent);
			context.startActivity(sliderIntent);
		} else {
			// The query is answered only when the remote and local addresses match, that is, the
			// request came from the device itself.
			String remoteip = request.getRemoteAddr();
			String localip = request.getLocalAddr();
			if (remoteip.equals(localip)) {
				String att = (String) getServletContext().getAttribute("percent");
				// When nothing has been stored yet, the body stays empty.
				if (!TextUtils.isEmpty(att)) {
					out.print(att);
					out.flush();
				}
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.doPost(request, response);
	}

}
