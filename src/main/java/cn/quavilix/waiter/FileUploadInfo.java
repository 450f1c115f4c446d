package cn.quavilix.waiter;

/**
 * 一次上传任务的参数与进度
 */
public class FileUploadInfo {
	public String taskId;
	public String spiritName;
	public String fileName;
	public String fileType;
	/** 文件大小 byte */
	public String fileSize;
	/** 保存目录 */
	public String saveDir;
	/** 已上传 byte */
	public long completedSize = 0;
	public String speed = "";
	/** 0 上传中，1 完成，UploadProgressListener.stopCode 已停止 */
	public Integer status = 0;

	/** 进度在 ServletContext 中的属性名前缀 */
	public String progressKey() {
		return "completedSize_";
	}

	/** 进度更新后调用 */
	public void progressChanged() {
	}
}
