/*
 * Hands out a pending invitation once. A GET returns the text of invite_json.txt in the external
 * storage root and then deletes the file, or returns "NULL" when no file is there.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingOnInvitation extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		
		Log.d("waiter", "----WaitingOnInvitation-------" + System.currentTimeMillis());
		String save_path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ java.io.File.separator + "invite_json.txt";
		java.io.File save_file = new java.io.File(save_path);
		String invitation = "NULL";
		
		if (!save_file.exists()) {
			out.print(invitation);
			out.flush();
			Log.d("waiter", "no_invite_json,mo=" + invitation);

		} else {
			Log.d("waiter", "save_path=" + save_path);

			// The whole file is buffered before anything is written out. If reading fails, the
			// reply is still "NULL" and the file is still deleted.
			try {
				FileInputStream fileInputStream = new FileInputStream(save_path);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = fileInputStream.read(buffer)) > 0) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
				fileInputStream.close();
				// Bytes become text using the platform default charset, not the utf-8 declared for
				// the response.
				invitation = byteArrayOutputStream.toString();

			} catch (FileNotFoundException e) {
				Log.e("waiter", "FileNotFoundException,e=" + e);
				e.printStackTrace();

			} catch (IOException e) {
				Log.e("waiter", "IOException,e=" + e);
				e.printStackTrace();
			}
			out.print(invitation);
			out.flush();
			Log.d("waiter", "here is ok , mo=" + invitation);
			// Deleting after the reply means later requests get "NULL" until a new file is
			// written.
			if (save_file.exists()) {
				save_file.delete();
			}
		}
	}
}
