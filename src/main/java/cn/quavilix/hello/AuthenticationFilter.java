package cn.quavilix.hello;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationFilter implements Filter {

	private String logTag = "hello";
	/**
	 * Filled in init and needed by getDefaultSharedPreferences; it stays null until init runs.
	 */
	private Context context = null;

	public void doFilter(ServletRequest req, ServletResponse rep,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) rep;

		HttpSession session = request.getSession();
		String path = request.getRequestURL().toString();
		Log.d(logTag, "path=" + path);
		
		// The tag is the last URL segment, so ".../ct" gives "ct", and a URL ending in "/" gives
		// "".
		String tag = path.substring(path.lastIndexOf("/") + 1, path.length());
		
		// Both the URL host and the remote address must be loopback for this branch to run.
		if (path.contains("127.0.0.1") && "127.0.0.1".equals(request.getRemoteAddr())) {
			Log.d(logTag, "from pc -- 127.0.0.1 ");
			String htmlTag  = tagToModel(tag);
			// An unknown or empty tag, such as "index.html", maps to "", so the request goes on
			// unchanged. "cl" instead redirects to /index.html?modelid_desk=calls.
			if (TextUtils.isEmpty(htmlTag)) {
				Log.d(logTag, "htmlTag is null , so all request pass .go");
				chain.doFilter(req, rep);
			}else {
				Log.d(logTag, "htmlTag=" + htmlTag + " , so all request pass .go");
				response.sendRedirect("/index.html?modelid_desk=" + htmlTag);
				return;
			}
			
		} else {
			
			Cookie[] c = request.getCookies();
			// The loop tolerates a null cookie array. Only a cookie named exactly "IAMHOME" is
			// examined, and its value is compared case-insensitively with "YES".
			for (int i = 0; c != null && i < c.length; i++) {
				if (c[i].getName().equals("IAMHOME")) {
					Cookie cookie = c[i];

					String cookieName = cookie.getName();
					String cookieValue = cookie.getValue();

					Log.d(logTag, "name=" + cookieName);
					Log.d(logTag, "value=" + cookieValue);
					if ("IAMHOME".equalsIgnoreCase(cookieName)
							&& "YES".equalsIgnoreCase(cookieValue)) {
						Log.d(logTag, "cookies Authentication is ok,pass the request!");
						chain.doFilter(req, rep);
						return;
					}

				}
			}

			// getSession creates a session if none exists. The iepassword attribute is set by a
			// successful login here or by the HelloWorld servlet.
			if (session != null && session.getAttribute("iepassword") != null) {
				// continue the request chain
				chain.doFilter(req, rep);
			} else {
				
				// The prefix check below uses the servlet path, but tag is still taken from the
				// full URL.
				path = request.getServletPath();

				Log.d(logTag, "5-22-request path==" + path);

				// The check is a plain startsWith, so for example "/indexes" also matches the
				// "/index" prefix.
				if (path.startsWith("/index") || path.startsWith("/icon") || path.startsWith("/img")
						|| path.startsWith("/js") || path.startsWith("/css")
						|| path.startsWith("/assets") || path.startsWith("/icons")
						|| path.startsWith("/waiter") || path.startsWith("/share")
						|| path.startsWith("/andou")
						|| path.startsWith("/upload")
						|| path.startsWith("/language")
						|| path.startsWith("/hello")
						) {
					chain.doFilter(req, rep);
				
				} else {
					Log.d(logTag, "----------AuthenticationFilter--------");
					
					String pagePassword = req.getParameter("j_password");
					SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(context);
					// "0" is used when no password is stored. A missing j_password is null, which
					// never equals the stored string.
					String mobilePassword =  preferences.getString("iepassword", "0");
					
					// A two-character tag is mapped and kept in the session, so the redirect after
					// login can reopen that module. An unknown two-character tag stores "".
					if (tag.length() == 2) {
						Log.d(logTag, "1.. from quavilix_desk PC, now="+System.currentTimeMillis());
						tag = tagToModel(tag);
						session.setAttribute("tag", tag);
						Log.d(logTag, " tag=" + session.getAttribute("tag"));
					}

					if (mobilePassword.equals(pagePassword)) {
						Log.d(logTag, "2 ... the first should be here ! now="+System.currentTimeMillis());
						session.setAttribute("iepassword", pagePassword);
						// Redirects with the remembered module when there is one, for example
						// /index.html?modelid_desk=contacts.
						if (TextUtils.isEmpty((String) session.getAttribute("tag"))) {
							response.sendRedirect("/index.html");
						} else {
							response.sendRedirect("/index.html?modelid_desk=" + session.getAttribute("tag"));
						}
					} else {
						Log.d(logTag, "1.. logint.html ..now="+System.currentTimeMillis());
						// A failed login goes to /index.html, whose prefix is whitelisted, so the
						// redirect does not loop back into this branch.
						response.sendRedirect("/index.html");
					}
					
				
				}

			}

		}

	}
	
	/**
	 * Maps eleven two-letter codes case-insensitively to module names, so "CT" gives "contacts".
	 * Anything else, including null or empty, gives "".
	 */
	private static String tagToModel(String tag) {
		String modelTag = "";
		if (TextUtils.isEmpty(tag)) {
			return modelTag;
		}
		if ("ct".equalsIgnoreCase(tag)) {
			modelTag = "contacts";
		} else if ("mg".equalsIgnoreCase(tag)) {
			modelTag = "messages";
		} else if ("cl".equalsIgnoreCase(tag)) {
			modelTag = "calls";
		} else if ("bm".equalsIgnoreCase(tag)) {
			modelTag = "bookmarks";
		} else if ("sd".equalsIgnoreCase(tag)) {
			modelTag = "schedule";
		} else if ("eb".equalsIgnoreCase(tag)) {
			modelTag = "elecBook";
		} else if ("ap".equalsIgnoreCase(tag)) {
			modelTag = "applications";
		} else if ("pt".equalsIgnoreCase(tag)) {
			modelTag = "pictures";
		} else if ("ms".equalsIgnoreCase(tag)) {
			modelTag = "music";
		} else if ("vd".equalsIgnoreCase(tag)) {
			modelTag = "video";
		} else if ("mp".equalsIgnoreCase(tag)) {
			modelTag = "map";
		} 
		
		return modelTag;
	}

	public void destroy() {
	}

	public void init(FilterConfig filterConfig) {
		// The Android Context is read from an attribute of the servlet context; if that attribute
		// is absent, context stays null.
		context = (Context)filterConfig.getServletContext().getAttribute("org.mortbay.ijetty.context");

	}
}
