/*
 * A text view that flips a checked flag on each click and shows red text when checked and black
 * when not. Both constructors install the same listener. setChecked and setUnChecked set the same
 * color and flag directly, so changes made in code and by click stay in step.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class HeadTextView extends TextView {
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast relies on this listener being attached only to a HeadTextView, which both
            // constructors ensure. Calling setOnClickListener elsewhere replaces it and stops the
            // toggling.
            HeadTextView htv = (HeadTextView) view;
            if (!checked) {
                htv.setTextColor(Color.rgb(255, 0, 0));
                checked = true;
            } else {
                htv.setTextColor(Color.rgb(0, 0, 0));
                checked = false;
            }
        }
    };
    /**
     * The flag starts false, but the text keeps the color from the layout or theme until the first
     * click or set call.
     */
    private boolean checked = false;
    public HeadTextView(Context context) {
        super(context);
        setOnClickListener(listener);
    }

    public HeadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(listener);
    }

    public void setChecked() {
        setTextColor(Color.rgb(255, 0, 0));
        checked = true;
    }

    public void setUnChecked() {
        setTextColor(Color.rgb(0, 0, 0));
        checked = false;
    }
}
