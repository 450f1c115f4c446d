/*
 * Base class for the sdcard handlers. At init it reads the Android ContentResolver and Context
 * from the servlet context attributes stored under the ijetty keys, so subclasses such as
 * FileRemove can reach MediaStore.
 */
package cn.quavilix.sdcard;

import android.content.ContentResolver;
import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * The field is static, so each servlet's init overwrites it for every subclass.
	 */
	public static Context appContext = null;
	public ContentResolver contentResolver = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		contentResolver = (ContentResolver) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		appContext = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		// Calling a method on the context means init throws NullPointerException when the
		// attribute is missing.
		appContext.getApplicationInfo();

	}

}
