/*
 * Starts the camera screen when Wi-Fi is enabled, and returns "1" on success or "-1" otherwise. It
 * reads the top activity of the foreground task first. If the camera activity is already showing,
 * it only replies "1" without starting it again.
 */
package cn.quavilix.waiter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Ipcamera extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public Ipcamera() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		Log.d("waiter", "-----Ipcamera-----");

		WifiManager wifiManager =
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final int wifiState = wifiManager.getWifiState();
		// Checks only whether Wi-Fi is switched on, not whether it is connected.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			try {
				ActivityManager am =
						(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the foreground
				// task.
				ActivityManager.RunningTaskInfo foregroundTaskInfo =
						am.getRunningTasks(1).get(0);
				// The top activity's class name is compared without regard to case with the camera
				// activity's full name.
				String currentActivity =
						foregroundTaskInfo.topActivity.getClassName();
				Log.d("waiter", "currentActivity=" + currentActivity);
				// Already in front, so it is not restarted and the caller still gets "1".
				if ("cn.quavilix.phone.camera.CameraActivity".equalsIgnoreCase(currentActivity)) {
					out.println("1");
				} else {
					// Started by action string with NEW_TASK, which is required from a
					// non-Activity Context, and CLEAR_TOP, which reuses an existing instance.
					Intent intentf = new Intent("cn.quavilix.ipcamera.START");
					intentf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentf);
					out.println("1");
				}
			} catch (RuntimeException e) {
				// Catches any RuntimeException, for example when get(0) finds an empty task list,
				// and reports "-1".
				Log.e("waiter", "-----Ipcamera-----e=" + e);
				out.println("-1");
			}
		} else {
			// With Wi-Fi in any state other than enabled, nothing is started.
			out.println("-1");
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

}
