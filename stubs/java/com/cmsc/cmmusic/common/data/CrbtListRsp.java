// Stand-in for the operator's music SDK (not available here): a list of ringback tones.
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class CrbtListRsp extends Result {
	private List<ToneInfo> toneInfos;

	public CrbtListRsp(String resCode, String resMsg, List<ToneInfo> toneInfos) {
		super(resCode, resMsg);
		this.toneInfos = toneInfos;
	}

	public List<ToneInfo> getToneInfos() {
		return toneInfos;
	}

	@Override
	public String toString() {
		return "CrbtListRsp [resCode=" + getResCode() + ", resMsg=" + getResMsg() + ", toneInfos=" + toneInfos + "]";
	}
}
