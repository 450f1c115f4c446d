package cn.quavilix.sdcard;

import android.util.Log;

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
		if (file.exists()) {
			File downloadFile = null;
			if (file.isDirectory()) {
				try {
					String zipFileName = file.getPath() + ".zip";
					File zipFile = new File(zipFileName);
					if (zipFile.exists()) {
						zipFile.delete();
					}
					SdcardZipUtil.compress(file, zipFileName);
					isZiped = true;
					downloadFile = zipFile;
				} catch (Exception e) {
					Log.e("EX", "DIR ZIP EX = " + e);
					resp.setContentType("applicatioin/json;charset=utf-8");
					resp.getWriter();
					return;
				}
			}
			if (file.isFile()) {
				downloadFile = file;
			}
			resp.addHeader("Content-Disposition", "attachment;filename=\""
					+ URLEncoder.encode(downloadFile.getName(), "utf-8")
					+ "\"");
			resp.addHeader("Content-Length", "" + downloadFile.length());
			ServletOutputStream out = resp.getOutputStream();
			InputStream fis = new FileInputStream(downloadFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			fis.close();
			out.close();
			if (isZiped) {
				downloadFile.delete();
			}
			return;
		}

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
