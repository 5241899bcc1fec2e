/*
 * Draws lyric lines centred horizontally: the line at index in the larger yellow paint at the
 * vertical middle, earlier lines stacked upward and later lines downward at a fixed pitch until
 * they leave the view. Callers set the list and the index. Neither setter calls invalidate, so a
 * redraw must be requested separately.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvavia.kule.common.LyricContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词控件：当前句高亮并居中，其余句上下排开
 */
public class LyricView extends View {
	private List<LyricContent> sentenceEntities = new ArrayList<LyricContent>();
	private int index = 0;
	private Paint normalPaint;
	private Paint currentPaint;
	private float lineHeight;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setTextSize(16 * density);
		normalPaint.setColor(Color.WHITE);
		currentPaint = new Paint(normalPaint);
		currentPaint.setTextSize(18 * density);
		currentPaint.setColor(Color.YELLOW);
		// Sizes scale with screen density: on a density-2 screen the text is 32 and 36 px and the
		// lines sit 60 px apart.
		lineHeight = 30 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An out-of-range index, such as -1 or one equal to the list size, draws nothing instead
		// of throwing.
		if (sentenceEntities.isEmpty() || index < 0 || index >= sentenceEntities.size()) {
			return;
		}
		float centerX = getWidth() / 2;
		float centerY = getHeight() / 2;
		canvas.drawText(sentenceEntities.get(index).getLyric(), centerX, centerY, currentPaint);
		// 当前句之上
		float y = centerY - lineHeight;
		// Example with a height of 600 px and a lineHeight of 60: the current line sits at y=300,
		// the earlier lines at 240, 180, 120 and 60, and the loop stops once y reaches 0.
		for (int i = index - 1; i >= 0 && y > 0; i--, y -= lineHeight) {
			canvas.drawText(sentenceEntities.get(i).getLyric(), centerX, y, normalPaint);
		}
		// 当前句之下
		y = centerY + lineHeight;
		for (int i = index + 1; i < sentenceEntities.size() && y < getHeight(); i++, y += lineHeight) {
			canvas.drawText(sentenceEntities.get(i).getLyric(), centerX, y, normalPaint);
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSentenceEntities(List<LyricContent> sentenceEntities) {
		this.sentenceEntities = sentenceEntities;
	}
}
