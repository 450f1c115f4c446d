/*
 * Stand-in: the phone's application object that the host app hands to the webapp as its Context.
 * It shows on standard output, as the phone's screen would, each intent the webapp broadcasts or
 * starts (action, data and extras), then lets Robolectric record it. As the phone's media scanner,
 * it files a scanned picture, sound or video in the media store (PhoneProvider) by its ending.
 */
package cn.quavilix.phone;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.TreeSet;

public class Phone extends Application {

	private static final String[][] MEDIA = { { "images", " jpg jpeg png gif bmp webp " },
			{ "audio", " mp3 wav ogg m4a aac amr flac " }, { "video", " mp4 3gp avi mkv webm " } };

	@Override
	public void sendBroadcast(Intent intent) {
		show("broadcast", intent);
		if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
			scan(intent.getData().getPath());
		}
		super.sendBroadcast(intent);
	}

	private void scan(String path) {
		String name = new File(path).getName();
		String ending = " " + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + " ";
		for (String[] media : MEDIA) {
			if (media[1].contains(ending)) {
				Uri table = Uri.parse("content://media/external/" + media[0] + "/media");
				getContentResolver().delete(table, "_data=?", new String[] { path });
				ContentValues values = new ContentValues();
				values.put("_data", path);
				values.put("title", name);
				getContentResolver().insert(table, values);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		show("start", intent);
		super.startActivity(intent);
	}

	private static void show(String what, Intent intent) {
		StringBuilder line = new StringBuilder("phone: " + what + " " + intent.getAction());
		if (intent.getData() != null) {
			line.append(" ").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				line.append(" ").append(key).append("=").append(extras.get(key));
			}
		}
		System.out.println(line);
	}
}
