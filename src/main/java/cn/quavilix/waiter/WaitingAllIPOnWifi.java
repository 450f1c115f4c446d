/*
 * Passes the list of client IP addresses from the "allclientIP" parameter on to the UI as a
 * broadcast under "CurrentIpList", then answers "1". The literal "NULL", in any letter case, is
 * turned into an empty string so receivers get an empty list rather than the word.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingAllIPOnWifi extends BaseServlet {

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();

		Log.d("waiter", "-----------WaitingAllIPOnWifi------------------");
		String all_IP_On_AP_Group = request.getParameter("allclientIP");
		Log.d("waiter", "I am one client ,i am WaitingAllIPOnWifi , all_IP_On_AP_Group="+all_IP_On_AP_Group);
		// A missing parameter stays null and goes out as a null extra, while "NULL" or "null"
		// becomes "".
		if("NULL".equalsIgnoreCase(all_IP_On_AP_Group)){
			all_IP_On_AP_Group ="";
		}
		
		Log.i("waiter",
				"----refer from MultiCastService----I sent Broadcast to UI----------------------->iplist="
						+ all_IP_On_AP_Group);

		Intent broadcast_intent = new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
		broadcast_intent.putExtra("CurrentIpList", all_IP_On_AP_Group);
		context.sendBroadcast(broadcast_intent);
		
		writer.print("1");
		writer.flush();
		//close
		writer.close();
	}
}
