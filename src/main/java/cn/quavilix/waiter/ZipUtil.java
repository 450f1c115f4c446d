/*
 * Writes a file or a directory tree into one zip archive at targetPath by recursing through
 * addToZip, and reports the outcome as a boolean; any IO failure gives false.
 */
package cn.quavilix.waiter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
	/**
	 * base is the entry name for sourceFile. An empty base at the top level uses the file's own
	 * name, and children of the top directory are named relative to it, so sub/b.jpg becomes
	 * "sub/b.jpg".
	 */
	private static void addToZip(ZipOutputStream zipOutputStream, java.io.File sourceFile,
			String base) throws IOException {

		if (!sourceFile.isDirectory()) {
			zipOutputStream.putNextEntry(new ZipEntry(base.length() == 0 ? sourceFile
					.getName() : base));
			try (FileInputStream fis = new FileInputStream(sourceFile)) {
				byte[] buffer = new byte[2 * 1024];
				int len = -1;
				while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
					zipOutputStream.write(buffer, 0, len);
				}
			}
		} else {
			java.io.File[] files = sourceFile.listFiles();
			// Each directory gets its own entry ending in the separator, so empty directories
			// survive in the archive.
			zipOutputStream.putNextEntry(new ZipEntry(base + java.io.File.separator));
			base = base.length() == 0 ? "" : base + java.io.File.separator;
			for (int i = 0; i < files.length; i++) {
				addToZip(zipOutputStream, files[i], base + files[i].getName());
			}
		}
	}

	public static boolean zipFile(java.io.File sourceFile, String targetPath) {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(
				new FileOutputStream(targetPath))) {
			addToZip(zipOutputStream, sourceFile, "");
			zipOutputStream.flush();
			return true;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return false;
	}

}
