/*
 * Holds one search keyword with its hit count as a mutable pair; both values come from the
 * constructor and can be replaced by setters.
 */
package com.cyvavia.kule.common;

public class HotSearch {

	private String keyWord;
	private int hitCount;
	
	public HotSearch(String keyWord,int hitCount) {
		this.keyWord = keyWord;
		this.hitCount = hitCount;
	}
	
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public int getHitCount() {
		return hitCount;
	}
	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}
}
