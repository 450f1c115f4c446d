/*
 * A password check endpoint that answers with a number instead of redirecting. A match stores the
 * password as both the username and iepassword session attributes, which AuthenticationFilter then
 * accepts. doPost delegates to doGet.
 */
package cn.quavilix.hello;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelloWorld extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		HttpSession session = request.getSession();
		response.setCharacterEncoding("UTF_8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter outWrite = response.getWriter();

		String password = request.getParameter("j_password");
		SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same preference key and "0" default as AuthenticationFilter, so both checks
		// agree.
		String mobilePassword =  preferences.getString("iepassword", "0");
		
		if (mobilePassword.equals(password)) {
			Log.d(logTag, "hello ...the first should be here ! now="+System.currentTimeMillis());
			session.setAttribute("username", password);
			session.setAttribute("iepassword", password);
			// The tag is set by AuthenticationFilter for two-letter paths. A reply of 1 means no
			// module was requested, and 0 means one is waiting in the session.
			if (TextUtils.isEmpty((String) session.getAttribute("tag"))) {
				outWrite.print(1);
				outWrite.flush();
			} else {
				outWrite.print(0);
				outWrite.flush();
			}
		} else {
			// -1 means a mismatch, which includes a request with no j_password parameter.
			outWrite.print(-1);
		}

	}

}
