/*
 * Ends the caller's HTTP session and redirects to /login.html, for both GET and POST.
 */
package cn.quavilix.waiter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Logout extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public Logout() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 获得与请求相关的session
		HttpSession session = request.getSession();

		// 注销
		session.invalidate();

		// 重定向到登录界面
		response.sendRedirect("/login.html");
	}

	/**
	 * GET shares the POST logic, so a plain link can also log the user out.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

}
