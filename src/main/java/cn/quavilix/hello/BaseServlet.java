/*
 * Base servlet that, when the container initialises it, reads the Android Context stored under the
 * "org.mortbay.ijetty.context" servlet context attribute and exposes a log tag.
 */
package cn.quavilix.hello;

import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	public String logTag = "hello";
	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init runs first so the config is kept; context stays null if the attribute was
		// never set.
		super.init(config);
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
	}

}
