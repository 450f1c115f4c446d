/*
 * Answers with the device's FTP URL, built from the "ftpport" preference (default "2323") and the
 * current IP address. With Wi-Fi enabled, the address comes from WifiManager. Otherwise it is the
 * first non-loopback IPv4 address of any network interface. A fixed message or "#" is returned
 * when no address is found.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FtpAddress extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public FtpAddress() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The port is stored as a string and inserted into the URL unchanged.
		String ftpport = prefs.getString("ftpport", "2323");

		WifiManager wifiManager = (WifiManager) this.context.//
				getSystemService(Context.WIFI_SERVICE);
		final int wifiState = wifiManager.getWifiState();

		// Enabled Wi-Fi is not the same as connected Wi-Fi; while not associated the reported
		// address is 0, which is handled below.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			final int ipAddress = wifiInfo.getIpAddress();
			String format = Formatter.formatIpAddress(ipAddress);
			Log.d("FTP---wifi-----FTP ip address", "ip address==" + ipAddress +
					",format later=" + format);

			// A zero address means Wi-Fi is on but has no IP, so a fixed message is returned
			// instead of a URL.
			if (ipAddress == 0 || TextUtils.isEmpty(format)) {
				out.println("不支持USB模式");
			} else {
				out.println("ftp://" + format + ":" + ftpport + "/");
			}
		} else {
			// Used whenever Wi-Fi is not in the enabled state, including while it is switching on
			// or off.
			String ipAddress = getLocalIpAddress();
			Log.d("FTP----mobile----FTP ip address", "ip address===" + ipAddress);
			// "#" tells the client that no usable address was found.
			if (TextUtils.isEmpty(ipAddress)) {
				out.println("#");
			} else {
				out.println("ftp://" + ipAddress + ":" + ftpport + "/");
			}
		}
	}

	/** 获取本机的IP地址 */
	private static String getLocalIpAddress() {
		try {
			// Walks every interface and every address in enumeration order and returns the first
			// match, so with several networks the result depends on that order.
			for (Enumeration<NetworkInterface> en = NetworkInterface.//
					getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.//
						getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("IP SocketException ", ex.toString());
		}
		// Reached when no address qualifies or the enumeration fails; the caller turns null into
		// "#".
		return null;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.doPost(request, response);
	}

}
