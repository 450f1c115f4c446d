/*
 * Saves the files from a multipart upload under the external storage root. The TO_SAVE_DIR query
 * parameter picks a target folder first, and that folder is checked with
 * MediaFileScanForADBPush.isOnSdcard and created. After Commons FileUpload parses the body, a
 * TO_SAVE_DIR form field, if present, replaces that folder. A second pass over the same parsed
 * items writes each file part into the folder and hands it to MediaFileScanner. A folder off the
 * card gets 403, and a parse or write failure gets 500.
 */
package cn.quavilix.multiupload;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.mortbay.fileop.MediaFileScanner;

public class MultiUploadServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads. Every query-based save path, and every empty TO_SAVE_DIR
	 * form value, starts from it.
	 */
	private static String storageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String toFolder = req.getParameter("TO_SAVE_DIR");
		String savePath = null;
		// With no parameter the path ends in a separator, e.g. "/storage/emulated/0/". With
		// "Music" it becomes "/storage/emulated/0/Music".
		if (TextUtils.isEmpty(toFolder)) {
			savePath = storageRoot + File.separator;
		} else {
			savePath = storageRoot + File.separator + toFolder;
		}

		Log.d("multiupload", "the file save path===" + savePath);
		File savePathFile = new File(savePath);
		if (!MediaFileScanForADBPush.isOnSdcard(savePathFile)) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// mkdirs can fail without an exception; the check below then returns without setting any
		// status.
		if (!savePathFile.exists()) {
			savePathFile.mkdirs();
		}
		if (!savePathFile.isDirectory() || !savePathFile.canWrite()) {
			return;
		}

		// 使用Apache文件上传组件处理文件上传步骤：
		// 1、创建一个DiskFileItemFactory工厂
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// 设置工厂的缓冲区的大小，当上传的文件大小超过缓冲区的大小时，就会生成一个临时文件存放到指定的临时目录当中。
		// 设置缓冲区的大小为1M
		factory.setSizeThreshold(1 * 1024 * 1024);

		// 2、创建一个文件上传解析器
		ServletFileUpload upload = new ServletFileUpload(factory);
		// 解决上传文件名的中文乱码
		upload.setHeaderEncoding("utf-8");
		// a negative maximum disables the request size limit
		upload.setSizeMax(Integer.MIN_VALUE);
		List<?> list;
		try {
			list = upload.parseRequest(req);
			// Form fields are scanned before any file part is written, so the target folder is
			// known whatever order the parts arrived in. Because of the break, only the first
			// TO_SAVE_DIR field counts.
			for (Object aList : list) {
				FileItem item = (FileItem) aList;
				// 如果fileitem中封装的是普通输入项的数据
				if (item.isFormField()) {
					String name = item.getFieldName();
					String value = "";
					try {
						value = URLDecoder.decode(item.getString(),
								"utf-8");
					} catch (UnsupportedEncodingException e) {
						value = item.getString();
					}
					Log.d("multiupload", "value is=" + value + "-------name="
							+ name);
					// A value such as "/sdcard/DCIM" is moved onto the real storage root, giving
					// e.g. "/storage/emulated/0/DCIM". An empty value means the root itself. The
					// rewrite runs for every form field, but only TO_SAVE_DIR uses the result.
					if (TextUtils.isEmpty(value)) {
						value = storageRoot;
					} else if (value.startsWith("/sdcard/")
							&& storageRoot != "/sdcard") {
						value = storageRoot + value.replace("/sdcard", "");
					}
					if ("TO_SAVE_DIR".equals(name)) {
						// Unlike the query parameter, this value is taken as a full path and is
						// not appended to the root.
						savePath = value;

						File toPathFile = new File(savePath);
						// The same card check as for the query parameter. Failing it returns 403
						// even though the body has already been parsed.
						if (!MediaFileScanForADBPush.isOnSdcard(toPathFile)) {
							resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
							return;
						}
						if (!toPathFile.exists()) {
							toPathFile.mkdirs();
						}
						break;
					}
				}
			}

			for (Object aList : list) {
				FileItem item = (FileItem) aList;
				// 如果fileitem中封装的不是普通输入项的数据,则说明是上传数据
				if (!item.isFormField()) {
					// Keeps only the text after the last slash of either kind, so
					// "C:\\docs\\a.txt" and "x/y/a.txt" both save as "a.txt".
					String fileName = baseName(item.getName());

					// Empty names (a file input left blank), "." and ".." are skipped because none
					// of them names a new file inside savePath.
					if (TextUtils.isEmpty(fileName) || ".".equals(fileName)
							|| "..".equals(fileName)) {
						Log.d("multiupload", "isEmpty ,so continue!");
						continue;
					}
					File saveFile = new File(savePath, fileName);
					Log.d("multiupload", "fileName=" + fileName + "-----"
							+ item.getName());
					item.write(saveFile);
					// A return of 1 is only logged; the file stays saved either way.
					if (MediaFileScanner.sanning(saveFile, context) == 1) {
						Log.d("multiupload", "Re-run-media-scanner, File is ["
								+ saveFile.getName() + "]");
					}
					Log.d("multiupload", "write one sdcard file ok,saveFile = "
							+ saveFile);
				}
			}

		} catch (FileUploadException e) {
			// A failure on any item ends both loops. Files already written before it stay on disk.
			Log.e("multiupload", "FileUploadException,e=" + e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			Log.e("multiupload", "Exception,e=" + e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			Log.d("multiupload", "upload finally ");
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// GET requests are handled exactly like POST.
		doPost(req, resp);
	}

	/**
	 * Returns null for null. Otherwise it returns the text after the last '/' or '\\', or the
	 * whole name when neither occurs, since the index is then -1 and substring starts at 0.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

}
