/*
 * Reads and writes ImageResource rows through ORMLite. It offers lookup by one id or a list of
 * ids, a category query that fills a PaginatedListModel, and a save that rescales the image bytes
 * before storing them. Read failures are logged under the "Error" tag; the result is then null, or
 * the list model is left as it was.
 */
package com.pelbeno.siiopa.model.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.POSUtil;

import java.sql.SQLException;
import java.util.List;

public class ImageResourceDAO extends _RootDao {
	public static ImageResourceDAO instance;

	public static ImageResourceDAO getInstance() {
		if (instance == null) {
			instance = new ImageResourceDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return ImageResource.class;
	}

	/**
	 * Returns the first row whose id matches, or null when none matches or the query throws.
	 */
	public ImageResource getImageData(String id) {
		ImageResource imageResource = null;
		try {
			Dao<ImageResource, String> dao = getHelper().getDao(ImageResource.class);
			List<ImageResource> resourceList = dao.queryForEq(ImageResource.PROP_ID, id);
			if (resourceList != null && resourceList.size() > 0) {
				imageResource = resourceList.get(0);
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		return imageResource;
	}

	/**
	 * Sends all ids in one IN query. If the query fails the result stays null, so callers must
	 * handle null as well as an empty list.
	 */
	public List<ImageResource> getImageDataList(List<String> imageIds) {
		List<ImageResource> imageResources = null;
		try {
			Dao<ImageResource, String> dao = getHelper().getDao(ImageResource.class);
			QueryBuilder<ImageResource, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().in(ImageResource.PROP_ID, imageIds);
			imageResources = dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		return imageResources;
	}

	/**
	 * Non-empty image bytes are replaced with the POSUtil default-scaled version. If scaling
	 * throws, the original bytes are kept and the row is still written, while an SQLException from
	 * the write reaches the caller.
	 */
	public void saveOrUpdateImageResource(ImageResource imageResourceData) throws SQLException {
		byte[] imageBytes = imageResourceData.getImageDataAsByteArray();
		if (imageBytes != null && imageBytes.length > 0) {
			try {
				imageBytes = POSUtil.getDefaultScaledImage(imageBytes);
				imageResourceData.setImageDataAsByteArray(imageBytes);
			} catch (Exception ex) {
			}
		}
		createOrUpdate(ImageResource.class, imageResourceData);
	}
	
	
	/**
	 * Replaces the model's data with every row of the category, since no offset or limit is
	 * applied. On failure the model keeps its old data.
	 */
	public void loadImageResources(PaginatedListModel listModel, ImageResource.IMAGE_CATEGORY imageCategory) {
		try {
			Dao<ImageResource, String> dao = getHelper().getDao(ImageResource.class);
			QueryBuilder<ImageResource, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq(ImageResource.PROP_IMAGE_CATEGORY_NUM, imageCategory.getType());
			listModel.setData(dao.query(queryBuilder.prepare()));
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
	}
	

}
