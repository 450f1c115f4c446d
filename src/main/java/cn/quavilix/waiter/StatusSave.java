/*
 * Stores one of two display settings sent by a client into the default SharedPreferences, under
 * the uppercased keys "RECOMMANDWINDOW" and "MOBILEINFO" that Stat reads back. At most one of the
 * recommandwindow and mobileinfo parameters is saved per request. The response has status 200 and
 * no body. doGet forwards to doPost.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatusSave extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		response.getWriter();
		
		String recommand_window = request.getParameter("recommandwindow");
		String mobile_info = request.getParameter("mobileinfo");
		// When both parameters are present only recommandwindow is stored, so mobileinfo has to be
		// sent alone to be saved.
		if(!TextUtils.isEmpty(recommand_window)){
			saveSetting("recommandwindow".toUpperCase(), recommand_window);
		}else if(!TextUtils.isEmpty(mobile_info)){
			saveSetting("mobileinfo".toUpperCase(), mobile_info);
		}
	}
	
	/**
	 * commit writes the preference synchronously, so it is stored before the request returns.
	 */
	private void saveSetting(String key,String value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
		
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
