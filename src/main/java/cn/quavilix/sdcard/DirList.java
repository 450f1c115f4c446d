/*
 * Lists one folder on external storage as JSON. The value parameter names the folder and defaults
 * to the storage root. The path must exist, pass isOnSdcard, be readable and be a directory, or
 * the answer is -1. Entries are split into folders and files, each group is sorted, and all are
 * numbered from 1 with folders first inside a FileListing whose toString is written out.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.file.domain.FileJson;
import cn.quavilix.file.domain.FileListing;
import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();

		Log.d("sdcard", "------DirList------------");
		String filePath = req.getParameter("value");
		String listtype = req.getParameter("listtype");
		Log.d("sdcard", "filePath" + filePath + ",listtype=" + listtype);
		if (TextUtils.isEmpty(filePath)) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		File rootFile = new File(filePath);
		Log.d("sdcard", "rootFile is ok , " + rootFile);
		if (!rootFile.exists() || !MediaFileScanForADBPush.isOnSdcard(rootFile)) {
			Log.e("ex", "{Ex:FileNotExist_" + filePath + "}");
			out.print("-1");
			out.flush();
			return;
		}
		if (!rootFile.canRead() || !rootFile.isDirectory()) {
			Log.e("ex", "{Ex:FileNotCanRead_" + filePath + "}");
			out.print("-1");
			out.flush();
			return;
		}

		File[] fileList = rootFile.listFiles();
		ArrayList<File> directories = new ArrayList<File>();
		ArrayList<File> files = new ArrayList<File>();
		FileListing fileListing = new FileListing();
		fileListing.key = "mata";
		int fileId = 0;
		// Entries that are neither a directory nor a regular file are left out.
		for (File file : fileList) {
			if (file.isDirectory()) {
				directories.add(file);
			} else if (file.isFile()) {
				files.add(file);
			}
		}
		// File ordering compares pathnames as strings, so uppercase sorts before lowercase: "B"
		// comes before "a".
		Collections.sort(directories);
		Collections.sort(files);
		for (File file : directories) {
			// Ids run on across both groups. With 2 folders and 3 files, the folders get 1 and 2
			// and the files get 3 to 5.
			++fileId;
			FileJson fileJson = FileJson.fromFile(file);
			fileJson.fileId = "" + fileId;
			fileListing.files.add(fileJson);
		}
		for (File file : files) {
			++fileId;
			FileJson fileJson = FileJson.fromFile(file);
			fileJson.fileId = "" + fileId;
			fileListing.files.add(fileJson);
		}
		Log.d("sdcard", "fileListJson is " + fileListing);

		out.print(fileListing.toString());
		out.flush();
	}

}
