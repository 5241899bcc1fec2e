// Stand-in for the operator's music SDK (not available here): the signed-in user's account.
package com.cmsc.cmmusic.common.data;

public class UserInfo {
	private String memLevel;

	public UserInfo(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getMemLevel() {
		return memLevel;
	}
}
