package com.cyvavia.kule.common;

import java.io.Serializable;

/**
 * 下载状态，随下载广播发送。状态码：
 * 0 等待下载（列表新加入），1 已加入下载列表，2 开始下载（size为文件总大小），
 * 3 下载中（size为已下载大小），4 等待下载（恢复），5 暂停，6 已删除，
 * 8 已经下载过（或下载失败后的存储状态），9 下载完成，-1 下载错误
 *
 */
public class DownloadStatus implements Serializable {

	private static final long serialVersionUID = 6121853271469453906L;
	// 状态码
	private int status;
	// 字节数
	private int size;

	public DownloadStatus(int status) {
		this.status = status;
	}

	public DownloadStatus(int status, int size) {
		this.status = status;
		this.size = size;
	}

	public int getStatus() {
		return status;
	}

	public int getSize() {
		return size;
	}
}
