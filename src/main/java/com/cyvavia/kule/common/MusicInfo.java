/*
 * Serializable record of one song, carrying playback URL, local path, display text, preview
 * addresses, price and validity. Two constructors copy fields from the mobile-music library's
 * MusicInfo and ToneInfo types and tag the result with a MusicType, while the no-argument
 * constructor leaves everything for setters. The haveCrbt, haveRing and haveTry checks report
 * which preview addresses are present.
 */
package com.cyvavia.kule.common;

import com.cmsc.cmmusic.common.data.ToneInfo;

import java.io.Serializable;

/**
 * 对应音乐信息实体类
 * 根据不同接口音乐实体所需字段可能有不同，此处根据情况做相应的扩展添加
 *
 */
public class MusicInfo implements Serializable {

	/**
	 * Explicit serial version: serialized copies stay readable across compatible field changes
	 * only while this value is unchanged.
	 */
	private static final long serialVersionUID = 4325155624443063981L;

	/**
	 * Defaults to 0; neither library constructor assigns it.
	 */
	private int id;
	// 播放音乐地址
	private String songUrl;
	// 本地音乐路径
	private String localPath;
	// 歌曲名称
	private String songName;
	// 歌手名称
	private String singerName;
	// 歌词路径
	private String lrcUrl;
	// 歌手ID
	private String singerId;
	// 专辑图片
	private String albumPicUrl;
	// 歌手图片
	private String singerPicDir;
	// 歌曲试听地址
	private String songListenDir;
	// 彩铃试听地址
	private String crbtListenDir;
	// 振铃试听地址
	private String ringListenDir;
	// 歌曲时长
	private int duration;
	// 歌曲播发状态
	private int playStatus;
	/**
	 * 是否展开,默认不展开
	 */
	private boolean isExpanded = false;
	/*
	 * 扩展ID
	 */
	private String extId;
	/**
	 * 类别
	 */
	private MusicType type;

	/**
	 * Zero unless set through the setter; the ToneInfo constructor is the only constructor that
	 * assigns it, with the value 1.
	 */
	private int cmccListenType;

	private String price;
	/**
	 * Filled from getCrbtValidity() of a mobile-music entry or getToneValidDay() of a tone.
	 */
	private String vilidateDate;

	public String getVilidateDate() {
		return vilidateDate;
	}

	public void setVilidateDate(String vilidateDate) {
		this.vilidateDate = vilidateDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Leaves every field at its default: null strings, zero numbers, null type and isExpanded
	 * false.
	 */
	public MusicInfo() {
	}

	/**
	 * 移动音乐转音乐实体
	 *
	 * @param musicInfo
	 */
	public MusicInfo(com.cmsc.cmmusic.common.data.MusicInfo musicInfo) {
		this.type = MusicType.cmcc;
		this.songName = musicInfo.getSongName();
		this.singerName = musicInfo.getSingerName();
		this.albumPicUrl = musicInfo.getAlbumPicDir();
		// songUrl and songListenDir both take getSongListenDir(), so the playable URL is the
		// preview address and haveTry() is true whenever that address is non-empty.
		this.songUrl = musicInfo.getSongListenDir();
		this.lrcUrl = musicInfo.getLrcDir();

		this.extId = musicInfo.getMusicId();
		this.songListenDir = musicInfo.getSongListenDir();
		this.crbtListenDir = musicInfo.getCrbtListenDir();
		this.ringListenDir = musicInfo.getRingListenDir();
		this.price = musicInfo.getPrice();
		this.vilidateDate = musicInfo.getCrbtValidity();
		// Duration is a fixed value here, not read from the source object; both library
		// constructors set the same number.
		this.duration = 200254;
	}

	/**
	 * Builds a crbt entry from a tone: no album picture, lyric, crbt or ring addresses are copied,
	 * so haveCrbt() and haveRing() return false unless set later.
	 */
	public MusicInfo(ToneInfo toneInfo) {
		this.type = MusicType.crbt;
		this.songName = toneInfo.getToneName();
		this.singerName = toneInfo.getSingerName();
		this.songUrl = toneInfo.getTonePreListenAddress();

		this.extId = toneInfo.getToneID();
		this.songListenDir = toneInfo.getTonePreListenAddress();
		this.price = toneInfo.getPrice();
		this.vilidateDate = toneInfo.getToneValidDay();
		this.cmccListenType = 1;
		this.duration = 200254;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getLrcUrl() {
		return lrcUrl;
	}

	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}

	public String getSingerId() {
		return singerId;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getAlbumPicUrl() {
		return albumPicUrl;
	}

	public void setAlbumPicUrl(String albumPicUrl) {
		this.albumPicUrl = albumPicUrl;
	}

	public String getSingerPicDir() {
		return singerPicDir;
	}

	public void setSingerPicDir(String singerPicDir) {
		this.singerPicDir = singerPicDir;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * True only for a non-null, non-empty crbt address; a string of spaces still counts as
	 * present.
	 */
	public boolean haveCrbt() {
		return crbtListenDir != null && !"".equals(crbtListenDir);
	}

	public boolean haveRing() {
		return ringListenDir != null && !"".equals(ringListenDir);
	}

	/**
	 * Checks songListenDir rather than songUrl, so setSongUrl alone does not change the result.
	 */
	public boolean haveTry() {
		return songListenDir != null && !"".equals(songListenDir);
	}

	public MusicType getType() {

		return type;
	}

	public void setType(MusicType type) {
		this.type = type;
	}

	public String getSongListenDir() {
		return songListenDir;
	}

	public void setSongListenDir(String songListenDir) {
		this.songListenDir = songListenDir;
	}

	public String getCrbtListenDir() {
		return crbtListenDir;
	}

	public void setCrbtListenDir(String crbtListenDir) {
		this.crbtListenDir = crbtListenDir;
	}

	public String getRingListenDir() {
		return ringListenDir;
	}

	public void setRingListenDir(String ringListenDir) {
		this.ringListenDir = ringListenDir;
	}

	public int getCmccListenType() {
	    return cmccListenType;
	}

	public void setCmccListenType(int cmccListenType) {
	    this.cmccListenType = cmccListenType;
	}

	public int getPlayStatus() {
	    return playStatus;
	}

	public void setPlayStatus(int playStatus) {
	    this.playStatus = playStatus;
	}



	@Override
	public String toString() {
		// Lists most fields for logging; price, vilidateDate, cmccListenType and playStatus are
		// left out.
		return "MusicInfo [id=" + id + ", songUrl=" + songUrl + ", localPath="
				+ localPath + ", songName=" + songName + ", singerName="
				+ singerName + ", lrcUrl=" + lrcUrl + ", singerId=" + singerId
				+ ", albumPicUrl=" + albumPicUrl + ", singerPicDir="
				+ singerPicDir + ", songListenDir=" + songListenDir
				+ ", crbtListenDir=" + crbtListenDir + ", ringListenDir="
				+ ringListenDir + ", duration=" + duration + ", extId=" + extId
				+ ", type=" + type + ", isExpanded=" + isExpanded + "]";
	}

}
