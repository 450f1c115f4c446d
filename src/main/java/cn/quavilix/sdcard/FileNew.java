/*
 * Creates one folder named newName under newLocation, or under the storage root when newLocation
 * is empty. The new path must pass isOnSdcard. The answer is 1 when the folder was made or already
 * exists, and -1 for an empty name, an off-card path or a failed mkdir.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileNew extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		String newLocation = req.getParameter("newLocation");
		String newName = req.getParameter("newName");
		Log.d("sdcard", "newLocation=" + newLocation);
		Log.d("sdcard", "newName=" + newName);
		if (TextUtils.isEmpty(newName)) {
			Log.d("sdcard", "NEED INPUT");
			out.print("-1");
			return;
		}
		String rootLocation = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// For example, newName "Notes" gives "/storage/emulated/0/Notes", and with newLocation
		// "/sdcard/Docs" it gives "/sdcard/Docs/Notes".
		String newDirPath = rootLocation + "/" + newName;
		if (!TextUtils.isEmpty(newLocation)) {
			newDirPath = newLocation + "/" + newName;
		}
		File newFileDir = new File(newDirPath);
		if (!MediaFileScanForADBPush.isOnSdcard(newFileDir)) {
			Log.d("sdcard", "{NOT_ON_SDCARD}");
			out.print("-1");
			return;
		}
		if (!newFileDir.exists()) {
			// mkdir creates only one level, so a missing parent makes this fail with -1.
			if (!newFileDir.mkdir()) {
				Log.d("sdcard", "{DIR_NEW_FAILED}");
				out.print("-1");
				return;
			}
			Log.d("sdcard", "{DIR_NEW_OK}");
			out.print("1");
			return;
		}

		// An existing path answers 1 even when it is a regular file rather than a folder.
		Log.d("sdcard", "{DIR_EXISTS}");
		out.print("1");
		return;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		doPost(req, resp);
	}

}
