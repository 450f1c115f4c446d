/*
 * Returns the bookmarks of the requested browser as JSON under the key "mata", sorted by title.
 * The listtype parameter selects the browser. Only com.android.browser is served; an empty or any
 * other value yields an empty list. Each row with a non-null _id becomes a DatedBookmark holding
 * id, title, formatted date and url, and json-simple serializes the list. The value parameter is
 * only logged. POST is routed to doGet.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.model.DatedBookmark;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class BookMarkList extends BaseServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Sent whenever no rows can be produced: a missing listtype, an unsupported browser, a query
     * that throws, or a null cursor.
     */
    private static String emptyListJson = "{\"mata\":[]}";

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doGet(req, resp);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);

        PrintWriter out = resp.getWriter();

        String listType = req.getParameter("listtype");
        String value = req.getParameter("value");

        Log.d("bookmarks", listAction + "-----------listType=" + listType);
        Log.d("bookmarks", listAction + "-----------value=" + value);
        if (TextUtils.isEmpty(listType)) {
            Log.e("bookmarks", listAction + "-----------listtype值为空-----------");
            out.print(emptyListJson);
        } else if ("com.android.browser".equalsIgnoreCase(listType)) {
            // 默认浏览器列表
            String[] projection = {Browser.BookmarkColumns._ID, Browser.BookmarkColumns.TITLE,
                    Browser.BookmarkColumns.DATE, Browser.BookmarkColumns.URL};
            Uri realUri = Browser.BOOKMARKS_URI;
            // 如果是易本T4
            if ("T4".equalsIgnoreCase(Build.MODEL)) {
                // When Build.MODEL equals T4, ignoring case, the query goes to this alternate
                // provider URI instead of the standard bookmarks URI.
                realUri = Uri.parse("com.ebensz.browser.BrowserProvider");
            }
            Cursor bookmarkCursor = null;
            try {

                // Limits the query to rows flagged as bookmarks and sorts them by title. A
                // RuntimeException from the provider is answered with the empty list.
                bookmarkCursor = resolver.query(realUri, projection,
                        "bookmark = 1", null, "title");
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Log.e("bookmarks", "eben exception-" + ex);
                out.print(emptyListJson);
                return;
            }

            if (bookmarkCursor == null) {
                out.print(emptyListJson);
                out.flush();
            } else {
                List bookmarkList = new ArrayList();
                if (bookmarkCursor != null) {
                    while (bookmarkCursor.moveToNext()) {
                        if (!bookmarkCursor.isNull(0)) {
                            DatedBookmark bwd = new DatedBookmark();
                            // The column indexes follow the projection order: 0 _id, 1 title, 2
                            // date, 3 url.
                            bwd.id = bookmarkCursor.getString(0);// _id
                            bwd.title = bookmarkCursor.getString(1);// title
                            Log.d("bookmarks", "date-long-value="
                                    + bookmarkCursor.getLong(2));
                            // A stored date of 0 is shown as "-". BookMarkNew always writes a date
                            // of 0, so bookmarks added through it appear with "-".
                            if (bookmarkCursor.getLong(2) == 0) {
                                // 如果没有日期就写"-"
                                bwd.date = "-";
                            } else {
                                bwd.date = DateFormat.format(
                                        "yyyy-MM-dd kk:mm:ss",
                                        bookmarkCursor.getLong(2)).toString();
                            }
                            bwd.url = bookmarkCursor.getString(3);// url
                            bookmarkList.add(bwd);
                        }
                    }
                    // The cursor is closed before serialization. If every row has a null _id, the
                    // response is still {"mata":[]}.
                    bookmarkCursor.close();
                    out.print("{\"mata\":"
                            + JSONValue.toJSONString(bookmarkList) + "}");
                    out.flush();
                }
            }
        } else {
            Log.e("bookmarks", listAction + "-----------目前还不支持此浏览器-----------");
            out.print(emptyListJson);
        }
    }
}
