/*
 * Sends the file or directory named by the fileuri parameter as an attachment. A directory is
 * first zipped by ShareZipUtil into a sibling archive with a free name, streamed, then deleted. A
 * plain file is streamed directly. A missing path, one rejected by
 * MediaFileScanForADBPush.isOnSdcard, or a failed zip gets a "-1" body instead.
 */
package cn.quavilix.share;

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

public class DownloadSharedFile extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {		
		res.setCharacterEncoding("utf-8");
		res.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		res.setStatus(HttpServletResponse.SC_OK);
		
		Log.d("share", "------DownloadSharedFile---------");
		
		String downFileName=req.getParameter("fileuri");
		Log.d("share", "filePathName="+downFileName);
		
		File downFile=new File(downFileName);
		
		// The content type is switched before getWriter, so the error reply goes out as JSON text.
		if(!downFile.exists() || !MediaFileScanForADBPush.isOnSdcard(downFile)){
			res.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out = res.getWriter();
			Log.d("share", "NO_FILEORDIR_EXISTS");
			out.print("-1");
			out.flush();
			return;
		}
		
		final int FILE_IS_ZIP=1;	
		int data_type =-1;
		
		File sourceFile=null;
		if(downFile.isDirectory()){
			try {
				String zipFilePath=downFile.getPath()+".zip";
				sourceFile= new File(zipFilePath);
				// Takes the first free name. If "Docs.zip" exists, it tries "Docs(1).zip", then
				// "Docs(2).zip", and so on.
				for(int i=1;sourceFile.exists();i++){
					sourceFile=new File(downFile.getPath()+"("+i+").zip");
				}
				if(!ShareZipUtil.compress(downFile,sourceFile.getPath())){
					throw new IOException("zip failed: "+sourceFile);
				}
				// Marks the archive as temporary so the finally block removes it after streaming.
				data_type=FILE_IS_ZIP;
			} catch (Exception e) {
				Log.e("EX", "DIR ZIP EX = "+e);
				res.setContentType("applicatioin/json;charset=utf-8");
				PrintWriter out = res.getWriter();
				out.print("-1");
				out.flush();
				return;	
			}
		}
		
		// This is false for a directory, so sourceFile keeps the archive path.
		if(downFile.isFile()){
			sourceFile=downFile;
		}
		
		// URL-encoding keeps non-ASCII names valid in the header. For example, a space becomes
		// "+".
		res.addHeader("Content-Disposition", "attachment;filename=\"" +URLEncoder.encode(sourceFile.getName(),"utf-8") + "\"");
		// The length is read from disk after zipping, so it matches the archive actually sent.
		res.addHeader("Content-Length", String.valueOf(sourceFile.length()));
						
		byte[] buffer = new byte[1024];
		ServletOutputStream out = res.getOutputStream();
		InputStream in = new FileInputStream(sourceFile);
		try {
			int i=0;
			while ((i=in.read(buffer))!=-1) {
				out.write(buffer,0,i);
				out.flush();
			}
		} finally {
			// The input is closed and any temporary archive deleted, even when writing to the
			// client throws.
			in.close();
			if(data_type==FILE_IS_ZIP){
				sourceFile.delete();
			}
		}
		out.close();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        doPost(req, res);
	}
}
