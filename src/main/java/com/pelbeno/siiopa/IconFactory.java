/*
 * Produces ImageIcon objects for named images. It loads ImageResource data through
 * ImageResourceDAO and keeps each loaded resource in a static map keyed by image name. The two-
 * and four-argument getIcon methods try that lookup first. When it yields null, they fall back to
 * a second static map of icons keyed by the prefix. Any exception during lookup is swallowed and
 * reported as null, so callers see a missing image and a failed load the same way.
 */
package com.pelbeno.siiopa;

import com.pelbeno.siiopa.model.ImageIcon;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.HashMap;

public class IconFactory {

    private static HashMap<String, ImageIcon> iconCache = new HashMap<>();

    public static ImageIcon getIcon(String name) {
        return iconCache.get(name);
    }

    public static ImageIcon getDefaultIcon(String prefix) {
        return iconCache.get(prefix);
    }

    public static ImageIcon getIcon(String imageName, String prefix) {
        ImageIcon icon = getIconFromImageResource(imageName);
        return icon != null ? icon : getDefaultIcon(prefix);
    }

    public static ImageIcon getIcon(String imageName, String prefix, int width, int height) {
        ImageIcon icon = getIconFromImageResource(imageName, width, height);
        return icon != null ? icon : getDefaultIcon(prefix);
    }

    private static HashMap<String, ImageResource> imageResourceCache = new HashMap<>();

    public static ImageIcon getIconFromImageResource(String imageName) {
        if (imageName == null)
            return null;
        try {
            // A cache hit still builds a new ImageIcon wrapper on each call, and only the
            // ImageResource is shared.
            ImageResource imageResource = imageResourceCache.get(imageName);
            if (imageResource != null)
                return new ImageIcon(imageResource.getImage());
            imageResource = ImageResourceDAO.getInstance().getImageData(imageName);
            if (imageResource != null) {
                imageResourceCache.put(imageName, imageResource);
                return new ImageIcon(imageResource.getImage());
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static ImageIcon getIconFromImageResource(String imageName, int width, int height) {

        try {
            // A null name, and anything StringUtils.isEmpty treats as empty, returns null before
            // any cache or DAO lookup.
            if (StringUtils.isEmpty(imageName)) {
                return null;
            }
            // The cache holds the unscaled resource, so requests for different sizes share one
            // entry and rescale it on every call.
            ImageResource imageResource = imageResourceCache.get(imageName);
            if (imageResource != null && imageResource.getImage() != null) {
                return new ImageIcon(imageResource.getScaledInstance(imageResource.getImage(), width, height, 1));
            }
            imageResource = ImageResourceDAO.getInstance().getImageData(imageName);
            if (imageResource != null && imageResource.getImage() != null) {
                imageResourceCache.put(String.valueOf(imageName), imageResource);
                return new ImageIcon(imageResource.getScaledInstance(imageResource.getImage(), width, height, 1));
            }
        } catch (Exception e) {
        }
        return null;
    }
}
