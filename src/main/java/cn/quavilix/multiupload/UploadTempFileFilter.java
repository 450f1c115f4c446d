/*
 * Accepts files whose lowercased name starts with "upload_" and ends with ".tmp", so
 * "UPLOAD_1.TMP" matches and "upload_1.txt" does not.
 */
package cn.quavilix.multiupload;

import java.io.File;
import java.io.FileFilter;

final class UploadTempFileFilter implements FileFilter {
	UploadTempFileFilter(TempUploadFileRemoveServlet tempUploadFileRemoveServlet) {
	}

	@Override
	public final boolean accept(File pathname) {

		String fileName = pathname.getName().toLowerCase();

		if (fileName.startsWith("upload_")) {
			if (fileName.endsWith(".tmp")) {
				return true;
			}
		}
		return false;
	}
}
