/*
 * Checks the /waiter transfer endpoints. It covers the folder each file type is saved in, the send
 * and scan broadcasts that follow a save, and JSON progress per taskid, including a stop. It also
 * covers tasks of several files, the form's save folder, cancelTask, name cards, the slideshow
 * image and scanning pushed media. Answers are "1" or "-1", and the stop test relies on a slow
 * upload still running after 1.5 seconds.
 */
package cn.quavilix.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TransferTest extends PhoneTest {

	private final Application phone = RuntimeEnvironment.getApplication();

	/**
	 * fromEnd counts back from the newest broadcast: 0 is the last one, 1 the one before it.
	 */
	private Intent lastBroadcast(int fromEnd) {
		List<Intent> sent = shadowOf(phone).getBroadcastIntents();
		return sent.get(sent.size() - 1 - fromEnd);
	}

	private JSONObject progress(String taskId) throws Exception {
		// json-simple parses JSON whole numbers as Long, which is why the progress fields are
		// compared with 0L, 20480L and 1001L.
		return (JSONObject) JSONValue.parse(get("/waiter/processServlet?taskid=" + taskId));
	}

	@Test
	public void fileLandsInTheFolderOfItsTypeAndThePhoneIsTold() throws Exception {
		// Each pair gives a filetype and the folder it must land in; other and book both go to
		// quavilix/waiter_file.
		String[][] types = { { "image", "photo" }, { "audio", "music" }, { "video", "video" },
				{ "apk", "apk" }, { "other", "quavilix/waiter_file" }, { "book", "quavilix/waiter_file" } };
		for (String[] type : types) {
			String name = "来自" + type[0] + ".bin";
			assertEquals("1", upload("/waiter/file?taskid=" + type[0] + "&spiritname=" + encode("小明")
					+ "&filename=" + encode(name) + "&filetype=" + type[0] + "&filesize=2", name, "ok"));
			assertEquals("ok", FileUtils.readFileToString(storage(type[1] + "/" + name), "utf-8"));
		}
		// After the last file, book, the send notice is next to last and the scan request is last.
		Intent done = lastBroadcast(1);
		assertEquals("cn.quavilix.phone.ACTION.SEND", done.getAction());
		assertEquals("file", done.getStringExtra("type"));
		assertEquals("小明", done.getStringExtra("spiritname"));
		assertEquals(1, done.getIntExtra("status", -9));
		assertEquals(storage("quavilix/waiter_file").getPath() + "/来自book.bin", done.getStringExtra("value"));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastBroadcast(0).getAction());

		// A missing taskid, or a filesize that is not a number, is refused.
		assertEquals("-1", upload("/waiter/file?spiritname=a&filename=a&filetype=image", "a", "a"));
		assertEquals("-1", upload("/waiter/file?taskid=x&spiritname=a&filename=a&filesize=2k", "a", "a"));
	}

	@Test
	public void progressIsReportedAndAStopCutsTheTransferOff() throws Exception {
		FutureTask<String> slow = slowUpload("/waiter/file?taskid=w1&spiritname=a&filename=big.bin"
				+ "&filetype=other&filesize=20480", "big.bin", 20);
		Thread.sleep(1500);
		JSONObject running = progress("w1");
		// pro_status is 0 while the transfer runs, 1 once done and 1001 after a stop; total is the
		// filesize given in the request.
		assertEquals(0L, running.get("pro_status"));
		assertEquals(20480L, running.get("total"));
		long completed = (Long) running.get("completed");
		assertTrue("completed " + completed, completed > 0 && completed < 20480);

		assertEquals("1", get("/waiter/processServlet?taskid=w1&stop=true"));
		assertEquals("-1", slow.get());
		assertFalse(storage("quavilix/waiter_file/big.bin").exists());
		// The final broadcast after a stop reports status -1; -9 is only the default for a missing
		// extra.
		assertEquals(-1, lastBroadcast(0).getIntExtra("status", -9));
		assertEquals(1001L, progress("w1").get("pro_status"));
		assertEquals("-1", get("/waiter/processServlet"));
	}

	@Test
	public void aTaskOfSeveralFilesIsDoneWhenEachIs() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt" }) {
			assertEquals("1", upload("/waiter/file?taskid=w3&spiritname=a&filename=" + name
					+ "&filetype=other&filesize=2", name, "ok"));
		}
		JSONObject done = progress("w3");
		assertEquals(1L, done.get("pro_status"));
		// completed adds up every file of the task, so two 2-byte files give 4, and pro_status is
		// 1 once both have arrived.
		assertEquals(4L, done.get("completed"));
	}

	/** Sends a file with the form's TO_SAVE_DIR field. */
	private String uploadInto(String saveDir) throws Exception {
		HttpURLConnection c = open("/waiter/file?taskid=d1&spiritname=a&filename=a.txt&filetype=other&filesize=2");
		// The TO_SAVE_DIR part is sent before the file part, both separated by boundary b.
		send(c, "multipart/form-data; boundary=b", ("--b\r\nContent-Disposition: form-data; name=\"TO_SAVE_DIR\"\r\n\r\n"
				+ saveDir + "\r\n--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\n"
				+ "ok\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
		return text(c);
	}

	@Test
	public void theFormsSaveFolderMustBeOnTheStorage() throws Exception {
		assertEquals("1", uploadInto(storage("inbox").getPath()));
		assertEquals("ok", FileUtils.readFileToString(storage("inbox/a.txt"), "utf-8"));
		// A folder outside the storage, here the phone's data folder, is refused and nothing is
		// written there.
		assertEquals("-1", uploadInto(PhoneHost.DATA.getPath()));
		assertFalse(new File(PhoneHost.DATA, "a.txt").exists());
	}

	@Test
	public void cancelTaskMarksTheTask() throws Exception {
		get("/waiter/cancelTask?taskid=w2");
		// The answer is not checked; the call must store USER_CANCELED in the default preferences
		// under the taskid as key.
		assertEquals("USER_CANCELED", PreferenceManager.getDefaultSharedPreferences(phone).getString("w2", null));
	}

	@Test
	public void nameCardIsSavedAndThePhoneIsTold() throws Exception {
		assertEquals("1", upload("/waiter/nameCard?taskid=n1&spiritname=a&filename=card.vcf", "card.vcf",
				"BEGIN:VCARD"));
		assertEquals("BEGIN:VCARD", FileUtils.readFileToString(storage("quavilix/waiter_namecard/card.vcf"), "utf-8"));
		assertEquals("namecard", lastBroadcast(0).getStringExtra("type"));
		assertEquals(1, lastBroadcast(0).getIntExtra("status", -9));
		assertEquals("-1", upload("/waiter/nameCard?spiritname=a&filename=card.vcf", "card.vcf", "x"));
	}

	@Test
	public void imageStartsTheSlideShowWithTheSavedPicture() throws Exception {
		// Two uploads share one name: the second is saved as slide(1).png, while the first file
		// keeps its own content.
		assertEquals("1", upload("/waiter/image", "slide.png", "png1"));
		assertEquals("1", upload("/waiter/image", "slide.png", "png2"));
		Intent slide = shadowOf(phone).getNextStartedActivity();
		assertEquals("cn.quavilix2.action.SLIDE_IMAGE", slide.getAction());
		assertEquals(storage("cache/slide(1).png").getPath(), slide.getStringExtra("path"));
		assertEquals("png1", FileUtils.readFileToString(storage("cache/slide.png"), "utf-8"));
		// An upload with no file given answers "-1".
		assertEquals("-1", upload("/waiter/image"));
	}

	@Test
	public void mediaFileScanForADBPushScansOnlyFilesInsideItsFolder() throws Exception {
		write("photo/a.jpg", "a");
		write("secret.jpg", "s");
		assertEquals("1", get("/waiter/mediaFileScanForADBPush?type=photo&filename=a.jpg"));
		// The scan request carries a file URI for the file inside the folder named by type, photo
		// here.
		assertEquals("file://" + storage("photo/a.jpg").getPath(), lastBroadcast(0).getDataString());
		// A name that climbs out of the folder with .. is refused, as is a file that does not
		// exist in the music folder.
		assertEquals("-1", get("/waiter/mediaFileScanForADBPush?type=photo&filename=" + encode("../secret.jpg")));
		assertEquals("-1", get("/waiter/mediaFileScanForADBPush?type=music&filename=a.mp3"));
	}
}
