/*
 * Exports the browser's bookmarks as a comma-separated text file and streams it back as a
 * download. Rows are built in memory as BookMarkCsvRow strings, header first. They are written to
 * a timestamped file in the shared bookmark directory. That file is then read back in 1 KB chunks
 * into the response, with a Content-Disposition header. A failed query, an unusable directory or
 * an error while streaming answers "-1" instead of a file. BookMarkImport reads the same layout
 * back, skipping the header and splitting on commas.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.model.BookMarkCsvRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkExport extends BaseServlet {

    private static final long serialVersionUID = 1L;

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);

        // Holds one formatted string per row. The header always comes first, so an empty bookmark
        // table still produces a one-line file.
        List lines = new ArrayList();
        // 表头
        BookMarkCsvRow csvRow = new BookMarkCsvRow();
        csvRow.number = "序号";
        csvRow.title = "标题";
        csvRow.url = "url";
        csvRow.visits = "访问次数";
        csvRow.created = "创建日期";
        lines.add(csvRow.toString());
        String[] projection = {"_id", "title", "url", "visits", "date",
                "created"};
        // Restricts the query to rows flagged as bookmarks, which is the same filter the list
        // servlet uses.
        String whereClause = Browser.BookmarkColumns.BOOKMARK + "=" + "1";
        Cursor bookmarkCursor = resolver.query(
                Browser.BOOKMARKS_URI, projection, whereClause,
                null, null);
        if (bookmarkCursor == null) {
            Log.e("ex", "bookmarkCursor==null");
            resp.setContentType("applicatioin/json;charset=utf-8");
            PrintWriter out = resp.getWriter();
            out.print("-1");
            out.flush();
        } else {
            // k numbers the exported rows from 0 and counts only rows whose _id is not null.
            int k = 0;
            while (bookmarkCursor.moveToNext()) {
                if (!bookmarkCursor.isNull(0)) {
                    BookMarkCsvRow bookmarkRow = new BookMarkCsvRow();
                    bookmarkRow.number = "" + k;
                    // Commas in the title and url are replaced with the full-width comma so each
                    // line still splits into five fields on import. For example, "a,b" becomes
                    // "a，b". Column indexes follow the projection order: 1 title, 2 url, 3 visits,
                    // 5 created.
                    bookmarkRow.title = bookmarkCursor.getString(1).replace(",", "，");
                    bookmarkRow.url = bookmarkCursor.getString(2).replace(",", "，");
                    bookmarkRow.visits = bookmarkCursor.getString(3);
                    // Formats the created value, in milliseconds, with the same pattern string
                    // that BookMarkImport parses.
                    bookmarkRow.created = "" + DateFormat.format(
                            "yyyy-MM-dd kk:mm:ss", bookmarkCursor.getLong(5));
                    lines.add(bookmarkRow.toString());
                    k++;
                }
            }
            if (bookmarkCursor != null)
                try {
                    bookmarkCursor.close();
                } catch (Exception e) {
                    Log.e("EX", "close bookmarkcursor" + e);
                }
            File bookmarkDirFile = new File(bookmarkDir);
            String targetFile = null;
            // mkdirs is tried only when the path is missing, is not a directory or cannot be read.
            // If that also fails, targetFile stays null and the request answers -1.
            if (((!bookmarkDirFile.exists()) || (!bookmarkDirFile.isDirectory()) || (!bookmarkDirFile
                    .canRead())) && (!bookmarkDirFile.mkdirs())) {
                Log.e("ex", "--------mTargetDirectory is error");
            } else {
                // The file name carries the time down to the minute, for example
                // BookMark-<yyyy>-<MM>-<dd>-14-05.txt for an export at 14:05. A second export in
                // the same minute overwrites it, because the stream is opened with append set to
                // false.
                targetFile = ((bookmarkDir + "/BookMark")
                        + new SimpleDateFormat("-yyyy-MM-dd-HH-mm")
                        .format(new Date(System.currentTimeMillis())) + ".txt");
                if (TextUtils.isEmpty(targetFile)) {
                    targetFile = null;
                    Log.e("ex", "--------mTargetDirectory is error");
                }
            }

            if (targetFile == null) {
                resp.setContentType("applicatioin/json;charset=utf-8");
                resp.getWriter().print("-1");
                return;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(
                    targetFile, false);
            Log.d("bookmarks", "mTargetFileName = " + targetFile);
            Iterator lineIterator = lines.iterator();
            while (lineIterator.hasNext()) {
                String str = (String) lineIterator.next();
                Log.d("bookmarks", "bookmark string = " + str);
                // getBytes encodes each row with the platform default charset.
                fileOutputStream.write(str.getBytes());
                fileOutputStream.flush();
            }
            fileOutputStream.close();

            try {

                File f = new File(targetFile);
                // URLEncoder leaves letters, digits, '-' and '.' unchanged, so this generated name
                // is sent as is.
                resp.addHeader(
                        "Content-Disposition",
                        "attachment;filename=\""
                                + URLEncoder.encode(f.getName(), "utf-8") + "\"");
                ServletOutputStream output = resp.getOutputStream();
                InputStream input = new FileInputStream(f);
                byte[] b = new byte[1024];
                int i = 0;
                // read returns the number of bytes it filled, or -1 at end of file. Writing
                // exactly i bytes keeps the last, partial chunk from carrying stale data.
                while ((i = input.read(b)) != -1) {
                    output.write(b, 0, i);
                    output.flush();
                }
                input.close();
                output.close();

            } catch (IOException ex) {
                // Errors while opening or reading the saved file answer -1. The file stays in the
                // bookmark directory either way.
                Log.e("ex", "e=" + ex + "in bookmarks");
                resp.setContentType("applicatioin/json;charset=utf-8");
                PrintWriter out = resp.getWriter();
                out.print("-1");
                out.flush();
            }
        }

    }
}
