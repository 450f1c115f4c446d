/*
 * Copies or moves one or more paths, joined by '@' in filePath, into toFolder, or into the storage
 * root when toFolder is empty. The target folder must exist and pass isOnSdcard, and each source
 * is checked as well. A name already present in the target is skipped. When isCut is "1" (any
 * case), the source is deleted after its copy succeeds. The answer is 1 when no item threw and -1
 * otherwise.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class FileCutOrCopy extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("sdcard", "------FileCutOrCopy---------");
		String filePath = req.getParameter("filePath");
		String toFolder = req.getParameter("toFolder");
		String isCut = req.getParameter("isCut");
		Log.d("sdcard", "filePath=" + filePath + ",toFolder=" + toFolder
				+ ",newName=" + isCut);
		// isCut must be present even for a plain copy; any value other than "1" means copy.
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(isCut)) {
			Log.d("sdcard", "{SOME_INPUT_UNLL}");
			out.print("-1");
			return;
		}
		String newFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!TextUtils.isEmpty(toFolder)) {
			newFolderPath = toFolder;
		}
		File newToFolderFile = new File(newFolderPath);
		if (!newToFolderFile.exists() || !MediaFileScanForADBPush.isOnSdcard(newToFolderFile)) {
			Log.d("sdcard", "{toFolderFile is not exists}");
			out.print("-1");
			return;
		}
		// For example, "/sdcard/a.txt@/sdcard/Pics" yields two sources handled one at a time. A
		// failure on one does not stop the others.
		String[] fileNames = filePath.split("@");
		boolean allDone = true;
		for (String fName : fileNames) {
			Log.d("sdcard", "fName=" + fName);
			File sourceFile = new File(fName);
			// The substring keeps the leading slash, so "/sdcard/a.txt" gives the child "/a.txt",
			// which File resolves to a.txt inside the target folder.
			File targetFile = new File(newToFolderFile, fName.substring(fName
					.lastIndexOf("/")));
			// A skipped item does not clear allDone, so a run where every name already exists
			// still answers 1.
			if (targetFile.exists()) {
				Log.d("sdcard", "{not can cover,deFile is exists}");
				continue;
			}
			try {
				if (!MediaFileScanForADBPush.isOnSdcard(sourceFile)) {
					throw new FileNotFoundException(fName + " is not on the sdcard");
				}
				if (sourceFile.isDirectory()) {
					// The folder itself is recreated inside the target, not just its contents:
					// /sdcard/Pics copied into /sdcard/Backup gives /sdcard/Backup/Pics.
					File targetDir = new File(newToFolderFile,
							sourceFile.getName());
					FileUtils.forceMkdir(targetDir);
					FileUtils.copyDirectory(sourceFile, targetDir);
				} else {
					FileUtils.copyFileToDirectory(sourceFile, newToFolderFile);
				}

				if ("1".equalsIgnoreCase(isCut)) {
					// This runs only after the copy returned, so a failed copy never deletes its
					// source.
					FileUtils.forceDelete(sourceFile);
				}

			} catch (Exception e) {
				Log.d("sdcard", "fileNotFoundException==" + e);
				allDone = false;
				continue;
			}
			Log.d("sdcard", "{CutOrCopy is OK , pls check sdcard! }");
		}
		out.print(allDone ? "1" : "-1");
		return;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		doPost(req, resp);
	}

}
