/*
 * Receives an uploaded file, picks a storage folder from the upload's type, and saves it there.
 * The upload's progress is announced as a broadcast Intent. FileUploader.checkUploadRequest first
 * fills a FileUploadInfo from the request, then FileUploader.uploadFiles stores the data. One
 * Intent is sent with status 0 before storing, and sent again with 1 or -1 afterwards. The client
 * gets "1" or "-1", and a successful file is then passed to the media scanner.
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

import org.mortbay.fileop.MediaFileScanner;

public class File extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Each target folder is created by its own static block when the class loads; mkdir makes one
	 * level only, so the external storage root must already exist.
	 */
	private static String waiterFileDir = Environment.getExternalStorageDirectory().//
			getAbsolutePath() + "/quavilix/waiter_file";
	static {
		java.io.File waiterDirFile = new java.io.File(waiterFileDir);
		if (!waiterDirFile.exists()) {
			waiterDirFile.mkdir();
		}
	}

	private static String photoDir = Environment.getExternalStorageDirectory().//
			getAbsolutePath() + "/photo";
	static {
		java.io.File photoDirFile = new java.io.File(photoDir);
		if (!photoDirFile.exists()) {
			photoDirFile.mkdir();
		}
	}

	private static String musicDir = Environment.getExternalStorageDirectory().//
			getAbsolutePath() + "/music";
	static {
		java.io.File musicDirFile = new java.io.File(musicDir);
		if (!musicDirFile.exists()) {
			musicDirFile.mkdir();
		}
	}

	private static String videoDir = Environment.getExternalStorageDirectory().//
			getAbsolutePath() + "/video";
	static {
		java.io.File videoDirFile = new java.io.File(videoDir);
		if (!videoDirFile.exists()) {
			videoDirFile.mkdir();
		}
	}

	private static String apkDir = Environment.getExternalStorageDirectory().//
			getAbsolutePath() + "/apk";
	static {
		java.io.File apkDirFile = new java.io.File(apkDir);
		if (!apkDirFile.exists()) {
			apkDirFile.mkdir();
		}
	}

	/**
	 * The value checkUploadRequest must return for the upload to go ahead.
	 */
	private static int successCode = 1;

	public File() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();

		Log.d("File", "---------Waiter.File-------------");

		String remoteip = request.getRemoteAddr();
		FileUploadInfo inf = new FileUploadInfo();

		// Must run before the folder is picked, because it fills inf.fileType, spiritName,
		// fileName and taskId.
		int uploadCode = FileUploader.checkUploadRequest(request, inf);

		// An unknown or null type falls through to the general waiter_file folder, the same one
		// used for "other".
		String fileType = inf.fileType;
		if ("image".equals(fileType)) {
			inf.saveDir = photoDir;
		} else if ("audio".equals(fileType)) {
			inf.saveDir = musicDir;
		} else if ("video".equals(fileType)) {
			inf.saveDir = videoDir;
		} else if ("apk".equals(fileType)) {
			inf.saveDir = apkDir;
		} else if ("other".equals(fileType)) {
			inf.saveDir = waiterFileDir;
		} else {
			// 当做其他文件呗
			inf.saveDir = waiterFileDir;
		}

		// On a rejected request nothing is broadcast and the client receives only "-1".
		if (uploadCode != successCode) {
			out.print("-1");
			out.close();
		} else {
			// The same Intent object is broadcast up to twice, so who, spiritname and taskid carry
			// over and only status and value change.
			Intent intent = new Intent("cn.quavilix.phone.ACTION.SEND");
			intent.putExtra("type", "file");
			intent.putExtra("who", remoteip);
			intent.putExtra("spiritname", inf.spiritName);
			intent.putExtra("value", inf.saveDir + "/" + inf.fileName);
			// Status 0 means the transfer has started; value holds the planned path, built from
			// the chosen folder and the client's file name.
			intent.putExtra("status", 0);
			intent.putExtra("taskid", inf.taskId);
			Log.d("File", "task id is " + inf.taskId);
			context.sendBroadcast(intent);

			// Passing inf uses the saveDir chosen above; a null result means the store failed.
			List<String> uploadpath = FileUploader.uploadFiles(request, inf, getServletContext());
			if (uploadpath != null) {
				// The second broadcast replaces value with the path actually written, which may
				// differ from the planned one.
				intent.putExtra("status", 1);
				intent.putExtra("value", uploadpath.get(0));
				Log.d("File", "-@fileShortName---fileName=" + uploadpath.get(0) + ",spiritname=" + inf.spiritName);
				context.sendBroadcast(intent);

				out.print("1");
				out.flush();

				java.io.File output = null;
				// The scan runs after "1" has been flushed, so a scan failure is only logged and
				// never changes the response.
				try {
					// do media scanner
					output = new java.io.File(uploadpath.get(0));
					int result = MediaFileScanner.sanning(output, context);
					if (result == 1) {
						Log.d("File", "Re-run-media-scanner, File is [" + output.getName() + "]");
					}
				} catch (Exception e) {
					Log.e("File", "MediaFileScanner.sanning(output," +
							" androidContext) , output=" + output);
				}

			} else {
				// The failure broadcast keeps the planned path in value, since no file was
				// written.
				intent.putExtra("status", -1);
				context.sendBroadcast(intent);
				out.print("-1");
				out.flush();
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

}
