/*
 * Course entity whose icon is loaded at 16 by 16 from the image resource named by its icon id, on
 * every getIcon call. setIcon ignores its argument, so the icon changes only through the icon id.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.IconFactory;
import com.pelbeno.siiopa.model.base.BaseCourse;

public class Course extends BaseCourse implements IdContainer {
	private static final long serialVersionUID = 1L;

	public Course() {
		super();
	}

	public Course(String id) {
		super(id);
	}

	public ImageIcon getIcon() {
		return IconFactory.getIconFromImageResource(getIconId(), 16, 16);
	}

	public void setIcon(ImageIcon icon) {
		return;
	}

	@Override
	public String toString() {
		return super.getName();
	}
}
