package cn.quavilix.multiupload;

import java.io.File;
import java.io.FileFilter;

final class UploadTempFileFilter implements FileFilter {
	UploadTempFileFilter(TempUploadFileRemoveServlet tempUploadFileRemoveServlet) {
	}

	@Override
	public final boolean accept(File pathname) {

		String _filename = pathname.getName().toLowerCase();

		if (_filename.startsWith("upload_")) {
			if (_filename.endsWith(".tmp")) {
				return true;
			}
		}
		return false;
	}
}
