package com.pelbeno.siiopa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

/**
 * Conversions between stored image bytes, bitmaps and drawable resources.
 */
public class AppUtil {

    /**
     * Null when the bytes are not a readable image.
     */
    public static Bitmap getImage(byte[] imageData) {
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Floor images are stored in pixels at baseline density; this scales them by the screen
     * density so a table keeps its physical size, e.g. a 100x80 image becomes 200x160 on a
     * density-2 screen. Null when the bytes are missing or not a readable image.
     */
    public static BitmapDrawable getFloorImage(Context context, byte[] imageData) {
        Bitmap bitmap = imageData == null ? null : getImage(imageData);
        if (bitmap == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.max(1, Math.round(bitmap.getWidth() * density));
        int height = Math.max(1, Math.round(bitmap.getHeight() * density));
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return new BitmapDrawable(context.getResources(), resized);
    }

    /**
     * The drawable resource as PNG bytes. A non-bitmap drawable, such as a shape, is drawn at its
     * intrinsic size, or 120x120 px when it has none.
     */
    public static byte[] getImageData(Context context, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 120;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 120;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
