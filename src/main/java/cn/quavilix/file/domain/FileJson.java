/*
 * Describes one file system entry as a JSON object with keys id, nm, tp, sz, dt, pt, ic and
 * ic_url, each written as an escaped string. Within the shown code, fromFile is the only place the
 * private fields are filled; iconUrl is never assigned, so it stays "". It uses appContext,
 * inherited from the sdcard BaseServlet, to format sizes.
 */
package cn.quavilix.file.domain;

import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.sdcard.BaseServlet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class FileJson extends BaseServlet implements JSONAware {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the only public field, so a caller sets the id itself after fromFile; otherwise it
	 * stays "-1".
	 */
	public String fileId = "-1";
	private String fileName = "-1";
	private String fileType = "-1";
	private String fileSize = "-1";
	private String date = "-1";
	private String icon = "-1";
	private String iconUrl = "";
	private String filePath = "";

	@Override
	public String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		// id
		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(fileId) + "\"");
		sb.append(",");

		// nm
		sb.append("\"" + "nm" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(fileName) + "\"");
		sb.append(",");

		// tp
		sb.append("\"" + "tp" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(fileType) + "\"");
		sb.append(",");

		// sz
		sb.append("\"" + "sz" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(fileSize) + "\"");
		sb.append(",");

		// dt
		sb.append("\"" + "dt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(date) + "\"");
		sb.append(",");

		// pt
		sb.append("\"" + "pt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(filePath) + "\"");
		sb.append(",");

		// ic
		sb.append("\"" + "ic" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");
		
		// ic_url
		sb.append("\"" + "ic_url" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(iconUrl) + "\"");

		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	public String toString() {
		return toJSONString();
	}

	/**
	 * Returns null for null input. Otherwise it classifies the entry: a directory gets type "d"
	 * with size " ", a regular file gets type "f" with a human-readable size, and anything else,
	 * such as a path that does not exist, gets type "x" with size "0".
	 */
	public static FileJson fromFile(File f) {
		if (f == null) {
			return null;
		}
		FileJson fileJson = new FileJson();
		fileJson.fileName = f.getName();
		fileJson.filePath = f.getPath();
		if (f.isDirectory()) {
			fileJson.fileType = "d";
			fileJson.fileSize = " ";
			fileJson.icon = "/icons/d.png";
		} else if (f.isFile()) {
			fileJson.fileType = "f";
			// formatFileSize needs a Context, so appContext must be set before this is called on a
			// regular file.
			fileJson.fileSize = Formatter.formatFileSize(appContext, f.length());
			fileJson.icon = "/icons/file.png";
		} else {
			fileJson.fileType = "x";
			fileJson.fileSize = "0";
			fileJson.icon = "xImage";
			Log.e("EX", "osFile type is exception");
		}

		try {
			// lastModified gives 0 for a missing file, which formats as the epoch in the device's
			// time zone, in the pattern "yyyy-MM-dd HH:mm:ss".
			fileJson.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(f.lastModified()));
		} catch (RuntimeException e) {
			fileJson.date = "x";
			Log.e("EX", "osFile type is exception");
		}
		return fileJson;
	}

}
