/*
 * Deletes every row of the browser named by deletetype by calling deleteBookmarks with a null id
 * list, which selects the delete-all branch. It answers "1" if any row was removed. It answers
 * "-1" for a missing or unsupported type, or when nothing was left to delete. GET is routed to
 * doPost.
 */
package cn.quavilix.bookmark;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkRemoveAll extends BaseServlet {

    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = resp.getWriter();

        String deleteType = req.getParameter("deletetype");

        if (TextUtils.isEmpty(deleteType)) {
            out.print("-1");
        } else {
            Log.d("bookmarks", deleteAction + "-----------deleteType = "
                    + deleteType);
            // Unlike the list and export queries, this delete applies no bookmark = 1 filter.
            int deleteCount = deleteBookmarks(deleteType, null);
            if (deleteCount <= 0) {
                out.print("-1");
            } else {
                out.print("1");
            }
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

}
