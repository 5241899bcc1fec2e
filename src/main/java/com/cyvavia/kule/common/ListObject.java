/*
 * Immutable list row of id, picture URL and title, set once in the constructor with no setters.
 */
package com.cyvavia.kule.common;

/**
 * 通用列表项：编号、图片和标题
 *
 */
public class ListObject {

	private String id;
	private String picUrl;
	private String title;

	public ListObject(String id, String picUrl, String title) {
		this.id = id;
		this.picUrl = picUrl;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTitle() {
		return title;
	}
}
