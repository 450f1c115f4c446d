/*
 * Imports bookmarks from an uploaded comma-separated file in the layout BookMarkExport writes.
 * PcFile2Phone.upload stores the upload in the bookmark directory and returns a list; doPost takes
 * its first element as the file path. The file is read as UTF-8 and its first line is skipped as
 * the header. Each further line goes to importBookmarkLine, which inserts one bookmark row. The
 * response is "1" once the whole file has been read, and "-1" if any exception escapes the
 * per-line handling.
 */
package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class BookMarkImport extends BaseServlet {

    private static final long serialVersionUID = 1L;

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = resp.getWriter();
        Log.d("bookmarks", "--------MessageImport-------- ");
        // Only the first returned path is read. If the list is empty, get(0) throws before the try
        // block is reached.
        List strList = PcFile2Phone.upload(bookmarkDir, req, true);

        String filePathName = (String) strList.get(0);
        Log.d("bookmarks", "step-1-ok,filePathName=" + filePathName);
        try {
            Uri uri = Uri.parse("file://" + filePathName);
            InputStream inputStream = resolver.openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String inputLine = null;
            int i = 0;
            while ((inputLine = reader.readLine()) != null) {
                Log.d("bookmarks", "inputLine=" + inputLine);
                // 第一行是表头
                if (i < 1) {
                    i++;
                } else {
                    i++;
                    try {
                        // A line with fewer than five comma-separated fields throws here and is
                        // skipped. Because split drops trailing empty strings, "0,t,u,3," gives
                        // only four fields. Any other exception ends the whole import with -1, and
                        // rows inserted before that point remain.
                        importBookmarkLine(inputLine);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // 假如有一行出错，跳过
                        Log.d("bookmarks",
                                "ArrayIndexOutOfBoundsException,pass one message!");
                        continue;
                    }
                }
            }
            reader.close();
            Log.d("bookmarks", "-----OK----");
        } catch (Exception e) {
            Log.e("bookmarks", "step-2,e=" + e);
            out.print("-1");
            return;
        }
        Log.d("bookmarks", "step-2-ok , pls check bookmarks  on PHONE ");
        out.print("1");
    }

    /**
     * Maps one exported line to ContentValues and inserts it. Field 0, the row number, is ignored.
     * Fields 1 to 3 are stored as title, url and visits exactly as text. Field 4 becomes the
     * created time. Returns the URI of the inserted row, which doPost does not use.
     */
    private Uri importBookmarkLine(String inputLine) {
        // 0序号,1标题,2URL,3访问次数,4添加时间
        String sArray[] = inputLine.split(",");
        String title = sArray[1];
        String URL = sArray[2];
        String visits = sArray[3];

        String addDate = sArray[4];

        ContentValues values = new ContentValues();
        values.put(Browser.BookmarkColumns.TITLE, title);
        values.put(Browser.BookmarkColumns.URL, URL);
        values.put(Browser.BookmarkColumns.VISITS, visits);
        if (TextUtils.isEmpty(addDate)) {
            values.put(Browser.BookmarkColumns.CREATED,
                    System.currentTimeMillis());
        } else {
            // A value that does not parse with yyyy-MM-dd kk:mm:ss is stored as the current time
            // instead of causing the line to be skipped.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(addDate);
                values.put(Browser.BookmarkColumns.CREATED, date.getTime());
            } catch (ParseException e) {
                values.put(Browser.BookmarkColumns.CREATED,
                        System.currentTimeMillis());
            }
        }
        // The bookmark flag of 1 is what BookMarkList and BookMarkExport filter on, so rows
        // inserted without it would not be listed or exported.
        values.put(Browser.BookmarkColumns.BOOKMARK, 1);
        Uri result = resolver.insert(Browser.BOOKMARKS_URI, values);
        Log.d("bookmarks", "import one bookmarks , uri=" + result);
        return result;
    }
}
