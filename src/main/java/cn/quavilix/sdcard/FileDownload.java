/*
 * Sends a file on external storage back as an attachment. A folder is first zipped next to itself
 * under a free name, then sent, then deleted. A path that does not exist or fails isOnSdcard, or a
 * failed zip, answers -1 as JSON instead.
 */
package cn.quavilix.sdcard;

import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownload extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		Log.d("sdcard", "------FileDownload---------");
		String fileName = req.getParameter("filePathName");
		Log.d("sdcard", "filePathName=" + fileName);
		File file = new File(fileName);
		boolean isZiped = false;
		if (file.exists() && MediaFileScanForADBPush.isOnSdcard(file)) {
			File downloadFile = null;
			if (file.isDirectory()) {
				try {
					String zipFileName = file.getPath() + ".zip";
					File zipFile = new File(zipFileName);
					// Picks the first unused name: if Pics.zip is taken it tries Pics(1).zip, then
					// Pics(2).zip, and so on.
					for (int i = 1; zipFile.exists(); i++) {
						zipFile = new File(file.getPath() + "(" + i + ").zip");
					}
					// compress signals failure by returning false. That is turned into an
					// exception so the catch answers -1.
					if (!SdcardZipUtil.compress(file, zipFile.getPath())) {
						throw new IOException("zip failed: " + zipFile);
					}
					isZiped = true;
					downloadFile = zipFile;
				} catch (Exception e) {
					Log.e("EX", "DIR ZIP EX = " + e);
					resp.setContentType("applicatioin/json;charset=utf-8");
					resp.getWriter().print("-1");
					return;
				}
			}
			// The test is on the original path, so for a folder downloadFile stays the zip.
			if (file.isFile()) {
				downloadFile = file;
			}
			// The name is URL-encoded, so spaces arrive as '+' and non-ASCII characters as %XX
			// escapes.
			resp.addHeader("Content-Disposition", "attachment;filename=\""
					+ URLEncoder.encode(downloadFile.getName(), "utf-8")
					+ "\"");
			resp.addHeader("Content-Length", "" + downloadFile.length());
			ServletOutputStream out = resp.getOutputStream();
			InputStream fis = new FileInputStream(downloadFile);
			try {
				// Copies 1 KB at a time and flushes after each chunk.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
			} finally {
				fis.close();
				// The temporary zip is removed even when sending to the client fails. A plain file
				// is never deleted.
				if (isZiped) {
					downloadFile.delete();
				}
			}
			out.close();
			return;
		}

		// Nothing has been written yet on this path, so the content type can still be switched to
		// JSON.
		resp.setContentType("applicatioin/json;charset=utf-8");
		PrintWriter out = resp.getWriter();
		Log.d("sdcard", "NO_FILEORDIR_EXISTS");
		out.print("-1");
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		doPost(req, resp);
	}

}
