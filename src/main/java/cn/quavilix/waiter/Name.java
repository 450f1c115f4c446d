/*
 * Replies to a peer with a short device name: the last octet of the local IPv4 address the request
 * arrived on, a comma, then the device identifier from TelephonyManager.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 名字处理类，返回设备名字给对方
 * 
 */
public class Name extends BaseServlet {

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();
		String ip = request.getLocalAddr();
		Log.i("waiter", "Name.ip="+ip);
		String lastIP = "TODO";
		String[] infos = ip.split("\\.");
		if (infos != null) {
			if (infos.length == 4) {
				lastIP = infos[3];
			}
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceInfo=tm.getDeviceId();
		
		writer.print("名" + lastIP + "," + deviceInfo);
		writer.flush();
		writer.close();
	}
}
