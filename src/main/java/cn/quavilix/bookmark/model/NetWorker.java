/*
 * Fetches the text body of a URL over HttpURLConnection and turns every failure into the string
 * "-1". The instance fields are a plain key, value and count holder that download does not use.
 */
package cn.quavilix.bookmark.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetWorker {
	public String key, value;
	public int count;

	/**
	 * The fields are first set to defaults and then overwritten by the arguments, so null
	 * arguments leave them null.
	 */
	public NetWorker(String key, String value, int count) {
		this.key = "-1";
		this.value = "-1";
		this.count = 0;
		this.key = key;
		this.value = value;
		this.count = count;
	}

	public NetWorker() {
	}

	/** Reads the body of the given URL, skipping empty lines; returns "-1" on any failure. */
	public static String download(String urlStr) {
		if (TextUtils.isEmpty(urlStr))
			return "-1";
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException me) {
			Log.e("NetWorker", "MalformedURLException=" + me);
			return "-1";
		}
		Log.d("NetWorker", "url=" + url);

		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e("NetWorker", "IOException=" + e);
			return "-1";
		}
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader input = new InputStreamReader(is);
			BufferedReader buffer = new BufferedReader(input);
			String line;
			// Non-empty lines are joined with no separator, so a body of "a", blank, "b" yields
			// "ab". An HTTP error status makes getInputStream throw, which lands in the catch
			// below.
			while ((line = buffer.readLine()) != null) {
				if (line.length() != 0) {
					sb.append(line);
				}
			}
			return sb.toString();
		} catch (IOException e) {
			Log.e("NetWorker", "conn.IOException=" + e);
			return "-1";
		} finally {
			// This runs after the return value is computed, on both success and read failure, so
			// the connection is released either way.
			httpURLConnection.disconnect();
		}
	}
}
