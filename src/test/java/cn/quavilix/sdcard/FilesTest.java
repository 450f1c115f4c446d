/*
 * Exercises the storage file endpoints of the phone server: listing, new folder, rename, copy and
 * move, removal, download and search. Each test writes files under PhoneHost.STORAGE, calls an
 * endpoint with absolute or relative paths, then checks the disk directly. Each also probes that
 * paths in PhoneHost.DATA, outside storage, are refused with "-1" and left untouched. Several
 * paths go in one parameter joined with "@".
 */
package cn.quavilix.sdcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class FilesTest extends PhoneTest {

	@Test
	public void dirListShowsFoldersFirstThenFiles() throws Exception {
		write("docs/b.txt", "bb");
		write("docs/歌曲.mp3", "a");
		storage("docs/sub").mkdirs();
		JSONArray mata = (JSONArray) ((JSONObject) JSONValue.parse(
				get("/sdcard/dirList?value=" + encode(storage("docs").getPath())))).get("mata");
		String[] names = new String[mata.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((JSONObject) mata.get(i)).get("tp") + ":" + ((JSONObject) mata.get(i)).get("nm");
		}
		// Entries are typed d or f, with the folder first and then the files in the order shown.
		assertArrayEquals(new String[] { "d:sub", "f:b.txt", "f:歌曲.mp3" }, names);
		// A missing path, a file instead of a folder, and a folder outside storage each answer -1.
		assertEquals("-1", get("/sdcard/dirList?value=" + encode(storage("none").getPath())));
		assertEquals("-1", get("/sdcard/dirList?value=" + encode(storage("docs/b.txt").getPath())));
		assertEquals("-1", get("/sdcard/dirList?value=" + encode(PhoneHost.DATA.getPath())));
	}

	@Test
	public void fileNewMakesAFolder() throws Exception {
		// storage("").getPath() is the storage root itself; without newLocation the folder is made
		// in the root, and with no newName the answer is -1.
		assertEquals("1", get("/sdcard/fileNew?newLocation=" + encode(storage("").getPath())
				+ "&newName=" + encode("新建")));
		assertTrue(storage("新建").isDirectory());
		assertEquals("1", get("/sdcard/fileNew?newName=root"));
		assertTrue(storage("root").isDirectory());
		assertEquals("-1", get("/sdcard/fileNew"));
		assertEquals("-1", get("/sdcard/fileNew?newLocation=" + encode(PhoneHost.DATA.getPath()) + "&newName=x"));
		assertFalse(new File(PhoneHost.DATA, "x").exists());
	}

	@Test
	public void fileRenameRefusesAnExistingName() throws Exception {
		write("a.txt", "a");
		write("b.txt", "b");
		// Renaming onto an existing name, from a missing file, or without newName answers -1; the
		// relative names here resolve in the storage root.
		assertEquals("-1", get("/sdcard/fileRename?oldName=a.txt&newName=b.txt"));
		assertEquals("-1", get("/sdcard/fileRename?oldName=none.txt&newName=c.txt"));
		assertEquals("-1", get("/sdcard/fileRename?oldName=a.txt"));
		assertEquals("1", get("/sdcard/fileRename?oldLocation=" + encode(storage("").getPath())
				+ "&oldName=a.txt&newName=" + encode("甲.txt")));
		assertEquals("a", FileUtils.readFileToString(storage("甲.txt"), "utf-8"));
		assertFalse(storage("a.txt").exists());

		// A file in private data cannot be renamed even when its folder is given explicitly.
		File secret = writePrivate("p.txt", "p");
		assertEquals("-1", get("/sdcard/fileRename?oldLocation=" + encode(PhoneHost.DATA.getPath())
				+ "&oldName=p.txt&newName=q.txt"));
		assertTrue(secret.exists());
	}

	@Test
	public void fileCutOrCopyCopiesAndMovesFilesAndFolders() throws Exception {
		File file = write("a.txt", "a");
		File folder = write("dir/sub/x.txt", "x").getParentFile().getParentFile();
		storage("to").mkdirs();
		String to = encode(storage("to").getPath());
		// isCut=0 copies both paths, the folder with its subfolders, and leaves the sources in
		// place.
		assertEquals("1", get("/sdcard/fileCutOrCopy?isCut=0&toFolder=" + to + "&filePath="
				+ encode(file.getPath() + "@" + folder.getPath())));
		assertTrue(file.exists() && folder.exists());
		assertEquals("x", FileUtils.readFileToString(storage("to/dir/sub/x.txt"), "utf-8"));
		assertTrue(storage("to/a.txt").isFile());

		storage("moved").mkdirs();
		// isCut=1 moves the same two paths, so both sources are gone afterwards.
		assertEquals("1", get("/sdcard/fileCutOrCopy?isCut=1&toFolder=" + encode(storage("moved").getPath())
				+ "&filePath=" + encode(file.getPath() + "@" + folder.getPath())));
		assertFalse(file.exists() || folder.exists());
		assertTrue(storage("moved/a.txt").isFile() && storage("moved/dir/sub/x.txt").isFile());

		// A missing target folder or missing parameters answer -1; a private file cannot be moved
		// into storage, and a storage file cannot be copied into private data.
		assertEquals("-1", get("/sdcard/fileCutOrCopy?isCut=0&toFolder=" + encode(storage("none").getPath())
				+ "&filePath=" + encode(storage("moved/a.txt").getPath())));
		assertEquals("-1", get("/sdcard/fileCutOrCopy?filePath=x"));

		File secret = writePrivate("p.txt", "p");
		assertEquals("-1", get("/sdcard/fileCutOrCopy?isCut=1&toFolder=" + encode(storage("moved").getPath())
				+ "&filePath=" + encode(secret.getPath())));
		assertTrue(secret.exists());
		assertFalse(storage("moved/p.txt").exists());
		assertEquals("-1", get("/sdcard/fileCutOrCopy?isCut=0&toFolder=" + encode(PhoneHost.DATA.getPath())
				+ "&filePath=" + encode(storage("moved/a.txt").getPath())));
		assertFalse(new File(PhoneHost.DATA, "a.txt").exists());
	}

	@Test
	public void fileRemoveDeletesFilesFoldersAndTheirMediaRows() throws Exception {
		File song = write("music/a.mp3", "a");
		File folder = write("dir/sub/x.txt", "x").getParentFile().getParentFile();
		// A media store row is inserted for the song so the test can check that removal also
		// deletes it.
		ContentValues row = new ContentValues();
		row.put("_data", song.getPath());
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

		// Removing both paths answers 1, deletes the folder with its contents and leaves the audio
		// table empty; removing the now-missing song then answers -1.
		assertEquals("1", get("/sdcard/fileRemove?filePathName=" + encode(song.getPath() + "@" + folder.getPath())));
		assertFalse(song.exists() || folder.exists());
		try (Cursor audio = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, audio.getCount());
		}
		assertEquals("-1", get("/sdcard/fileRemove?filePathName=" + encode(song.getPath())));
		assertEquals("-1", get("/sdcard/fileRemove"));
		File secret = writePrivate("p.txt", "p");
		assertEquals("-1", get("/sdcard/fileRemove?filePathName=" + encode(secret.getPath())));
		assertTrue(secret.exists());
	}

	@Test
	public void fileDownloadSendsAFileOrAFolderZipped() throws Exception {
		File file = write("文件.txt", "内容");
		// The Content-Disposition header carries the URL-encoded utf-8 file name.
		HttpURLConnection one = open("/sdcard/fileDownload?filePathName=" + encode(file.getPath()));
		assertTrue(one.getHeaderField("Content-Disposition").contains(encode("文件.txt")));
		assertEquals("内容", text(one));

		write("dir/a.txt", "a");
		write("dir/sub/b.txt", "b");
		write("dir.zip", "mine");
		// A folder is sent as a zip whose entries are relative to it, with a "/" entry for the
		// folder itself; the existing dir.zip beside it must keep its content.
		byte[] zip = bytes(open("/sdcard/fileDownload?filePathName=" + encode(storage("dir").getPath())));
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("/", "a.txt", "sub/", "sub/b.txt")), zipEntries(zip));
		assertEquals("mine", FileUtils.readFileToString(storage("dir.zip"), "utf-8"));

		// A missing path and a private file both answer -1.
		assertEquals("-1", get("/sdcard/fileDownload?filePathName=" + encode(storage("none").getPath())));
		assertEquals("-1", get("/sdcard/fileDownload?filePathName=" + encode(writePrivate("p.txt", "p").getPath())));
	}


	@Test
	public void fileFindLogsTheFilesWithTheEndings() throws Exception {
		write("a/歌.mp3", "");
		write("a/b/c.TXT", "");
		write("d.jpg", "");
		// exFileName joins endings with "@"; matches are read back from "oneFile= " log lines
		// under the tag "sdcard", here the mp3 and the upper-case TXT but not the jpg.
		assertEquals("1", get("/sdcard/fileFind?exFileName=mp3@txt"));
		Set<String> found = new TreeSet<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdcard")) {
			if (item.msg.startsWith("oneFile= ")) {
				found.add(item.msg.substring("oneFile= ".length()));
			}
		}
		assertEquals(new TreeSet<String>(java.util.Arrays.asList(storage("a/b/c.TXT").getPath(),
				storage("a/歌.mp3").getPath())), found);
	}
}
