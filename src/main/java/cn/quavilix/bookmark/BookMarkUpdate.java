/*
 * Changes the title and url of one existing bookmark, identified by its numeric id, using the id,
 * bookmarkname and url parameters. Only title and url are written; visits, dates and the bookmark
 * flag are left unchanged. It answers "1" when the provider reports at least one updated row. It
 * answers "-1" for an empty parameter, a non-numeric id or no matching row. GET is routed to
 * doPost.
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

public class BookMarkUpdate extends BaseServlet {

    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);

        PrintWriter out = resp.getWriter();

        String id = req.getParameter("id");
        String bookmarkname = req.getParameter("bookmarkname");
        String url = req.getParameter("url");

        Log.d("bookmarks", updateAction + "---------id=" + id);
        Log.d("bookmarks", updateAction + "---------bookmarkname="
                + bookmarkname);
        Log.d("bookmarks", updateAction + "---------url=" + url);

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(bookmarkname)
                || TextUtils.isEmpty(url)) {
            out.print("-1");
            Log.e("bookmarks", updateAction + "--------------参数值为空----------------");
        } else {
            // isDigitsOnly accepts only digit characters, so "12" passes while " 12" and "-1"
            // fail.
            if (!TextUtils.isDigitsOnly(id)) {
                out.print("-1");
                Log.e("bookmarks", updateAction + "--------------id不是数字--------------");
            } else {
                ContentValues hasBookmarkCv = new ContentValues();
                hasBookmarkCv.put(Browser.BookmarkColumns.TITLE, bookmarkname);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    hasBookmarkCv.put(Browser.BookmarkColumns.URL, url);
                } else {
                    hasBookmarkCv.put(Browser.BookmarkColumns.URL, "http://" + url);
                }

                // The id is bound as a selection argument. A result of 0 means no row had that id.
                int num = resolver.update(Browser.BOOKMARKS_URI, hasBookmarkCv, "_id = ? ", new String[]{
                        id});

                if (num <= 0) {
                    out.print("-1");
                } else {
                    out.print("1");
                }
            }
        }

    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

}
