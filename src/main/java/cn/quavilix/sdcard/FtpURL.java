/*
 * Returns a JSON object whose ftp_url field holds an FTP address. The address is built from the
 * current Wi-Fi IPv4 address and the port stored under the "ftpport" preference. When no usable
 * address exists, the field is "#".
 */
package cn.quavilix.sdcard;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FtpURL extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setCharacterEncoding("utf-8");
		res.setContentType("applicatioin/json;charset=utf-8");
		res.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = res.getWriter();
	
		WifiManager wifi_manager=(WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		int wifi_state=wifi_manager.getWifiState();
		// Wi-Fi must be fully enabled. Every other state, including enabling or disabling, yields
		// "#".
		if(wifi_state==WifiManager.WIFI_STATE_ENABLED){
			String ip=Formatter.formatIpAddress(wifi_manager.getConnectionInfo().getIpAddress());
			if(TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)){
				out.println("{\"ftp_url\":\"#\"}");
			}else{
				out.println("{\"ftp_url\":\"ftp://"+ip+":"+PreferenceManager.getDefaultSharedPreferences(appContext).getString("ftpport", "2323")+"/\"}");
			}
		}else{
			out.println("{\"ftp_url\":\"#\"}");
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        doPost(req, res);
	}

}
