/*
 * Reports upload progress for a task, and lets a client ask a task to stop, through ServletContext
 * attributes keyed "stop_", "totalSize_" and "completedSize_" plus the task id. With stop=true it
 * sets the stop attribute to 1 and answers 1. Otherwise a stop attribute of 2 makes it write a
 * stop record and clear the task; in all other cases it builds a JSON progress record from the
 * stored list of FileUploadInfo entries. writeProgress emits each record as one JSON line, and
 * clearTaskAttributes drops all three keys once a task has stopped or completed. doGet forwards to
 * doPost.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ProcessServlet extends BaseServlet {
    private static final long serialVersionUID = 1L;
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Log.d("ProcessServlet", "-----------ProcessServlet.START---------------");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter writer = response.getWriter();
        String taskID = request.getParameter("taskid");
        Log.d("ProcessServlet", "ID == " + taskID);

        // Without a taskid no state can be looked up, so the reply is "-1".
        if (taskID == null) {
            writer.print("-1");
        } else {
            ServletContext servletContext = this.getServletContext();
            /* 如果stop传了参数，下面语句才会得到执行 stop = true */
            String stop = request.getParameter("stop");
            if (stop != null && stop.equals("true")) {
                // Value 1 marks the task as asked to stop; only value 2 is treated below as
                // actually stopped.
                servletContext.setAttribute("stop_" + taskID, 1);
                Log.v("ProcessServlet", "Set Attribute stop_" + taskID + ":1");
                writer.println(1);
            } else {
                // A missing attribute is null and falls through to normal progress reporting.
                Integer isStoped = (Integer) servletContext.getAttribute("stop_" + taskID);
                if (isStoped != null && isStoped.intValue() == 2) {
                    writeProgress(taskID, UploadProgressListener.stopCode, "", 0, 0, writer);
                    clearTaskAttributes(servletContext, taskID);
                } else {
                    Long totalSize = (Long) servletContext.getAttribute("totalSize_" + taskID);
                    // A missing total defaults to 0, which also keeps the clearing check at the
                    // end from firing.
                    if (totalSize == null) {
                        totalSize = 0L;
                    }
                    Long completedSize = 0L;
                    String taskid = taskID;
                    String speed ="";
                    // Status -1 is what gets reported when no completed-size list is stored for
                    // the task.
                    int pro_status = -1;

                    final List<FileUploadInfo> completedSizeList = (List<FileUploadInfo>) servletContext.getAttribute("completedSize_"+ taskID);
                    if(completedSizeList!=null){
                        Log.d("ProcessServlet", "completedSizeList = " + completedSizeList.size());
                        // With one entry, completed size, total, task id, speed and status all
                        // come from that entry; the total is parsed from the string fileSize, so a
                        // non-numeric value throws NumberFormatException.
                        if (completedSizeList.size() == 1) {
                            FileUploadInfo info = completedSizeList.get(0);
                            completedSize = info.completedSize;
                            totalSize = Long.parseLong(info.fileSize);
                            taskid = info.taskId;
                            speed = info.speed;
                            pro_status = info.status.intValue();
                        } else {
                            // With several entries, completed sizes are summed while total stays
                            // the stored attribute, speed stays empty and taskid is the request's;
                            // status stays 1 unless an entry differs, and then the last differing
                            // one wins, e.g. statuses 1, 3, 1, 2 give 2; an empty list gives
                            // status 1 and completed 0.
                            Iterator<FileUploadInfo> iterator = completedSizeList.iterator();
                            int wifiProgress_value = 1;
                            while (iterator.hasNext()) {
                                FileUploadInfo info = iterator.next();
                                completedSize += info.completedSize;
                                // keep the last status that is not 1
                                wifiProgress_value = info.status.intValue() != 1 ? 
                                         info.status.intValue() : wifiProgress_value;
                            }
                            pro_status = wifiProgress_value;
                        }
                    }
                    writeProgress(taskid, pro_status, speed, totalSize.longValue(), completedSize.longValue(), writer);
                    // Attributes are cleared only when a nonzero total is matched exactly; e.g.
                    // total 5000 and completed 5000 clears, and the next poll finds nothing and
                    // reports total 0 with status -1.
                    if (totalSize.longValue() != 0L && totalSize.longValue() == completedSize.longValue()) {
                        clearTaskAttributes(servletContext, taskID);
                    }
                }
            }
        }
    }

    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        doPost(request, response);
    }

    // Remove the attribute according to the tag success upload.
    private static void clearTaskAttributes(ServletContext servletContext, String taskID) {
        servletContext.removeAttribute("stop_"+taskID);
        servletContext.removeAttribute("totalSize_"+taskID);
        servletContext.removeAttribute("completedSize_"+taskID);
    }

    /**
     * Builds one JSON line with keys taskid, speed, pro_status, total and completed, e.g. taskid
     * "7", speed "", pro_status 1, total 5000, completed 2500; key order in the output is not
     * fixed.
     */
    private static void writeProgress(String taskid, int pro_status, String speed,
            long totalSize, long completedSize, PrintWriter writer) {
        final JSONObject obj = new JSONObject();
        obj.put("taskid", taskid);
        obj.put("speed", speed);
        obj.put("pro_status", pro_status);
        obj.put("total", totalSize);
        obj.put("completed", completedSize);

        writer.println(obj.toString());
        Log.d("ProcessServlet", "JSON TO STRING = " + obj.toString());
    }
}
