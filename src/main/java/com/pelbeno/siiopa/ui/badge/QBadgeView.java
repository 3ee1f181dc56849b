/*
 * Draws a numeric badge as a Drawable added to the target view's overlay. bindTarget sizes the
 * bounds to the target, and a layout listener keeps them equal on every layout change. draw places
 * a rounded box of text height plus padding within those bounds by gravity, then centres the text
 * in it. Each setter stores its value and calls invalidateSelf so the overlay redraws. Nothing is
 * drawn while hidden or when the number is 0 or less.
 */
package com.pelbeno.siiopa.ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * Badge drawn in the target view's overlay, so it follows the target's size, visibility, movement
 * and rotation without touching the layout. A circle holds one digit; longer numbers get a pill
 * shape. It must fit inside the target, since the target clips its overlay.
 */
public class QBadgeView extends Drawable implements Badge {

    /**
     * Converted to pixels with the context's display metrics in the constructor.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 11;
    /**
     * Added once to the text height and twice to the text width.
     */
    private static final float PADDING_DP = 3;

    private final Context context;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    /**
     * Reused on each draw; Gravity.apply writes the badge's integer box into it.
     */
    private final Rect gravityRect = new Rect();

    private View targetView;
    /**
     * Kept in a field so bindTarget can remove this same listener from a previous target.
     */
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Bounds are in the target's own coordinates with origin 0,0, matching the overlay's
            // space.
            setBounds(0, 0, right - left, bottom - top);
        }
    };

    private int number;
    private boolean exactMode;
    private boolean hidden;
    /**
     * The badge sits at the end-side top corner unless setBadgeGravity changes it.
     */
    private int gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        this.context = context;
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The paint holds the size in pixels; setBadgeTextSize converts sp values the same way.
        textPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP));
    }

    @Override
    public Badge setExactMode(boolean exactMode) {
        this.exactMode = exactMode;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? toPixels(TypedValue.COMPLEX_UNIT_SP, size) : size);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        // Detaches from the old target first, so the badge never shows on two views or resizes to
        // a view it left.
        if (this.targetView != null) {
            this.targetView.removeOnLayoutChangeListener(layoutListener);
            this.targetView.getOverlay().remove(this);
        }
        this.targetView = targetView;
        // Bounds are set here because the listener only fires on the next layout; a target not yet
        // laid out gives 0 by 0 until then.
        setBounds(0, 0, targetView.getWidth(), targetView.getHeight());
        targetView.addOnLayoutChangeListener(layoutListener);
        targetView.getOverlay().add(this);
        return this;
    }

    @Override
    public void hide(boolean hidden) {
        this.hidden = hidden;
        invalidateSelf();
    }

    private String getBadgeText() {
        // For example 150 shows "99+" unless exact mode is on; 99 shows "99".
        if (!exactMode && number > 99) {
            return "99+";
        }
        return String.valueOf(number);
    }

    @Override
    public void draw(Canvas canvas) {
        if (hidden || number <= 0) {
            return;
        }
        String text = getBadgeText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line height of the text.
        float textHeight = metrics.descent - metrics.ascent;
        float padding = toPixels(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP);
        float height = textHeight + padding;
        // One digit gets a circle; more digits widen it into a pill.
        float width = Math.max(height, textPaint.measureText(text) + 2 * padding);

        // Aligns the rounded width-by-height box inside the bounds by gravity, resolving START and
        // END with the target's layout direction; without a target it assumes left to right.
        Gravity.apply(gravity, Math.round(width), Math.round(height), getBounds(), gravityRect,
                targetView != null ? targetView.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR);
        badgeRect.set(gravityRect);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        // Centres the text vertically, since ascent is negative; for example ascent -10 and
        // descent 3 give a baseline at centerY plus 3.5.
        float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Applies to both paints, so background and text fade together.
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only part of the bounds is painted, with anti-aliased edges.
        return PixelFormat.TRANSLUCENT;
    }

    private float toPixels(int unit, float value) {
        // Turns sp or dp into pixels for the context's current display density.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
