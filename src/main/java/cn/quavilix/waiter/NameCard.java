/*
 * Accepts an uploaded name-card file and reports its progress through broadcasts. doPost validates
 * the upload with FileUploader.checkUploadRequest. It then broadcasts a start event with status 0,
 * runs FileUploader.uploadFiles, and broadcasts again with status 1 on success or -1 on failure,
 * answering "1" or "-1". The static block creates the WAITER_DIR directory from BaseServlet when
 * the class loads.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NameCard extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Target folder under external storage; it is put into the upload info on every request and
	 * also forms the path in the "value" extra.
	 */
	private static String nameCardDir=Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/waiter_namecard";
	
	static{
		//create waiter_root dir if not exist.
		File rootDir=new File(WAITER_DIR);
		if(!rootDir.exists()){
			rootDir.mkdir();
		}
	}

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("utf-8");
		PrintWriter writer = response.getWriter();
		String ip=request.getRemoteAddr();
		FileUploadInfo info = new FileUploadInfo();
		int status = FileUploader.checkUploadRequest(request, info);
		info.saveDir=nameCardDir;
		// Any check result other than 1 ends the request with "-1" and sends no broadcast.
		if (status != 1) {
			writer.print("-1");
			writer.flush();
		} else {
			Intent data = new Intent("cn.quavilix.phone.ACTION.SEND");
			data.putExtra("type", "namecard");
			data.putExtra("who", ip);
			data.putExtra("spiritname", info.spiritName);
			data.putExtra("value", info.saveDir + "/" + info.fileName);
			data.putExtra("status", 0);
			data.putExtra("taskid", info.taskId);
			context.sendBroadcast(data);
			List savePath = FileUploader.uploadFiles(request, info, this.getServletContext());
			// The same Intent object is broadcast again, so the later events carry every extra of
			// the start event and differ only in "status".
			if (savePath != null) {
				data.putExtra("status", 1);
				context.sendBroadcast(data);
				writer.print("1");
				writer.flush();
			} else {
				data.putExtra("status", -1);
				context.sendBroadcast(data);
				writer.print("-1");
				writer.flush();
			}
		}
		
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

}
