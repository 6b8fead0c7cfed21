// Stand-in for baoyz's SwipeMenuListView library: one button of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps one button's settings and builds a centred TextView from them, with the set width and full
 * height; a background resource of 0 leaves the background unset.
 */
public class SwipeMenuItem {

    private final Context context;
    private int background;
    private int width;
    private String title = "";
    private int titleSize = 14;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    TextView createView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        view.setTextColor(titleColor);
        return view;
    }
}
