/*
 * Streams a file named by the fileurl parameter as an attachment. The path must exist and pass
 * MediaFileScanForADBPush.isOnSdcard. A directory is zipped to a sibling file, which is deleted
 * once sent. A missing path, or a failed zip, gets the body "-1". Checked exceptions leave through
 * sneakyThrow, because doPost declares none. GET is routed to the same handler.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadSharedFile extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public DownloadSharedFile() {
		super();
	}

	/**
	 * Sends the requested file; a directory is zipped first and the zip is
	 * deleted afterwards.
	 */
	public void doPost(HttpServletRequest request, //
			HttpServletResponse response) {

		try {

			response.setCharacterEncoding("utf-8");
			response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			Log.d("waiter", "------DownloadSharedFile---------");

			String filePathName = request.getParameter("fileurl");
			Log.d("waiter", "filePathName=" + filePathName);

			java.io.File file = new java.io.File(filePathName);

			// A null fileurl makes the File constructor throw a NullPointerException, which
			// sneakyThrow passes on.
			boolean exist = file.exists() && MediaFileScanForADBPush.isOnSdcard(file);

			if (exist) {

				java.io.File filetmp = null;
				boolean willDelete = false;

				// The directory case picks a zip name not already in use, so no existing file is
				// overwritten.
				if (file.isDirectory()) {
					try {
						String nameZip = file.getPath() + ".zip";
						filetmp = new java.io.File(nameZip);
						// Tries the next suffix while the name is taken: for /sdcard/a, first
						// a.zip, then a(1).zip, then a(2).zip, and so on.
						for (int i = 1; filetmp.exists(); i++) {
							filetmp = new java.io.File(file.getPath() + "(" + i + ").zip");
						}
						// A false result becomes an exception, so the catch below answers "-1" and
						// no partial download is sent.
						if (!ZipUtil.zipFile(file, filetmp.getPath())) {
							throw new java.io.IOException("zip failed: " + filetmp);
						}
						willDelete = true;
					} catch (Exception e) {
						Log.e("EX", "DIR ZIP EX = " + e);
						response.setContentType("applicatioin/json;charset=utf-8");
						PrintWriter out = response.getWriter();
						out.print("-1");
						out.flush();
						return;
					}
				}
				// For a plain file the original is sent and willDelete stays false, so it is never
				// removed.
				if (file.isFile()) {
					filetmp = file;
				}

				// The name is URL-encoded, so non-ASCII survives the header; a space becomes "+",
				// so "my dir.zip" goes out as "my+dir.zip".
				response.addHeader("Content-Disposition", "attachment;filename=\"" +
						URLEncoder.encode(filetmp.getName(), "utf-8") + "\"");
				// Set from the on-disk length before streaming, so the client knows the full size
				// in advance.
				response.addHeader("Content-Length", String.valueOf(filetmp.length()));

				ServletOutputStream outputstream = response.getOutputStream();

				InputStream in = new FileInputStream(filetmp);
				try {
					int read = 0;
					byte[] buf = new byte[1024];
					while ((read = in.read(buf)) != -1) {
						outputstream.write(buf, 0, read);
						outputstream.flush();
					}
				} finally {
					in.close();
					// Deletion runs in finally, so the temporary zip is removed even when the
					// client disconnects midway.
					if (willDelete) {
						filetmp.delete();
					}
				}
				outputstream.close();
			} else {

				// Sends the same "-1" marker as a zip failure, so the client cannot tell the two
				// cases apart.
				response.setContentType("applicatioin/json;charset=utf-8");
				PrintWriter out = response.getWriter();
				Log.d("waiter", "NO_FILEORDIR_EXISTS");
				out.print("-1");
				out.flush();
			}
		} catch (Throwable t) {
			// Rethrows any Throwable as it is, checked or not, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The unchecked cast to T is erased, so the original throwable is thrown unchanged; the
	 * RuntimeException return type only lets callers write "throw sneakyThrow(t)" to end the
	 * method.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T {
		throw (T) t;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		this.doPost(request, response);
	}
}
