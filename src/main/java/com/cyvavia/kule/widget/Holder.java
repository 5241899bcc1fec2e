/*
 * Groups an icon image, a text label and a progress bar belonging to one row.
 */
package com.cyvavia.kule.widget;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class Holder {
    public ImageView ivIcon;
    public TextView nText;
    public ProgressBar pbLoad;
}
