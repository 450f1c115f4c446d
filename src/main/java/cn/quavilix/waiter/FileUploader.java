/*
 * Validates and stores multipart file uploads on external storage for a servlet, sharing progress
 * through the servlet context. checkUploadRequest reads the task parameters into a FileUploadInfo
 * and checks the declared size against free space. uploadFiles then registers that same
 * FileUploadInfo in a context list keyed by progressKey() plus taskId, parses the request with
 * commons-fileupload while an UploadProgressListener updates it, writes each file part, and marks
 * the task complete. Rejection is signalled by -1 from the check and null from the upload.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public final class FileUploader {

	// 检查通过时的状态码
	private static int okStatus = 1;

	/** 默认文件包大小的临界值 byte */
	private static long sizeThreshold = 1048576; // 1M

	public static List uploadFiles(HttpServletRequest request,
			FileUploadInfo upInfo, ServletContext context) {

		Log.d("FileUpload", "--------upload---------");

		// A non-multipart request returns null before the progress list is touched, so
		// progressChanged is not called for it.
		if (!ServletFileUpload.isMultipartContent(request)) {
			Log.e("FileUpload", "request is not FileFormat , (isMultipartContent)");

			return null;
		}

		List fileNames = new ArrayList();
		/*
		 * FileItem内部封装了文件信息，可通过调用fileItem.getName()方法得到文件在客户端文件系统中的完整路径名称，
		 * 通过调用fileItem.getInputStream()方法得到一个InputStream对象，利用该对象就可以读取文件内容了
		 */
		java.io.File saveFile = null;

		java.io.File saveDir = new java.io.File(upInfo.saveDir);

		if (!saveDir.exists()) {
			saveDir.mkdir();
		}

		// 如果不是目录，返回
		if (!saveDir.isDirectory()) {
			return null;
		}

		if (!saveDir.canWrite()) {

			return null;
		}

		// The list collects every FileUploadInfo registered under this task key. Repeated uploads
		// with the same taskId therefore append to one shared list that other code can read from
		// the context.
		List completedSizeList = (List) context.getAttribute(upInfo.progressKey()
				+ upInfo.taskId);
		if (completedSizeList == null) {
			completedSizeList = new ArrayList();
			Log.d("FileUpload", "completedSizeList " + upInfo.progressKey() + upInfo.taskId);
			context.setAttribute(upInfo.progressKey() + upInfo.taskId, completedSizeList);
		}
		completedSizeList.add(upInfo);

		// 创建一个基于硬盘文件项目工厂的解析器
		DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
		// 设置内存缓存的临界值
		diskFileItemFactory.setSizeThreshold((int) sizeThreshold);

		// 创建文件上传解析器
		ServletFileUpload servletFileUpload = new ServletFileUpload(
				diskFileItemFactory);

		// 设置上传限制，包大小
		servletFileUpload.setSizeMax(0x80000000L);

		// 设置监听者
		UploadProgressListener listener = new UploadProgressListener(
				upInfo.taskId, context, upInfo);
		servletFileUpload.setProgressListener(listener);

		boolean saved = false;
		try {
			// parseRequest consumes the whole body up front and writes parts above sizeThreshold
			// (1 MB) to temporary disk files. Both loops below therefore iterate over items that
			// are already parsed.
			List fileItemList = servletFileUpload.parseRequest(request);

			Iterator formItr = fileItemList.iterator();
			// The first pass looks only for a TO_SAVE_DIR form field, so the destination is known
			// before any file is written, whatever order the parts arrive in. The first such field
			// wins, and a path failing the isOnSdcard check aborts with null.
			while (formItr.hasNext()) {

				FileItem file = (FileItem) formItr.next();

				if (file.isFormField()) {

					String formName = file.getFieldName();
					String formValue = file.getString();

					if (!"TO_SAVE_DIR".equals(formName)) {
						continue;
					}
					saveDir = new java.io.File(formValue);
					if (!MediaFileScanForADBPush.isOnSdcard(saveDir)) {
						Log.e("FileUpload", "TO_SAVE_DIR is not on the sdcard: " + formValue);
						return null;
					}
					if (!saveDir.exists()) {
						saveDir.mkdir();
					}
					break;
				}
			}

			formItr = fileItemList.iterator();
			// The second pass writes every named file part into saveDir under the name returned by
			// decodeFileName. Parts whose name decodes to empty, "." or ".." are skipped.
			while (formItr.hasNext()) {
				// 单个文件域的FileItem对象
				FileItem file = (FileItem) formItr.next();

				if (file.isFormField()) {

					continue;
				} else {
					Log.d("FileUpload", "isNotFormField=" + file);
					String fileName = file.getName();
					if (TextUtils.isEmpty(fileName)) {
						Log.d("FileUpload", "isEmpty ,so continue!");
						continue;
					}
					fileName = decodeFileName(fileName);
					if (TextUtils.isEmpty(fileName) || ".".equals(fileName)
							|| "..".equals(fileName)) {
						Log.d("FileUpload", "invalid file name ,so continue!");
						continue;
					}
					saveFile = new java.io.File(saveDir, fileName);

					// 得到上传文件的保存路径并保存文件
					file.write(saveFile);
					// Returned paths are built with "/" from saveDir, which may be the TO_SAVE_DIR
					// override.
					fileNames.add(saveDir + "/" + fileName);
					Log.d("FileUpload",
							"write one sdcard file ok,saveFile = " + saveFile);
				}
			}
			// Set only after every part was written. Any failure above leaves it false, so the
			// finally block does not mark the task complete.
			saved = true;
			return fileNames;
		} catch (FileUploadException e) {
			Log.e("FileUpload", "FileUploadException,e=" + e);

		} catch (Exception e) {
			Log.e("FileUpload", "Exception,e=" + e);
		} finally {
			Log.d("FileUpload", "upload finally ");
			// On success, a numeric declared fileSize becomes completedSize and status becomes 1,
			// so the total shows even if the last progress sample came earlier. progressChanged
			// runs whether or not the upload succeeded, including when the listener aborted it.
			if (saved && (!TextUtils.isEmpty(upInfo.fileSize))
					&& TextUtils.isDigitsOnly(upInfo.fileSize)) {
				upInfo.completedSize = Long.parseLong(upInfo.fileSize);
				upInfo.status = 1;
			}
			upInfo.progressChanged();

		}
		return null;
	}

	/**
	 * Keeps only the last path segment of a client-supplied name after URL-decoding it, so '+'
	 * becomes a space. "C:\docs\My%20File.txt" becomes "My File.txt", and "a%2Fb%2Fc.jpg" decodes
	 * to "a/b/c.jpg" and ends as "c.jpg".
	 */
	private static String decodeFileName(String fileName) {

		String ret = null;
		if (fileName.contains("\\")) {
			// 通过windows系统上传的文件。
			int pos = fileName.lastIndexOf("\\");
			int len = fileName.length();
			try {
				ret = URLDecoder.decode(fileName.substring(pos + 1, len), "utf-8");
			} catch (UnsupportedEncodingException e) {
				ret = fileName.substring(pos + 1, len);
			}
		} else {
			try {
				ret = URLDecoder.decode(fileName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ret = fileName;
			}
		}
		ret = ret.substring(Math.max(ret.lastIndexOf('/'), ret.lastIndexOf('\\')) + 1);
		return ret;
	}

	/**
	 * Fills upInfo from the taskid, spiritname, filename, filetype and filesize parameters and
	 * returns 1 to accept or -1 to reject. A missing taskid or a filesize that is not all digits
	 * rejects the request; an absent filesize skips the space check and accepts.
	 */
	public static int checkUploadRequest(HttpServletRequest request,
			FileUploadInfo upInfo) {

		int status = -1;
		upInfo.taskId = request.getParameter("taskid");
		if (TextUtils.isEmpty(upInfo.taskId)) {
			return status;
		}

		upInfo.spiritName = request.getParameter("spiritname");
		upInfo.fileName = request.getParameter("filename");
		Log.d("FileUpload", "fileName string is(before decode):" + upInfo.fileName
				+ " and spiritName is:" + upInfo.spiritName);
		try {
			upInfo.spiritName = URLDecoder.decode(upInfo.spiritName, "UTF-8");
			upInfo.fileName = URLDecoder.decode(upInfo.fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Broken VM does not support UTF-8");
		}
		Log.d("FileUpload", "fileName string is(after decode):" + upInfo.fileName
				+ " and spiritName is:" + upInfo.spiritName);

		upInfo.fileType = request.getParameter("filetype");
		upInfo.fileSize = request.getParameter("filesize");

		Log.d("FileUpload", "fileType:" + upInfo.fileType + ";fileName:"
				+ upInfo.fileName + ";spiritName:" + upInfo.spiritName + ";fileSize:"
				+ upInfo.fileSize);

		if (!TextUtils.isEmpty(upInfo.fileSize)) {
			if (!upInfo.fileSize.matches("[0-9]+")) {
				return status;
			}
			// Sizes are compared in KB. A filesize of 3145728 gives 3072 KB, which is accepted if
			// it is below sizeThreshold * 2 = 2097152 KB and not above free space on mounted
			// external storage. With no mounted storage, free stays -1 and the request is
			// rejected.
			long fileSizeKB = Long.valueOf(upInfo.fileSize) / 1024;

			int free = -1;
			int total = -1;
			String storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				java.io.File path = Environment.getExternalStorageDirectory();
				StatFs statfs = new StatFs(path.getPath());
				long blockSize = statfs.getBlockSize();
				long availableBlocks = statfs.getAvailableBlocks();
				Log.d("FileUpload", "availCount:" + availableBlocks + ",free:"
						+ (availableBlocks * blockSize / 1024) + "KB");
				free = (int) (availableBlocks * blockSize / 1024);
			}

			total = (int) fileSizeKB;
			Log.d("FileUpload", "free:" + free + " total:" + total);

			if (free != -1) { // get SD card size OK, proceed

				if (total >= 0 && total < sizeThreshold * 2) {

					if (total <= free) { // SD card free is larger than
											// demand
						status = okStatus; // OK ,pass it
					}

				} else {
					Log.d("FileUpload", "upload file size is " + total
							+ ", it large than 2G");
				}
			}

			if (status != okStatus) {
				return status;
			}
		}

		status = okStatus;

		return status;
	}
}
