package com.pelbeno.siiopa.model;

import android.media.Image;

import java.net.URL;

/**
 * Placeholder icon type; it keeps no image data and reports zero size.
 */
public class ImageIcon {
	
	/**
	 * Every constructor ignores its argument.
	 */
	public ImageIcon(Image image){
		
	}
	public ImageIcon(byte[] imageBytes){
		
	}
	public ImageIcon(URL url){
		
	}

	public int getIconHeight() {
		return 0;
	}

	public int getIconWidth() {
		return 0;
	}

	/**
	 * Always null, whatever the constructor received.
	 */
	public Image getImage() {
		return null;
	}
}
