/*
 * Reads and writes menu items and their related rows through ORMLite DAOs taken from the base
 * class helper, with one lazily created shared instance. Lookups add common filters (visible, not
 * deleted, and usually non-variant) through updateCriteria, then may attach image bytes fetched
 * from ImageResourceDAO. Related data is filled in on demand by separate loaders: discounts
 * through the item-discount link table, parent items for variants, combo items and groups parsed
 * from JSON properties, and modifier specs with their pages and page items. Saving modifier data
 * walks spec, page and page item in that order, and each level deletes stored children missing
 * from the saved list.
 */
package com.pelbeno.siiopa.model.dao;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.ComboGroup;
import com.pelbeno.siiopa.model.ComboItem;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.DiscountItemTable;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemModifierPage;
import com.pelbeno.siiopa.model.MenuItemModifierPageItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuItemSize;
import com.pelbeno.siiopa.model.PizzaCrust;
import com.pelbeno.siiopa.model.PizzaPrice;
import com.pelbeno.siiopa.model.PriceShift;
import com.pelbeno.siiopa.model.PriceTable;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuItemDAO extends _RootDao {

	public static MenuItemDAO instance;

	public MenuItemDAO() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the
	 * public instance field can also be replaced directly.
	 */
	public static MenuItemDAO getInstance() {
		if (instance == null) {
			instance = new MenuItemDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return MenuItem.class;
	}

	public MenuItem getMenuItem(String itemId) {
		return getMenuItem(itemId, true);
	}

	/**
	 * Looks the item up by id and returns the first row, or null when none matches or the query
	 * throws; with loadImage true the image bytes are attached before returning.
	 */
	public MenuItem getMenuItem(String itemId, boolean loadImage) {
		try {
			Dao<MenuItem, String> dao = getHelper().getDao(MenuItem.class);
			List<MenuItem> list = dao.queryForEq(MenuItem.PROP_ID, itemId);
			if (list != null && list.size() > 0) {
				MenuItem menuItem = list.get(0);
				if (loadImage) {
					loadImageData(menuItem);
				}
				return menuItem;
			}

		} catch (SQLException e) {
			error(e);
		}
		return null;

	}

	public MenuItem findMenuItemByBarcode(String barcode) {
		try {

			Dao dao = getHelper().getDao(MenuItem.class);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();
			where.eq(MenuItem.PROP_BARCODE, barcode);
			// Passing false keeps variants in the search, so a barcode on a variant item is found;
			// only visible, non-deleted items match.
			updateCriteria(where, false);

			List<MenuItem> list = dao.query(builder.prepare());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Fills the item's image bytes in place; the item's own image id is never changed here.
	 */
	public void loadImageData(MenuItem menuItem) {
		String imageId = menuItem.getImageId();
		// A variant with no image of its own borrows the parent's image id, but only if the parent
		// object is already set on the item, as loadParentMenuItem does.
		if (menuItem.isVariant() && StringUtils.isBlank(imageId)) {
			MenuItem parentItem = menuItem.getParentMenuItem();
			if (parentItem != null) {
				imageId = parentItem.getImageId();
			}
		}
		if (StringUtils.isEmpty(imageId)) {
			return;
		}

		ImageResource image = ImageResourceDAO.getInstance().getImageData(imageId);
		if (image != null) {
			menuItem.setImageData(image.getImageDataAsByteArray());
		}
	}

	/**
	 * Unlike the single-item overload, items with an empty image id are skipped with no fallback
	 * to a parent image.
	 */
	public void loadImageData(List<MenuItem> items) {
		if (items == null || items.isEmpty())
			return;

		// Keyed by image id, so every item that shares an image gets the bytes.
		final Map<String, List<MenuItem>> itemsWithImage = new HashMap<String, List<MenuItem>>();
		for (MenuItem menuItem : items) {
			if (StringUtils.isEmpty(menuItem.getImageId()))
				continue;

			List<MenuItem> sameImageItems = itemsWithImage.get(menuItem.getImageId());
			if (sameImageItems == null) {
				sameImageItems = new ArrayList<MenuItem>();
				itemsWithImage.put(menuItem.getImageId(), sameImageItems);
			}
			sameImageItems.add(menuItem);
		}

		if (itemsWithImage.size() > 0) {
			// One batched lookup covers all distinct ids; e.g. items X and Y on image "a" and Z on
			// "b" send two ids, and the "a" bytes go to both X and Y. Ids with no returned image
			// leave their items untouched.
			List<ImageResource> images = ImageResourceDAO.getInstance().getImageDataList(new ArrayList<String>(itemsWithImage.keySet()));
			if (images != null && images.size() > 0) {
				for (ImageResource imageResource : images) {
					List<MenuItem> sameImageItems = itemsWithImage.get(imageResource.getId());
					if (sameImageItems != null) {
						for (MenuItem menuItem : sameImageItems) {
							menuItem.setImageData(imageResource.getImageDataAsByteArray());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns one page of items sorted by name ignoring case, with image bytes attached, or null
	 * on SQLException.
	 */
	public List<MenuItem> findMenuItemByPage(final PaginatedListModel dataModel, final MenuGroup group, final List<MenuGroup> groups, String orderType) {
		try {
			Dao dao = getHelper().getDao(MenuItem.class);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();

			// A null group or one with id "-1" means all given groups; an orderType of null or
			// "-1" also admits items with no group.
			boolean all = (group == null || group.getId().equals("-1"));
			boolean recallable = orderType == null || orderType.equals("-1");
			if (!all) {
				where.eq(MenuItem.PROP_MENU_GROUP_ID, group.getId());
				updateCriteria(where);
			} else {

				List<String> groupIds = new ArrayList<String>();
				if (groups != null && groups.size() > 0) {
					for (MenuGroup g : groups) {
						groupIds.add(g.getId());
					}
				}
				// With no groups given, only items without a group are listed.
				if (groupIds.size() != 0) {
					where.in(MenuItem.PROP_MENU_GROUP_ID, groupIds);
					if (recallable && all) {
						where.or().isNull(MenuItem.PROP_MENU_GROUP_ID);
					}
					updateCriteria(where);
				} else {
					where.isNull(MenuItem.PROP_MENU_GROUP_ID);
					updateCriteria(where);
				}
			}
			// The page starts at the model's current row index; e.g. row index 40 and page size 20
			// return rows 41 to 60 of the sorted result.
			builder.offset((long) dataModel.getCurrentRowIndex()).orderByRaw(MenuItem.PROP_NAME + " COLLATE NOCASE").limit((long) dataModel.getPageSize());
			List<MenuItem> queried = dao.query(builder.prepare());
			loadImageData(queried);
			return queried;
		} catch (SQLException e) {
			PosLog.error(getClass(), e.getMessage());
			return null;
		}
	}

	private void updateCriteria(Where<MenuItem, String> where) throws SQLException {
		updateCriteria(where, true);
	}

	/**
	 * Appends visible and not-deleted conditions to whatever clause the caller built; ORMLite's
	 * Where joins each pending and()/or() with the clause before it, so the caller's clauses stay
	 * grouped on the left.
	 */
	private void updateCriteria(Where<MenuItem, String> where, boolean checkPrimaryMenuItem) throws SQLException {
		where.and().eq(MenuItem.PROP_VISIBLE, true);
		where.and().eq("deleted", false);
		if (checkPrimaryMenuItem) {
			where.or(where.eq(MenuItem.PROP_VARIANT, false), where.isNull(MenuItem.PROP_VARIANT));
			where.and(2);
		}
	}

	/**
	 * For a variant, loads its parent with image; when the parent id is empty or no parent is
	 * found, the item is marked non-variant so later code does not expect a parent. Non-variants
	 * are left as they are.
	 */
	public void loadParentMenuItem(MenuItem menuItem) {
		if (menuItem.isVariant()) {
			String parentMenuItemId = menuItem.getParentMenuItemId();
			MenuItem parentItem = null;
			if (StringUtils.isNotEmpty(parentMenuItemId)) {
				parentItem = getMenuItem(parentMenuItemId);
			}
			menuItem.setParentMenuItem(parentItem);
			menuItem.setVariant(parentItem != null);
		}
	}

	/**
	 * Sets the item's discounts to those linked through the discount-item table, skipping links
	 * whose discount does not load; any exception is logged and the same item is returned,
	 * possibly without a new discount list.
	 */
	public MenuItem loadMenuItem(MenuItem menuItem) {
		try {
			List<DiscountItemTable> discountItems = getHelper().getDao(DiscountItemTable.class).queryForEq(DiscountItemTable.PROP_MENU_ITEM_ID, menuItem.getId());
			List<Discount> discounts = new ArrayList<Discount>();
			if (discountItems != null && discountItems.size() > 0) {
				for (DiscountItemTable discItem : discountItems) {
					Discount discount = DiscountDAO.getInstance().getDiscount(discItem.getDiscountId());
					if (discount == null)
						continue;
					discounts.add(discount);
				}
			}
			menuItem.setDiscounts(discounts);
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
		return menuItem;
	}

	public List<MenuItem> findItemsByName(String filter) {
		try {
			Dao dao = getHelper().getDao(MenuItem.class);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();
			where.like(MenuItem.PROP_NAME, "%" + filter + "%");
			updateCriteria(where);
			return dao.query(builder.prepare());
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public void saveOrUpdateMenuItem(MenuItem menuItem) throws SQLException {
		menuItem.isHasVariant();
		menuItem.isVariant();
		createOrUpdate(MenuItem.class, menuItem);
	}

	public List<MenuItemSize> findAllSizes() {
		return findAll(MenuItemSize.class);
	}

	public List<PizzaCrust> findAllCrust() {
		return findAll(PizzaCrust.class);
	}

	/**
	 * The item's price for the size and crust, or null when either is missing or no price is given for them.
	 */
	public PizzaPrice findPizzaPrice(String itemId, MenuItemSize size, PizzaCrust crust) {
		if (size == null || crust == null) {
			return null;
		}
		try {
			Dao dao = getHelper().getDao(PizzaPrice.class);
			QueryBuilder builder = dao.queryBuilder();
			// SelectArg binds each value as a statement argument; only the first matching row is
			// returned.
			builder.where().eq("itemId", new SelectArg(itemId)).and().eq("sizeId", new SelectArg(size.getId())).and()
					.eq("crustId", new SelectArg(crust.getId()));
			return (PizzaPrice) dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public PriceShift getPriceShift(String id) {
		return (PriceShift) findById(PriceShift.class, PriceShift.PROP_ID, id);
	}

	public PriceTable getPriceTable(String id) {
		return (PriceTable) findById(PriceTable.class, PriceTable.PROP_ID, id);
	}

	/**
	 * Returns the visible, non-deleted variants of the item, or null on SQLException.
	 */
	public List<MenuItem> findVariants(MenuItem menuItem) {
		try {
			Dao dao = getHelper().getDao(MenuItem.class);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();

			where.eq(MenuItem.PROP_PARENT_MENU_ITEM_ID, menuItem.getId());
			where.and().eq(MenuItem.PROP_VARIANT, true);
			where.and().eq("deleted", false);
			where.and().eq(MenuItem.PROP_VISIBLE, true);

			List<MenuItem> result = dao.query(builder.prepare());
			if (result != null) {
				// Each variant is linked to the given parent object, and a variant with a blank
				// image id takes the parent's image id and image; only the returned objects
				// change, nothing is written.
				for (MenuItem item : result) {
					item.setParentMenuItem(menuItem);
					if (StringUtils.isBlank(item.getImageId())) {
						item.setImageId(menuItem.getImageId());
						item.setImage(menuItem.getImage());
					}
				}
			}
			return result;
		} catch (SQLException e) {
			PosLog.error(getClass(), e.getMessage());
			return null;
		}
	}

	/**
	 * Items and groups come from JSON in the item's "comboItems" and "comboGroups" properties; a
	 * blank property yields a null list, and malformed JSON lets Gson's exception reach the
	 * caller.
	 */
	public void initializeComboItemsAndGroups(MenuItem menuItem) {
		String comboItemsJson = menuItem.getProperty("comboItems");
		List<ComboItem> items = StringUtils.isNotBlank(comboItemsJson) ? ServiceUtils.getGsonBuilder().create().fromJson(comboItemsJson, new TypeToken<List<ComboItem>>() {
		}.getType()) : null;
		menuItem.setComboItems(items);

		List<ComboGroup> groups = null;
		String groupsJson = menuItem.getProperty("comboGroups");
		if (StringUtils.isNotBlank(groupsJson)) {
			groups = ServiceUtils.getGsonBuilder().create().fromJson(groupsJson, new TypeToken<List<ComboGroup>>() {
			}.getType());

		}
		if (groups != null && groups.size() > 0) {
			for (ComboGroup group : groups) {
				// Group members are rebuilt from their stored ids each time, with image data, and
				// ids that no longer resolve to an item are dropped.
				group.setItems(null);
				List<String> itemIds = group.getItemsId();
				if (itemIds != null && itemIds.size() > 0) {
					for (String id : itemIds) {
						MenuItem groupItem = getMenuItem(id);
						if (groupItem != null)
							group.addToitems(groupItem);
					}
				}
			}
		}
		menuItem.setComboGroups(groups);
	}

	public void loadMenuModifierSpecs(MenuItem menuItem) {
		try {
			List<MenuItemModifierSpec> modSpecs = getHelper().getDao(MenuItemModifierSpec.class).queryForEq("menuItemId", menuItem.getId());
			menuItem.setMenuItemModiferSpecs(modSpecs);

		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Loads the spec's pages and then each page's items; the pages are held as a HashSet, so their
	 * list order is not kept. A SQLException on the page query is logged and leaves the spec's
	 * pages unchanged.
	 */
	public void loadMenuModifiers(MenuItemModifierSpec modifierSpec) {
		try {
			List<MenuItemModifierPage> pages = getHelper().getDao(MenuItemModifierPage.class).queryForEq(MenuItemModifierPage.PROP_MODIFIER_SPEC_ID, modifierSpec.getId());
			if (pages != null && pages.size() > 0) {
				for (MenuItemModifierPage page : pages) {
					loadModifierPageItems(page);
				}
			}
			modifierSpec.setModifierPages(new HashSet<MenuItemModifierPage>(pages));
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	public void loadModifierPageItems(MenuItemModifierPage page) {
		try {
			List<MenuItemModifierPageItem> pageItems = getHelper().getDao(MenuItemModifierPageItem.class).queryForEq(MenuItemModifierPageItem.PROP_PARENT_PAGE_ID, page.getId());
			page.setPageItems(pageItems);
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	public MenuItemModifierSpec getMenuItemModifierSpecById(String id) {
		try {
			Dao dao = getHelper().getDao(MenuItemModifierSpec.class);
			List<MenuItemModifierSpec> queried = dao.queryForEq(MenuItemModifierSpec.PROP_ID, id);

			if (queried != null && queried.size() > 0) {
				MenuItemModifierSpec spec1 = queried.get(0);
				return spec1;
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Saves each spec with the given id as its menu item id, giving new specs a generated id and
	 * cascading to their pages, then deletes stored specs of that menu item not in the list; e.g.
	 * stored A, B, C and list A, D: D is created, B and C are deleted. A null or empty list
	 * returns early, so nothing is deleted.
	 */
	public void saveOrUpdateMenuItemModifierSpecs(List<MenuItemModifierSpec> itemModifierSpecs, String menuGroupId) {
		if (itemModifierSpecs == null || itemModifierSpecs.isEmpty()) return;
		try {
			Dao<MenuItemModifierSpec, String> specDao = getHelper().getDao(MenuItemModifierSpec.class);

			List<String> specIds = new ArrayList<String>();
			for (MenuItemModifierSpec spec : itemModifierSpecs) {
				if (spec.getId() == null) {
					spec.setId(GlobalIdGenerator.generateGlobalId());
				}
				spec.setMenuItemId(menuGroupId);
				specDao.createOrUpdate(spec);
				saveOrUpdateMenuItemModifierPages(spec.getModifierPages(), spec);
				specIds.add(spec.getId());
			}
			// remove specs of this item that are no longer in the list
			DeleteBuilder<MenuItemModifierSpec, String> deleteBuilder = specDao.deleteBuilder();
			// Pages of the deleted specs are not removed here. A SQLException earlier in the loop
			// skips this delete, and rows already written stay.
			deleteBuilder.where().eq("menuItemId", menuGroupId).and().notIn(MenuItemModifierSpec.PROP_ID, specIds);
			deleteBuilder.delete();

		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Same save-then-prune pattern one level down: each page gets the spec as parent, its items
	 * are saved, and stored pages of this spec missing from the set are deleted.
	 */
	public void saveOrUpdateMenuItemModifierPages(Set<MenuItemModifierPage> itemModifierPages, MenuItemModifierSpec modifierSpec) {
		if (itemModifierPages == null || itemModifierPages.isEmpty()) return;
		try {
			Dao<MenuItemModifierPage, String> dao = getHelper().getDao(MenuItemModifierPage.class);

			List<String> pageIds = new ArrayList<String>();
			for (MenuItemModifierPage page : itemModifierPages) {
				if (page.getId() == null) {
					page.setId(GlobalIdGenerator.generateGlobalId());
				}
				page.setModifierSpec(modifierSpec);
				dao.createOrUpdate(page);
				saveOrUpdateMenuItemModifierPageItems(page.getPageItems(), page);

				pageIds.add(page.getId());
			}
			DeleteBuilder<MenuItemModifierPage, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq(MenuItemModifierPage.PROP_MODIFIER_SPEC_ID, modifierSpec.getId()).and().notIn(MenuItemModifierPage.PROP_ID, pageIds);
			deleteBuilder.delete();

		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Saves each page item under the given page, generating missing ids, then deletes that page's
	 * stored items not in the list; a null or empty list deletes nothing.
	 */
	public void saveOrUpdateMenuItemModifierPageItems(List<MenuItemModifierPageItem> pageItems, MenuItemModifierPage modifierPages) {
		if (pageItems == null || pageItems.isEmpty()) return;
		try {
			Dao<MenuItemModifierPageItem, String> dao = getHelper().getDao(MenuItemModifierPageItem.class);

			List<String> itemIds = new ArrayList<String>();
			for (MenuItemModifierPageItem item : pageItems) {
				if (item.getId() == null) {
					item.setId(GlobalIdGenerator.generateGlobalId());
				}
				item.setParentPage(modifierPages);
				dao.createOrUpdate(item);
				itemIds.add(item.getId());
			}
			DeleteBuilder<MenuItemModifierPageItem, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq(MenuItemModifierPageItem.PROP_PARENT_PAGE_ID, modifierPages.getId()).and().notIn(MenuItemModifierPageItem.PROP_ID, itemIds);
			deleteBuilder.delete();

		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
	}

	public void saveOrUpdateMenuItemSize(MenuItemSize size) throws SQLException {
		createOrUpdate(MenuItemSize.class, size);
	}

	public void saveOrUpdateCrust(PizzaCrust crust) throws SQLException {
		createOrUpdate(PizzaCrust.class, crust);
	}

	public void saveOrUpdatePizzaPrice(PizzaPrice price) throws SQLException {
		createOrUpdate(PizzaPrice.class, price);
	}
}
