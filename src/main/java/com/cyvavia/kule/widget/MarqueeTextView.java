/*
 * Text view that always reports itself focused, so a marquee-ellipsized label keeps scrolling even
 * while another view holds focus.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：总是报告已获得焦点，使 ellipsize="marquee" 的长文字滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
