/*
 * Receives files uploaded from a PC and stores them through PCFileToPhoneWithProgress. It then has
 * MediaFileScanner scan each saved file and replies "1", or "-1" on failure. checkParameter must
 * succeed and fill the UploadParam before upload reads it, with "/sdcard/quavilix" passed in as a
 * path argument.
 */
package cn.quavilix.sdcard;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

public class FileUpload extends BaseServlet {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {

		req.setCharacterEncoding("utf-8");
		res.setContentType("text/html;charset=utf-8");
		PrintWriter out = res.getWriter();

		Log.d("sdcard", "-----FileUpload-------");
		
		UploadParam param = new UploadParam();			
		// Any result other than SUCCESS stops the request before the upload begins.
		int error = PCFileToPhoneWithProgress.checkParameter(req, param,"/sdcard/quavilix");	
		if(error != PCFileToPhoneWithProgress.SUCCESS){
			out.print(-1);
			out.close();
			return ;
		}	 
        //开始上传文件  
        List<String> file_name_array = 
        		PCFileToPhoneWithProgress.upload(req, param, getServletContext()); 
        
        // A null list means the upload failed. Any non-null list counts as success, even an empty
        // one.
        if(file_name_array!=null){
        	
        	Log.d("sdcard", "file save ok");
        	Log.d("sdcard", "fileNames="+file_name_array);
      	
        	for(String file_path:file_name_array){
        		File media_file=new File(file_path);
        		// appContext comes from the parent class. A result of 1 is only logged, and no
        		// scan result changes the reply.
        		int san_result=MediaFileScanner.sanning(media_file,appContext);        	 
        		if(san_result==1){
        			Log.d("sdcard", "Re-run-media-scanner, File is ["+media_file.getName()+"]");
        		}
        	}
        	out.print("1");
        	out.flush();
        	out.close();
        	return ;
        }else{
        	out.print("-1");
        	out.flush();
        	out.close();
        	return ;
        }
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // GET requests are handled exactly like POST.
        doPost(req, res);
	}
}
