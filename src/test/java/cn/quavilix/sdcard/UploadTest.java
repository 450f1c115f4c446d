/*
 * Drives the /sdcard/fileUpload and /process/processServlet endpoints and checks what lands in the
 * phone's storage and media store. Uploads answer "1" or "-1". Progress answers a percent, "100"
 * once finished, "1001" after a stop and "-1" without a taskid. The stop test relies on timing:
 * the 20-part upload is sent slowly and polled after 1.5 seconds, so it must still be partway
 * through by then.
 */
package cn.quavilix.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import cn.quavilix.PhoneTest;

import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UploadTest extends PhoneTest {

	@Test
	public void fileUploadSavesIntoQuavilixAndHasItScanned() throws Exception {
		// The picture must end up under quavilix/ and be counted in the media store, which the
		// Phone class fills when the webapp broadcasts a scan request.
		assertEquals("1", upload("/sdcard/fileUpload?taskid=t1&filesize=3", "照片.jpg", "jpg"));
		assertEquals("jpg", FileUtils.readFileToString(storage("quavilix/照片.jpg"), "utf-8"));
		try (Cursor images = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(1, images.getCount());
		}
		// A filesize that is not a plain number, or a missing taskid, makes the upload answer
		// "-1".
		assertEquals("-1", upload("/sdcard/fileUpload?taskid=t1&filesize=3k", "a.txt", "a"));
		assertEquals("-1", upload("/sdcard/fileUpload?filesize=3", "a.txt", "a"));
	}

	@Test
	public void progressIsReportedAndAStopCutsTheUploadOff() throws Exception {
		FutureTask<String> slow = slowUpload("/sdcard/fileUpload?taskid=t2&filesize=20480", "big.bin", 20);
		Thread.sleep(1500);
		int percent = Integer.parseInt(get("/process/processServlet?taskid=t2"));
		assertTrue("percent " + percent, percent > 0 && percent < 100);
		assertEquals("1", get("/process/processServlet?taskid=t2&stop=true"));
		assertEquals("-1", slow.get());
		assertFalse(storage("quavilix/big.bin").exists());
		assertEquals("1001", get("/process/processServlet?taskid=t2"));
		assertEquals("-1", get("/process/processServlet"));
	}

	@Test
	public void progressOfAFinishedUploadIsWhole() throws Exception {
		FutureTask<String> slow = slowUpload("/sdcard/fileUpload?taskid=t3&filesize=2048", "small.bin", 2);
		assertEquals("1", slow.get());
		assertEquals(2048, storage("quavilix/small.bin").length());
		assertEquals("100", get("/process/processServlet?taskid=t3"));
	}
}
