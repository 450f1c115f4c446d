/*
 * Takes '@'-separated extensions from exFileName and turns each into a dotted suffix. It runs
 * SDCardFileSanner.sanning over them and logs each returned path. The response body is always "1",
 * never the list itself.
 */
package cn.quavilix.sdcard;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.SDCardFileSanner;

public class FileFind extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		String exFileName = req.getParameter("exFileName");
		String[] exNames = exFileName.split("@");
		List<String> exNamesList = new ArrayList<String>();
		// For example, "mp3@jpg" becomes [".mp3", ".jpg"].
		for (String exName : exNames) {
			exNamesList.add("." + exName);
		}
		List<String> fileList = SDCardFileSanner.sanning(
				exNamesList, null);

		for (String oneFile : fileList) {
			Log.d("sdcard", "oneFile= " + oneFile);
		}
		out.print("1");
		return;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		doPost(req, resp);
	}

}
