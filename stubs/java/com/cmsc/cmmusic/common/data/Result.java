// Stand-in for the operator's music SDK (not available here): the result every SDK call answers.
package com.cmsc.cmmusic.common.data;

public class Result {
	private String resCode;
	private String resMsg;

	public Result(String resCode, String resMsg) {
		this.resCode = resCode;
		this.resMsg = resMsg;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	@Override
	public String toString() {
		return "Result [resCode=" + resCode + ", resMsg=" + resMsg + "]";
	}
}
