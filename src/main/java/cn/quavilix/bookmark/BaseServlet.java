/*
 * Shared base for the bookmark servlets. A static initializer prepares the bookmark directory on
 * external storage when the class loads. init fetches the ContentResolver and Context that the
 * hosting server stored as servlet-context attributes. deleteBookmarks removes rows from the
 * browser bookmark provider for the remove endpoints. Subclasses rely on init having run before
 * any request, because resolver and context stay null until then.
 */
package cn.quavilix.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Browser;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

    private static final long serialVersionUID = 3203085156267153962L;
    public static final String bookmarkDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/quavilix/bookmarks";

    static {
        // mkdir creates only the last directory level. The export servlet calls mkdirs again if
        // the directory is still missing when it writes a file.
        File bookmarkDirFile = new File(bookmarkDir);
        if (!bookmarkDirFile.exists()) {
            bookmarkDirFile.mkdir();
        }
    }

    public ContentResolver resolver = null;
    public Context context = null;

    // 日志前缀
    public String updateAction = "update";
    public String deleteAction = "delete";
    public String newAction = "new";
    public String listAction = "list";

    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        // Both attributes must be set by the hosting server before init runs. If the context
        // attribute is absent, the call on context below throws NullPointerException and init
        // fails.
        resolver = (ContentResolver) cfg.getServletContext().getAttribute(
                "org.mortbay.ijetty.contentResolver");
        context = (Context) cfg.getServletContext().getAttribute(
                "org.mortbay.ijetty.context");
        context.getApplicationInfo();
    }

    /**
     * value 为逗号分隔的书签 id；为 null 时删除全部书签
     */
    public final int deleteBookmarks(String deleteType, String value) {
        int deleteCount = 0;
        // Only the stock browser type is handled. Any other deleteType returns 0, which both
        // remove servlets report as -1.
        if ("com.android.browser".equalsIgnoreCase(deleteType)) {
            if (value != null) {
                // One ? placeholder is built per id so the ids are bound as arguments rather than
                // pasted into the SQL. For example, "3, 7" gives ids {"3","7"} after trimming and
                // the selection _id in (?,?).
                String[] ids = value.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ids[i].trim();
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                deleteCount = resolver.delete(Browser.BOOKMARKS_URI,
                        "_id in (" + placeholders + ")", ids);
            } else {
                // A null selection and null arguments delete every row behind BOOKMARKS_URI.
                deleteCount = resolver.delete(Browser.BOOKMARKS_URI, null, null);
            }
        }
        return deleteCount;
    }

}
