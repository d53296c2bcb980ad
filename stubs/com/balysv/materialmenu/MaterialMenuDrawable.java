// Stand-in for the material-menu library (not served by any registry here): a menu icon that
// morphs between three bars (burger) and a back arrow.
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    public enum Stroke {
        THIN(2), REGULAR(3), EXTRA_THICK(4);

        final int dip;

        Stroke(int dip) {
            this.dip = dip;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float arrowFraction;

    public MaterialMenuDrawable(int color, Stroke stroke, float density) {
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth(stroke.dip * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 0 is the burger, 1 the arrow; from 1 to 2 the arrow turns back into the burger.
     */
    public void setTransformationOffset(AnimationState state, float offset) {
        arrowFraction = offset <= 1 ? offset : 2 - offset;
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        arrowFraction = state == IconState.ARROW ? 1 : 0;
        invalidateSelf();
    }

    public IconState getIconState() {
        return arrowFraction >= 0.5f ? IconState.ARROW : IconState.BURGER;
    }

    @Override
    public void draw(Canvas canvas) {
        float u = size / 24f;
        float f = arrowFraction;
        // the middle bar stays; the outer bars swing their right ends to the arrow head on the left
        canvas.drawLine(3 * u, 12 * u, 21 * u, 12 * u, paint);
        canvas.drawLine(3 * u, (6 + 6 * f) * u, (21 - 9 * f) * u, (6 - 3 * f) * u, paint);
        canvas.drawLine(3 * u, (18 - 6 * f) * u, (21 - 9 * f) * u, (18 + 3 * f) * u, paint);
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
