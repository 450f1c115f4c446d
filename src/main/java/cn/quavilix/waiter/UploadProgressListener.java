/*
 * Progress callback for commons-fileupload that, at most about every 500 ms, copies bytes read and
 * a KB/s speed into the task's FileUploadInfo and checks the context for a stop request. If the
 * attribute "stop_" plus taskId equals 1, it sets status to stopCode and writes 2 back, then
 * throws on the next callback to abort parsing.
 */
package cn.quavilix.waiter;

import android.util.Log;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.ProgressListener;

/**
 * 用于更新上传进度的监听者
 */
public final class UploadProgressListener implements ProgressListener {
	private String taskId;
	private ServletContext context;
	private FileUploadInfo progress;
	private long startTime = 0;
	public static int stopCode = 1001;

	private boolean stoped = false;

	public UploadProgressListener(String tId, ServletContext ctx,
			FileUploadInfo p) {
		this.taskId = tId;
		this.context = ctx;
		this.progress = p;
		this.startTime = System.currentTimeMillis();
	}

	public final void update(long pBytesRead, long pContentLength, int pItems) {
		if (stoped) {
			Log.d("UploadListener", "upload stopped, cut off the request");
			throw new IllegalStateException("upload stopped: " + taskId);
		}

		long currentTime = System.currentTimeMillis();
		long intervalTime = currentTime - startTime;
		if (intervalTime >= 500) {
			Integer stop = (Integer) context.getAttribute("stop_" + taskId);
			if (stop == null)
				stop = 0;
			// 用户要求停止，记录停止码。
			if (stop == 1) {
				stoped = true;
				progress.status = stopCode;
				context.setAttribute("stop_" + taskId, 2);
				return;
			}

			Log.d("UploadListener", "intervalTime = " + intervalTime
					+ " startTime = " + startTime + " currentTime = "
					+ currentTime);
			// Speed is bytes since the previous sample over elapsed time. For example, 512000
			// bytes in 500 ms gives 500 KB / 0.5 s = 1000 KB/s, stored as "1000KB/s".
			double speed = ((pBytesRead - this.previousSize) / 1024.0)
					/ (intervalTime / 1000.0);
			startTime = currentTime;
			previousSize = pBytesRead;

			// 计算上传速度，并写入进度信息。
			progress.completedSize = pBytesRead;
			String speedStr = (int) speed + "KB/s";

			progress.speed = speedStr;
			progress.progressChanged();
			Log.d("UploadListener", "Set Attribute completedSize_" + taskId
					+ ":" + pBytesRead + "  Speed:" + (int) speed + "kb/s  pItems:"
					+ pItems);
		}
	}

	/**
	 * Byte count at the last sample. It starts at 0, so the first speed covers everything read
	 * since construction.
	 */
	private long previousSize = 0;
}
