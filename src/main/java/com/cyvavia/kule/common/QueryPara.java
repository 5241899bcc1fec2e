/*
 * Paging query for a song list keyed by a chart code, with page number, page size, list type,
 * optional name and a refresh flag. Fields a constructor skips keep their defaults: NUM_PER_PAGE
 * (20) per page and LIST_TYPE_SELF (2) as type.
 */
package com.cyvavia.kule.common;

import java.io.Serializable;

/**
 * 列表查询条件
 *
 *
 */
public class QueryPara implements Serializable {
	private static final long serialVersionUID = -6855684680577425203L;
	private String chartCode;
	private int pageNum;
	/**
	 * Only the six-argument constructor overrides it.
	 */
	private int numberPerPage = SystemConstants.NUM_PER_PAGE;
	/**
	 * 歌曲列表类型,用来标示是移动音乐，自有资源或是系统音乐，默认是自有资源
	 */
	private int type = SystemConstants.LIST_TYPE_SELF;

	/**
	 * Only written by setTotalPage; no constructor or other method here reads or sets it.
	 */
	private int totalPage;
	
	private boolean isRefresh = false;
	private String listName;

	/**
	 * Starts at page 1 with the default page size and type.
	 */
	public QueryPara(String chartCode) {
		super();
		this.chartCode = chartCode;
		this.pageNum = 1;
	}

	public QueryPara(String chartCode,int type) {
		super();
		this.chartCode = chartCode;
		this.type = type;
		this.pageNum = 1;
	}
	public QueryPara(String chartCode, int pageNum,int type) {
		super();
		this.chartCode = chartCode;
		this.pageNum = pageNum;
		this.type = type;

	}
	public QueryPara(String chartCode, int pageNum,
			int numberPerPage, int type,String listName, boolean isRefresh) {
		super();
		this.chartCode = chartCode;
		this.pageNum = pageNum;
		this.numberPerPage = numberPerPage;
		this.type = type;
		this.listName = listName;
		this.isRefresh = isRefresh;
	}
	/**
	 * @param chartCode 列表唯一标识,(系统或下载或上传)
	 * @param pageNum   页码
	 * @param type  列表类型
	 * @param listName  列表名称
	 */
	public QueryPara(String chartCode, int pageNum, int type,String listName) {
		super();
		this.chartCode = chartCode;
		this.pageNum = pageNum;
		this.type = type;
		this.listName = listName;
	}
	
	
	/**
	 * Leaves pageNum at 0; getPageNum yields 1 only while isRefresh is true, otherwise 0 comes
	 * back.
	 */
	public QueryPara(String chartCode, int type, boolean isRefresh) {
		super();
		this.chartCode = chartCode;
		this.type = type;
		this.setRefresh(isRefresh);
	}

	public String getChartCode() {
		return chartCode;
	}

	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	public int getPageNum() {
		// Getter with a side effect: a refresh overwrites the stored page with 1, so after a
		// refresh query for page 3, clearing the flag still returns 1 until setPageNum is called.
		if(isRefresh){
			this.pageNum=1;
		}
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getNumberPerPage() {
		return numberPerPage;
	}

	public void setNumberPerPage(int numberPerPage) {
		this.numberPerPage = numberPerPage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
}
