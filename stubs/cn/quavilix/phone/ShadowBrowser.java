/*
 * Stand-in: on Android 15 Browser.getAllBookmarks always answers an empty cursor. The stand-in
 * phone gives it the old platform's answer: the addresses of the bookmarks whose bookmark is 1.
 */
package cn.quavilix.phone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Browser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Browser.class)
public class ShadowBrowser {

	@Implementation
	protected static Cursor getAllBookmarks(ContentResolver resolver) {
		return resolver.query(Browser.BOOKMARKS_URI, new String[] { Browser.BookmarkColumns.URL },
				"bookmark = 1", null, null);
	}
}
