/*
 * Stores an uploaded image in the cache folder on external storage with PcFile2Phone.upload. On
 * success it replies "1" and opens the slide-image screen on the first saved path. A failed upload
 * gets "-1".
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class Image extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once, when the class loads; mkdir makes one level only, so the external storage root
	 * must exist.
	 */
	private static String cacheDir =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache";
	static {
		java.io.File cacheDirFile = new java.io.File(cacheDir);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdir();
		}
	}

	public Image() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		Log.d("Image", "---------Waiter.Image-------------");

		// A null result means the upload failed; otherwise only the first path is used.
		List<String> uploadpath =
				PcFile2Phone.upload(cacheDir, request, false);

		// The reply is flushed before the activity starts, so the client learns of success even if
		// launching the screen fails.
		if (uploadpath != null) {
			Log.d("Image", "-@fileShortName---fileName=" +
					uploadpath.get(0));
			out.print("1");
			out.flush();

			Intent sliderIntent = new Intent("cn.quavilix2.action.SLIDE_IMAGE");
			// NEW_TASK is required to start an activity from a non-Activity Context; CLEAR_TOP
			// brings an open slide screen to the front instead of stacking another.
			sliderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			sliderIntent.putExtra("path", uploadpath.get(0));
			context.startActivity(sliderIntent);
		} else {
			out.print("-1");
			out.flush();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

}
