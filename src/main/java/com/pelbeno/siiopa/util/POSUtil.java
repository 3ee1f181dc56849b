package com.pelbeno.siiopa.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;

import com.pelbeno.siiopa.main.OroApplication;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * Small parsing, image and lookup helpers shared across the app.
 */
public class POSUtil {

    /**
     * Stored images are scaled to fit within this many pixels on each side.
     */
    public static final int DEFAULT_IMAGE_SIZE = 256;

    private static final SecureRandom random = new SecureRandom();

    /**
     * True only for the text "true", ignoring case; null and anything else give false.
     */
    public static boolean getBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * A null flag counts as false.
     */
    public static boolean getBoolean(Boolean value) {
        return value != null && value;
    }

    /**
     * Blank text gives 0. Any other text must be a plain decimal number such as "12.5"; grouping
     * separators are not accepted and NumberFormatException is thrown.
     */
    public static double parseDouble(String value) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        return Double.parseDouble(value.trim());
    }

    /**
     * Blank or non-integer text, such as "abc" or "1.5", gives 0.
     */
    public static int parseInteger(String value) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A string of the given number of random decimal digits; it may start with 0.
     */
    public static String randomNumeric(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append((char) ('0' + random.nextInt(10)));
        }
        return builder.toString();
    }

    /**
     * The activity now in front, or null when none can be found.
     */
    public static Activity getFocusedWindow() {
        return OroApplication.getFocusedWindow();
    }

    /**
     * Scales the image to fit within DEFAULT_IMAGE_SIZE on both sides, keeping its aspect ratio;
     * for example 1024x512 gives 256x128. Images already within the size keep their bytes.
     * Throws IllegalArgumentException when the bytes are not a readable image.
     */
    public static byte[] getDefaultScaledImage(byte[] imageData) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("Unreadable image data");
        }
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        if (imageWidth <= DEFAULT_IMAGE_SIZE && imageHeight <= DEFAULT_IMAGE_SIZE) {
            return imageData;
        }
        double scale = Math.min((double) DEFAULT_IMAGE_SIZE / imageWidth, (double) DEFAULT_IMAGE_SIZE / imageHeight);
        int width = Math.max(1, (int) Math.round(imageWidth * scale));
        int height = Math.max(1, (int) Math.round(imageHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Like ImageResource.getScaledInstance: this image type cannot be scaled, so it is returned
     * unchanged.
     */
    public static Image getScaledImage(Image image, int width, int height) {
        return image;
    }
}
