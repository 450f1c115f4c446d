/*
 * Adds one bookmark to the stock browser from the bookmarkname and url parameters. It answers "1"
 * when the provider returns a row URI. It answers "-1" when either parameter is empty, the insert
 * returns null or the insert throws. GET is routed to doPost.
 */
package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkNew extends BaseServlet {

    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);

        PrintWriter out = resp.getWriter();

        String bookmarkname = req.getParameter("bookmarkname");
        String url = req.getParameter("url");

        Log.d("bookmarks", newAction + "----------bookmarkname = "
                + bookmarkname);
        Log.d("bookmarks", newAction + "----------url = " + url);

        if (TextUtils.isEmpty(bookmarkname) || TextUtils.isEmpty(url)) {
            out.print("-1");
            Log.e("bookmarks", newAction + "------------------参数值为空----------------");
        } else {

            ContentValues values = new ContentValues();
            values.put(Browser.BookmarkColumns.TITLE, bookmarkname);

            if (url.startsWith("http://") || url.startsWith("https://")) {
                values.put(Browser.BookmarkColumns.URL, url);
            } else {
                values.put(Browser.BookmarkColumns.URL, "http://" + url
                        + "/");
            }

            // The visit count is fixed at 3 and the date at 0. BookMarkList displays a date of 0
            // as "-".
            values.put(Browser.BookmarkColumns.VISITS, 3);
            values.put(Browser.BookmarkColumns.DATE, 0);
            values.put(Browser.BookmarkColumns.CREATED,
                    System.currentTimeMillis());
            // Without this flag the new row would be skipped by the list and export queries, which
            // select bookmark = 1.
            values.put(Browser.BookmarkColumns.BOOKMARK, 1);

            try {
                // A null URI from the insert is treated the same as an exception and reported as
                // -1.
                if (resolver.insert(Browser.BOOKMARKS_URI, values) == null) {
                    out.print("-1");
                    Log.e("bookmarks", newAction + "------------------uri = null----------------");
                } else {
                    out.print("1");
                }
            } catch (Exception e) {
                Log.e("bookmarks", this + "Bookmarks.add()" + e);
                out.print("-1");
            }
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

}
