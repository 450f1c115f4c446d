/*
 * Deletes the upload_*.tmp files that sit directly in the external storage root, as picked by
 * UploadTempFileFilter. The response is an empty 200 whether anything was found, deleted or
 * failed.
 */
package cn.quavilix.multiupload;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class TempUploadFileRemoveServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		Log.d("multiupload", "------TempUploadFileRemoveServlet---------");
		File parentRoot = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		try {

			// Only the top level of the root is listed, not subfolders.
			File[] tempUploadFiles = parentRoot
					.listFiles(new UploadTempFileFilter(this));

			for (int i = 0; i < tempUploadFiles.length; i++) {
				FileUtils.forceDelete(tempUploadFiles[i]);
			}
		} catch (Exception e) {
			// An exception here stops the loop, so later matches are left in place.
			Log.d("uploadDelete", "uploadDelete exception---e=" + e);
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		doPost(req, resp);
	}
}
