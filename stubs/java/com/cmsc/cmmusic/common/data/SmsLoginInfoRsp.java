// Stand-in for the operator's music SDK (not available here): the answer of smsAuthLoginValidate.
package com.cmsc.cmmusic.common.data;

public class SmsLoginInfoRsp extends Result {
	private String mobile;

	public SmsLoginInfoRsp(String resCode, String resMsg, String mobile) {
		super(resCode, resMsg);
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}
}
