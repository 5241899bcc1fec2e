/*
 * Serializable data holder for a news or activity item: id, list and detail pictures, title, view
 * count, issue time, author and content. The issue time is kept as a plain string, with no parsing
 * or format check.
 */
package com.cyvavia.kule.common;

import java.io.Serializable;

/**
 * 新闻（活动）信息
 *
 */
public class NewInfo implements Serializable {

	/**
	 * Fixed version id so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 3318457032184379219L;

	/**
	 * Numeric id, 0 until set.
	 */
	private int id;
	// 列表图片
	private String listPic;
	// 详情图片
	private String detailPic;
	// 标题
	private String title;
	// 浏览次数
	private int viewCount;
	// 发布时间
	private String issueTime;
	// 发布人
	private String issueBy;
	// 内容
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	/**
	 * URL of the detail picture, kept apart from the list picture.
	 */
	public String getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(String detailPic) {
		this.detailPic = detailPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public String getIssueBy() {
		return issueBy;
	}

	public void setIssueBy(String issueBy) {
		this.issueBy = issueBy;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
