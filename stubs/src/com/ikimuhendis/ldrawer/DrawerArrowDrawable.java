// Stand-in for ldrawer's DrawerArrowDrawable, which no registry here serves: the drawer icon,
// three bars, drawn in the subclass's reading direction.
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws three white bars at a quarter, half and three quarters of the bounds' height, inset by a
 * sixth of the width, with an intrinsic size of 24dp.
 */
public abstract class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public DrawerArrowDrawable(Context context) {
        size = (int) (24 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 10f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public abstract boolean isLayoutRtl();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float margin = bounds.width() / 6f;
        float left = bounds.left + margin;
        float right = bounds.right - margin;
        // the middle bar is shorter on the side the drawer opens from
        float middleLeft = isLayoutRtl() ? left : left + margin;
        float middleRight = isLayoutRtl() ? right - margin : right;
        for (int i = 1; i <= 3; i++) {
            float y = bounds.top + bounds.height() * i / 4f;
            canvas.drawLine(i == 2 ? middleLeft : left, y, i == 2 ? middleRight : right, y, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
