/*
 * Runs on the access point and tracks connected clients from their online and offline reports.
 * Each report updates a static set of client IPs and rebuilds the shared clientIPList with the
 * AP's own address first. It then broadcasts the list to the local UI and starts one
 * ClientIPNotifier thread per client to push it out. An "AP" offline report instead empties the
 * set without broadcasting or notifying.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingClientIPOnAP extends BaseServlet {
	/**
	 * The set ignores duplicate reports and gives iterators a snapshot, so concurrent requests can
	 * change it while another request iterates.
	 */
	private static Set clientIps = new CopyOnWriteArraySet();
	/**
	 * Read by each ClientIPNotifier when it runs; it stays empty until the first non-AP report.
	 */
	public static String clientIPList = "";

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		Log.d("waiter", "-----------WaitingClientIPOnAP------------------"
				+ System.currentTimeMillis());
		String client_IP = request.getParameter("clientIP");
		String status = request.getParameter("status");

		Log.d("waiter", "some is change , client_IP=" + client_IP + ",status=" + status);
		if ("AP".equalsIgnoreCase(client_IP) && "offline".endsWith(status)) {
			clientIps.clear();
			out.print("1");
			out.flush();
			out.close();

		} else {
			if ("online".contains(status)) {
				clientIps.add(client_IP);
			} else if ("offline".endsWith(status)) {
				clientIps.remove(client_IP);
			}

			String apIP = getLocalIp();
			// With AP address A and clients B then C, the list is "A,B,C", because this set
			// iterates in insertion order.
			StringBuffer sb = new StringBuffer(apIP);
			Iterator ipIterator = clientIps.iterator();
			while (ipIterator.hasNext()) {
				sb.append("," + ipIterator.next());
			}
			clientIPList = sb.toString();

			Log.d("waiter", "iplist=" + clientIPList);
			Log.i("waiter", "-------I sent Broadcast to UI------------>iplist="
					+ WaitingClientIPOnAP.clientIPList);
			Intent intent = new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
			intent.putExtra("CurrentIpList", clientIPList);
			context.sendBroadcast(intent);

			Log.d("waiter", "OneClient is ready ...");

			// Every client in the set, the reporter included, is notified on its own thread so a
			// slow client does not hold up this response. The counter i only numbers log lines.
			int i = 0;
			Iterator it = clientIps.iterator();
			while (it.hasNext()) {
				String ip = (String) it.next();
				Log.d("waiter", "i=" + i + ",ip=" + ip);
				try {
					new ClientIPNotifier(this, ip).start();

				} catch (RuntimeException e) {
					Log.e("waiter", "OneClient Thread Exception ,e=" + e);
				}
				i++;
			}

			out.print("1");
			out.flush();
			out.close();
		}
	}

	// 返回本机作为AP时以".1"结尾的地址
	private String getLocalIp() {
		// Returns the first address across all interfaces that ends in ".1" and is not wildcard,
		// loopback or link-local. If none matches or enumeration fails, "xxx" is returned and
		// becomes the head of the list.
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface netInterface = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddress = netInterface.getInetAddresses(); enumIpAddress
						.hasMoreElements();) {
					InetAddress mInetAddress = (InetAddress) enumIpAddress.nextElement();
					Log.i("waiter", "getLocalIp,111=" + mInetAddress.getHostAddress());
					if (mInetAddress.isAnyLocalAddress()
							|| mInetAddress.isLinkLocalAddress()
							|| mInetAddress.isLoopbackAddress()
							|| !mInetAddress.getHostAddress().endsWith(".1")) {
						continue;
					}
					Log.i("waiter", "getLocalIp,222");
					return mInetAddress.getHostAddress();
				}
			}
		} catch (SocketException ex) {
			Log.e("IP SocketException ", ex.toString());
		}
		return "xxx";
	}
}
