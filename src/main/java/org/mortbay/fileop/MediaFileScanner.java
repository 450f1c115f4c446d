/*
 * Asks Android's media scanner to index one file by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE
 * with the file's file: URI.
 */
package org.mortbay.fileop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class MediaFileScanner {

	/**
	 * 请手机的媒体扫描器扫描这个文件，发出扫描请求时返回 1，文件不存在时返回 -1
	 */
	public static int sanning(File file, Context context) {
		// Directories are rejected with -1 too, not only missing files, and nothing is broadcast
		// for them.
		if (file == null || !file.isFile()) {
			Log.e("MediaFileScanner", "not a file: " + file);
			return -1;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file)));
		return 1;
	}
}
