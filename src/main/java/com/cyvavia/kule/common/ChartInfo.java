/*
 * Plain data holder for a chart (category, album or song list): code, name, picture URL, sort
 * order, description, a loaded picture and its songs. Every field starts null or zero and is
 * filled only through its setter.
 */
package com.cyvavia.kule.common;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 榜单（分类、专辑、歌单）信息
 *
 */
public class ChartInfo {

	// 榜单编码
	private String chartCode;
	// 榜单名称
	private String chartName;
	// 榜单图片
	private String chartPicUrl;
	// 排序
	private int orderId;
	// 描述
	private String desc;
	// 已加载的图片
	private Drawable drawable;
	// 榜单歌曲
	private List<MusicInfo> musicList;

	public String getChartCode() {
		return chartCode;
	}

	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	/**
	 * URL of the chart picture; the picture once loaded is kept apart through setDrawable.
	 */
	public String getChartPicUrl() {
		return chartPicUrl;
	}

	public void setChartPicUrl(String chartPicUrl) {
		this.chartPicUrl = chartPicUrl;
	}

	public int getOrderId() {
		return orderId;
	}

	/**
	 * orderId is only stored here; this class neither sorts by it nor checks its range.
	 */
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Null until a picture has been loaded and set.
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setMusicList(List<MusicInfo> musicList) {
		this.musicList = musicList;
	}
}
