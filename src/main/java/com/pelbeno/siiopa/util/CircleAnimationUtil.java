package com.pelbeno.siiopa.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * "Fly to cart" animation: a round snapshot of the target view moves from the target to the
 * destination view while it shrinks, drawn in the activity window's overlay so no layout changes.
 * Set the activity, target and destination, then call startAnimation.
 */
public class CircleAnimationUtil {

    private static final int DEFAULT_DURATION = 1000;
    /**
     * The snapshot ends at this fraction of its start size.
     */
    private static final float END_SCALE = 0.2f;

    private Activity activity;
    private View targetView;
    private View destView;
    private int moveDuration = DEFAULT_DURATION;
    private Animator.AnimatorListener animationListener;

    public CircleAnimationUtil attachActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CircleAnimationUtil setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public CircleAnimationUtil setDestView(View destView) {
        this.destView = destView;
        return this;
    }

    /**
     * In milliseconds.
     */
    public CircleAnimationUtil setMoveDuration(int moveDuration) {
        this.moveDuration = moveDuration;
        return this;
    }

    public CircleAnimationUtil setAnimationListener(Animator.AnimatorListener animationListener) {
        this.animationListener = animationListener;
        return this;
    }

    /**
     * A target that has not been laid out yet has nothing to show, so nothing moves; the listener
     * still gets start and end at once, as after an animation of no length.
     */
    public void startAnimation() {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int size = Math.min(targetView.getWidth(), targetView.getHeight());

        final ImageView circleView = new ImageView(activity);
        AnimatorSet animatorSet = new AnimatorSet();
        if (size > 0) {
            circleView.setImageBitmap(getCircleBitmap(targetView, size));

            int[] decorLocation = new int[2];
            decorView.getLocationInWindow(decorLocation);
            int[] targetLocation = new int[2];
            targetView.getLocationInWindow(targetLocation);
            int[] destLocation = new int[2];
            destView.getLocationInWindow(destLocation);

            // Starts centred on the target and ends centred on the destination.
            int startX = targetLocation[0] - decorLocation[0] + (targetView.getWidth() - size) / 2;
            int startY = targetLocation[1] - decorLocation[1] + (targetView.getHeight() - size) / 2;
            float endX = destLocation[0] - decorLocation[0] + (destView.getWidth() - size) / 2f;
            float endY = destLocation[1] - decorLocation[1] + (destView.getHeight() - size) / 2f;

            decorView.getOverlay().add(circleView);
            circleView.layout(startX, startY, startX + size, startY + size);

            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(circleView, View.TRANSLATION_X, 0, endX - startX),
                    ObjectAnimator.ofFloat(circleView, View.TRANSLATION_Y, 0, endY - startY),
                    ObjectAnimator.ofFloat(circleView, View.SCALE_X, 1f, END_SCALE),
                    ObjectAnimator.ofFloat(circleView, View.SCALE_Y, 1f, END_SCALE));
        }
        animatorSet.setDuration(size > 0 ? moveDuration : 0);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                decorView.getOverlay().remove(circleView);
            }
        });
        if (animationListener != null) {
            animatorSet.addListener(animationListener);
        }
        animatorSet.start();
    }

    /**
     * The centre square of the view's current drawing, cut to a circle.
     */
    private static Bitmap getCircleBitmap(View view, int size) {
        Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(snapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(view.getWidth() - size) / 2f, -(view.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
