/*
 * Passes a share message from a remote client to the rest of the app as a broadcast. The whole
 * request body is read as UTF-8 text and sent as "fileinfo", together with the spiritname
 * parameter and the sender's remote address. The reply is "1" once the broadcast is sent. It is
 * "-1" when the body or spiritname is empty.
 */
package cn.quavilix.share;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShareMessage extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setCharacterEncoding("utf-8");
		res.setContentType("applicatioin/json;charset=utf-8");
		res.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = res.getWriter();

		ByteArrayOutputStream post_bytes = new ByteArrayOutputStream();
		// The body is copied into memory in 8192-byte chunks until end of stream.
		BufferedInputStream buff_reader = new BufferedInputStream(req.getInputStream());       
		byte[] post_data = new byte[8192];  
        int post_size;     
        while((post_size = buff_reader.read(post_data))!=-1){
        	post_bytes.write(post_data,0,post_size);
       }
		buff_reader.close();
		// The collected bytes are decoded as UTF-8. An empty body gives "" and ends the request.
		String fileInfo=post_bytes.toString("utf-8");
		
		if(TextUtils.isEmpty(fileInfo)){
			out.print("-1");
			out.flush();
			return;
		}
		
		Log.d("share", "information is "+fileInfo);
		
		// This is checked only after the body, so an empty body fails even when spiritname is
		// present.
		String spiritName = req.getParameter("spiritname");
		Log.d("share", "ShareMessage spiritname is "+spiritName);
		
		if(TextUtils.isEmpty(spiritName)){
			out.print("-1");
			out.flush();
			return;
		}
		
		// Receivers must register for this action string. "who" carries the client's IP address,
		// and context is an inherited field.
		Intent SendNotification = new Intent("cn.quavilix.messenger.ACTION_SHARE");
		SendNotification.putExtra("type", "share");
		SendNotification.putExtra("who", req.getRemoteAddr());
		SendNotification.putExtra("spiritname", spiritName);
		SendNotification.putExtra("fileinfo", fileInfo);
		context.sendBroadcast(SendNotification);
		
		out.print("1");
		out.flush();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // GET requests follow the POST path unchanged.
        doPost(req, res);
	}
}
