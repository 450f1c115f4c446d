/*
 * Renames one file or directory on request and replies with a plain "1" on success or "-1"
 * otherwise. The old path is built from the oldLocation and oldName parameters; when no location
 * is given, the external storage root is used. The new name is placed in the same parent
 * directory. The rename only runs when the source exists and is readable, the target does not
 * exist, and MediaFileScanForADBPush.isOnSdcard accepts both paths.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.waiter.MediaFileScanForADBPush;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileRename extends BaseServlet {
   
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setCharacterEncoding("utf-8");
		res.setContentType("applicatioin/json;charset=utf-8");
		res.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = res.getWriter();
		
		Log.d("sdcard", "------FileReName---------");
		
		String old_location = req.getParameter("oldLocation");
		String old_name = req.getParameter("oldName");		
		String new_name = req.getParameter("newName");
		
		Log.d("sdcard","oldLocation="+old_location+",oldName="+old_name+",newName="+new_name);
		
		// Both names are required, so a missing or empty one ends the request with "-1" before any
		// file is touched.
		if(TextUtils.isEmpty(old_name) || TextUtils.isEmpty(new_name)){
			Log.d("sdcard", "{INPUT_UNLL}");
			out.print("-1");
			return;
		}
		
		if(TextUtils.isEmpty(old_location)){
			old_location=Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.d("sdcard", "{Rename location under the sdcard root directory}");
		}
				
		// Example: oldLocation "/sdcard/Music" with oldName "a.mp3" gives "/sdcard/Music/a.mp3".
		String old_file_path = old_location+"/"+old_name; 
		// These are local outcome codes. NEW_FILE_EXIST and NOT_RENAME both send "-1", so the
		// client cannot tell them apart.
		final int RENAME_OK=1,NOT_RENAME=-1,NEW_FILE_EXIST=0;
		int rename=NOT_RENAME;
		
		if(!TextUtils.isEmpty(old_file_path) && !TextUtils.isEmpty(new_name)){
			File old_file=new File(old_file_path);
			if(old_file.exists() && old_file.canRead()){
				// Example: the parent "/sdcard/Music" plus newName "b.mp3" gives
				// "/sdcard/Music/b.mp3".
				File new_file=new File(old_file.getParent()+File.separator+new_name);
				if(new_file.exists()){
					rename=NEW_FILE_EXIST;
				}else{
					if(!new_file.exists() && MediaFileScanForADBPush.isOnSdcard(old_file) && MediaFileScanForADBPush.isOnSdcard(new_file)){
						// When renameTo returns false, rename stays NOT_RENAME.
						if(old_file.renameTo(new_file)){
							rename=RENAME_OK;
						}
					}
				}
			}
		}
		
		if(rename==RENAME_OK){
			Log.d("sdcard", "{Rename File OK}");
			out.print("1");
			return;
		}
		
		if(rename==NEW_FILE_EXIST){
			Log.d("sdcard", "{File New Name is exists}");
			out.print("-1");
			return;
		}
		
		if(rename==NOT_RENAME){
			Log.d("sdcard", "{NOT_RENAME,Failure}");
			out.print("-1");
			return;
		}
		
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // GET requests take exactly the POST path.
        doPost(req, res);
	}
}
