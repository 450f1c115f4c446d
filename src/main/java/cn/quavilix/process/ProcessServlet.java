/*
 * Reports upload progress for a task id as a bare percentage, using state kept in ServletContext
 * attributes keyed by that id. A stop=true call sets stop_<id> to 1. When that attribute reads 2,
 * the stop code from UploadProgressListener is returned and the task's attributes are cleared.
 * Otherwise the single UploadParam in sdcardCompletedSize_<id> gives the completed and total
 * sizes, and the attributes are cleared once the two match. A missing task id answers -1.
 */
package cn.quavilix.process;

import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.sdcard.BaseServlet;
import cn.quavilix.waiter.UploadProgressListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		Log.d("ProcessServlet", "-----------ProcessServlet.START---------------");
		PrintWriter out = resp.getWriter();
		resp.setStatus(HttpServletResponse.SC_OK);
		ServletContext context = getServletContext();
		String taskIdentifier = req.getParameter("taskid");
		Log.d("ProcessServlet", "task ID == " + taskIdentifier);
		if (TextUtils.isEmpty(taskIdentifier)) {
			out.print("-1");
			return;
		}
		String stopParameter = req.getParameter("stop");

		if (stopParameter != null && stopParameter.equals("true")) {
			// This records only 1, while the branch below reacts only to 2. A stop value of 1
			// therefore falls through to normal progress reporting.
			context.setAttribute("stop_" + taskIdentifier, 1);
			Log.v("ProcessServlet", "Set Attribute stop_" + taskIdentifier
					+ ":1");
			out.print(1);// STOP
			return;
		}

		// check to see if we have set the stop semaphore for this upload
		Integer stop = (Integer) context.getAttribute("stop_"
				+ taskIdentifier);
		if (stop != null && stop == 2) {
			out.print(UploadProgressListener.stopCode);
			clearTaskAttributes(context, taskIdentifier);

			// no more processing required here
			return;
		}

		// total file size
		Long totalSize = 0L;
		Long completedSize = 0L;

		// sdcard part
		List<UploadParam> sdCardList = (List<UploadParam>) context
				.getAttribute("sdcardCompletedSize_" + taskIdentifier);
		if (sdCardList != null) {
			Log.d("ProcessServlet", "completedSizeList = " + sdCardList.size());
		}
		// A list of any size other than one leaves both sizes at 0, so the answer is 0.
		if (sdCardList != null && sdCardList.size() == 1) {
			UploadParam fileUploadParam = sdCardList.get(0);
			completedSize = fileUploadParam.sCompletedSize;
			// fileSize is held as a string; a non-numeric value throws NumberFormatException out
			// of doPost.
			totalSize = Long.parseLong(fileUploadParam.fileSize);
			fileUploadParam.sError.intValue();
		}

		int percent = 0;
		if (totalSize != 0) {
			// The multiply is done in long before the divide: 512 of 2048 bytes gives 51200 / 2048
			// = 25.
			percent = (int) (completedSize * 100 / totalSize);
		}
		out.print(percent);
		Log.d("ProcessServlet", "JSON TO STRING = " + percent);

		// Long.equals compares values, so clearing happens only once completed equals a nonzero
		// total. For example, 2048 of 2048 prints 100 and then clears.
		if ((totalSize != 0) && totalSize.equals(completedSize)) {
			clearTaskAttributes(context, taskIdentifier);
		}

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		// GET requests are handled exactly like POST.
		doPost(req, resp);
	}

	/**
	 * Clears all task identifier related attributes used during an upload task
	 * from the {@link ServletContext}
	 * 
	 * @param context
	 *            the servlet context
	 * @param taskId
	 *            the task identifier for which attributes to be removed
	 */
	private static void clearTaskAttributes(ServletContext context, String taskId) {
		context.removeAttribute("stop_" + taskId);
		context.removeAttribute("totalSize_" + taskId);
		context.removeAttribute("sdcardCompletedSize_" + taskId);
		// This key carries no task id, so finishing or stopping any task removes it.
		context.removeAttribute("task_id");
	}

}
