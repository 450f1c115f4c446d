/*
 * Prepares and runs an upload with progress to the phone's external storage. checkParameter fills
 * an UploadParam from the taskid and filesize parameters and resolves the save folder; upload then
 * passes the request, that param and the servlet context to FileUploader.uploadFiles.
 * checkParameter has to succeed first, since it is what sets saveDir.
 */
package org.mortbay.fileop;

import android.os.Environment;
import android.text.TextUtils;

import cn.quavilix.waiter.FileUploader;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 带进度的存储卡上传：FileUploader 的存储卡版本，进度见 UploadParam
 */
public final class PCFileToPhoneWithProgress {

	public static final int SUCCESS = 1;

	/**
	 * 读取 taskid 与 filesize（byte），文件存入 defaultFolder，/sdcard 指手机的存储卡
	 */
	public static int checkParameter(HttpServletRequest request, UploadParam param,
			String defaultFolder) {
		param.taskId = request.getParameter("taskid");
		param.fileSize = request.getParameter("filesize");
		// Both values are required and filesize must be all digits, so an empty or signed value
		// such as "-5" returns -1 and leaves saveDir unset.
		if (TextUtils.isEmpty(param.taskId) || TextUtils.isEmpty(param.fileSize)
				|| !TextUtils.isDigitsOnly(param.fileSize)) {
			return -1;
		}
		param.saveDir = toStoragePath(defaultFolder);
		return SUCCESS;
	}

	/** 返回保存的文件路径，失败或被停止时返回 null */
	@SuppressWarnings("unchecked")
	public static List<String> upload(HttpServletRequest request, UploadParam param,
			ServletContext context) {
		return FileUploader.uploadFiles(request, param, context);
	}

	private static String toStoragePath(String folder) {
		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Example: with a storage root of /mnt/sd, "/sdcard/music" becomes "/mnt/sd/music" and
		// "/sdcard" becomes "/mnt/sd"; "/sdcardx" fails both tests and is returned unchanged.
		if (folder.equals("/sdcard") || folder.startsWith("/sdcard/")) {
			return storageRoot + folder.substring("/sdcard".length());
		}
		return folder;
	}
}
