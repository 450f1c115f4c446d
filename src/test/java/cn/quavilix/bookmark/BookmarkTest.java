/*
 * Exercises the bookmark endpoints of a freshly started phone server over HTTP: add, list,
 * directory count, update, remove, remove-all, and CSV export then import. add, list and field
 * build query strings and pull one string field from each object of the JSON "mata" array, so each
 * test compares arrays in the order the server lists them.
 */
package cn.quavilix.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavilix.PhoneTest;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class BookmarkTest extends PhoneTest {

	/**
	 * Every test uses the com.android.browser list type.
	 */
	private static final String LIST = "/bookmark/bookMarkList?listtype=com.android.browser";

	private String add(String title, String url) throws Exception {
		return get("/bookmark/bookMarkNew?bookmarkname=" + URLEncoder.encode(title, "utf-8")
				+ "&url=" + URLEncoder.encode(url, "utf-8"));
	}

	private JSONArray list() throws Exception {
		return (JSONArray) ((JSONObject) JSONValue.parse(get(LIST))).get("mata");
	}

	private String[] field(String name) throws Exception {
		JSONArray list = list();
		String[] values = new String[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = (String) ((JSONObject) list.get(i)).get(name);
		}
		return values;
	}

	@Test
	public void newBookmarksAreListedByTitleAndCounted() throws Exception {
		assertEquals("1", add("Beta", "b.example"));
		assertEquals("1", add("Alpha", "https://a.example/"));
		assertArrayEquals(new String[] { "Alpha", "Beta" }, field("tt"));
		assertArrayEquals(new String[] { "https://a.example/", "http://b.example/" }, field("url"));

		// The first "cata" entry is expected to be the browser package, with "num" a string count,
		// "2" after two adds.
		JSONObject browser = (JSONObject) ((JSONArray) ((JSONObject) JSONValue.parse(
				get("/bookmark/bookMarkDirList"))).get("cata")).get(0);
		assertEquals("com.android.browser", browser.get("pN"));
		assertEquals("2", browser.get("num"));
	}

	@Test
	public void wrongParametersAnswerMinusOneOrAnEmptyList() throws Exception {
		// An empty, non-numeric or unknown id, an empty value list, and remove-all on an empty
		// store each answer "-1"; an unknown or missing listtype gives an empty "mata" array, not
		// an error.
		assertEquals("-1", get("/bookmark/bookMarkNew?bookmarkname=&url=x.example"));
		assertEquals("-1", get("/bookmark/bookMarkUpdate?id=&bookmarkname=a&url=b"));
		assertEquals("-1", get("/bookmark/bookMarkUpdate?id=1x&bookmarkname=a&url=b"));
		assertEquals("-1", get("/bookmark/bookMarkUpdate?id=99&bookmarkname=a&url=b"));
		assertEquals("-1", get("/bookmark/bookMarkRemove?deletetype=com.android.browser&value="));
		assertEquals("-1", get("/bookmark/bookMarkRemoveAll?deletetype=com.android.browser"));
		assertEquals("{\"mata\":[]}", get("/bookmark/bookMarkList?listtype=org.other.browser"));
		assertEquals("{\"mata\":[]}", get("/bookmark/bookMarkList"));
	}

	@Test
	public void updateChangesOneBookmark() throws Exception {
		add("Old", "old.example");
		String id = field("id")[0];
		assertEquals("1", get("/bookmark/bookMarkUpdate?id=" + id + "&bookmarkname=New&url=new.example"));
		assertArrayEquals(new String[] { "New" }, field("tt"));
		assertArrayEquals(new String[] { "http://new.example" }, field("url"));
	}

	@Test
	public void removeDeletesTheGivenIdsAndRemoveAllTheRest() throws Exception {
		add("A", "a.example");
		add("B", "b.example");
		add("C", "c.example");
		String[] ids = field("id");
		// value is a comma-separated id list; removing the first and third of the title-sorted A,
		// B, C leaves only B.
		assertEquals("1", get("/bookmark/bookMarkRemove?deletetype=com.android.browser&value="
				+ ids[0] + "," + ids[2]));
		assertArrayEquals(new String[] { "B" }, field("tt"));
		assertEquals("1", get("/bookmark/bookMarkRemoveAll?deletetype=com.android.browser"));
		assertEquals(0, list().size());
	}

	@Test
	public void exportedFileImportsBackWithCommasKept() throws Exception {
		add("Hello, World", "w.example/a,b");
		add("书签", "shu.example");
		HttpURLConnection export = open("/bookmark/bookMarkExport");
		// The download is expected to carry a Content-Disposition file name containing
		// "BookMark-".
		assertTrue(export.getHeaderField("Content-Disposition").contains("BookMark-"));
		String csv = text(export);
		// Two bookmarks give three lines, so the export holds one line besides the two rows.
		assertEquals(3, csv.split("\n").length);

		get("/bookmark/bookMarkRemoveAll?deletetype=com.android.browser");
		assertEquals("1", upload("/bookmark/bookMarkImport", "bookmarks.txt", csv));
		// After import, commas inside the title and url come back as fullwidth commas, and both
		// urls gain a trailing slash, so the round trip is not exact.
		assertArrayEquals(new String[] { "Hello， World", "书签" }, field("tt"));
		assertArrayEquals(new String[] { "http://w.example/a，b/", "http://shu.example/" }, field("url"));
	}
}
