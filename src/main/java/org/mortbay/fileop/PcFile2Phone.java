/*
 * Saves every file part of a multipart request into one folder with Apache Commons FileUpload,
 * creating the folder if needed. Each part's client name is cut to its last path segment, and
 * without overwrite a numbered name is chosen so existing files are kept. The saved paths are
 * returned in request order.
 */
package org.mortbay.fileop;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public final class PcFile2Phone {

	/**
	 * 把请求中上传的文件存入 folder，返回保存的路径；没有存下文件时返回 null。
	 * overwrite 为 false 时不覆盖同名文件，另起一个名字。
	 */
	public static List<String> upload(String folder, HttpServletRequest request,
			boolean overwrite) {
		if (!ServletFileUpload.isMultipartContent(request)) {
			Log.e("PcFile2Phone", "request is not multipart");
			return null;
		}
		File saveDir = new File(folder);
		if (!saveDir.isDirectory() && !saveDir.mkdirs()) {
			Log.e("PcFile2Phone", "can not make folder " + folder);
			return null;
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding("utf-8");
		List<String> paths = new ArrayList<String>();
		try {
			for (FileItem item : upload.parseRequest(request)) {
				if (item.isFormField()) {
					continue;
				}
				String name = item.getName();
				// Keeps only the text after the last '/' or '\', so "C:\docs\a.txt" or
				// "x/../a.txt" saves as "a.txt"; with no separator max is -1 and the whole name
				// stays.
				name = name == null ? null
						: name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				// Parts with no name, or names that would point at the folder itself or its
				// parent, are skipped.
				if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
					continue;
				}
				File saveFile = new File(saveDir, name);
				// dot is the last '.' unless it is at index 0 or absent, so "a.txt" tries
				// "a(1).txt", "a(2).txt" in turn, while ".bashrc" becomes ".bashrc(1)".
				int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
				for (int i = 1; !overwrite && saveFile.exists(); i++) {
					saveFile = new File(saveDir, name.substring(0, dot) + "(" + i + ")"
							+ name.substring(dot));
				}
				item.write(saveFile);
				paths.add(saveFile.getPath());
			}
		} catch (Exception e) {
			// Any parse or write failure returns null for the whole request, even when earlier
			// parts were already written to disk.
			Log.e("PcFile2Phone", "upload failed, e=" + e);
			return null;
		}
		// A request with only form fields or only skipped names also yields null rather than an
		// empty list.
		return paths.isEmpty() ? null : paths;
	}
}
