/*
 * Image record that keeps raw bytes in a byte-array database column and keeps an Image field set
 * from any Blob passed to setImageData. getScaledImage and getAsIcon wrap that image in a new
 * ImageIcon by way of getScaledInstance, which returns it unchanged. The nested IMAGE_CATEGORY
 * enum maps the stored category number to a named category.
 */
package com.pelbeno.siiopa.model;

import android.media.Image;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.BaseImageResource;

import java.sql.Blob;
import java.sql.SQLException;

public class ImageResource extends BaseImageResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Persisted by ORMLite as a byte-array column; setImageData does not fill it.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] imageDataAsByteArray;

	public static final int SCALE_SMOOTH = 0;
	public static final int SCALE_DEFAULT = 1;

	/**
	 * Has no DatabaseField annotation and is assigned only in setImageData.
	 */
	private Image image;

	public ImageResource() {
		super();
	}

	public ImageResource(String id) {
		super(id);
	}

	public byte[] getImageDataAsByteArray() {
		return imageDataAsByteArray;
	}

	public void setImageDataAsByteArray(byte[] imageDataAsByteArray) {
		this.imageDataAsByteArray = imageDataAsByteArray;
	}

	/**
	 * Numbers with no matching category map to UNLISTED via fromInt.
	 */
	public IMAGE_CATEGORY getImageCategory() {
		return IMAGE_CATEGORY.fromInt(super.getImageCategoryNum());
	}

	public void setImageCategory(IMAGE_CATEGORY imageCategory) {
		// Stores the enum's number, so a null category throws NullPointerException.
		super.setImageCategoryNum(imageCategory.getType());
	}

	@Override
	public void setImageData(Blob imageData) {
		super.setImageData(imageData);
		if (imageData != null) {
			try {
				// Blob positions start at 1, so reading from 1 for the full length copies the
				// whole blob.
				final int imageDataLength = (int) imageData.length();
				final byte[] imageDataAsArray = imageData.getBytes(1,
						imageDataLength);
				image = new ImageIcon(imageDataAsArray).getImage();
			} catch (SQLException e) {
				// On a read failure the error is logged and the image field keeps its previous
				// value.
				PosLog.error(getClass(), e);
			}
		}
	}

	public ImageIcon getScaledImage(int width, int height) {
		// Returns null while no image is set; the width and height go to getScaledInstance, which
		// ignores them.
		if (image != null) {
			Image min = getScaledInstance(image, width, height, SCALE_SMOOTH);
			return new ImageIcon(min);
		}
		return null;
	}

	public Image getImage() {
		return image;
	}

	public ImageIcon getAsIcon() {
		if (image == null) {
			return null;
		}
		// Asks for 80 by 80 with SCALE_DEFAULT, but since getScaledInstance ignores size, the icon
		// wraps the original image.
		return new ImageIcon(getScaledInstance(image, 80, 80, SCALE_DEFAULT));
	}

	// scaling is not supported; the image is returned unchanged
	public Image getScaledInstance(Image image, int width, int height, int u) {
		return image;
	}

	public enum IMAGE_CATEGORY {

		UNLISTED(0), FLOORPLAN(1), PRODUCTS(2), PEOPLE(3), DELETED(4), SHOP_TABLE(
				5);

		private int type;

		private IMAGE_CATEGORY(int i) {
			setType(i);
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public static IMAGE_CATEGORY fromInt(int i) {
			for (IMAGE_CATEGORY c : IMAGE_CATEGORY.values()) {
				if (c.getType() == i) {
					return c;
				}
			}
			return UNLISTED;
		}
	}
}
