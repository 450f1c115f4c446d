/*
 * Reports which supported browsers are installed, with their bookmark counts, as JSON under the
 * key "cata". It scans the installed package list. For each package named com.android.browser it
 * counts the rows from Browser.getAllBookmarks and wraps them in a NetWorker. Each NetWorker is
 * then turned into a BookmarkEntry whose url field holds the query string the list endpoint
 * expects. POST is routed to doGet.
 */
package cn.quavilix.bookmark;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Browser;

import cn.quavilix.bookmark.model.BookmarkEntry;
import cn.quavilix.bookmark.model.NetWorker;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class BookMarkDirList extends BaseServlet {

    private static final long serialVersionUID = 1L;


    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doGet(req, resp);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // j numbers the entries from 0 in the order the browsers were found.
        int j = 0;

        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);

        PrintWriter out = resp.getWriter();
        List packages = context.getPackageManager().getInstalledPackages(0);
        List browsers = new ArrayList();

        Iterator it = packages.iterator();
        while (it.hasNext()) {
            PackageInfo info = (PackageInfo) it.next();
            if (info.packageName.equalsIgnoreCase("com.android.browser")) {
                // The cursor is used only for its row count and is closed immediately.
                Cursor bookmarks = Browser.getAllBookmarks(resolver);
                int i = bookmarks.getCount();
                bookmarks.close();
                browsers.add(new NetWorker("com.android.browser", "默认浏览器", i));
            }
        }

        List mDataList = new ArrayList();
        Iterator browserIterator = browsers.iterator();
        while (browserIterator.hasNext()) {
            NetWorker installedBrowser = (NetWorker) browserIterator.next();
            BookmarkEntry entry = new BookmarkEntry();
            entry.id = "" + j;
            entry.title = installedBrowser.value;
            entry.count = String.valueOf(installedBrowser.count);
            entry.pageNum = installedBrowser.key;
            // The browser key is repeated as both listtype and value. These are the two parameters
            // BookMarkList reads.
            entry.url = "listtype=" + installedBrowser.key + "&value=" + installedBrowser.key;
            mDataList.add(entry);
            j++;
        }
        // When no supported browser is installed, the body is still {"cata":[]}.
        out.print("{\"cata\":" + JSONValue.toJSONString(mDataList) + "}");
        out.flush();

    }


}
