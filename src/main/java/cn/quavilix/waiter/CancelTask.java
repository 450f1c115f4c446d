/*
 * Records a user cancellation for a task: the request's taskid becomes a key in the default
 * SharedPreferences, with the value "USER_CANCELED". The response is an empty 200 page. Any other
 * code can learn of the cancellation by reading that key.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CancelTask extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public CancelTask() {
		super();
	}

	/**
	 * Marks the given task as canceled by the user.
	 */
	public void doPost(HttpServletRequest request, //
			HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		// Used as is for the preference key; no check is made for a missing or empty value.
		String taskid = request.getParameter("taskid");

		Log.d("waiter", "------------CancelTask---------" + "taskid=" + taskid);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// A second cancel for the same id just rewrites the same value.
		edit.putString(taskid, "USER_CANCELED");
		// commit writes synchronously, so the mark is stored before the response completes.
		edit.commit();

		// The body stays empty; only the 200 status reports the outcome.
		out.flush();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.doPost(request, response);
	}

}
