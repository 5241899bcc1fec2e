// Stand-in for the operator's music SDK (not available here): the answer of getFullSongDownloadUrl.
package com.cmsc.cmmusic.common.data;

public class DownloadResult extends Result {
	private String downUrl;

	public DownloadResult(String resCode, String resMsg, String downUrl) {
		super(resCode, resMsg);
		this.downUrl = downUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
