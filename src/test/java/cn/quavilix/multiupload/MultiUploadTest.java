/*
 * Tests the multi-file upload servlet and the temp-file cleanup servlet through the running
 * server, checking the results directly in the phone's storage folder.
 */
package cn.quavilix.multiupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class MultiUploadTest extends PhoneTest {

	@Test
	public void severalFilesAreSavedIntoTheFolder() throws Exception {
		// TO_SAVE_DIR is relative to storage; the Windows-style client name "C:\docs\歌.mp3" is
		// expected to be saved as just 歌.mp3.
		upload("/multiupload/multiUploadServlet?TO_SAVE_DIR=" + encode("上传"), "a.txt", "aa", "C:\\docs\\歌.mp3", "b");
		assertEquals("aa", FileUtils.readFileToString(storage("上传/a.txt"), "utf-8"));
		assertEquals("b", FileUtils.readFileToString(storage("上传/歌.mp3"), "utf-8"));
	}

	@Test
	public void aFolderOutsideTheStorageIsRefused() throws Exception {
		// outside is a relative path climbing from storage into the private data folder, and the
		// upload must not land there.
		String outside = PhoneHost.STORAGE.toPath().relativize(PhoneHost.DATA.toPath()).toString();
		upload("/multiupload/multiUploadServlet?TO_SAVE_DIR=" + encode(outside), "a.txt", "aa");
		assertFalse(new File(PhoneHost.DATA, "a.txt").exists());
	}

	@Test
	public void tempUploadFilesAreRemovedFromTheStorageRoot() throws Exception {
		write("upload_1.tmp", "");
		write("UPLOAD_2.TMP", "");
		write("keep.tmp", "");
		write("dir/upload_3.tmp", "");
		get("/multiupload/tempUploadFileRemoveServlet");
		// Only names starting upload_ and ending .tmp, in any case, directly in the storage root
		// are removed; keep.tmp and the copy in a subfolder stay.
		assertFalse(storage("upload_1.tmp").exists() || storage("UPLOAD_2.TMP").exists());
		assertTrue(storage("keep.tmp").exists() && storage("dir/upload_3.tmp").exists());
	}
}
