/*
 * Deletes one or more paths joined by '@' in filePathName, both files and whole folders, on
 * external storage. For a file it also removes matching rows from the audio, video and image
 * MediaStore tables through the contentResolver set up by BaseServlet. Items are handled in order.
 * The first failure answers -1 and leaves later items untouched; 1 means every item was removed.
 */
package cn.quavilix.sdcard;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class FileRemove extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("sdcard", "------FileRemove---------");
		String fileName = req.getParameter("filePathName");
		Log.d("sdcard", "filePathName=" + fileName);
		if (!TextUtils.isEmpty(fileName)) {
			String[] fileNames = fileName.split("@");
			for (String fName : fileNames) {
				Log.d("sdcard", "fName=" + fName);
				// Earlier items in the list are already gone by the time a later one fails.
				if (deleteFileOrDirectory(fName) == -1) {
					Log.e("sdcard", "remove one_file on sdcard");
					out.print("-1");
					return;
				}
			}
			out.print("1");
			return;
		}
		Log.d("sdcard", "isEmpty ");
		out.print("-1");
		return;
	}

	/**
	 * Returns 1 on success. Returns -1 when the path is off the card, is neither a file nor a
	 * folder, or deleting it throws IOException.
	 */
	private int deleteFileOrDirectory(String fileName) throws IOException {
		File f = new File(fileName);
		if (!MediaFileScanForADBPush.isOnSdcard(f)) {
			Log.e("sdcard", "not on the sdcard: " + fileName);
			return -1;
		}
		if (!f.isFile() && !f.isDirectory()) {
			Log.e("sdcard", "!f.isFile()_!f.isDirectory()");
			return -1;
		}
		try {

			if (f.isFile()) {
				FileUtils.forceDelete(f);

				// Rows are matched on the _data column against the path exactly as sent, so a path
				// spelled differently from the stored one leaves its row in place.
				contentResolver.delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
						new String[] { fileName });

				contentResolver.delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
						new String[] { fileName });

				contentResolver.delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
						new String[] { fileName });
				Log.d("sdcard", "remove one_file on sdcard");
			} else {
				// The folder's contents are deleted recursively, but no MediaStore rows are
				// removed for the files inside it.
				FileUtils.deleteDirectory(f);
				Log.d("sdcard", "remove one_folder_and_below_all_files on sdcard");
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("ex", "remove folder or file exception on sdcard!");
			return -1;
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		// GET requests are handled exactly like POST.
		doPost(req, resp);
	}

}
