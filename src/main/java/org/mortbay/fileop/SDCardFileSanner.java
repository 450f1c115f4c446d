/*
 * Walks a folder tree depth first and collects the paths of files whose names end with any of the
 * given endings, compared case-insensitively.
 */
package org.mortbay.fileop;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SDCardFileSanner {

	/**
	 * 找出 rootPath（为 null 时是手机的存储卡）下以 endings 之一结尾的所有文件
	 */
	public static List<String> sanning(List<String> endings, String rootPath) {
		File root = rootPath == null ? Environment.getExternalStorageDirectory()
				: new File(rootPath);
		List<String> found = new ArrayList<String>();
		collect(root, endings, found);
		return found;
	}

	private static void collect(File dir, List<String> endings, List<String> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for a non-directory or an unreadable folder, which ends that branch
		// quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, endings, found);
				continue;
			}
			// Both sides are lowercased, so ending "mp3" matches "Song.MP3"; break adds a file
			// once even when several endings match.
			String name = file.getName().toLowerCase();
			for (String ending : endings) {
				if (name.endsWith(ending.toLowerCase())) {
					found.add(file.getPath());
					break;
				}
			}
		}
	}
}
