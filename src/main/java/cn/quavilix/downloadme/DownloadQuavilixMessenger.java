/*
 * Serves an installed package path as an attachment, like the plain download servlet. The path
 * here is first looked up for the "cn.quavilix2.phone" package and falls back to this app's own
 * path when that lookup fails. Once the path is known, the flow is the same: a directory is zipped
 * to a sibling ".zip" that is sent and then deleted, a file is sent as it is, and a missing path
 * or a failed zip yields a body of -1. doGet delegates to doPost.
 */
package cn.quavilix.downloadme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.quavilix.share.ShareZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadQuavilixMessenger extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		 String filePathName = "";
		 response.setCharacterEncoding("utf-8");
		response.setContentType("application/vnd.android.package-archive;charset=utf-8");
		 response.setStatus(HttpServletResponse.SC_OK);
		 Log.d("share", "------DownloadQuavilixMessenger---------");

		// fall back to this app's own package when the phone package is not installed
		PackageManager pkm = context.getPackageManager();
		PackageInfo pinfo = null;
		try {
			 // Flags 0 ask for basic package info only, which is enough to read
			 // applicationInfo.sourceDir, the path of that package's installed file.
			 pinfo = pkm.getPackageInfo("cn.quavilix2.phone",0);
			 filePathName =pinfo.applicationInfo.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				filePathName =  context.getApplicationInfo().sourceDir;
				
			}
		

		Log.d("share", "filePathName=" + filePathName);
		File osFile = new File(filePathName);
		 // The archive name is the chosen path plus ".zip", for example "/a/base" becomes
		 // "/a/base.zip".
		 String filePathNameZip = osFile.getPath()+".zip";
		
		if (osFile.exists()) {
			PrintWriter out;
			File fileToDownload = null;
			boolean willDelete = false;
			if (osFile.isDirectory()) {
				// zip the directory next to it and send the archive
				try {
					
					// Removes any stale archive before compress writes a new one at the same path.
					fileToDownload = new File(filePathNameZip);
					if (fileToDownload.exists()) {
						fileToDownload.delete();
					}
					ShareZipUtil.compress(osFile, filePathNameZip);
					// Set only after compress returns, so a failed zip never reaches the delete at
					// the end.
					willDelete = true;
				} catch (Exception e) {
					Log.e("EX", "DIR ZIP EX = " + e);
					response.setContentType("applicatioin/json;charset=utf-8");
					out = response.getWriter();
					out.print(-1);
					out.flush();
					return;
				}

			}
			if (osFile.isFile()) {
				fileToDownload = osFile;
			}
			// The filename is URL-encoded in UTF-8 before it is placed inside the quoted header
			// value.
			response.addHeader("Content-Disposition", "attachment;filename=\""
					+ URLEncoder.encode(fileToDownload.getName(), "utf-8")
					+ "\"");
			// The length comes from the file on disk, which is the finished archive in the
			// directory case.
			response.addHeader("Content-Length", String.valueOf(fileToDownload.length()));
			ServletOutputStream outs = response.getOutputStream();
			InputStream in = new FileInputStream(fileToDownload);
			try {
				int b = 0;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1, writing exactly b bytes each
				// time.
				while ((b = in.read(buffer)) != -1) {
					outs.write(buffer, 0, b);
					outs.flush();
				}
			} finally {
				// Closing in finally releases the file even when writing to the client throws.
				in.close();
			}
			outs.close();
			if (!willDelete) {
				return;
			} else {
				// Only the temporary archive is removed; an installed package file is never
				// deleted here.
				fileToDownload.delete();
			}
		} else {
			// Taken when nothing exists at the resolved path, from either the other package or the
			// fallback.
			response.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out = response.getWriter();
			Log.d("share", "NO_FILEORDIR_EXISTS");
			out.print(-1);
			out.flush();
		}

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request,response);
	}

}
