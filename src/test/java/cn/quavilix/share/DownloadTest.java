/*
 * Checks the download endpoints. Both share paths send a file's text or a whole folder as a zip,
 * and they answer "-1" for a missing or private path. /downloadme sends the package file, and
 * /waiter/waitingOnInvitation hands out a stored invitation.
 */
package cn.quavilix.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.quavilix.PhoneTest;
import cn.quavilix.phone.PhoneHost;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class DownloadTest extends PhoneTest {


	@Test
	public void sharedFilesAndFoldersAreSent() throws Exception {
		File file = write("分享.txt", "共享");
		write("dir/a.txt", "a");
		write("dir/sub/b.txt", "b");
		write("dir.zip", "mine");
		String secret = encode(writePrivate("p.txt", "p").getPath());
		String folder = encode(storage("dir").getPath());
		// A folder comes back as a zip whose entry names are relative to that folder, with "/" for
		// the root and a trailing slash on each subfolder.
		Set<String> all = new TreeSet<String>(Arrays.asList("/", "a.txt", "sub/", "sub/b.txt"));
		for (String path : new String[] { "/share/downloadSharedFile?fileuri=", "/waiter/downloadSharedFile?fileurl=" }) {
			assertEquals("共享", get(path + encode(file.getPath())));
			assertEquals(all, zipEntries(bytes(open(path + folder))));
			// The existing dir.zip next to the folder must still hold what was written into it,
			// even after the folder has been sent as a zip.
			assertEquals("mine", FileUtils.readFileToString(storage("dir.zip"), "utf-8"));
			assertEquals("-1", get(path + encode(storage("none").getPath())));
			assertEquals("-1", get(path + secret));
		}
	}

	@Test
	public void downloadmeSendsThePhonesPackage() throws Exception {
		byte[] apk = FileUtils.readFileToByteArray(PhoneHost.PACKAGE_FILE);
		assertArrayEquals(apk, bytes(open("/downloadme/downloadQuavilix")));
		assertArrayEquals(apk, bytes(open("/downloadme/downloadQuavilixMessenger")));
	}

	@Test
	public void aWaitingInvitationIsHandedOverOnce() throws Exception {
		write("invite_json.txt", "{\"from\":\"a\"}");
		assertEquals("{\"from\":\"a\"}", get("/waiter/waitingOnInvitation"));
		// The first read consumes the invitation, so the next read answers "NULL".
		assertEquals("NULL", get("/waiter/waitingOnInvitation"));
	}
}
