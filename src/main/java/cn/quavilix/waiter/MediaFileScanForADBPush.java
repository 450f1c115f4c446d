/*
 * Reruns the media scanner on one file that was pushed onto external storage. doPost maps the
 * "type" parameter to a subfolder of external storage and joins the "filename" parameter onto it.
 * It then checks through isInside that the canonical path stays under that folder and that the
 * file exists, hands the file to MediaFileScanner and writes "1", or writes "-1" when either check
 * fails. isOnSdcard reuses the same containment check against the storage root, and doGet forwards
 * to doPost.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

public class MediaFileScanForADBPush extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();
		String type = request.getParameter("type");
		String filename = request.getParameter("filename");
		String filePathName = null;
		File baseDir;
		// Type matching ignores case, and any other or missing type, null included, falls to the
		// storage root; e.g. type=MUSIC with filename=a.mp3 gives <storage>/music/a.mp3 checked
		// against <storage>/music.
		if ("photo".equalsIgnoreCase(type)) {
			baseDir = new File(Environment.getExternalStorageDirectory(), "photo");
			filePathName = Environment.getExternalStorageDirectory()
					+ "/photo/" + filename;
		} else if ("music".equalsIgnoreCase(type)) {
			baseDir = new File(Environment.getExternalStorageDirectory(), "music");
			filePathName = Environment.getExternalStorageDirectory()
					+ "/music/" + filename;
		} else if ("video".equalsIgnoreCase(type)) {
			baseDir = new File(Environment.getExternalStorageDirectory(), "video");
			filePathName = Environment.getExternalStorageDirectory()
					+ "/video/" + filename;
		} else if ("ringtones".equalsIgnoreCase(type)) {
			baseDir = new File(Environment.getExternalStorageDirectory(), "ringtones");
			filePathName = Environment.getExternalStorageDirectory()
					+ "/ringtones/" + filename;
		} else if ("wallpaper".equalsIgnoreCase(type)) {
			baseDir = new File(Environment.getExternalStorageDirectory(), "wallpaper");
			filePathName = Environment.getExternalStorageDirectory()
					+ "/wallpaper/" + filename;
		} else {
			baseDir = Environment.getExternalStorageDirectory();
			filePathName = Environment.getExternalStorageDirectory() + "/" + filename;
		}

		File existFile = new File(filePathName);
		// The containment test runs first, so a filename whose ".." segments resolve outside
		// baseDir is refused before existence is checked; getCanonicalPath can throw IOException,
		// which leaves doPost without writing a reply.
		if (isInside(baseDir, existFile) && existFile.exists()) {
			// context is the Android context inherited from BaseServlet.
			MediaFileScanner.sanning(existFile, context);
			Log.d("ABD_PUSH", "Re-run-media-scanner, File is ["
					+ existFile.getName() + "]");
			writer.print("1");
		} else {
			Log.e("ABD_PUSH", "filePathName=" + filePathName);
			writer.print("-1");
		}
		writer.flush();
		writer.close();
	}

	/** 文件是否在手机的存储卡里（存储卡本身也算） */
	public static boolean isOnSdcard(File file) throws IOException {
		return isInside(Environment.getExternalStorageDirectory(), file);
	}

	/**
	 * Both paths are made canonical so "." and ".." are resolved before the prefix test; the
	 * separator is appended so a sibling such as <storage>/musicx does not count as inside
	 * <storage>/music, while the base itself does.
	 */
	private static boolean isInside(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		// GET requests take exactly the same path as POST.
		doPost(request, response);
	}
}
