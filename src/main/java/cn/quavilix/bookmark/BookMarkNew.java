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

        PrintWriter localPrintWriter = resp.getWriter();

        String bookmarkname = req.getParameter("bookmarkname");
        String url = req.getParameter("url");

        Log.d("bookmarks", newAction + "----------bookmarkname = "
                + bookmarkname);
        Log.d("bookmarks", newAction + "----------url = " + url);

        if (TextUtils.isEmpty(bookmarkname) || TextUtils.isEmpty(url)) {
            localPrintWriter.print("-1");
            Log.e("bookmarks", newAction + "------------------参数值为空----------------");
        } else {

            ContentValues localContentValues = new ContentValues();
            localContentValues.put(Browser.BookmarkColumns.TITLE, bookmarkname);

            if (url.startsWith("http://") || url.startsWith("https://")) {
                localContentValues.put(Browser.BookmarkColumns.URL, url);
            } else {
                localContentValues.put(Browser.BookmarkColumns.URL, "http://" + url
                        + "/");
            }

            localContentValues.put(Browser.BookmarkColumns.VISITS, 3);
            localContentValues.put(Browser.BookmarkColumns.DATE, 0);
            localContentValues.put(Browser.BookmarkColumns.CREATED,
                    System.currentTimeMillis());
            localContentValues.put(Browser.BookmarkColumns.BOOKMARK, 1);

            try {
                if (resolver.insert(Browser.BOOKMARKS_URI, localContentValues) == null) {
                    localPrintWriter.print("-1");
                    Log.e("bookmarks", newAction + "------------------uri = null----------------");
                } else {
                    localPrintWriter.print("1");
                }
            } catch (Exception localException2) {
                Log.e("bookmarks", this + "Bookmarks.add()" + localException2);
                localPrintWriter.print("-1");
            }
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

}
