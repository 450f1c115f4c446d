/*
 * Base class for the app's HTTP endpoints: on init it takes an Android ContentResolver and Context
 * from servlet-context attributes and keeps them in public fields for subclasses to use. It also
 * builds a display name from preferences and the device model. POST requests are routed to doGet.
 * Subclasses override doPost and make doGet call it, so both verbs reach the same handler. Icon
 * overrides only doGet, so its POST requests arrive through this class's doPost.
 */
package cn.quavilix.waiter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Stays null until init runs; subclasses read it while handling requests.
	 */
	public ContentResolver contentResolver = null;
	/**
	 * Subclasses use this Context for preferences, broadcasts, activities and system services, so
	 * no request may be handled before init has set it.
	 */
	public Context context = null;

	/**
	 * The waiter working directory on external storage; the static block below creates it once,
	 * when the class loads.
	 */
	public static final String WAITER_DIR = Environment //
			.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/waiter";
	static {
		// mkdirs also creates missing parents; its result is not checked, so the directory may
		// still be absent.
		java.io.File waiterDirFile = new java.io.File(WAITER_DIR);
		if (!waiterDirFile.exists()) {
			waiterDirFile.mkdirs();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@SuppressWarnings({ "deprecation" })
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// The hosting container must publish both attributes before init; a missing attribute
		// leaves the field null.
		this.contentResolver = (ContentResolver) config.getServletContext().//
				getAttribute("org.mortbay.ijetty." + "contentResolver");
		this.context = (Context) config.getServletContext().//
				getAttribute("org.mortbay.ijetty." + "context");
		// Dereferences context at once, so a missing context attribute makes init throw a
		// NullPointerException instead of failing later during a request.
		context.getApplicationInfo();
	}

	/**
	 * Builds the preference value "spirit_name", or a fixed default, followed by the device model
	 * in parentheses; for example, name "Box" on model "X1" gives "Box(X1)".
	 */
	public final String getSpiritName() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		String spiritName = prefs.getString("spirit_name", "精灵");
		return spiritName + "(" + Build.MODEL + ")";
	}

	/**
	 * Only reached when a subclass does not override doPost; a subclass whose doGet calls back
	 * into this method would recurse without end.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doGet(request, response);
	}
}
