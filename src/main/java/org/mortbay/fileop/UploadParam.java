package org.mortbay.fileop;

import cn.quavilix.waiter.FileUploadInfo;

/**
 * 存储卡上传任务的参数与进度，进度以 sdcardCompletedSize_&lt;taskid&gt; 放在 ServletContext 中
 */
public class UploadParam extends FileUploadInfo {
	/** 已上传 byte */
	public long sCompletedSize = 0;
	/** 上传状态，同 status */
	public Integer sError = 0;

	@Override
	public String progressKey() {
		return "sdcardCompletedSize_";
	}

	@Override
	public void progressChanged() {
		sCompletedSize = completedSize;
		sError = status;
	}
}
